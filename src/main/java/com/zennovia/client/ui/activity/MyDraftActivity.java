/*
 * Shows saved drafts from DraftDbManager and offers a clear-all action behind a confirmation
 * dialog. The list and adapter are rebuilt on every onResume, so changes made on other screens
 * appear when the user returns. The in-memory list is emptied only when the number of deleted rows
 * matches the list size.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.db.DraftDbManager;
import com.zennovia.client.adapter.DraftAdapter;
import com.zennovia.client.model.DraftInfo;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

public class MyDraftActivity extends BaseActivity {

	private View backView;
	private TextView rightTextView;
	private ListView listView;
	private List<DraftInfo> list;
	private DraftDbManager draftManager;
	private DraftAdapter adapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_my_draft;
	}

	@Override
	protected void initView() {
		backView = findViewById(R.id.title_bar_back_view);
		rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
		// The right title button is repurposed as the clear-all action.
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("清空");
		listView = (ListView) findViewById(R.id.my_draft_list);
		draftManager = DraftDbManager.getInstance(this);
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume; a null result keeps whatever adapter was set before.
		list = draftManager.getAll();
		if(list!=null){
			adapter = new DraftAdapter(this, list,draftManager);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onClickEvent(View v) {
		switch(v.getId()){
			case R.id.title_bar_back_view:
				finish();
				break;
			case R.id.title_bar_right_tx:
				clearTable();
				break;
		}
	}

	private void clearTable(){
		DialogUtil.showConfirmDialog(this, "您确定要清空草稿么?", new DialogUtil.ConfirmListener() {
			@Override
			public void sure() {
				// Success means the count returned by deleteAll equals the list size. For example,
				// with 3 drafts and a return of 2, the failure toast shows and all 3 rows stay in
				// the list.
				if(draftManager.deleteAll(list)==list.size()){
					ToastUtils.showToast(MyDraftActivity.this,"操作成功");
					list.clear();
					adapter.notifyDataSetChanged();
				}else{
					ToastUtils.showToast(MyDraftActivity.this,"操作失败");
				}
			}

			@Override
			public void cancel() {

			}
		});
	}

}

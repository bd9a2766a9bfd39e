/*
 * Lists every download held by the shared GlobalApp download manager and offers an edit mode in
 * which the adapter can delete entries. The activity registers as a DownloadObserver once the
 * adapter exists and deregisters in onDestroy. Change callbacks are posted to a Handler before the
 * list redraws. Every time the screen resumes, it clears the stored new-download flag and
 * broadcasts that nothing new remains.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.MyDownloadAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.download.DownloadManager;
import com.zennovia.client.download.DownloadObserver;
import com.zennovia.client.download.DownloadTask;
import com.zennovia.client.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * 下载管理界面
 */
public class MyDownloadActivity extends BaseActivity implements DownloadObserver{

	private ListView mListView;
	private MyDownloadAdapter mAdapter;
	private TextView deleteTextView;
	/**
	 * Toggled by the title button and pushed to the adapter so rows and the delete button stay in
	 * the same mode.
	 */
	private boolean isEdit;
	private TextView rightTextView;
	private ArrayList<DownloadTask> mList;
	/**
	 * Created in initView, so posted runnables run on the thread that created the activity's
	 * views.
	 */
	private Handler handler;
	private View backView;


	@Override
	protected int getLayoutResource() {
		return R.layout.activity_my_download;
	}

	@Override
	protected void initView() {
		backView = findViewById(R.id.title_bar_back_view);
		rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
		mListView = (ListView) findViewById(R.id.my_download_list);
		deleteTextView = (TextView) findViewById(R.id.my_download_delete_tx);
		handler = new Handler();
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		deleteTextView.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		getData();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()){
			case R.id.title_bar_back_view:
				finish();
				break;
			case R.id.title_bar_right_tx:
				showEdit();
				break;
			case R.id.my_download_delete_tx:
				// The adapter exists only after getData has run from progressLogic.
				if (mAdapter != null){
					mAdapter.delete();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag and the "new_download" broadcast with hasNew=false are sent on every resume, so
		// listeners can clear their new-download markers.
		PreferenceUtils.putBoolean("com.zennovia.client.new.download", false);
		Intent intent = new Intent();
		intent.setAction("new_download");
		intent.putExtra("hasNew", false);
		GlobalApp.mContext.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalApp.mDownloadManager.deregisterDownloadObserver(this);
	}

	@Override
	public void onDownloadChanged(DownloadManager downloadManager) {
		// Notifications that arrive before the adapter is built are dropped.
		if (mAdapter != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});

		}


	}

	private void getData(){
		mList = GlobalApp.mDownloadManager.getAllDownloads();
		mAdapter = new MyDownloadAdapter(mList,this);
		mListView.setAdapter(mAdapter);
		// Registration comes after setAdapter, so the first callback already finds a non-null
		// adapter.
		GlobalApp.mDownloadManager.registerDownloadObserver(this);
	}

	/**
	 * 显示编辑状态
	 */
	private void showEdit() {
		isEdit = !isEdit;
		if (isEdit) {
			rightTextView.setText("取消");
			deleteTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setText("编辑");
			deleteTextView.setVisibility(View.GONE);
		}
		// Relies on mAdapter having been created by getData.
		mAdapter.setEdit(isEdit);
		mAdapter.notifyDataSetChanged();
	}
}

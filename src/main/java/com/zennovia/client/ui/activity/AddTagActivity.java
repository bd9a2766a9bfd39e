/*
 * Lets the user pick or type a tag of at most eight characters and returns it to the caller.
 * Typing sends the text to a tag search, and when matches come back, a result list replaces the
 * recent-tag buttons and the hint. Picking a result or a recent-tag button fills the edit box and
 * sets tagSelected, so the text change that follows skips the search. Recent tags are stored as a
 * JSON list in preferences under tag_list, newest first and capped at ten, and are drawn as
 * buttons when the screen opens. The action bar check image validates the text, records it as
 * recent and ends the screen with result code 3.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TagListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class AddTagActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener {

	private EditText tagEdit;
	private TextView emptyHint;
	private ListView tagList;
	private FlowLayout tagFlow;
	private ImageView completeImage;

	/**
	 * Holds the results of the last non-empty search; onItemClick indexes into it, so it must
	 * match the adapter set on tagList.
	 */
	private List<TagInfo> tags;

	/**
	 * True between a programmatic setText and the text change it fires, so that change is not
	 * treated as typing.
	 */
	private boolean tagSelected;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_add_tag;
	}

	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.actionbar_add_tag, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		getSupportActionBar().setCustomView(view, layoutParams);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("添加标签");
		completeImage = (ImageView) view
				.findViewById(R.id.add_tag_actionbar_complete_img);
		tagEdit = (EditText) findViewById(R.id.add_tag_edit);
		emptyHint = (TextView) findViewById(R.id.add_tag_tx);
		tagList = (ListView) findViewById(R.id.add_tag_list);
		tagFlow = (FlowLayout) findViewById(R.id.add_tag_flow);
	}

	@Override
	protected void setListener() {
		tagEdit.addTextChangedListener(this);
		tagList.setOnItemClickListener(this);
		completeImage.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		showRecentTags();
	}

	@Override
	protected void onClickEvent(View v) {
		// Only the complete image is registered for clicks, so any click here is the confirm
		// action. Example: a nine-character entry is rejected with a toast, while an
		// eight-character one is saved and returned.
		if (TextUtils.isEmpty(tagEdit.getText())) {
			ToastUtils.show(this, "标签不能为空");
		} else if (tagEdit.getText().toString().length() > 8) {
			ToastUtils.show(this, "标签不能不能超过8个字");
		} else {
			TagInfo info = new TagInfo();
			info.setTag(tagEdit.getText().toString());
			saveRecentTag(info);
			Intent intent = new Intent(this, AddTagActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", tagEdit.getText().toString());
			intent.putExtras(bundle);
			// The chosen text goes back under the key tag with result code 3, and the screen
			// closes with plain finish rather than through ActivityNavigator.
			setResult(3, intent);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the box does nothing, so the last result list stays shown.
		if (!TextUtils.isEmpty(s.toString())) {
			if (tagSelected) {
				// A setText from a tap calls this method at once; the flag is cleared here, and
				// the recent-tag flow and hint are shown again instead of running a search.
				tagSelected = false;
				tagFlow.setVisibility(View.VISIBLE);
				emptyHint.setVisibility(View.VISIBLE);
			} else {
				searchTags(s.toString());
			}
		}
	}

	private void searchTags(String keyword) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		ApiClient.request("http://api2.app.example/search/tag", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						ResultInfo result = JSON.parseObject(responseString,
								ResultInfo.class);
						if (result.isSuccess()) {
							List<TagInfo> found = JSON.parseArray(result.getData(),
									TagInfo.class);
							// An empty or null result keeps the previous list and views; a failed
							// request is ignored entirely.
							if (null != found && found.size() > 0) {
								tags = found;
								tagFlow.setVisibility(View.GONE);
								emptyHint.setVisibility(View.GONE);
								tagList.setAdapter(new TagListAdapter(
										AddTagActivity.this, tags));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
					}
				});
	}

	private void saveRecentTag(TagInfo info) {
		String tagStr = PreferenceUtils.getStringOrDefault("tag_list", "");
		if (!TextUtils.isEmpty(tagStr)) {
			List<TagInfo> recentTags = JSON.parseArray(tagStr, TagInfo.class);
			for (TagInfo recentTag : recentTags) {
				// A tag that is already present, compared by its text, leaves the stored list
				// unchanged, including its position.
				if (info.getTag().equals(recentTag.getTag())) {
					return;
				}
			}
			// With ten stored entries the tenth is dropped before the new one goes to the front,
			// so a list built here never grows past ten.
			if (recentTags.size() >= 10) {
				recentTags.remove(recentTags.get(9));
				recentTags.add(0, info);
			} else {
				recentTags.add(0, info);
			}
			PreferenceUtils.putString("tag_list", JSON.toJSONString(recentTags));
		} else {
			// When nothing is stored yet, a one-entry list is started.
			List<TagInfo> recentTags = new ArrayList<TagInfo>();
			recentTags.add(0, info);
			PreferenceUtils.putString("tag_list", JSON.toJSONString(recentTags));
		}
	}

	private void showRecentTags() {
		String tagStr = PreferenceUtils.getStringOrDefault("tag_list", "");
		if (!TextUtils.isEmpty(tagStr)) {
			// This local list shadows the field, so recent-tag buttons do not feed onItemClick;
			// each button fills the edit box through its own listener instead.
			List<TagInfo> tags = JSON.parseArray(tagStr, TagInfo.class);
			for (final TagInfo tag : tags) {
				Button tagView = new Button(this);
				tagView.setTextColor(this.getResources().getColor(
						R.color.color_FFFFFF));
				tagView.setTextSize(10);
				// Each button is 18 dp high, with 10 dp gaps on the right and bottom and 2 dp of
				// side padding, all converted to pixels by DensityUtil.
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(this,
								18.0F));
				layoutParams.rightMargin = DensityUtil.dpToPx(this, 10.0F);
				layoutParams.bottomMargin = DensityUtil.dpToPx(this, 10.0F);
				tagView.setLayoutParams(layoutParams);
				tagView.setPadding(DensityUtil.dpToPx(this, 2.0F), 0,
						DensityUtil.dpToPx(this, 2.0F), 0);
				tagView.setText(tag.getTag());
				// Official tags get the green background and all others get blue.
				if (tag.isTag_offical()) {
					tagView.setBackground(getResources().getDrawable(
							R.drawable.ic_tag_bg_green));
				} else {
					tagView.setBackground(getResources().getDrawable(
							R.drawable.ic_tag_bg_blue));
				}
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tagSelected = true;
						tagEdit.setText(tag.getTag());
					}
				});
				tagFlow.addView(tagView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The flag is set before setText so the change it fires does not search again; the picked
		// tag is also recorded as recent.
		tagSelected = true;
		saveRecentTag(tags.get(position));
		tagEdit.setText(tags.get(position).getTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the screen through ActivityNavigator without setting a
		// result; repeated presses go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			ActivityNavigator.finishActivity(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

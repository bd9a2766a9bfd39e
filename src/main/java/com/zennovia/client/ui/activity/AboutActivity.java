/*
 * Shows the about screen: the installed version name, three rows that open other screens, and an
 * update row. On start it asks UmengUpdateAgent for an update with the automatic popup off, and a
 * listener switches the update row between an image and a text according to the returned status.
 * Tapping the update row runs the check again with the popup on. Back and the home arrow both
 * close the screen through ActivityNavigator.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.utils.NetworkUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity {

	private View explainLayout;
	private TextView versionText;

	private View useExplainLayout;
	private View contactLayout;
	private View updateLayout;
	private TextView updateText;
	private ImageView updateImage;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_about_layout;
	}

	@Override
	protected void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		explainLayout = findViewById(R.id.about_explain_layout);

		useExplainLayout = findViewById(R.id.about_use_explain);
		contactLayout = findViewById(R.id.about_contact_layout);
		updateLayout = findViewById(R.id.about_update_layout);
		updateText = (TextView) findViewById(R.id.about_update_tx);
		updateImage = (ImageView) findViewById(R.id.about_update_img);
		versionText = (TextView) findViewById(R.id.about_version_tv);
		// versionText must exist in the layout; the label is the fixed prefix followed directly by
		// the version name, with no space after the V.
		versionText.setText("当前版本 : V" + NetworkUtils.getVersionName(this));
	}

	@Override
	protected void setListener() {
		// All four rows use this activity as their listener; onClickEvent tells them apart by the
		// same view ids looked up in initView.
		explainLayout.setOnClickListener(this);
		useExplainLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		checkForUpdate();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.about_explain_layout:
			Intent intent = new Intent(this, ExplanationActivity.class);
			ActivityNavigator.startActivity(this, intent);
			break;
		case R.id.about_use_explain:
			Intent explainIntent = new Intent();
			explainIntent.setClass(this, TalkInfoActivity.class);
			Bundle extras = new Bundle();
			// The target screen receives a fixed content id under the key contentId, so this row
			// always opens the same item.
			extras.putSerializable("contentId", "54b5f5458ead0ef15500015f");
			explainIntent.putExtras(extras);
			ActivityNavigator.startActivity(this, explainIntent);
			break;
		case R.id.about_contact_layout:
			ActivityNavigator.startActivity(this, new Intent(this, ZennoviaContactActivity.class));
			break;
		case R.id.about_update_layout:
			// A manual check turns the automatic popup back on before calling update, unlike the
			// silent check made by checkForUpdate.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.update(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen and is consumed; auto-repeated events from
		// a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow finishes the screen, but the method still returns the superclass result
		// rather than true.
		case android.R.id.home:
			ActivityNavigator.finishActivity(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void checkForUpdate() {
		// With the popup off, the result reaches only the listener below, which changes the row
		// instead of showing a dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows the image and hides the text, and status 1 does the reverse; any
				// other status leaves both views as they were.
				switch (updateStatus) {
				case 0:
					updateImage.setVisibility(View.VISIBLE);
					updateText.setVisibility(View.GONE);
					break;
				case 1:
					updateImage.setVisibility(View.GONE);
					updateText.setVisibility(View.VISIBLE);
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

}

/*
 * Shows a profile's about page in a WebView, with the profile's user name in the title. The
 * launching intent must carry a serialized ProfileInfo under "userinfo". Its user id builds the
 * page address, and its name builds the action bar title. Page resume and pause are reported to
 * MobclickAgent, and back or the home arrow finish the screen.
 */
package com.zennovia.client.ui.activity;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennovia.client.R;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ProfileInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 * 
 */
public class AboutHerActivity extends BaseActivity {

	private ProfileInfo profileInfo;
	private WebView webView;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_explanation_layout;
	}

	@Override
	protected void initView() {
		// A missing extra leaves profileInfo null, and the title line below then throws.
		profileInfo = (ProfileInfo) getIntent().getSerializableExtra("userinfo");
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("About • " + profileInfo.getUserinfo().getUname());
		webView = (WebView) findViewById(R.id.about_webview);
		loadAboutPage();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void progressLogic() {
	}

	@Override
	protected void onClickEvent(View v) {
	}

	private void loadAboutPage() {
		// Colour 0 has zero alpha, so the page is drawn over the layout's own background.
		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://app.example/profile/" + profileInfo.getUserinfo().getUid() + "/about");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

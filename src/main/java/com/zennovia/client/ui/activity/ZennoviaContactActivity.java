/*
 * Shows a bundled contact.html asset in a WebView with JavaScript and zoom enabled, under the
 * title "联系我们". initView sets up the action bar, configures the WebView and loads the page. The
 * home button and the first back press finish through ActivityNavigator, and resume and pause are
 * reported to MobclickAgent.
 */
package com.zennovia.client.ui.activity;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennovia.client.R;
import com.zennovia.client.util.ActivityNavigator;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系我们
 */
public class ZennoviaContactActivity extends BaseActivity {

  private WebView webView;
  private WebSettings webSettings;

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_explanation_layout;
  }

  @Override
  protected void initView() {

    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("联系我们");

    webView = (WebView) findViewById(R.id.about_webview);
    webSettings = webView.getSettings();
    // The settings are applied before loadContactPage, so the page loads with JavaScript and zoom
    // already on.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setLightTouchEnabled(true);
    webSettings.setSupportZoom(true);
    webView.setHapticFeedbackEnabled(false);
    loadContactPage();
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


  private void loadContactPage() {
    try {
      webView.loadUrl("file:///android_asset/contact.html");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * BaseActivity requires this and the empty progressLogic and onClickEvent below; this screen has
   * no listeners, no data to load and no click handling.
   */
  @Override
  protected void setListener() {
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

  @Override
  protected void progressLogic() {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back event finishes the screen; pages visited inside the WebView are not
    // walked back first.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      ActivityNavigator.finishActivity(this);
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onClickEvent(View view) {
  }

}

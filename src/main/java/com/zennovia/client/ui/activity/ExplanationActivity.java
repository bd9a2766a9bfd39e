/*
 * Displays a help page bundled in the app's assets inside a WebView, under an action bar with a
 * fixed title and an up arrow. initView configures the WebView and then loads the page. The up
 * arrow and the first Back press both close the screen through ActivityNavigator.finishActivity.
 * onResume and onPause report the session to MobclickAgent analytics.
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

public class ExplanationActivity extends BaseActivity {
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
        getSupportActionBar().setTitle("关于拾页");

        webView = ((WebView)findViewById(R.id.about_webview));

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setHapticFeedbackEnabled(false);

        loadAboutPage();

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

    private void loadAboutPage(){
        // The try only catches exceptions thrown synchronously by loadUrl; a missing asset file
        // shows up as a WebView error page instead.
        try {
            webView.loadUrl("file:///android_asset/about.html");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Handling home here does not return early, so the item is still passed to the
                // superclass handler after the screen is finished.
                ActivityNavigator.finishActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the initial Back press (repeat count 0) closes the screen and consumes the event;
        // auto-repeats while the key is held, and every other key, go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.finishActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

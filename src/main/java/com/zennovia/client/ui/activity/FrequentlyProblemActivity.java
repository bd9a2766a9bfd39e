/*
 * Shows the frequently-asked-questions page bundled in the app's assets in a WebView, reusing the
 * layout and WebView id of the about screen. initView enables JavaScript and zoom, sets the action
 * bar title and up arrow, and then loads the page. The up arrow and the first Back press close the
 * screen through ActivityNavigator.finishActivity, while onResume and onPause report the session
 * to MobclickAgent.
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

public class FrequentlyProblemActivity extends BaseActivity {

    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected int getLayoutResource() {
        // This layout is shared with ExplanationActivity, so the about_webview id looked up in
        // initView must stay in it.
        return R.layout.activity_explanation_layout;
    }

    @Override
    protected void initView() {
        webView = ((WebView)findViewById(R.id.about_webview));

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setHapticFeedbackEnabled(false);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("常见问题");

        loadProblemPage();
    }

    private void loadProblemPage(){
        // Only exceptions thrown by loadUrl itself are caught; a missing asset appears as a
        // WebView error page.
        try {
            webView.loadUrl("file:///android_asset/frequently_problem.html");
        }catch (Exception e){
            e.printStackTrace();
        }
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
    protected void setListener() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The item still reaches the superclass handler after the screen is finished.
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
        // A Back press with repeat count 0 closes the screen and is consumed; held-key repeats and
        // other keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.finishActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

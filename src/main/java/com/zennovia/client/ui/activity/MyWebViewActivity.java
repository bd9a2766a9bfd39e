/*
 * Shows a titled web page chosen by an integer extra in the launching intent: types 0 to 2 load
 * bundled HTML from the app's assets, while 3 and 4 build a remote address from a string extra.
 * initView finds the title, back control and WebView and enables JavaScript, setListener routes
 * back clicks to onClickEvent, and progressLogic reads the intent and loads the page, so it relies
 * on the views already being found.
 */
package com.zennovia.client.ui.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennovia.client.R;

public class MyWebViewActivity extends BaseActivity{

    private static final String TAG = MyWebViewActivity.class
            .getSimpleName();
    /**
     * Intent key for the page selector; a missing value reads as 0.
     */
    public static final String EXTRA_TYPE ="extra_type";
    /**
     * Intent key for the identifier that only types 3 and 4 read.
     */
    public static final String EXTRA_VALUE ="extra_value";

    private TextView titleTextView;
    private View backView;
    private WebView webView;
    /**
     * Holds the identifier from the intent; it stays null for types 0 to 2.
     */
    private String id;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_webview;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        webView = (WebView)findViewById(R.id.my_webview);
        // Scripts in the loaded pages may open windows without a user gesture, and the next line
        // lets them run at all.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.title_bar_back_view:
                finish();
                break;
            default:
                break;
        }
    }

    private void getIntentData() {
        // The default of 0 means an intent without a type shows the agreement page; any other
        // unknown value leaves the WebView blank and the title unchanged.
        switch (getIntent().getIntExtra(EXTRA_TYPE,0)){
            case 0://协议
                titleTextView.setText("拾光协议");
                webView.loadUrl("file:///android_asset/agreement.html");
                break;
            case 1://常见问题
                titleTextView.setText("常见问题");
                webView.loadUrl("file:///android_asset/app_qa.html");
                break;
            case 2://关于
                titleTextView.setText("关于拾光");
                webView.loadUrl("file:///android_asset/about.html");
                break;
            case 3://关于他
                titleTextView.setText("关于他");
                id = getIntent().getStringExtra(EXTRA_VALUE);
                // Uri.encode percent-escapes the id so it stays inside one path segment, e.g. "a
                // b/c" becomes "a%20b%2Fc".
                webView.loadUrl("http://old.shiguang.example/profile/"+Uri.encode(id)+"/about");
                break;
            case 4://积分
                titleTextView.setText("积分");
                id = getIntent().getStringExtra(EXTRA_VALUE);
                // Here the encoded id is a query value rather than a path segment.
                webView.loadUrl("http://shiguang.example/version4.0/h5/points.php?uid="+Uri.encode(id));
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a catalog web page in a WebView and turns links tapped inside it into native screens. The
 * constructor loads a URL built from the catalog id, the user's uid and the day/night preference.
 * The WebViewClient splits each navigated URL into a type and an id. Article, music and timeline
 * links open FeedDetailActivity. Ting links first look the id up in the tingInfos list passed in,
 * make that list the play list, play from the match and start PlayerService, then open the same
 * activity.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.utils.PreferenceUtils;

import java.util.List;

public class CatalogDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private WebView mWebView;

    private ImageView mCloseImageView;

    private List<TingInfo> mTingInfo;


    public CatalogDialog(Context context, String catalogId, List<TingInfo> tingInfos) {
        super(context, R.style.Dialog_catalog_Style);
        mContext = context;
        mTingInfo = tingInfos;
        setContentView(R.layout.dialog_catalog);
        mCloseImageView = (ImageView) findViewById(R.id.dialog_catalog_close_img);
        mCloseImageView.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.dialog_catalog_webView);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // night is "1" when the preference is true and "0" otherwise, and is sent as a query
        // value.
        boolean entract = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
        String night = entract ? "1" : "0";

        // setMixedContentMode exists only from API 21; 1 is
        // WebSettings.MIXED_CONTENT_NEVER_ALLOW.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(1);
        }

        // getUserInfo() must be non-null here, because its uid is read unconditionally.
        mWebView.loadUrl("https://api5.reader.example/version5.0/h5/collection.php#!/catalog/" + catalogId + "?uid=" + GlobalApp.mApp.getUserInfo().getUid() + "&&night" + "=" + night);
        // Field initializers run before the constructor body, so myWebViewClient is already
        // assigned by this point.
        mWebView.setWebViewClient(myWebViewClient);

    }

    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The last two path segments give type and id, so ".../ting/42" yields type "ting" and
            // id "42".
            String[] da = url.split("/");

            final String id = da[da.length - 1];
            final String type = da[da.length - 2];
            final Intent intent = new Intent();

            if (type.equals("article") || type.equals("music") || type.equals("timeline")) {
                intent.setClass(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id",id);
                intent.putExtra("extra_type",type);
                mContext.startActivity(intent);
            } else if (type.equals("ting")) {

                // Lookup and playback start run off the UI thread. The Intent created above is
                // filled in and started from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative result means the list is missing or has no match. In that
                        // case nothing plays and no screen opens.
                        int position = getCurrentPosition(id);
                        if (position < 0) {
                            return;
                        }
                        PlayList.getInstance().setList(mTingInfo);
                        PlayList.getInstance().playAt(position);
                        Intent intent1 = new Intent(mContext, PlayerService.class);
                        intent1.setAction("com.zennovia.player.start");
                        mContext.startService(intent1);
                        intent.setClass(mContext, FeedDetailActivity.class);
                        intent.putExtra("extra_id",id);
                        intent.putExtra("extra_type",type);
                        mContext.startActivity(intent);
                    }
                }).start()
                ;

            } else {
                // Unknown types return false so the WebView loads the URL itself. Handled types
                // return true so the page does not navigate.
                return false;
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_catalog_close_img:
                dismiss();
                break;
        }
    }

    /**
     * 获取听的位置
     */
    private int getCurrentPosition(String tingId) {

        // Linear scan that returns the index of the first item whose ting id equals tingId, so
        // with duplicates the earliest wins. A null list or no match gives -1.
        if (mTingInfo == null) {
            return -1;
        }
        for (int i = 0; i < mTingInfo.size(); i++) {

            if (mTingInfo.get(i).getTingid().equals(tingId)) {
                return i;
            }
        }

        return -1;
    }


}

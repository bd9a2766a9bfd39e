/*
 * Shows a product page in a WebView and lets the user buy it, add it to the cart, open the cart,
 * share it or open a customer-service chat. BaseActivity's hooks drive setup: initView binds
 * views, creates the presenter and requests share data, and progressLogic configures and loads the
 * web view. Buying and adding to the cart share one spec-selection dialog, and the isAddCart flag
 * set before it opens decides, in the dialog callback, whether the chosen item goes to the cart or
 * is sent as an order. The presenter reports back through the IProductDetailView methods, which
 * open the bill screen or show toasts.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ProductOrderModelInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.shopping.present.IProductDetailsPresent;
import com.zennovia.client.shopping.present.ProductDetailsPresenter;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.dialog.SelectProductStandardDialog;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity implements
        IProductDetailView {

    /**
     * Intent extra keys: EXTRA_URL holds the page to load, and EXTRA_ID holds the product id used
     * in the share-info request and parsed as an int for the spec dialog.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ID = "extra_id";
    private IProductDetailsPresent present;

    @BindView(R.id.activity_product_detail_back_view)
    View mBackView;
    @BindView(R.id.activity_product_detail_buy_textView)
    TextView mBuyTextView;
    @BindView(R.id.activity_product_detail_add_to_shopping_cart_textView)
    TextView mAddToShoppingCartTextView;
    @BindView(R.id.activity_product_detail_content_webView)
    WebView mContentWebView;
    @BindView(R.id.activity_product_detail_shopping_car_imageView)
    ImageView mShoppingCartImageView;
    @BindView(R.id.activity_product_detail_share_imageView)
    ImageView mShoppingShareImageView;
    @BindView(R.id.activity_product_consult_textView)
    TextView mConsultTextView;
    /**
     * Created on first use and reused afterwards, so later opens keep its callback and only change
     * its mode.
     */
    private SelectProductStandardDialog mSelectProductStandardDialog;
    /**
     * Set by the click that opens the dialog and read when the dialog reports a choice: true adds
     * to the cart, false places an order.
     */
    private boolean isAddCart;
    private Handler mHandler;
    /**
     * Null until the share-info request succeeds; the share button does nothing while it stays
     * null.
     */
    private ShareInfo shareInfo;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initView() {

        // The handler exists before progressLogic installs the WebViewClient whose onPageFinished
        // posts to it.
        mHandler = new Handler();

        initLoading();

        // Fills the @BindView fields and wires the @OnClick method; no view field may be used
        // before this call.
        ButterKnife.bind(this);

        present = new ProductDetailsPresenter(this);

        // Starts the share-info request during setup; the response arrives asynchronously and is
        // stored in shareInfo.
        getShareInfo();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {

        // JavaScript and automatic window opening are enabled for the page's scripts, and overview
        // mode zooms out so the content fits the width.
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentWebView.getSettings().setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21, hence the check; compatibility mode lets an
        // HTTPS page load some HTTP resources.
        if(Build.VERSION.SDK_INT >= 21){
            mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mContentWebView.setWebViewClient(myWebViewClient);

        // Online: skip the cache; offline: read from the cache only
        if (NetworkUtils.isNetworkAvailable(this)) {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        mContentWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * Every URL the page tries to open is handed to SchemeRouter, and returning true stops the
     * WebView from navigating itself, so this page stays shown.
     */
    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            new SchemeRouter(ProductDetailActivity.this).route(s);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // loadSuccess runs 1000 ms after onPageFinished rather than at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);
        }

    };

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    @OnClick({R.id.activity_product_detail_back_view,
            R.id.activity_product_detail_buy_textView,
            R.id.activity_product_detail_add_to_shopping_cart_textView,
            R.id.activity_product_detail_shopping_car_imageView,
            R.id.activity_product_detail_share_imageView,
            R.id.activity_product_consult_textView})
    public void onClick(View view) {
        // Each case handles one id from the @OnClick list; the back view simply finishes the
        // activity.
        switch (view.getId()) {
            case R.id.activity_product_detail_back_view:
                ProductDetailActivity.this.finish();
                break;
            case R.id.activity_product_detail_add_to_shopping_cart_textView:
                // The flag must be set before showProductDialog, because the dialog's callback
                // reads it later.
                isAddCart = true;
                showProductDialog();
                break;
            case R.id.activity_product_detail_buy_textView:
                isAddCart = false;
                showProductDialog();
                break;
            case R.id.activity_product_detail_shopping_car_imageView:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.activity_product_detail_share_imageView:
                // Tapping share before the request has returned, or after it failed, does nothing.
                if (shareInfo != null) {
                    SharePopupWindow sharePopupWindow = new SharePopupWindow(this, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    sharePopupWindow.show(view);
                }
                break;
            case R.id.activity_product_consult_textView:
                openCustomIM();
                break;
            default:
                break;
        }
    }

    private void showProductDialog() {
        // Without a login a prompt is shown and no dialog is created.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(ProductDetailActivity.this);
            return;
        }

        if(mSelectProductStandardDialog == null){
            WindowManager windowManager = getWindowManager();
            // The product id extra is parsed as an int only here, when the dialog is first built.
            mSelectProductStandardDialog = new SelectProductStandardDialog(this,windowManager,Integer.parseInt(getIntent().getStringExtra(EXTRA_ID)));
            mSelectProductStandardDialog.setCallBack(callBack);
        }
        // The mode is applied on every open because one dialog instance serves both buttons.
        mSelectProductStandardDialog.setIsAddToShoppingCar(isAddCart);
        mSelectProductStandardDialog.show();
    }

    private SelectProductStandardDialog.CallBack callBack = new SelectProductStandardDialog.CallBack() {
        @Override
        public void select(ProductOrderModelInfo productOrderModelInfo) {
            // Adding to the cart sends the single item as JSON; buying wraps it in a one-element
            // list under "info", giving {"info":[{...item...}]}, for the order upload.
            if(isAddCart){
                present.addToShoppingCar(JSON.toJSONString(productOrderModelInfo));
            }else{
                List<ProductOrderModelInfo> list = new ArrayList<ProductOrderModelInfo>();
                list.add(productOrderModelInfo);
                Map<String,List<ProductOrderModelInfo>> info = new HashMap<String, List<ProductOrderModelInfo>>();
                info.put("info",list);
                present.uploadProductOrder(JSON.toJSONString(info));
            }
        }
    };

    @Override
    public void uploadSuccess(long orderId) {
        Intent intent = new Intent(this,BillActivity.class);
        // The order id is passed as a string extra, so 1024 becomes "1024".
        intent.putExtra("orderId",orderId+"");
        startActivity(intent);
    }

    @Override
    public void uploadFailed(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void addToCarSuccess() {
        ToastUtils.showShadowToast(this ,getResources().getString(R.string.add_to_shopping_car_success));
    }

    @Override
    public void addToCarFailed() {
        ToastUtils.showToast(this ,getResources().getString(R.string.add_to_shopping_car_failed));
    }

    private void getShareInfo() {

        // The product id extra is placed into the request path exactly as given.
        String url = "https://api.shop.example/product/"+getIntent().getStringExtra(EXTRA_ID)+"/shareinfo";

        ApiClient.get(url, new RequestParams(), new TextHttpResponseHandler() {
            // Failures are ignored, which leaves shareInfo null.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    // The response is an envelope whose data field is parsed again as ShareInfo
                    // only when isSuccess() is true; any parsing error is printed and swallowed.
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        shareInfo = JSON.parseObject(resultInfo.getData(), ShareInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void openCustomIM() {
        // A null IM kit is treated as not logged in, and a toast is shown.
        if (GlobalApp.mApp.getIMKit() == null) {
            ToastUtils.showToast(this,"请先登录");
            return;
        }
        // Created once and captured by the login callback, so both paths open a chat with the same
        // contact.
        final EServiceContact contact = new EServiceContact("片刻living",0);

        // If the IM core is already logged in the chat opens at once; otherwise a progress dialog
        // covers the login and the chat opens in onSuccess.
        if(GlobalApp.mApp.getIMKit().getIMCore().getLoginState() == YWLoginState.success){
            Intent intent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(contact);
            startActivity(intent);
        }else{
            ProgressDialogUtil.show(this);

            String userId = GlobalApp.mApp.getUserInfo().getUid();
            String appKey = GlobalApp.mApp.getUserInfo().getUid();

            GlobalApp.mApp.getIMKit().getLoginService().login(YWLoginParam.createLoginParam(userId, appKey), new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    ProgressDialogUtil.dismiss();
                    Intent intent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(contact);
                    startActivity(intent);
                }

                @Override
                public void onError(int code, String errMsg) {
                    // On an IM login error the progress dialog is closed, a toast is shown and no
                    // chat is opened.
                    ProgressDialogUtil.dismiss();
                    ToastUtils.showToast(ProductDetailActivity.this, "连接客服失败,请稍后重试");
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }

    }

}

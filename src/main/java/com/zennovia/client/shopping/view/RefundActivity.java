/*
 * Lets the user request a refund for one order. The order id arrives as an intent extra, the user
 * types a reason and an amount, and the right-hand title text submits them. Submission first
 * requires both fields to be non-empty and then the order id to be present. It shows a progress
 * dialog and posts both values as JSON to a URL built from the order id. A successful ResultInfo
 * sets RESULT_OK and closes the screen, while any failure only shows a toast.
 */
package com.zennovia.client.shopping.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退款页面
 */
public class RefundActivity extends BaseActivity {

    @BindView(R.id.refund_reason_et)
    EditText refundReasonEt;
    @BindView(R.id.title_bar_back_view)
    View titleBarBackView;
    @BindView(R.id.title_bar_title_tx)
    TextView titleBarTitleTx;
    @BindView(R.id.title_bar_right_tx)
    TextView titleBarRightTx;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    @BindView(R.id.refund_amount_et)
    EditText refundAmountEt;

    private String orderId;
    /**
     * Intent extra key under which callers pass the order id read in progressLogic.
     */
    public static final String EXTRA_ID = "extra_id";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_refund;
    }

    @Override
    protected void initView() {
        // Binding must come first, because the setText calls below use the bound fields.
        ButterKnife.bind(this);
        titleBarRightTx.setVisibility(View.VISIBLE);
        titleBarRightTx.setText("提交");
        titleBarTitleTx.setText("申请退款");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        // orderId stays null if the extra is missing, and refund checks for that before sending
        // anything.
        orderId = getIntent().getStringExtra(EXTRA_ID);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @OnClick({R.id.title_bar_back_view, R.id.title_bar_right_tx})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;

            case R.id.title_bar_right_tx:

                // TextUtils.isEmpty only tests for null or zero length, so whitespace counts as
                // filled, and the amount is not checked as a number here.
                if (!TextUtils.isEmpty(refundReasonEt.getText().toString()) && !TextUtils.isEmpty(refundAmountEt.getText().toString()))
                    refund();
                else
                    ToastUtils.showToast(this, "请填写的完整的信息");
                break;

        }
    }

    /**
     * 退款申请
     */
    private void refund() {
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showToast(this, "发生错误,订单编号为空");
            return;
        }
        ProgressDialogUtil.show(this);
        // For example, reason "damaged" and amount "12.5" become a JSON object with refundReason
        // and refundAmount keys, both holding strings.
        Map<String, String> map = new HashMap<>();
        String reason = refundReasonEt.getText().toString();
        map.put("refundReason", reason);
        String amount = refundAmountEt.getText().toString();
        map.put("refundAmount", amount);
        // The order id is placed in the path rather than the body.
        String refundUrl = "http://store.example/order/" + orderId + "/apprefund";

        ApiClient.postRaw(refundUrl, JSON.toJSONString(map), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // A reply that parses but reports failure gets the same toast as a transport
                    // failure.
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showShadowToast(RefundActivity.this, "申请退款成功");
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // refund was accepted.
                        setResult(RESULT_OK);
                        RefundActivity.this.finish();
                    } else
                        ToastUtils.showToast(RefundActivity.this, "申请退款失败");
                } catch (Exception e) {
                    // A body that fails to parse, or parses to null, is only printed, and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(RefundActivity.this, "申请退款失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either callback, so the dialog shown before the request is
                // dismissed on success and on failure.
                ProgressDialogUtil.dismiss();
            }
        });

    }
}

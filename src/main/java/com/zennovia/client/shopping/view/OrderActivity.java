/*
 * Displays one order's details and lets the user pay, request a refund, check logistics or chat
 * with customer service. The BaseActivity hooks run the setup: initView creates the presenter,
 * binds the views and builds the pay dialog, setListener attaches the pay callback, and
 * progressLogic reads the order id from the intent and asks the presenter to load it. The
 * presenter then calls the show methods to fill the screen, and showOrder and showAddress store
 * orderInfo and addressInfo for later clicks and payment. Payment runs from the title bar button
 * to PayDialog, then getCharge, showPay and Pingpp, and back through onActivityResult to
 * handlePayResult.
 */
package com.zennovia.client.shopping.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.adapter.BillProductAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.AddressInfo;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.present.IOrderPresent;
import com.zennovia.client.shopping.present.OrderPresenter;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.PayDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

public class OrderActivity extends BaseActivity implements IOrderView {

    private static final String TAG = OrderActivity.class.getSimpleName();

    @BindView(R.id.order_count_down_tx)
    TextView orderCountDownTx;
    @BindView(R.id.order_address_name_tx)
    TextView orderAddressNameTx;
    @BindView(R.id.order_address_phone_tx)
    TextView orderAddressPhoneTx;
    @BindView(R.id.order_address_tx)
    TextView orderAddressTx;
    @BindView(R.id.order_status_tx)
    TextView orderStatusTx;
    @BindView(R.id.bill_product_list)
    LinearListView billProductList;
    @BindView(R.id.order_total_price_tx)
    TextView orderTotalPriceTx;
    @BindView(R.id.order_remark_tx)
    TextView orderRemarkTx;
    @BindView(R.id.order_remark_view)
    LinearLayout orderRemarkView;
    @BindView(R.id.order_logistics_number_tx)
    TextView orderLogisticsNumberTx;
    @BindView(R.id.order_number_tx)
    TextView orderNumberTx;
    @BindView(R.id.order_add_time_tx)
    TextView orderAddTimeTx;
    @BindView(R.id.order_pay_time_tx)
    TextView orderPayTimeTx;
    @BindView(R.id.order_send_time_tx)
    TextView orderSendTimeTx;
    @BindView(R.id.order_logistics_view)
    RelativeLayout orderLogisticView;
    @BindView(R.id.order_bill_view)
    LinearLayout orderBillView;
    @BindView(R.id.order_addTime_view)
    LinearLayout orderAddTimeView;
    @BindView(R.id.order_contact_customer_tx)
    TextView orderContactCustomerTx;
    @BindView(R.id.order_refund_tx)
    TextView orderRefundTx;
    @BindView(R.id.title_bar_back_view)
    View titleBarBackView;
    @BindView(R.id.title_bar_title_tx)
    TextView titleBarTitleTx;
    @BindView(R.id.title_bar_right_tx)
    TextView titleBarRightTx;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    @BindView(R.id.order_pay_time_view)
    LinearLayout orderPayTimeView;
    @BindView(R.id.order_send_time_view)
    LinearLayout orderSendTimeView;
    @BindView(R.id.order_divider)
    View dividerView;
    @BindView(R.id.order_credit_price_tx)
    TextView creditTextView;
    @BindView(R.id.bill_product_list_freight)
    TextView billFreightPriceTx;

    /**
     * Created in initView and used for loading the order and requesting a payment charge.
     */
    private IOrderPresent present;
    private BillProductAdapter adapter;
    /**
     * Built lazily on the first successful payment and reused after that.
     */
    private ConfirmDialog dialog;
    private String orderId;
    private OrderInfo orderInfo;
    private AddressInfo addressInfo;
    private PayDialog payDialog;
    /**
     * Any visible detail section in showLogistics sets this to true. Nothing here sets it back to
     * false, and the divider is only ever made visible.
     */
    private boolean isShowDivider;

    /**
     * The intent extra that progressLogic reads. The literal "orderId" keys used when reopening
     * this screen and opening logistics have the same value.
     */
    public static final String EXTRA_ID = "orderId";
    /**
     * The request code for the refund screen. A RESULT_OK with this code marks the order as
     * refunding in onActivityResult.
     */
    public static final int REFUND_REQUEST_CODE = 0;

    /**
     * Builds the charge request from the chosen channel, the stored address fields and the remark
     * text shown on screen, and serializes it with fastjson. The charge is requested only when
     * name, desc and phone are all non-empty. For example, an address with an empty phone shows a
     * toast asking for complete address details instead. This relies on showAddress having stored
     * addressInfo.
     */
    private PayDialog.CallBack callBack = new PayDialog.CallBack() {
        @Override
        public void pay(String channel) {
            Map<String, String> map = new HashMap<>();
            map.put("channel", channel);
            map.put("name", addressInfo.getName());
            map.put("phone", addressInfo.getPhone());
            map.put("desc", addressInfo.getDesc());
            map.put("memo", orderRemarkTx.getText().toString());
            if (!TextUtils.isEmpty(map.get("name")) && !TextUtils.isEmpty(map.get("desc")) && !TextUtils.isEmpty(map.get("phone"))) {
                // The numeric order id becomes a string by concatenation with an empty string.
                present.getCharge(orderInfo.getOrderId() + "", JSON.toJSONString(map));
            } else {
                ToastUtils.showToast(OrderActivity.this, "请填写完整的地址信息");
            }

        }

        @Override
        public void cancel() {

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        // Created before the views are bound, but it only calls back into the view later, from
        // progressLogic onward.
        present = new OrderPresenter(this);
        // The bound fields stay null until this runs, so any show method called earlier would
        // fail.
        ButterKnife.bind(this);
        payDialog = new PayDialog(OrderActivity.this, getWindowManager());
    }

    @Override
    protected void setListener() {
        payDialog.setCallBack(callBack);
    }

    @Override
    protected void progressLogic() {
        // Expects the EXTRA_ID extra to be present and to be a String, because the value is cast
        // directly.
        orderId = (String) getIntent().getExtras().get(EXTRA_ID);
        present.getOrderInfo(orderId);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                handlePayResult(data);
            }
            if (requestCode == REFUND_REQUEST_CODE) {
                // Updates the screen locally without reloading: the status text is set to
                // "refunding" and the refund button is hidden so it cannot be tapped again.
                orderStatusTx.setText("退款中");
                orderRefundTx.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 处理支付的返回
     *
     * @param data
     */
    private void handlePayResult(Intent data) {
        // Reads the "pay_result" extra. "success" opens the success dialog, "fail" and "cancel"
        // both go to payFail, "invalid" shows a toast asking the user to install WeChat, and any
        // other value is ignored.
        String result = data.getExtras().getString("pay_result");
        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
         */
        if (TextUtils.equals(result, "success")) {
            paySuccess();
        }
        if (TextUtils.equals(result, "fail")) {
            payFail();
        }
        if (TextUtils.equals(result, "cancel")) {
            payFail();
        }
        if (TextUtils.equals(result, "invalid")) {
            ToastUtils.showToast(OrderActivity.this, "请先安装微信,才能完成支付");
        }
    }

    @Override
    public void showOrder(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        // Rebuilds the adapter from the order's products each time an order is shown.
        adapter = new BillProductAdapter(this, orderInfo.getProducts(), 0);
        billProductList.setAdapter(adapter);
        // The total and the credit deduction get a currency sign prefix, while freight is shown as
        // a bare number.
        orderTotalPriceTx.setText("￥" + orderInfo.getTotalPrice());
        creditTextView.setText("￥" + orderInfo.getCreditCutPrice());
        billFreightPriceTx.setText(orderInfo.getFreight() + "");
    }

    @Override
    public void showAddress(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
        orderAddressNameTx.setText(addressInfo.getName());
        orderAddressPhoneTx.setText(addressInfo.getPhone());
        // Province, city, district and detail are joined with no separator.
        orderAddressTx.setText(addressInfo.getProv() + addressInfo.getCity() + addressInfo.getDistrict() + addressInfo.getDesc());
    }

    @Override
    public void showRemark(String remark) {
        LogUtil.log(TAG, "showRemark");
        if (!TextUtils.isEmpty(remark)) {
            orderRemarkTx.setText(remark);
            orderRemarkView.setVisibility(View.VISIBLE);
        } else {
            orderRemarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLogistics(OrderInfo orderInfo) {
        LogUtil.log(TAG, "showLogistics");
        // Each section is shown only when its value is present: a non-empty logistics id, or a
        // non-zero id or time.
        if (orderInfo.getLogistics() != null && !TextUtils.isEmpty(orderInfo.getLogistics().getLogisId())) {
            isShowDivider = true;
            orderLogisticView.setVisibility(View.VISIBLE);
            orderLogisticsNumberTx.setText(orderInfo.getLogistics().getLogisId());
        } else {
            orderLogisticView.setVisibility(View.GONE);
        }
        if (orderInfo.getOrderId() != 0) {
            orderBillView.setVisibility(View.VISIBLE);
            orderNumberTx.setText(orderInfo.getOrderId() + "");
            isShowDivider = true;
        } else {
            orderBillView.setVisibility(View.GONE);
        }
        if (orderInfo.getAddtime() != 0) {
            isShowDivider = true;
            orderAddTimeView.setVisibility(View.VISIBLE);
            // Times are in seconds and are multiplied by 1000 because DateUtil.formatDateTime
            // takes milliseconds. For example, 90 seconds becomes 90000.
            orderAddTimeTx.setText(DateUtil.formatDateTime(orderInfo.getAddtime() * 1000));
        } else {
            orderAddTimeView.setVisibility(View.GONE);
        }
        if (orderInfo.getPaytime() != 0) {
            isShowDivider = true;
            orderPayTimeView.setVisibility(View.VISIBLE);
            orderPayTimeTx.setText(DateUtil.formatDateTime(orderInfo.getPaytime() * 1000));
        } else {
            orderPayTimeView.setVisibility(View.GONE);
        }
        if (orderInfo.getSendtime() != 0) {
            isShowDivider = true;
            orderSendTimeView.setVisibility(View.VISIBLE);
            orderSendTimeTx.setText(DateUtil.formatDateTime(orderInfo.getSendtime() * 1000));
        } else {
            orderSendTimeView.setVisibility(View.GONE);
        }
        if (isShowDivider) {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEndTime(long endTime) {
        // A zero or negative end time leaves the countdown text unchanged. showAction controls
        // whether the countdown is visible.
        if (endTime > 0) {
            orderCountDownTx.setText(getResources().getString(R.string.pay_timeline, DateUtil.formatDateTime(endTime * 1000)));
        }
    }

    @Override
    public void showStatus(Map<String, String> status) {
        if (status != null) {
            orderStatusTx.setText(status.get("desc"));
            // Color.parseColor throws IllegalArgumentException for a string it can't parse, so the
            // "color" entry must be a valid color string such as "#ff0000".
            orderStatusTx.setTextColor(Color.parseColor(status.get("color")));
        }
    }

    @Override
    public void showCustomer(String customer) {
        LogUtil.log(TAG, "showCustomer");
        // The customer value only decides visibility. openCustomIM does not use it.
        if (TextUtils.isEmpty(customer)) {
            orderContactCustomerTx.setVisibility(View.GONE);
        } else {
            orderContactCustomerTx.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAction(Map<String, String> value) {
        LogUtil.log(TAG, "showAction");
        // containsValue checks the map's values, not its keys. A "pay" value shows both the pay
        // button and the countdown, and a "refund" value shows the refund button.
        if (value.containsValue("pay")) {
            titleBarRightTx.setVisibility(View.VISIBLE);
            orderCountDownTx.setVisibility(View.VISIBLE);
        } else {
            titleBarRightTx.setVisibility(View.GONE);
            orderCountDownTx.setVisibility(View.GONE);
        }
        if (value.containsValue("refund")) {
            orderRefundTx.setVisibility(View.VISIBLE);
        } else {
            orderRefundTx.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadFail() {

    }

    @Override
    public void showLoading() {
        ProgressDialogUtil.show(this);
    }

    @Override
    public void closeLoading() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void showPay(String charge) {
        // Pingpp opens its payment screen with this charge. The outcome returns through
        // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, charge);
    }

    @Override
    public void paySuccess() {
        // The dialog and its callback are set up once, so later calls only show it again.
        if (dialog == null) {
            dialog = new ConfirmDialog(this);
            dialog.setContent("支付成功");
            dialog.setLogoImage(R.drawable.ic_pay_success);
            dialog.setCancelName("确定");
            dialog.setSureName("订单详情");
            dialog.setCancelTextColor(R.color.color_57ac68);
            dialog.setCallBack(confirmCallBack);
        }
        dialog.show();
    }

    @Override
    public void payFail() {
        //暂无
    }

    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void cancel() {
            // The cancel button ("OK") closes this screen.
            finish();
        }

        @Override
        public void sure() {
            // Opens a new copy of this screen for the same order so the details load again with
            // the paid status, then closes the current copy.
            Intent intent = new Intent(OrderActivity.this, OrderActivity.class);
            intent.putExtra("orderId", orderInfo.getOrderId() + "");
            startActivity(intent);
            finish();
        }
    };

    private void openCustomIM() {
        // Without an IM kit there is no way to reach customer service, so the tap does nothing.
        if (GlobalApp.mApp.getIMKit() == null) {
            return;
        }
        final EServiceContact contact = new EServiceContact("片刻living", 0);

        // If IM is already logged in, the chat opens at once. Otherwise it logs in first with a
        // progress dialog, which is dismissed on both success and error.
        if (GlobalApp.mApp.getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
            Intent intent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(
                    contact);
            startActivity(intent);
        } else {

            ProgressDialogUtil.show(this);
            String currentUserId = GlobalApp.mApp.getUserInfo().getUid();
            String password = GlobalApp.mApp.getUserInfo().getUid();
            GlobalApp.mApp.getIMKit().getLoginService().login(YWLoginParam.createLoginParam(currentUserId, password), new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    ProgressDialogUtil.dismiss();
                    Intent intent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(
                            contact);
                    startActivity(intent);
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int arg0, String arg1) {
                    ProgressDialogUtil.dismiss();
                    LogUtil.log(TAG, "IM login error: " + arg0 + " " + arg1);
                    ToastUtils.showToast(OrderActivity.this, "连接客服失败,请稍后重试");
                }

            });
        }
    }

    @OnClick({R.id.title_bar_back_view, R.id.title_bar_right_tx, R.id.order_logistics_check_textView, R.id.order_contact_customer_tx, R.id
            .order_refund_tx})
    @Override
    public void onClick(View v) {
        // Called through the binder's listeners for the five ids listed. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.title_bar_right_tx:
                // Needs orderInfo from showOrder. The dialog shows the total price as text.
                payDialog.setPrice(orderInfo.getTotalPrice() + "");
                payDialog.show();
                break;
            case R.id.order_logistics_check_textView:
                Intent intent = new Intent(this, LogisticsInformationActivity.class);
                // Passes the raw id string from the intent, while the refund branch builds its id
                // from orderInfo.
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            case R.id.order_contact_customer_tx:
                openCustomIM();
                break;
            case R.id.order_refund_tx:
                Intent refundIntent = new Intent(OrderActivity.this, RefundActivity.class);
                // The refund screen reads the id under the "extra_id" key. Its RESULT_OK comes
                // back with REFUND_REQUEST_CODE.
                refundIntent.putExtra("extra_id", orderInfo.getOrderId() + "");
                startActivityForResult(refundIntent, REFUND_REQUEST_CODE);
                break;
        }
    }
}

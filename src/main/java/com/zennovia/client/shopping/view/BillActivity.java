/*
 * Order confirmation screen: it shows the order's products, address, freight and prices, and lets
 * the user spend credit, enter or edit a delivery address, and pay. progressLogic asks the
 * presenter for the order named by the launching intent. showOrderInfo and showAddress then fill
 * the screen and keep orderInfo and addressInfo, which the click handlers and the pay callback
 * read. Credit choices arrive through onSelected, which adds to priceDifference and stores the
 * chosen products. Paying sends a JSON body with the address, remark and credit to the presenter.
 * The charge that comes back through showPay starts the payment SDK, whose outcome returns in
 * onActivityResult.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.adapter.BillProductAdapter;
import com.zennovia.client.model.AddressInfo;
import com.zennovia.client.model.BillProductInfo;
import com.zennovia.client.model.CreditInfo;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.present.BillPresenter;
import com.zennovia.client.shopping.present.IBillPresent;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.PayDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.pingplusplus.android.Pingpp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description ：创建订单界面，功能1.总价计算，2.地址，3.支付平台选择
 */
public class BillActivity extends BaseActivity implements BillProductAdapter.CreditListener,IBillView {
    /**
     * Intent extra key for the order id. It is read in progressLogic and also passed to
     * OrderActivity under the same key.
     */
    public static final String EXTRA_ID = "orderId";
    /**
     * One request code serves both the new-address and edit-address launches of AddressActivity.
     * onActivityResult tells it apart from the payment result by this value.
     */
    public static final int ADDRESS_REQUEST_CODE = 0;
    private static final String TAG = BillActivity.class.getSimpleName();
    @BindView(R.id.bill_address_name_tx)
    TextView billAddressNameTx;
    @BindView(R.id.bill_address_phone_tx)
    TextView billAddressPhoneTx;
    @BindView(R.id.bill_address_tx)
    TextView billAddressTx;
    @BindView(R.id.bill_address_edit_img)
    ImageView billAddressEditImg;
    @BindView(R.id.bill_total_price_tx)
    TextView billTotalPriceTx;
    @BindView(R.id.bill_remark_edit_edit)
    EditText billRemarkEditEdit;
    @BindView(R.id.bill_product_list)
    LinearListView billProductList;
    @BindView(R.id.bill_address_empty_view)
    LinearLayout billAddressEmptyView;
    @BindView(R.id.bill_address_view)
    RelativeLayout billAddressView;
    @BindView(R.id.title_bar_back_view)
    View titleBarBackView;
    @BindView(R.id.title_bar_right_tx)
    TextView titleBarRightTx;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    @BindView(R.id.title_bar_price_tx)
    TextView titleBarPriceTx;
    @BindView(R.id.bill_credit_tx)
    TextView billCreditTx;
    @BindView(R.id.bill_credit_price_tx)
    TextView billCreditPriceTx;
    @BindView(R.id.bill_freight_textView)
    TextView billFreightPriceTx;
    private BillProductAdapter adapter;
    /**
     * Running sum of the differences reported by onSelected. It is added to the order total for
     * the title price and the pay dialog price, and only onSelected changes it.
     */
    private double priceDifference;
    private IBillPresent present;
    private OrderInfo orderInfo;
    private AddressInfo addressInfo;
    private PayDialog payDialog;
    private PayDialog.CallBack callBack = new PayDialog.CallBack() {
        @Override
        public void cancel() {

        }

        // A null address shows the toast and stops. Otherwise the address parts, the remark and,
        // when any credit is chosen, the credit list go into a map. The request reaches the
        // presenter only when name, desc and phone are all non-empty.
        @Override
        public void pay(String channel) {
            if (addressInfo == null) {
                ToastUtils.showToast(BillActivity.this, "请填写完整的地址信息");
            } else {
                Map<String, Object> param = new HashMap<>();
                param.put("channel", channel);
                param.put("name", addressInfo.getName());
                param.put("phone", addressInfo.getPhone());
                param.put("desc", addressInfo.getDesc());
                param.put("prov", addressInfo.getProv());
                param.put("city", addressInfo.getCity());
                param.put("district", addressInfo.getDistrict());
                param.put("memo", getRemark());
                // getCreditJson rebuilds its list on every call, so it runs twice here. When no
                // credit is chosen it returns null, and creditCut is left out of the request.
                if (getCreditJson()!=null){
                    param.put("creditCut",getCreditJson());
                }
                if (TextUtils.isEmpty((CharSequence) param.get("name")) || TextUtils.isEmpty((CharSequence) param.get("desc")) || TextUtils.isEmpty((CharSequence) param.get("phone"))) {
                    ToastUtils.showToast(BillActivity.this, "请填写完整的地址信息");
                } else {
                    // The order id becomes a string by concatenation, and the whole map is sent as
                    // a single JSON string.
                    present.getCharge(orderInfo.getOrderId() + "", JSON.toJSONString(param));
                }
            }
        }
    };
    /**
     * Products last reported by onSelected as paid partly with credit. getCreditJson turns them
     * into the creditCut entry.
     */
    private List<BillProductInfo> creditList;
    /**
     * Success dialog, created on first use by showPaySuccess and reused after that.
     */
    private ConfirmDialog dialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bill;
    }

    @Override
    protected void initView() {
        // The views must be bound before anything touches a view field. The presenter receives
        // this activity as its IBillView.
        ButterKnife.bind(this);
        present = new BillPresenter(this);
        payDialog = new PayDialog(this, getWindowManager());
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void setListener() {
        // payDialog is created in initView, so this call must come after initView or it fails on
        // null.
        payDialog.setCallBack(callBack);
    }

    @Override
    protected void progressLogic() {
        // Assumes the launching intent has extras holding the order id as a String. A missing
        // bundle or a non-String value fails here.
        String orderId = (String) getIntent().getExtras().get(EXTRA_ID);
        present.getOrderInfo(orderId);
    }

    @Override
    public String getRemark() {
        return billRemarkEditEdit.getText().toString();
    }

    @Override
    public void showAddress(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
        // An address without desc counts as no address, and the placeholder that opens
        // AddressActivity is shown. addressInfo is still stored, so the pay callback's null check
        // passes and its empty-desc check is what catches this case.
        if (addressInfo == null || TextUtils.isEmpty(addressInfo.getDesc())) {
            billAddressEmptyView.setVisibility(View.VISIBLE);
            billAddressView.setVisibility(View.GONE);
        } else {
            billAddressView.setVisibility(View.VISIBLE);
            billAddressEmptyView.setVisibility(View.GONE);
            billAddressNameTx.setText(addressInfo.getName());
            billAddressPhoneTx.setText(addressInfo.getPhone());
            // Province, city, district and desc are joined with no separators.
            billAddressTx.setText(addressInfo.getProv()+addressInfo.getCity()+addressInfo.getDistrict()+addressInfo.getDesc());
        }
    }

    @Override
    public void showOrderInfo(OrderInfo info) {
        this.orderInfo = info;
        // The adapter gets the products and the credit balance. This activity is registered as its
        // credit listener, so choices arrive in onSelected.
        adapter = new BillProductAdapter(this, info.getProducts(), info.getCredit());
        adapter.setCreditListener(this);
        billProductList.setAdapter(adapter);
        // The goods price leaves out freight. A total of 60.0 with freight 8.0 shows "￥52.0" here,
        // while the title shows "￥60.0".
        billTotalPriceTx.setText("￥" + (info.getTotalPrice()-info.getFreight()));
        titleBarPriceTx.setText("￥" + info.getTotalPrice());
        billCreditTx.setText("剩余" + info.getCredit() + "积分");
        billRemarkEditEdit.setText(info.getMemo());
        billFreightPriceTx.setText("￥"+info.getFreight());
    }

    @Override
    public void showPay(String charge) {
        Log.e("=====", "charge  " + charge);
        // The payment SDK takes the charge, opens its own screen, and returns the outcome to
        // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, charge);
    }

    private void handlePayResult(Intent data) {
        // The result is compared against each value in turn. "fail" and "cancel" both lead to
        // showPayFail, and any other value, including null, does nothing.
        String result = data.getExtras().getString("pay_result");

        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
         */
        if (TextUtils.equals(result, "success")) {
            showPaySuccess();
        }
        if (TextUtils.equals(result, "fail")) {
            showPayFail();
        }
        if (TextUtils.equals(result, "cancel")) {
            showPayFail();
        }
        if (TextUtils.equals(result, "invalid")) {
            ToastUtils.showToast(this,"请先安装微信,才能完成支付");
        }
    }

    @Override
    public void showLoadFail() {

    }

    @Override
    public void showPaySuccess() {
        if (dialog == null) {
            dialog = new ConfirmDialog(this);
            dialog.setContent("支付成功");
            dialog.setLogoImage(R.drawable.ic_pay_success);
            dialog.setCancelName("确定");
            dialog.setSureName("订单详情");
            dialog.setCancelTextColor(R.color.color_57ac68);
            // In confirmCallBack, cancel closes this screen and sure opens the order details
            // first.
            dialog.setCallBack(confirmCallBack);
        }
        dialog.show();
    }

    @Override
    public void showPayFail() {
        // Failure does not keep the user on this screen: it opens OrderActivity for this order and
        // closes the bill.
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra(EXTRA_ID, orderInfo.getOrderId() + "");
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoading() {
        ProgressDialogUtil.show(this);
    }

    @Override
    public void closeLoading() {
        ProgressDialogUtil.dismiss();
    }


    /**
     * Maps each chosen product to a CreditInfo with its product id, model id and count. Returns
     * null for a null or empty list. Otherwise it returns fastjson's JSON tree, which sits in the
     * request as a nested array rather than as a quoted string.
     */
    private Object getCreditJson() {
        if (creditList==null || creditList.size()==0) return null;
        List<CreditInfo> credits = new ArrayList<>();
        for (int i=0;i<creditList.size();i++) {
            CreditInfo creditInfo = new CreditInfo();
            creditInfo.setProductId(creditList.get(i).getProInfo().getProductId());
            creditInfo.setCount(creditList.get(i).getCount());
            creditInfo.setModelId(creditList.get(i).getProInfo().getModelId());
            credits.add(creditInfo);
        }
        return JSON.toJSON(credits);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any code other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADDRESS_REQUEST_CODE) {
                // The address screen returns a whole order that replaces orderInfo, and the
                // freight and both prices are redrawn from it. The title price adds back the
                // credit difference already accumulated.
                orderInfo = (OrderInfo) data.getSerializableExtra("order_extra");
                addressInfo = orderInfo.getAddressInfo();
                showAddress(addressInfo);
                billFreightPriceTx.setText("￥"+orderInfo.getFreight());
                billTotalPriceTx.setText("￥" + (orderInfo.getTotalPrice()-orderInfo.getFreight()));
                titleBarPriceTx.setText("￥" + handleBigDecimal(orderInfo.getTotalPrice()+priceDifference));
            }
            //支付页面返回处理Result
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                handlePayResult(data);
            }
        }
    }

    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void cancel() {
            finish();
        }

        @Override
        public void sure() {
            Intent intent = new Intent(BillActivity.this,OrderActivity.class);
            intent.putExtra(EXTRA_ID,orderInfo.getOrderId()+"");
            startActivity(intent);
            finish();
        }
    };

    @OnClick({R.id.bill_address_empty_view, R.id.bill_address_view, R.id.title_bar_back_view, R.id.title_bar_right_tx})
    @Override
    public void onClick(View v) {
        // These four ids are the ones the view binder wires to this method. Address clicks made
        // before the order or address has loaded do nothing.
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                this.finish();
                break;
            case R.id.bill_address_empty_view:
                if (orderInfo != null) {
                    Intent intent = new Intent(this, AddressActivity.class);
                    intent.putExtra("order_id_extra", String.valueOf(orderInfo.getOrderId()));
                    startActivityForResult(intent, ADDRESS_REQUEST_CODE);
                }
                break;
            case R.id.title_bar_right_tx:
                if (orderInfo != null) {
                    // The amount in the pay dialog is the rounded sum of the order total and the difference.
                    // For example, 58.0 + (-3.5) gives "54.5".
                    payDialog.setPrice(handleBigDecimal(orderInfo.getTotalPrice()+priceDifference) + "");
                    payDialog.show();
                }
                break;
            case R.id.bill_address_view:
                // The current address is passed along for editing. orderInfo is read here without
                // a check.
                if (addressInfo != null) {
                    Intent intent = new Intent(this, AddressActivity.class);
                    intent.putExtra("addressInfo", addressInfo);
                    intent.putExtra("order_id_extra", orderInfo.getOrderId() + "");
                    startActivityForResult(intent, ADDRESS_REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    public void onSelected(List<BillProductInfo> list,long credit,double priceDifference) {
        this.priceDifference=this.priceDifference+priceDifference;
        creditList = list;
        billTotalPriceTx.setText("￥" + (orderInfo.getTotalPrice()-orderInfo.getFreight()));
        titleBarPriceTx.setText("￥" + handleBigDecimal(orderInfo.getTotalPrice()+this.priceDifference));
        billCreditTx.setText("剩余" + credit + "积分");
        billCreditPriceTx.setText("￥" + handleBigDecimal(this.priceDifference));
    }

    /**
     * Rounds half-up to two decimals, so 12.346 gives 12.35. new BigDecimal(double) keeps the
     * double's exact binary value, so 1.005, which is stored slightly below that, gives 1.0.
     */
    private double handleBigDecimal(double price) {
        BigDecimal bd = new BigDecimal(price);
        bd=bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}

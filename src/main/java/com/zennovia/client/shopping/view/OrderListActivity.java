/*
 * Shows the user's orders as a paged list with pull-to-refresh and scroll-to-load-more, and lets
 * the user pay an unpaid order through Ping++. initView binds the views and creates the presenter,
 * the pay dialog and the footer, setListener hooks up the listeners, and progressLogic requests
 * page 1. The presenter reports back through showLoadSuccess or showLoadFail, and both go through
 * setData, which either builds the adapter or appends rows. Payment runs from the adapter's onPay
 * to the PayDialog callback, presenter.getCharge, showPay, Pingpp.createPayment, and finally
 * onActivityResult, which leads to paySuccess.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.R;
import com.zennovia.client.adapter.OrderListAdapter;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.present.IOrderListPresent;
import com.zennovia.client.shopping.present.OrderListPresenter;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.PayDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, IOrderListView, LoadMore {

    @BindView(R.id.activity_order_list_refresh)
    SwipeRefreshLayout mOrderListRefresh;
    @BindView(R.id.activity_order_list_listView)
    LoadMoreListView mOrderListListView;
    @BindView(R.id.activity_order_list_back_view)
    View mBackView;
    @BindView(R.id.activity_order_list_null_order)
    LinearLayout mNullOrderView;
    /**
     * True while a page request is outstanding. It is set before each load and cleared in
     * showLoadSuccess or showLoadFail, so onRefresh and loadMore ignore triggers that arrive in
     * the meantime.
     */
    private boolean mIsLoading;
    /**
     * Page number sent to the presenter, starting at 1. A refresh resets it to 1 and loadMore
     * increments it.
     */
    private int mCurrentPageIndex;
    private OrderListAdapter mOrderListAdapter;
    private IOrderListPresent mOrderListPresent;
    /**
     * The same list object the adapter shows, and later pages are appended to it. Null means no
     * page has been shown since start or since the last refresh.
     */
    private List<OrderInfo> mAllOrderInfos;
    //Pingpp交互
    private PayDialog payDialog;
    /**
     * The order whose pay button was tapped. pay, sure and paySuccess all read it, so onPay must
     * set it before any of them run.
     */
    private OrderInfo orderInfo;
    private ConfirmDialog dialog;
    //上拉更多
    private LoadMoreFooter mFootUpdate;

    @OnClick(R.id.activity_order_list_back_view)
    public void onClick() {
        this.finish();
    }

    private PayDialog.CallBack callBack = new PayDialog.CallBack() {
        @Override
        public void pay(String payType) {
            // Serialised to JSON as the charge body: the channel is the pay type chosen in the
            // dialog, followed by the order's address name, phone, desc and memo.
            Map<String, String> address = new HashMap<>();
            address.put("channel", payType);
            address.put("name", orderInfo.getAddressInfo().getName());
            address.put("phone", orderInfo.getAddressInfo().getPhone());
            address.put("desc", orderInfo.getAddressInfo().getDesc());
            address.put("memo", orderInfo.getMemo());
            // If name, desc or phone is empty, a toast asks for a complete address and no charge
            // is requested.
            if (TextUtils.isEmpty(address.get("name")) || TextUtils.isEmpty(address.get("desc"))
                    || TextUtils.isEmpty(address.get("phone"))) {
                ToastUtils.showToast(OrderListActivity.this, "请填写完整的地址信息");
                return;
            }
            // The presenter is expected to answer with showPay, passing the charge string.
            mOrderListPresent.getCharge(orderInfo.getOrderId() + "", JSON.toJSONString(address));
        }

        @Override
        public void cancel() {

        }
    };

    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void sure() {
            // Opens OrderActivity for the order that was just paid, passing its id as a String
            // extra named "orderId".
            Intent i = new Intent(OrderListActivity.this,OrderActivity.class);
            i.putExtra("orderId", orderInfo.getOrderId()+"");
            startActivity(i);
        }

        @Override
        public void cancel() {

        }
    };

    private OrderListAdapter.OrderPayListener orderPayListener = new OrderListAdapter.OrderPayListener() {
        @Override
        public void onPay(OrderInfo orderInfo) {
            // Stores the tapped order for the pay callback and for paySuccess, then shows its
            // total price in the dialog.
            OrderListActivity.this.orderInfo = orderInfo;
            payDialog.setPrice(orderInfo.getTotalPrice() + "");
            payDialog.show();

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mOrderListPresent = new OrderListPresenter(this);
        payDialog = new PayDialog(this, getWindowManager());

        mFootUpdate = new LoadMoreFooter();
        mFootUpdate.setup(mOrderListListView, LayoutInflater.from(this), this);
        // progressLogic uses this value for the first request.
        mCurrentPageIndex = 1;
    }

    @Override
    protected void setListener() {
        mOrderListRefresh.setOnRefreshListener(this);
        payDialog.setCallBack(callBack);
        mOrderListListView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        mIsLoading = true;
        mOrderListPresent.loadOrderListDetails(mCurrentPageIndex);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK returns for Ping++'s payment request code are handled here.
        if (resultCode == RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            handlePayResult(data);
        }
    }

    /**
     * Compares pay_result with each known value in turn. fail and cancel both go to payFail, and
     * any other value, or no value, does nothing.
     */
    private void handlePayResult(Intent data) {
        //处理返回值
        //"success" - 支付成功
        //"fail"    - 支付失败
        //"cancel"  - 取消支付
        //"invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
        String result = data.getExtras().getString("pay_result");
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
            ToastUtils.showToast(OrderListActivity.this, "请先安装微信,才能完成支付");
        }
    }

    @Override
    public void showLoadSuccess(List<OrderInfo> allOrderInfos) {
        setData(allOrderInfos);
        mOrderListRefresh.setRefreshing(false);
        mIsLoading = false;
    }

    /**
     * Null or empty input shows the end footer if rows are already shown, and otherwise swaps the
     * list for the empty-orders view. The first non-empty page, or the first after a refresh,
     * builds a new adapter over that list. Later pages are appended, so page 1 with 10 orders
     * followed by page 2 with 10 orders gives 20 rows.
     */
    private void setData(List<OrderInfo> allOrderInfos) {
        if (allOrderInfos==null || allOrderInfos.size()==0) {
            if (mAllOrderInfos!=null){
                mFootUpdate.showEnd();
            }else{
                mNullOrderView.setVisibility(View.VISIBLE);
                mOrderListListView.setVisibility(View.GONE);
                mFootUpdate.showError();
            }
        } else {
            if (mOrderListAdapter == null) {
                mAllOrderInfos = allOrderInfos;
                mNullOrderView.setVisibility(View.GONE);
                mOrderListListView.setVisibility(View.VISIBLE);
                mOrderListAdapter = new OrderListAdapter(this, mAllOrderInfos);
                mOrderListAdapter.setOrderPayListener(orderPayListener);
                mOrderListListView.setAdapter(mOrderListAdapter);
                mFootUpdate.showLoading();
            } else {
                mAllOrderInfos.addAll(allOrderInfos);
                mOrderListAdapter.notifyDataSetChanged();
                mFootUpdate.showLoading();
            }
        }
    }

    @Override
    public void showLoadFail() {
        // A failed load is treated like an empty page, with the same footer and empty-view
        // handling.
        setData(null);
        mOrderListRefresh.setRefreshing(false);
        mIsLoading = false;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showPay(String charge) {
        // Starts payment with the charge from the presenter, and the outcome arrives in
        // onActivityResult.
        Pingpp.createPayment(this, charge);
    }

    @Override
    public void paySuccess() {
        // The confirm dialog is built on the first success and reused for later payments.
        if (dialog==null){
            dialog = new ConfirmDialog(this);
            dialog.setContent("支付成功");
            dialog.setLogoImage(R.drawable.ic_pay_success);
            dialog.setCancelName("确定");
            dialog.setSureName("订单详情");
            dialog.setCancelTextColor(R.color.color_57ac68);
            dialog.setCallBack(confirmCallBack);
        }
        dialog.show();
        // Marks the paid order in place: it removes its "pay" custom action, sets the new state
        // text and colour, then redraws the list so that row changes.
        Map<String,String> stateMap = new HashMap<>();
        stateMap.put("desc","支付完成");
        stateMap.put("color","#f5a623");
        orderInfo.getCustomAction().remove("pay");
        orderInfo.setStateText(stateMap);
        mOrderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void payFail() {

    }

    @Override
    public void showLoadingDialog() {
        ProgressDialogUtil.show(this);
    }

    @Override
    public void closeLoadingDialog() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onRefresh() {
        // While a load is running the gesture is ignored. Otherwise paging restarts at 1, and the
        // list and adapter are dropped so that setData builds a new adapter instead of appending.
        if (!mIsLoading) {
            mIsLoading = true;
            mCurrentPageIndex = 1;
            mAllOrderInfos = null;
            mOrderListAdapter = null;
            mOrderListPresent.loadOrderListDetails(mCurrentPageIndex);
        }
    }

    @Override
    public void loadMore() {
        if (!mIsLoading) {
            // The page number only advances when a request is actually sent. If one is already
            // running, the trigger is dropped and the page stays the same.
            mCurrentPageIndex++;
            mIsLoading = true;
            mOrderListPresent.loadOrderListDetails(mCurrentPageIndex);
        }
    }
}

/*
 * Shows the user's cart as a paged, pull-to-refresh list grouped by store. The adapter reports the
 * selected items and their total, and the selection can be submitted as an order.
 * ShoppingCartPresenter loads pages and edits items, reporting back through showLoadSuccess,
 * showLoadFail and the delete and update success callbacks. ProductDetailsPresenter uploads the
 * order and answers with uploadSuccess or uploadFailed. onResume and onRefresh restart at page 1
 * and drop the list and adapter, loadMore advances the page, and mIsLoading stops a second request
 * until a load result clears it.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ShoppingCartStoreAdapter;
import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;
import com.zennovia.client.shopping.present.IProductDetailsPresent;
import com.zennovia.client.shopping.present.IShoppingCartPresent;
import com.zennovia.client.shopping.present.ProductDetailsPresenter;
import com.zennovia.client.shopping.present.ShoppingCartPresenter;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        ShoppingCartStoreAdapter.SelectListener, IProductDetailView, IShoppingCartView, LoadMore {

    private static final String TAG = ShoppingCartActivity.class.getSimpleName();

    @BindView(R.id.activity_shopping_cart_bottom_charge_textView)
    TextView mChargeTextView;
    @BindView(R.id.activity_shopping_cart_bottom_title_back_view)
    View mBackView;
    @BindView(R.id.activity_shopping_cart_bottom_title_sum_money_textView)
    TextView mSumMoneyTextView;
    @BindView(R.id.activity_shopping_cart_listView)
    LoadMoreListView mProductsListView;
    @BindView(R.id.activity_shopping_cart_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.activity_shopping_cart_list_null_product)
    LinearLayout mNullProduct;

    @BindView(R.id.activity_shopping_cart_bottom_title_view)
    View mChargeTitleView;

    /**
     * The cart presenter, used for loading pages, deleting items and updating items.
     */
    private IShoppingCartPresent present;

    /**
     * The list handed to the adapter; later pages are appended to this same list.
     */
    private List<StoreProductInfo> mAllStoreProductInfo;
    private ShoppingCartStoreAdapter mShoppingCartStoreAdapter;

    private LoadMoreFooter mFootUpdate;

    /**
     * Set only by onRefresh, so that showLoadSuccess resets the shown total after a
     * pull-to-refresh.
     */
    private boolean mIsRefresh;
    /**
     * Set before each page request and cleared in both load callbacks, so refresh and load-more
     * are ignored while a page is pending.
     */
    private boolean mIsLoading;

    /**
     * Page number, starting at 1.
     */
    private int mPage;
    private double mSumPrice;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        present = new ShoppingCartPresenter(this);

        mFootUpdate = new LoadMoreFooter();
        // The footer is attached to the list with this activity as its LoadMore.
        mFootUpdate.setup(mProductsListView, LayoutInflater.from(this), this);

        productDetailsPresent = new ProductDetailsPresenter(this);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mProductsListView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking the load as pending first blocks onRefresh and loadMore until this page returns.
        mIsLoading = true;
        mPage = 1;
        // With the list and adapter cleared, setData treats the next page as a fresh first page,
        // so each return to the screen rebuilds the cart and drops any selection.
        mAllStoreProductInfo = null;
        mShoppingCartStoreAdapter = null;
        mSumPrice = 0;
        buyList = null;
        // A zero double prints as "0.0".
        mSumMoneyTextView.setText(mSumPrice + "");
        present.getShoppingCartProductInfos(mPage);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * An empty or null page while a list already exists means there are no more pages; for
     * example, page 3 coming back empty after pages 1 and 2 shows the end footer. With no list
     * yet, the empty-cart layer replaces the list and the bottom bar. A non-empty page either
     * builds the adapter or appends to the existing list.
     */
    private void setData(List<StoreProductInfo> allStoreProductInfo) {
        if (allStoreProductInfo == null || allStoreProductInfo.size() == 0) {
            if (mAllStoreProductInfo != null) {
                mFootUpdate.showEnd();
            } else {
                //设置浮层
                mNullProduct.setVisibility(View.VISIBLE);
                mProductsListView.setVisibility(View.GONE);
                mChargeTitleView.setVisibility(View.GONE);

                /*错误文字显示*/
                mFootUpdate.showError();
            }
        } else {
            // A null adapter marks the first page, since onResume and onRefresh clear it.
            if (mShoppingCartStoreAdapter == null) {
                mAllStoreProductInfo = allStoreProductInfo;
                mShoppingCartStoreAdapter = new ShoppingCartStoreAdapter(this, mAllStoreProductInfo);
                mShoppingCartStoreAdapter.setSelectListener(this);
                mNullProduct.setVisibility(View.GONE);
                mProductsListView.setVisibility(View.VISIBLE);
                mChargeTitleView.setVisibility(View.VISIBLE);
                mProductsListView.setAdapter(mShoppingCartStoreAdapter);
                //显示加载更多
                mFootUpdate.showLoading();
            } else {
                // The adapter holds this same list, so appending and notifying is enough to show
                // the new rows.
                mAllStoreProductInfo.addAll(allStoreProductInfo);
                mShoppingCartStoreAdapter.notifyDataSetChanged();
                //显示加载更多
                mFootUpdate.showLoading();
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoadSuccess(List<StoreProductInfo> allStoreProductInfo) {
        // A refresh discards the selection, so the total text is reset; ordinary page loads keep
        // it.
        if (mIsRefresh) {
            mSumMoneyTextView.setText("0.0");
        }
        setData(allStoreProductInfo);
        mRefreshLayout.setRefreshing(false);
        mIsLoading = false;
    }

    @Override
    public void showLoadFail() {
        // A failure goes through the empty-data path, which shows either the end footer or the
        // empty layer.
        setData(null);
        mRefreshLayout.setRefreshing(false);
        mIsLoading = false;
    }

    private IProductDetailsPresent productDetailsPresent;

    private List<ShoppingProductInfo> childrenShoppingProductInfos;
    private ShoppingProductInfo childShoppingProductInfo;

    private List<ShoppingProductInfo> buyList;

    /**
     * The group list and item are kept so deleteProductSuccess can remove the item once the server
     * confirms. Only one pending edit is remembered at a time.
     */
    public void deleteProduct(List<ShoppingProductInfo> childrenShoppingProductInfos, ShoppingProductInfo childShoppingProductInfo) {
        this.childrenShoppingProductInfos = childrenShoppingProductInfos;
        this.childShoppingProductInfo = childShoppingProductInfo;
        present.deleteShoppingCartProductInfo(childShoppingProductInfo.getId());
    }

    public void updateProduct(List<ShoppingProductInfo> childrenShoppingProductInfos, ShoppingProductInfo shoppingProductInfo, ShoppingProductInfo childShoppingProductInfo) {
        this.childrenShoppingProductInfos = childrenShoppingProductInfos;
        this.childShoppingProductInfo = childShoppingProductInfo;
        // The edited copy is sent as JSON, and the local item is changed only in
        // updateProductSuccess.
        present.updateShoppingCartProductInfo(childShoppingProductInfo.getId(), JSON.toJSONString(shoppingProductInfo));
    }

    @Override
    public void deleteProductSuccess() {
        // This relies on the list and item stored by the last deleteProduct or updateProduct call.
        childrenShoppingProductInfos.remove(childShoppingProductInfo);
        mShoppingCartStoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateProductSuccess(ShoppingProductInfo shoppingProductInfo) {
        // The reply can mark the item as deleted, in which case it is removed like a delete;
        // otherwise only the count and model id are copied onto the local item.
        if (shoppingProductInfo.isDelete()) {
            childrenShoppingProductInfos.remove(childShoppingProductInfo);
            mShoppingCartStoreAdapter.notifyDataSetChanged();
        } else {
            childShoppingProductInfo.setCount(shoppingProductInfo.getCount());
            childShoppingProductInfo.setModelId(shoppingProductInfo.getModelId());
            mShoppingCartStoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void uploadSuccess(long id) {
        Intent intent = new Intent(this, BillActivity.class);
        // The new order id is passed to BillActivity as a string under "orderId".
        intent.putExtra("orderId", id + "");
        startActivity(intent);
    }

    @Override
    public void uploadFailed(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void addToCarSuccess() {

    }

    @Override
    public void addToCarFailed() {

    }

    @Override
    public void selected(double sumPrice, List<ShoppingProductInfo> buyList) {
        this.mSumPrice = sumPrice;
        this.buyList = buyList;
        mSumMoneyTextView.setText(sumPrice + "");
    }

    @OnClick({R.id.activity_shopping_cart_bottom_title_back_view, R.id.activity_shopping_cart_bottom_charge_textView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_shopping_cart_bottom_title_back_view:
                this.finish();
                break;
            case R.id.activity_shopping_cart_bottom_charge_textView:
                // A null or empty selection only shows the hint, and no request is sent.
                if (buyList == null || buyList.size() <= 0) {
                    ToastUtils.showToast(this, getResources().getString(R.string.select_product_hint));
                    break;
                }
                Map<String, Object> map = new HashMap<>();
                // The body has the form {"info":[...]}, holding the selected items.
                map.put("info", buyList);
                productDetailsPresent.uploadProductOrder(JSON.toJSONString(map));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while any load is pending.
        if (!mIsLoading) {
            mIsRefresh = true;
            mIsLoading = true;
            mPage = 1;
            mAllStoreProductInfo = null;
            mShoppingCartStoreAdapter = null;
            // Clearing buyList means a charge tap shows the hint until the user selects items
            // again.
            buyList = null;
            present.getShoppingCartProductInfos(mPage);
        }
    }

    @Override
    public void loadMore() {
        if (!mIsLoading) {
            mIsRefresh = false;
            // For example, after pages 1 and 2 have loaded, the next request asks for page 3.
            mPage++;
            mIsLoading = true;
            present.getShoppingCartProductInfos(mPage);
        }
    }
}

/*
 * Lists the stores in the cart, each row hosting a LinearListView of that store's products, and
 * merges per-store selections into one cart-wide total. Each store gets one
 * ShoppingCartProductAdapter, kept by store id and reused when its row binds again. This adapter
 * listens to every product adapter, records each store's latest sum and selection under the store
 * id, and then reports the summed total and combined list to its own listener. Store ids must
 * parse as integers, and a listener must be set before any product adapter reports.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartStoreAdapter extends BaseAdapter implements ShoppingCartProductAdapter.SelectProductListener {
    private Context mContext;
    private LayoutInflater mInflate;
    private List<StoreProductInfo> mShoppingCartProductInfos;
    private SelectListener mSelectListener;
    /**
     * Product adapters keyed by store id, so a store keeps the same adapter and selection state
     * across rebinds and recycled rows.
     */
    private HashMap<Integer, ShoppingCartProductAdapter> mShoppingCartProductAdapters;

    /**
     * Latest sum per store; a new report from a store replaces its earlier entry.
     */
    private HashMap<Integer, Double> mSumPrice;
    private HashMap<Integer, List<ShoppingProductInfo>> mSelectedProductInfos;

    public interface SelectListener {
        void selected(double sum, List<ShoppingProductInfo> mSelectedProductInfos);
    }

    public void setSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public ShoppingCartStoreAdapter(Context context, List<StoreProductInfo> shoppingCartProductInfos) {
        mContext = context;
        mInflate = LayoutInflater.from(context);
        mShoppingCartProductInfos = shoppingCartProductInfos;

        mShoppingCartProductAdapters = new HashMap<>();
        mSumPrice = new HashMap<>();
        mSelectedProductInfos = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mShoppingCartProductInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mShoppingCartProductInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_store_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A store that already has an adapter is attached to this row and refreshed, which clears
        // that store's sum so rebinding can rebuild it.
        if (mShoppingCartProductAdapters.containsKey(Integer.valueOf(mShoppingCartProductInfos.get(position).getStoreId()))) {
            viewHolder.mContentListView.setAdapter(mShoppingCartProductAdapters.get(Integer.valueOf(mShoppingCartProductInfos.get(position).getStoreId())));
            mShoppingCartProductAdapters.get(Integer.valueOf(mShoppingCartProductInfos.get(position).getStoreId())).notifyDataSetChanged();
        } else {
            // On a store's first bind, creates its adapter over the store's product list and
            // registers this adapter as its listener.
            ShoppingCartProductAdapter shoppingCartProductAdapter = new ShoppingCartProductAdapter(mContext, mShoppingCartProductInfos.get(position).getProducts());
            mShoppingCartProductAdapters.put(Integer.valueOf(mShoppingCartProductInfos.get(position).getStoreId()), shoppingCartProductAdapter);
            shoppingCartProductAdapter.setSelectListener(this);
            viewHolder.mContentListView.setAdapter(shoppingCartProductAdapter);
        }
        return convertView;
    }

    @Override
    public void selected(double sum, List<ShoppingProductInfo> productInfos, int storeId) {
        // Replacing by store id keeps each store counted once. For example, if store 3 reports
        // 20.0 then 25.0 and store 7 holds 10.0, the total is 35.0, not 55.0.
        mSumPrice.put(storeId, sum);
        mSelectedProductInfos.put(storeId, productInfos);
        double totalPrice = 0.00;
        List<ShoppingProductInfo> mList = new ArrayList<>();
        for (Map.Entry<Integer, Double> entry : mSumPrice.entrySet()) {
            totalPrice += entry.getValue();
        }

        // The combined list follows HashMap iteration order, so stores appear in no fixed order.
        for (Map.Entry<Integer, List<ShoppingProductInfo>> entry : mSelectedProductInfos.entrySet()) {
            mList.addAll(entry.getValue());
        }
        mSelectListener.selected(totalPrice, mList);


    }

    static class ViewHolder {
        @BindView(R.id.adapter_store_list_content_listView)
        LinearListView mContentListView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}

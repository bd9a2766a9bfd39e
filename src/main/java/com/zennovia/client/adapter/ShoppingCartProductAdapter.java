/*
 * Shows one store's cart products as list rows and reports the selected total to a listener.
 * getView binds each row from a ShoppingProductInfo, reading price and model through the product's
 * stock map by the item's model id. It also wires a click that toggles selection and a long click
 * that opens an edit/delete menu. Selection is kept both in each item's select flag and in
 * mSelectedProductInfos, and the total is recomputed from the flags. Edits and deletions are
 * handed to the hosting ShoppingCartActivity, and globalShoppingProductInfo carries the
 * long-pressed item into the later dialog callbacks.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ProductDetailInfo;
import com.zennovia.client.model.ProductOrderModelInfo;
import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.shopping.view.ShoppingCartActivity;
import com.zennovia.client.ui.dialog.CartEditDialog;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.SelectProductStandardDialog;
import com.zennovia.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartProductAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflate;
    private List<ShoppingProductInfo> mShoppingProductInfo;
    private SelectProductListener mSelectListener;
    /**
     * Items selected by clicks in this adapter, in click order; this is the list handed to the
     * listener, while the sum comes from the select flags.
     */
    private List<ShoppingProductInfo> mSelectedProductInfos;

    /**
     * Delete confirmation dialog, built on the first delete and reused after that.
     */
    private ConfirmDialog dialog;

    /**
     * Item most recently long-pressed; the edit, delete-confirm and spec-selection callbacks all
     * read it.
     */
    private ShoppingProductInfo globalShoppingProductInfo;

    /**
     * Running total; notifyDataSetChanged resets it to zero, and a full recount replaces it when
     * the last row binds.
     */
    private double mSumPrice;

    public ShoppingCartProductAdapter(Context context, List<ShoppingProductInfo> shoppingProductInfos) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        mShoppingProductInfo = shoppingProductInfos;
        // Starts empty even if some items arrive already flagged as selected; such items count
        // toward the sum but are not in the reported list until clicked.
        mSelectedProductInfos = new ArrayList<>();
    }


    public void setSelectListener(SelectProductListener selectListener) {
        mSelectListener = selectListener;
    }

    public interface SelectProductListener {
        /**
         * sum is this store's selected total, productInfos the clicked selections, and storeId is
         * parsed from the last row's store id.
         */
        void selected(double sum, List<ShoppingProductInfo> productInfos, int storeId);
    }

    @Override
    public int getCount() {
        return mShoppingProductInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mShoppingProductInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ShoppingProductInfo shoppingProductInfo = mShoppingProductInfo.get(position);
        // Inflate and bind a holder only for new views; recycled views carry their holder as the
        // tag.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_shopping_cart_product_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Adds unit price times count for this row; for example, price 12.5 with count 2 adds
        // 25.0.
        if (shoppingProductInfo.isSelect()) {
            viewHolder.mSelectImageView.setImageResource(R.drawable.ic_vote_circle_after);
            mSumPrice=mSumPrice+shoppingProductInfo.getProductInfo().getStock().
                    get(shoppingProductInfo.getModelId()).getPrice()*shoppingProductInfo.getCount();
            LogUtil.debug("===单价====",shoppingProductInfo.getProductInfo().getStock().
                    get(shoppingProductInfo.getModelId()).getPrice()*shoppingProductInfo.getCount()+"");
            LogUtil.debug("====总价===",mSumPrice+"");
        } else {
            viewHolder.mSelectImageView.setImageResource(R.drawable.ic_vote_circle_before);
        }
        // The total is reported only when the last position binds, summed again over all selected
        // rows, with the store id taken from that row.
        if (position == mShoppingProductInfo.size() - 1) {
            mSumPrice = sumSelectedPrice();
            // Needs a listener already set and a store id on the last row that parses as an
            // integer; otherwise this call throws.
            mSelectListener.selected(mSumPrice, mSelectedProductInfos, Integer.parseInt(shoppingProductInfo.getStoreId()));
        }
        // Count is shown after the multiplied_tag string, for example that tag followed by 3.
        viewHolder.mProductCountTextView.setText(mContext.getResources().getString(R.string.multiplied_tag) + shoppingProductInfo.getCount());

        // Image load errors are caught and printed so the rest of the row still binds.
        try {
            Glide.with(mContext)
                    .load(shoppingProductInfo.getProductInfo().getImg())
                    .dontAnimate()
                    .into(viewHolder.mProductImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.mProductNameTextView.setText(shoppingProductInfo.getProductInfo().getName());
        // Shows the unit price for the item's model id after the price_tag string, not the price
        // times count.
        viewHolder.mProductPriceTextView.setText(mContext.getResources().getString(R.string.price_tag) +
                shoppingProductInfo.getProductInfo().getStock().
                        get(shoppingProductInfo.getModelId()).getPrice());
        viewHolder.mProductStyleTextView.setText(getProductStyle(shoppingProductInfo.
                getProductInfo().getStock().get(shoppingProductInfo.getModelId()).getModel()));
        // Listeners are attached again on every bind so that a recycled view acts on its current
        // item, not the one it first showed.
        selectProduct(viewHolder.mProductView, shoppingProductInfo);
        showActionDialog(viewHolder.mProductView, shoppingProductInfo);
        return convertView;
    }

    private void selectProduct(View productView, final ShoppingProductInfo shoppingProductInfo) {
        productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag and keeps the selected list in step with it.
                if (shoppingProductInfo.isSelect()) {
                    shoppingProductInfo.setSelect(false);
                    mSelectedProductInfos.remove(shoppingProductInfo);
                } else {
                    shoppingProductInfo.setSelect(true);
                    // Copies store and product ids from the product info onto the item when it
                    // becomes selected.
                    shoppingProductInfo.setStoreId(shoppingProductInfo.getProductInfo().getStoreId());
                    shoppingProductInfo.setProductId(shoppingProductInfo.getProductInfo().getProductId());
                    mSelectedProductInfos.add(shoppingProductInfo);
                }
                // Refreshing rebinds the rows, which resets the sum and lets the last row report
                // the new total.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clears the running total so the next round of row binds starts from zero.
        mSumPrice=0.00;
    }

    /**
     * Recounts from the select flags of every item; for example, selected rows of 10.0 x 3 and 4.5
     * x 2 give 39.0.
     */
    private double sumSelectedPrice() {
        double sum = 0.00;
        for (ShoppingProductInfo info : mShoppingProductInfo) {
            if (info.isSelect()) {
                sum = sum + info.getProductInfo().getStock().
                        get(info.getModelId()).getPrice() * info.getCount();
            }
        }
        return sum;
    }

    static class ViewHolder {
        @BindView(R.id.adapter_shopping_cart_product)
        View mProductView;
        @BindView(R.id.adapter_shopping_cart_product_select)
        ImageView mSelectImageView;
        @BindView(R.id.adapter_shopping_cart_product_imageView)
        ImageView mProductImageView;
        @BindView(R.id.adapter_shopping_cart_product_name_textView)
        TextView mProductNameTextView;
        @BindView(R.id.adapter_shopping_cart_product_style_textView)
        TextView mProductStyleTextView;
        @BindView(R.id.adapter_shopping_cart_product_price_textView)
        TextView mProductPriceTextView;
        @BindView(R.id.adapter_shopping_cart_product_count_textView)
        TextView mProductCountTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Joins each entry as key:value followed by two spaces, in the map's insertion order; for
     * example, {color=red, size=L} gives "color:red  size:L  ". An empty map gives an empty
     * string.
     */
    private String getProductStyle(LinkedHashMap<String, String> modelMap) {
        String model = "";
        for (Map.Entry<String, String> entry : modelMap.entrySet()) {
            model += entry.getKey().toString() + ":" + entry.getValue() + "  ";
        }
        return model;
    }

    private void showActionDialog(View view, final ShoppingProductInfo shoppingProductInfo) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored in a field because the shared menu callbacks take no item argument.
                globalShoppingProductInfo = shoppingProductInfo;
                CartEditDialog cartEditDialog = new CartEditDialog(mContext);
                cartEditDialog.setCallBack(callBack);
                cartEditDialog.show();
                // Returning true consumes the long press, so the click listener does not also
                // toggle selection.
                return true;
            }
        });
    }


    private CartEditDialog.CallBack callBack = new CartEditDialog.CallBack() {
        @Override
        public void edit() {
            // Casts the context to ShoppingCartActivity and parses the product id as a long; both
            // must hold or edit throws.
            WindowManager wm = ((ShoppingCartActivity) mContext).getWindowManager();
            SelectProductStandardDialog dialog = new SelectProductStandardDialog(mContext, wm, Long.parseLong(globalShoppingProductInfo.getProductInfo().getProductId()));
            // Pre-fills the spec dialog with the item's current model and count.
            dialog.setSelectedModelId(globalShoppingProductInfo.getModelId());
            dialog.setCount(globalShoppingProductInfo.getCount());
            dialog.setCallBack(selectCallBack);
            dialog.show();
        }

        @Override
        public void delete() {
            // Built once; later deletes reuse the same dialog and callback, and the callback reads
            // the current long-pressed item.
            if (dialog == null) {
                dialog = new ConfirmDialog(mContext);
                dialog.setContent("确定删除这个产品吗?");
                dialog.setLogoImage(R.drawable.ic_question_green);
                dialog.setCancelName("取消");
                dialog.setSureName("确认");
                dialog.setCancelTextColor(R.color.color_57ac68);
                dialog.setCallBack(confirmCallBack);
            }
            dialog.show();
        }
    };

    /**
     * On confirm, the activity deletes the long-pressed item from this store's list.
     */
    private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {
        @Override
        public void sure() {
            ((ShoppingCartActivity) mContext).deleteProduct(mShoppingProductInfo, globalShoppingProductInfo);
        }

        @Override
        public void cancel() {

        }
    };

    private SelectProductStandardDialog.CallBack selectCallBack = new SelectProductStandardDialog.CallBack() {
        @Override
        public void select(ProductOrderModelInfo modelInfo) {
            // Builds a replacement item holding only the chosen model id and count, plus a fresh
            // product info carrying the original item's id. The activity receives it together with
            // the original item and this store's list.
            ShoppingProductInfo substitutionProduct = new ShoppingProductInfo();
            substitutionProduct.setModelId(modelInfo.getModelId());
            substitutionProduct.setCount(modelInfo.getCount());
            ProductDetailInfo productDetailInfo = new ProductDetailInfo();
            productDetailInfo.setId(globalShoppingProductInfo.getId());
            substitutionProduct.setProductInfo(productDetailInfo);
            ((ShoppingCartActivity) mContext).updateProduct(mShoppingProductInfo, substitutionProduct, globalShoppingProductInfo);
        }
    };
}

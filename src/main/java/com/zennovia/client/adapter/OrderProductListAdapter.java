/*
 * Lists the products of one order and serves as the nested adapter inside each order row. Each row
 * shows the quantity and price after prefix strings from resources, the product name, a style line
 * built from the product's model map, and the first product image loaded through Glide. Rows are
 * recycled through a ButterKnife-bound ViewHolder kept in the view tag.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.BillProductInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderProductListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflate;

    private List<BillProductInfo> mBillProductInfo;

    public OrderProductListAdapter(Context mContext, List<BillProductInfo> mBillProductInfo) {
        this.mContext = mContext;
        this.mBillProductInfo = mBillProductInfo;
        mInflate = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mBillProductInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mBillProductInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillProductInfo info = mBillProductInfo.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_order_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The resource text is joined straight to the value with no separator, and count and price
        // are appended as they are, with no number formatting.
        holder.mCountTextView.setText(mContext.getResources().getString(R.string.multiplied_tag) + info.getCount());
        holder.mPriceTextView.setText(mContext.getResources().getString(R.string.price_tag) + info.getProInfo().getPrice());
        holder.mProductNameTextView.setText(info.getProInfo().getName());
        // 产品属性
        holder.mStyleTextView.setText(getProductStyle(info.getProInfo().getModel()));

        // 产品图片
        if (info.getProInfo().getImgs() != null && !info.getProInfo().getImgs().isEmpty()
                && !TextUtils.isEmpty(info.getProInfo().getImgs().get(0))) {
            // Reached only when the image list exists, is non-empty and its first URL is
            // non-empty; a Glide failure is printed and the row is still returned.
            try {
                Glide.with(mContext).load(info.getProInfo().getImgs().get(0))
                            .into(holder.mProductImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous product's
            // picture.
            holder.mProductImageView.setImageDrawable(null);
        }

        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.adapter_order_product_img)
        ImageView mProductImageView;

        @BindView(R.id.adapter_order_product_name_tx)
        TextView mProductNameTextView;

        @BindView(R.id.adapter_order_product_style_tx)
        TextView mStyleTextView;

        @BindView(R.id.adapter_order_product_price_tx)
        TextView mPriceTextView;

        @BindView(R.id.adapter_order_product_count_tx)
        TextView mCountTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Joins the map in insertion order as key:value followed by two spaces, so {colour=red,
     * size=M} gives "colour:red  size:M  " with the trailing spaces kept; an empty map gives an
     * empty string and a null map throws NullPointerException.
     */
    private String getProductStyle(LinkedHashMap<String, String> style) {
        String str = "";
        for(Map.Entry<String, String> s : style.entrySet()) {
            str = str + s.getKey().toString() + ":" + s.getValue() + "  ";
        }
        return str;
    }
}

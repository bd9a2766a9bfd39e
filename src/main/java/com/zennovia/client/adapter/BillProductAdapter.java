/*
 * Renders each BillProductInfo of a bill as a list row showing image, name, model values, price
 * and count, with an optional section for spending credit points on that item. The adapter holds
 * the remaining credit balance and the list of items paid with credit. getView draws each row from
 * these. The click handler attached in getView toggles an item, adjusts both, redraws every row
 * and reports the new state through CreditListener, so whether other rows can still be selected is
 * recomputed against the new balance.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.BillProductInfo;
import com.zennovia.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillProductAdapter extends BaseAdapter {
    private static final String TAG = BillProductAdapter.class.getSimpleName();
    private List<BillProductInfo> data;
    private LayoutInflater mInflater;
    /**
     * Remaining credit points: starts at the constructor value, falls by creditAmount × count when
     * an item is selected and rises by the same amount when it is cleared.
     */
    private long credit;
    private Context mContext;
    private CreditListener creditListener;
    /**
     * Items currently paid with credit, in selection order; the same list instance is handed to
     * the listener on each toggle.
     */
    private List<BillProductInfo> creditList;

    public BillProductAdapter(Context pContext, List<BillProductInfo> pData, long pCredit) {
        mContext = pContext;
        data = pData;
        credit = pCredit;
        mInflater = LayoutInflater.from(mContext);
        creditList = new ArrayList<>();
    }

    public void setCreditListener(CreditListener pL) {
        creditListener = pL;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when none is offered, and its ViewHolder is
        // kept in the tag so that reuse skips the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_bill_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BillProductInfo billProductInfo = data.get(position);
        holder.adapterBillProductNameTx.setText(billProductInfo.getProInfo().getName());
        holder.adapterBillProductCountTx.setText("x" + billProductInfo.getCount());

        // style text is the concatenation of all model values
        String model = "";
        // Values are appended in the map's iteration order with no separator; an empty map leaves
        // the text empty.
        for (Map.Entry<String, String> entry : billProductInfo.getProInfo().getModel().entrySet()) {
            model += entry.getValue();
        }
        holder.adapterBillProductStyleTx.setText(model);
        holder.adapterBillPriceTx.setText("￥ " + billProductInfo.getProInfo().getPrice());
        // An exception while starting the image load is printed and the row is still filled in
        // without the image.
        try {
            Glide.with(mContext).load(billProductInfo.getProInfo().getImg()).into(holder.adapterBillProductImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The credit section appears only when the item has a positive credit amount and a
        // positive credit price and the balance is still above zero; otherwise the whole layout is
        // hidden.
        if (billProductInfo.getProInfo().getCreditAmount() > 0 && billProductInfo.getProInfo().getCreditPrice() > 0 && credit > 0) {
            LogUtil.log(TAG, "显示积分");
            holder.adapterBillProductCreditLayout.setVisibility(View.VISIBLE);
            holder.adapterBillProductCreditDescTx.setText("可用" + billProductInfo.getProInfo().getCreditAmount() + "积分抵" + billProductInfo.getProInfo().getCreditPrice() + "元");

            // A selected item shows the checked icon and the enough background, because its points
            // are already deducted from credit.
            if (billProductInfo.isSelect()) {
                holder.adapterBillProductCreditSelectImg.setImageResource(R.drawable.ic_contribute_selected);
                holder.adapterBillProductCreditSelectImg.setVisibility(View.VISIBLE);
                holder.adapterBillProductCreditDescTx.setBackgroundResource(R.drawable.credit_point_enough_background);
                holder.adapterBillProductCreditStatusTx.setVisibility(View.GONE);
            } else {
                holder.adapterBillProductCreditSelectImg.setImageResource(R.drawable.ic_contribute_select);
                // The comparison is strict: with credit 500, creditAmount 100 and count 5, 500 >
                // 500 fails, so the row gets the not-enough background, its select icon is hidden
                // and the status text shows.
                if (credit > billProductInfo.getProInfo().getCreditAmount() * billProductInfo.getCount()) {
                    holder.adapterBillProductCreditDescTx.setBackgroundResource(R.drawable.credit_point_enough_background);
                    holder.adapterBillProductCreditSelectImg.setVisibility(View.VISIBLE);
                    holder.adapterBillProductCreditStatusTx.setVisibility(View.GONE);
                } else {
                    holder.adapterBillProductCreditDescTx.setBackgroundResource(R.drawable.credit_point_not_enough_background);
                    holder.adapterBillProductCreditSelectImg.setVisibility(View.GONE);
                    holder.adapterBillProductCreditStatusTx.setVisibility(View.VISIBLE);
                }
            }

        } else {
            LogUtil.log(TAG, "不显示积分");
            holder.adapterBillProductCreditLayout.setVisibility(View.GONE);
        }
        // The listener is set on every call so that a recycled icon acts on the item now shown in
        // that row.
        setCreditClick(holder.adapterBillProductCreditSelectImg, billProductInfo);
        return convertView;
    }

    /**
     * Toggles the item's credit use. Credit always moves by creditAmount × count, but priceDiff is
     * set only when creditList actually changes, and the contains checks keep the list free of
     * duplicates. For creditPrice 2.5 and count 4, selecting gives priceDiff −10 and clearing
     * gives +10.
     */
    private void setCreditClick(View pView, final BillProductInfo pBillProductInfo) {
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double priceDiff = 0;
                if (pBillProductInfo.isSelect()) {
                    pBillProductInfo.setSelect(false);
                    credit += pBillProductInfo.getProInfo().getCreditAmount() * pBillProductInfo.getCount();
                    if (creditList.contains(pBillProductInfo)) {
                        creditList.remove(pBillProductInfo);
                        priceDiff = pBillProductInfo.getProInfo().getCreditPrice() * pBillProductInfo.getCount();
                    }
                } else {
                    pBillProductInfo.setSelect(true);
                    credit -= pBillProductInfo.getProInfo().getCreditAmount() * pBillProductInfo.getCount();
                    if (!creditList.contains(pBillProductInfo)) {
                        creditList.add(pBillProductInfo);
                        priceDiff = -pBillProductInfo.getProInfo().getCreditPrice() * pBillProductInfo.getCount();
                    }
                }
                // Redrawing every row lets the other rows re-check their enough or not-enough
                // state against the new balance.
                notifyDataSetChanged();
                LogUtil.log(TAG, "当前积分是:" + credit+"当前差价是:"+priceDiff);
                if (creditListener != null) {
                    creditListener.onSelected(creditList, credit,priceDiff);
                }
            }
        });
    }


    /**
     * Receives the live list of credit-paid items, the remaining balance and the price change from
     * the latest toggle, which is negative when selecting.
     */
    public interface CreditListener {
        public void onSelected(List<BillProductInfo> pCreditList, long pCredit, double priceDiff);
    }


    /**
     * Holds one row's widgets; ButterKnife.bind in the constructor fills each annotated field from
     * the row view.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_bill_product_img)
        ImageView adapterBillProductImg;
        @BindView(R.id.adapter_bill_product_name_tx)
        TextView adapterBillProductNameTx;
        @BindView(R.id.adapter_bill_product_style_tx)
        TextView adapterBillProductStyleTx;
        @BindView(R.id.adapter_bill_price_tx)
        TextView adapterBillPriceTx;
        @BindView(R.id.adapter_bill_product_count_tx)
        TextView adapterBillProductCountTx;
        @BindView(R.id.adapter_bill_product_credit_desc_tx)
        TextView adapterBillProductCreditDescTx;
        @BindView(R.id.adapter_bill_product_credit_status_tx)
        TextView adapterBillProductCreditStatusTx;
        @BindView(R.id.adapter_bill_product_credit_select_img)
        ImageView adapterBillProductCreditSelectImg;
        @BindView(R.id.adapter_bill_product_credit_layout)
        RelativeLayout adapterBillProductCreditLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}

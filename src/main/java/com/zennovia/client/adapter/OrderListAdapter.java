/*
 * Shows a list of orders, one row per OrderInfo, and each row nests an OrderProductListAdapter for
 * that order's products. A row's status text and colour come from the order's state map, and the
 * pay button and deadline appear only when the order's custom actions include pay. Tapping a
 * product opens OrderActivity for that order, while tapping pay passes the order to the
 * OrderPayListener given through setOrderPayListener. Rows are recycled through a
 * ButterKnife-bound ViewHolder kept in the view tag.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.view.OrderActivity;
import com.zennovia.client.utils.DateUtil;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflate;

    private List<OrderInfo> mOrderInfos;

    /**
     * Optional; while it is null, taps on pay do nothing.
     */
    private OrderPayListener orderPayListener;

    public OrderListAdapter(Context mContext, List<OrderInfo> mOrderInfos) {
        this.mContext = mContext;
        this.mOrderInfos = mOrderInfos;
        mInflate = LayoutInflater.from(mContext);
    }

    public void setOrderPayListener(OrderPayListener orderPayListener) {
        this.orderPayListener = orderPayListener;
    }

    @Override
    public int getCount() {
        return mOrderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an order if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderInfo order = mOrderInfos.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_order_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder stored in its tag when it was first inflated,
            // so its views are not looked up again.
            holder = (ViewHolder) convertView.getTag();
        }

        // 产品列表
        holder.mContentListView.setAdapter(new OrderProductListAdapter(mContext, mOrderInfos.get(position).getProducts()));
        // 支付监听
        toPay(holder.mPayTextView, order);
        // 状态显示
        holder.mStatusTextView.setText(order.getStateText().get("desc"));
        // Status text and colour come from the desc and color entries of the state map;
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse,
        // which would end this row's bind.
        holder.mStatusTextView.setTextColor(Color.parseColor(order.getStateText().get("color")));

        // 订单点击
        holder.mContentListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int i, long l) {
                // The listener captures this row's order and is replaced on every bind, so a
                // recycled row opens the order it now shows; every product in one row leads to the
                // same order.
                Intent intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("orderId", String.valueOf(order.getOrderId()));
                mContext.startActivity(intent);
            }
        });

        // 自定义动作
        if (order.getCustomAction().containsValue("pay")) {
            // containsValue looks at the map's values, not its keys, so any action whose value is
            // pay turns the pay button on.
            holder.mPayTextView.setVisibility(View.VISIBLE);
            holder.mTimelineTextView.setVisibility(View.VISIBLE);
            // The end time is scaled by 1000 in long arithmetic; done in int, the product would
            // overflow for any end time above 2,147,483.
            holder.mTimelineTextView.setText(mContext.getResources().getString(R.string.pay_timeline, DateUtil.formatDateTime(order.getEndtime() * 1000L)));
        } else {
            // GONE rather than INVISIBLE, so rows without a pay action give up that space.
            holder.mPayTextView.setVisibility(View.GONE);
            holder.mTimelineTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.adapter_order_list)
        View mClickView;

        @BindView(R.id.adapter_order_list_status_textView)
        TextView mStatusTextView;

        @BindView(R.id.adapter_order_list_content_listView)
        LinearListView mContentListView;

        @BindView(R.id.adapter_order_list_pay_textView)
        TextView mPayTextView;

        @BindView(R.id.adapter_order_list_timeline_textView)
        TextView mTimelineTextView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * The listener is set again on every bind, so a recycled row passes its current order, not the
     * one it showed before.
     */
    private void toPay(View view, final OrderInfo order) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderPayListener != null) {
                    orderPayListener.onPay(order);
                }
            }
        });
    }

    public interface OrderPayListener {
        void onPay(OrderInfo order);

    }

}

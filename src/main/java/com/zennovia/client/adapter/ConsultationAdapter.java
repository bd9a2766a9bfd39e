/*
 * Lists consultation entries, each as a question line with its answer under it. Rows are inflated
 * once and keep their two text views in a holder set as the row's tag, so recycled rows skip
 * findViewById. getView then rebinds both texts for the entry at that position.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.ConsultationInfo;

import java.util.List;

/**
 * Questions asked about a product, each with the shop's answer below it.
 */
public class ConsultationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept as given and read directly by getCount, getItem and getView, so changes to the list
     * show after notifyDataSetChanged.
     */
    private List<ConsultationInfo> data;

    public ConsultationAdapter(Context context, List<ConsultationInfo> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsultationViewHolder holder;
        if (convertView == null) {
            holder = new ConsultationViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_consultation, parent, false);
            holder.problemTx = (TextView) convertView.findViewById(R.id.adapter_consultation_problem_tx);
            holder.answerTx = (TextView) convertView.findViewById(R.id.adapter_consultation_answer_tx);
            convertView.setTag(holder);
        } else {
            holder = (ConsultationViewHolder) convertView.getTag();
        }
        ConsultationInfo info = data.get(position);
        holder.problemTx.setText(info.getProblem());
        // a question not answered yet shows no answer line
        holder.answerTx.setText(info.getAnswer());
        // Visibility is set both ways on every bind, because a recycled row may have hidden its
        // answer line before; an entry with a null or empty answer hides it.
        holder.answerTx.setVisibility(TextUtils.isEmpty(info.getAnswer()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ConsultationViewHolder {
        private TextView problemTx;
        private TextView answerTx;
    }
}

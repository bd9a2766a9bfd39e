/*
 * Backs the collection search results. Each row shows the collection name and its author. A tap on
 * the row's click view opens EssaysActivity with the collection id. The author line is cleared
 * when the author info or name is missing, and rows are recycled through a holder kept in the
 * view's tag.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.ui.activity.EssaysActivity;

import java.util.List;

/**
 * 搜索精选集列表
 */
public class SearchEssaysAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's later changes show once the adapter is notified.
     */
    private List<CollInfo> data;

    public SearchEssaysAdapter(Context context, List<CollInfo> essaysList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        data = essaysList;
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
        SearchEssaysViewHolder holder;
        if (convertView == null) {
            holder = new SearchEssaysViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_essays, parent,
                    false);
            holder.nameText = (TextView) convertView.findViewById(R.id.adapter_search_essays_name_tx);
            holder.authorText = (TextView) convertView.findViewById(R.id.adapter_search_essays_author_tx);
            holder.clickView = convertView.findViewById(R.id.adapter_search_essays_click_view);

            convertView.setTag(holder);

        } else {
            holder = (SearchEssaysViewHolder) convertView.getTag();
        }

        CollInfo info = data.get(position);

        holder.nameText.setText(info.getName());
        // A null user info or an empty name sets the text to empty explicitly, since a recycled
        // row would otherwise keep the previous author.
        if (info.getUserinfo() != null && !TextUtils.isEmpty(info.getUserinfo().getUname())) {
            // Unlike the article results, no space follows the colon, so a name appears directly
            // after "by:".
            holder.authorText.setText("by:" + info.getUserinfo().getUname());
        } else {
            holder.authorText.setText("");
        }

        // The id is captured at bind time, so the listener is replaced on each bind to follow the
        // row the view now shows.
        gotoEssays(holder.clickView, info.getId());

        return convertView;
    }

    private class SearchEssaysViewHolder {
        private TextView nameText;
        private TextView authorText;
        private View clickView;
    }

    /**
     * 跳转到精选集界面
     */
    private void gotoEssays(View clickView, final String id) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EssaysActivity.class);
                // The collection id is the only extra the activity receives.
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }
}

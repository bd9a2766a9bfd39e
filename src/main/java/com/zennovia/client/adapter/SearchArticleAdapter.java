/*
 * Backs the article search results. Each row shows the title, "by: " followed by the author's
 * name, and the summary, and is recycled through a holder kept in the view's tag. Only the title
 * and summary text views are wired to open the article in FeedDetailActivity with the type
 * "article".
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.ui.activity.FeedDetailActivity;

import java.util.List;

/**
 * 搜索文章列表
 */
public class SearchArticleAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so changes to the caller's list show once the adapter is notified.
     */
    private List<ContentInfo> data;

    public SearchArticleAdapter(Context context, List<ContentInfo> articleList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        data = articleList;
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
        SearchArticleViewHolder holder;
        if (null == convertView) {
            holder = new SearchArticleViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_article, parent, false);
            holder.authorText = (TextView) convertView.findViewById(R.id.adapter_search_article_author_tx);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_search_article_title_tx);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_search_article_desc_tx);

            convertView.setTag(holder);
        } else {
            holder = (SearchArticleViewHolder) convertView.getTag();
        }

        ContentInfo info = data.get(position);
        holder.titleText.setText(info.getTitle());
        // Every item must carry a non-null user info, since its name is read here without a check.
        holder.authorText.setText("by: " + info.getUserinfo().getUname());
        holder.descText.setText(info.getText());

        // Both listeners are rebound on every bind so that a recycled row opens the article it now
        // shows.
        goToArticle(holder.descText, position);
        goToArticle(holder.titleText, position);

        return convertView;
    }

    private class SearchArticleViewHolder {
        private TextView titleText;
        private TextView authorText;
        private TextView descText;
    }

    /**
     * 去查看文章
     */
    private void goToArticle(View clickView, final int position) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                // The id is read from the list at tap time, using the position captured when the
                // row was bound.
                intent.putExtra("extra_id", data.get(position).getId());
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }
}

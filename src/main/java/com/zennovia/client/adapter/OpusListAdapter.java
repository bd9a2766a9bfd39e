/*
 * Lists a user's works in a `ListView`-style adapter, showing each item's title and a type icon.
 * `getView` reuses row views through a tagged `ViewHolder` and attaches a click listener that
 * hands the item's detail URL to a `SchemeRouter`. That router is created lazily on the first tap
 * and then shared by every row.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennovia.client.R;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.utils.SchemeRouter;

import java.util.List;

public class OpusListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflate;
    private List<NewFeedItemInfo> mOpus;
    /**
     * Stays null until the first row tap and is then reused for every later tap.
     */
    private SchemeRouter pushUtil;

    public OpusListAdapter(Context context, List<NewFeedItemInfo> opus) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        this.mOpus = opus;
    }


    @Override
    public int getCount() {
        return mOpus.size();
    }

    @Override
    public Object getItem(int position) {
        return mOpus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewFeedItemInfo info = mOpus.get(position);
        ViewHolder holder = null;
        // A new row is inflated only when no view is offered for reuse. Its holder is stored as
        // the tag so later calls can get it back without another lookup.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_opus_list, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mName.setText(info.getContent().getTitle());
        int contentType = info.getContent().getType();
        // Type 17 gets the radio icon, and types 1, 9, 14 and 15 get the article icon. Other types
        // show no icon.
        if (contentType == 17) { //电台
            holder.mType.setImageResource(R.drawable.ic_radio_opus);
        } else {
            if (contentType == 1 || contentType == 9 || contentType == 14
                    || contentType == 15) {
                holder.mType.setImageResource(R.drawable.ic_article_opus);
            } else {
                // Clears the icon, so a recycled row does not keep the image from its previous
                // item.
                holder.mType.setImageDrawable(null);
            }
        }
      // The listener is replaced on each call, so a reused view always routes to the URL of the
      // item it now shows.
      gotoContent(convertView, info.getContent().getDetailUrl());

        return convertView;
    }

    /*
    点击跳转到内容
     */
    private void gotoContent(View convertView, final String url) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router is created on the first tap and built with the adapter's context.
                if (pushUtil == null) {
                    pushUtil = new SchemeRouter(mContext);
                }
                pushUtil.route(url);
            }
        });
    }

    static class ViewHolder {

        @BindView(R.id.adapter_opus_list_type)
        ImageView mType;
        @BindView(R.id.adapter_opus_list_name)
        TextView mName;
        @BindView(R.id.adapter_opus_list_view)
        LinearLayout mClickView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}

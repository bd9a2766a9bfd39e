/*
 * Binds a list of collections into a grid of two per row: row n shows the item at index 2n on the
 * left and the item at 2n+1 on the right. Each half shows the name, a tag/contents/subscribers
 * line, an official badge and a Glide-loaded cover. Clicking a cover opens EssaysActivity with
 * that item's id. Items flagged isCreate are shown blank. A per-row holder kept in the view tag
 * lets recycled rows skip the view lookups. getCollection sends an id and password and, when the
 * result succeeds, opens EssaysActivity with both.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 合集 Adapter
 */
public class CafeEssaysAdapter extends BaseAdapter {

    private Context mContext;
    private List<CollInfo> data;
    private LayoutInflater mInflater;

    public CafeEssaysAdapter(Context context, List<CollInfo> data) {
        this.data = data;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 每行显示左右两个合集
     */
    @Override
    public int getCount() {
        // Rounds the item count up to whole rows of two: 5 items give 5/2 = 2 plus 1 = 3 rows, 4
        // items give exactly 2, and an empty list gives 0.
        int count;
        if (data.size() % 2 == 0) {
            count = data.size() / 2;
        } else {
            count = data.size() / 2 + 1;
        }
        return count;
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
    public View getView(final int position, View view, ViewGroup parent) {
        CollInfo item;
        CafeEssaysViewHolder holder = null;
        // Child views are inflated and looked up only when no recycled view is passed in; the
        // holder stored as the tag saves those lookups on later binds.
        if (view == null) {
            holder = new CafeEssaysViewHolder();
            view = mInflater.inflate(R.layout.adapter_cafe_essays, parent, false);
            holder.leftContainer = view.findViewById(R.id.adapter_cafe_essays_view_left);
            holder.rightContainer = view.findViewById(R.id.adapter_cafe_essays_view_right);
            holder.leftCoverImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_cover_img_left);
            holder.rightCoverImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_cover_img_right);
            holder.leftTitleTx = (TextView) view.findViewById(R.id.adapter_cafe_essays_title_tx_left);
            holder.rightTitleTx = (TextView) view.findViewById(R.id.adapter_cafe_essays_title_tx_right);
            holder.leftDescTx = (TextView) view.findViewById(R.id.adapter_cafe_essays_desc_tx_left);
            holder.rightDescTx = (TextView) view.findViewById(R.id.adapter_cafe_essays_desc_tx_right);
            holder.rightLockImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_lock_img_right);
            holder.leftLockImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_lock_img_left);
            holder.leftOfficialImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_official_img_left);
            holder.rightOfficialImg = (ImageView) view.findViewById(R.id.adapter_cafe_essays_official_img_right);
            view.setTag(holder);
        } else {
            holder = (CafeEssaysViewHolder) view.getTag();
        }

        // Both lock icons are hidden on every bind, and nothing in this adapter shows them.
        holder.leftLockImg.setVisibility(View.GONE);
        holder.rightLockImg.setVisibility(View.GONE);


        // Row n always has a left item at index 2n, because getCount never makes a row past the
        // last item.
        item = data.get(position * 2);

        // An item flagged isCreate has its text, cover, badge and click listener cleared on the left side.
        if (!item.isCreate()) {
            holder.leftTitleTx.setText(item.getName());
            holder.leftDescTx.setText(item.getTag() + "/" + item.getContains() + "内容/" + item.getSubscribes() + "订阅");
            // Any exception while starting the image load is printed, and the rest of the row is
            // still bound.
            try {
                Glide.with(mContext).load(item.getCoverimg()).placeholder(R.drawable.ic_essay_default)
                        .into(holder.leftCoverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The badge is set both ways because a recycled row may still show it from an earlier
            // item.
            if (item.getIsOfficial() > 0){
            	holder.leftOfficialImg.setVisibility(View.VISIBLE);
            }else {
            	holder.leftOfficialImg.setVisibility(View.GONE);
            }

            // Passes the data index 2n, not the row index, so a click opens the left item.
            goToEssays(holder.leftCoverImg, position * 2);

        } else {
            clearCreateItem(holder.leftTitleTx, holder.leftDescTx, holder.leftOfficialImg, holder.leftCoverImg);
        }

        // Example: with 5 items, row 2 has left index 4 and right index 5. Since 5 is not below 5,
        // the right half is hidden.
        if (position * 2 + 1 < data.size()) {
            holder.rightContainer.setVisibility(View.VISIBLE);

            item = data.get(position * 2 + 1);

            if (!item.isCreate()) {
	            holder.rightTitleTx.setText(item.getName());
	            holder.rightDescTx.setText(item.getTag() + "/" + item.getContains() + "内容/" + item.getSubscribes() + "订阅");
            	if (item.getIsOfficial() > 0){
                	holder.rightOfficialImg.setVisibility(View.VISIBLE);
                }else {
                	holder.rightOfficialImg.setVisibility(View.GONE);
                }
	            try {
	                Glide.with(mContext).load(item.getCoverimg()).placeholder(R.drawable.ic_essay_default)
	                        .into(holder.rightCoverImg);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            goToEssays(holder.rightCoverImg, position * 2 + 1);
            } else {
                clearCreateItem(holder.rightTitleTx, holder.rightDescTx, holder.rightOfficialImg, holder.rightCoverImg);
            }
        } else {
            // INVISIBLE, unlike GONE, still takes part in layout, so the right half keeps its
            // space beside the lone left item.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /** An item flagged isCreate shows no text, badge or click target, and the default cover. */
    private void clearCreateItem(TextView title, TextView desc, ImageView official, ImageView cover) {
        title.setText("");
        desc.setText("");
        official.setVisibility(View.GONE);
        // Removing the listener matters on recycled rows, where the cover could otherwise still
        // open the item it showed before.
        cover.setOnClickListener(null);
        try {
            Glide.with(mContext).load(R.drawable.ic_essay_default).into(cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any listener set on an earlier bind. The item is read from data when the click
     * happens, so the click opens whatever item sits at that index at that moment.
     */
    private void goToEssays(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sends the id and password as request parameters. On a successful result it opens
     * EssaysActivity with both as extras; otherwise it shows the result's error message as a
     * toast.
     */
    private void getCollection(final String password, final String id) {

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("password", password);
        NetworkUtils.checkNetwork();
        ApiClient.request("http://api.example/version5.0/collection/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response body is parsed as a ResultInfo, and only isSuccess decides which
                // path runs.
                ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                if (result.isSuccess()) {
                    Intent intent = new Intent(mContext, EssaysActivity.class);
                    intent.putExtra("extra_id", id);
                    intent.putExtra("extra_password", password);
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.show(mContext, result.getErrorMsg());
                }
            }
        });
    }

    /**
     * Holds the lookups of one inflated row, with one matching set of views for each half.
     */
    private static class CafeEssaysViewHolder {

        public View leftContainer;
        public View rightContainer;
        public ImageView leftCoverImg;
        public ImageView rightCoverImg;
        public TextView leftTitleTx;
        public TextView rightTitleTx;
        public TextView leftDescTx;
        public TextView rightDescTx;
        public ImageView leftLockImg;
        public ImageView rightLockImg;
        public ImageView leftOfficialImg;
        public ImageView rightOfficialImg;

    }

}

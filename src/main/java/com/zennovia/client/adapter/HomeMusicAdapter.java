/*
 * Shows a list of music content items as rows with a cover, title, singer and recommender line.
 * getView inflates a row once and keeps its views in a ViewHolder stored as the row's tag. On each
 * bind it clears the fields that vary and fills them from the item at that position. It then
 * attaches two click listeners: the recommender text opens MyCafeActivity for the user, and the
 * cover opens MusicActivity for the content, both with the id under the extra key "extra_id".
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.SchemeRouter;

import java.util.List;

public class HomeMusicAdapter extends BaseAdapter {

    private List<ContentInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    private SchemeRouter pushUtil;

    public HomeMusicAdapter(Context context, List<ContentInfo> data) {
        this.mContext = context;
        // The list is stored as given rather than copied, and getCount and getItem read it on
        // every call.
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        pushUtil = new SchemeRouter(context);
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
        // The position serves as the row id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_home_music, null);
            holder = new ViewHolder(convertView);
            // The holder rides on the view's tag, so a recycled view skips the id lookups in the
            // else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null song or user info throws here; fields from the recycled row are cleared first and
        // the catch resets the cover, so nothing of the previous item is left.
        holder.adapterHomeMusicAuthorTx.setText("");
        holder.adapterHomeMusicRecommendTx.setText("");
        holder.adapterHomeMusicRecommendTx.setOnClickListener(null);
        holder.adapterHomeMusicCoverImg.setOnClickListener(null);
        try {
            final ContentInfo contentInfo = data.get(position);
            holder.adapterHomeMusicTitleTx.setText(contentInfo.getTitle());
            holder.adapterHomeMusicAuthorTx.setText(contentInfo.getSongInfo().getSinger());
            // The title and singer are set before this line, so if it throws they keep the new
            // item's text.
            holder.adapterHomeMusicRecommendTx.setText("推荐人 X " + contentInfo.getUserinfo().getUname());
            try {
                // A cover failure is only logged here, so the two listeners below are still
                // attached.
                Glide.with(mContext).load(contentInfo.getSongInfo().getAlbumcover()).error(R.drawable.ic_default).into(holder.adapterHomeMusicCoverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //跳转个人中心
            gotoUserCenter(holder.adapterHomeMusicRecommendTx, contentInfo.getUserinfo().getUid());
            //展示详情
            gotoDetail(holder.adapterHomeMusicCoverImg, contentInfo.getId());

        } catch (Exception e) {
            e.printStackTrace();
            // Loading a null model makes Glide fall back to the ic_default error drawable.
            Glide.with(mContext).load((String) null).error(R.drawable.ic_default).into(holder.adapterHomeMusicCoverImg);
        }

        return convertView;
    }

    //个人中心
    private void gotoUserCenter(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                // The uid is captured when the row is bound, and rebinding the row replaces this
                // listener with one for the new item.
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    //详情
    private void gotoDetail(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        @BindView(R.id.adapter_home_music_cover_img)
        ImageView adapterHomeMusicCoverImg;
        @BindView(R.id.adapter_home_music_title_tx)
        TextView adapterHomeMusicTitleTx;
        @BindView(R.id.adapter_home_music_author_tx)
        TextView adapterHomeMusicAuthorTx;
        @BindView(R.id.adapter_home_music_recommend_tx)
        TextView adapterHomeMusicRecommendTx;

        ViewHolder(View view) {
            // Fills the four annotated fields from the row view. The returned Unbinder is
            // discarded, so the fields stay set for as long as the holder lives.
            ButterKnife.bind(this, view);
        }
    }
}

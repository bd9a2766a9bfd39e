/*
 * Shows a RecyclerView of user avatars, one per FeedUserInfo, with each icon loaded by Glide into
 * a circular image view. Tapping an avatar opens MyCafeActivity with that user's uid. ButterKnife
 * fills the holder's avatar field when the holder is constructed, so onBindViewHolder only has to
 * load the image and wire the click.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.FeedUserInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FeedLikeRecycleAdapter extends RecyclerView.Adapter<FeedLikeRecycleAdapter.ViewHolder>{


    /**
     * ButterKnife.bind in the constructor fills avatarImageView through its matching ViewBinder
     * before the holder is ever bound to data.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_feed_like_img)
        CircleImageView avatarImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    private Context mContext;
    private List<FeedUserInfo> data;


    public FeedLikeRecycleAdapter(Context context,List<FeedUserInfo> data) {
        this.data = data;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no holder is ever bound against it.
        return data==null?0:data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row's layout params come from the
        // RecyclerView without adding the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_feed_like,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeedUserInfo userInfo = data.get(position);
        // A failure while starting the Glide load is only printed, so the click listener below is
        // still attached.
        try {
            Glide.with(mContext).load(userInfo.getIcon()).dontAnimate().into(holder.avatarImageView);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The uid is captured at bind time; rebinding a recycled holder replaces the listener with
        // one for the new user.
        goToCafe(holder.avatarImageView,userInfo.getUid());

    }

    private void goToCafe(View view, final String uid){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id",uid);
                mContext.startActivity(intent);
            }
        });
    }
}

/*
 * Shows a list of HomeRowInfo items in a RecyclerView, either all as user rows or all as article
 * rows. The type given at construction decides which, not anything in the items.
 * onCreateViewHolder inflates the layout for that type, and the holder binds its views through
 * ButterKnife. onBindViewHolder fills in images and text and installs a click listener that hands
 * the item's url to SchemeRouter.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.HomeRowInfo;
import com.zennovia.client.utils.SchemeRouter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeRowListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HomeRowInfo> data;

    private Context mContext;

    /**
     * Built once per adapter and shared by every click listener the adapter installs.
     */
    private SchemeRouter pushUtil;

    /**
     * Values for the constructor's type argument. Any value other than ROW_USER gives article
     * rows.
     */
    public final static int ROW_USER = 0;
    public final static int ROW_CONTENT = 1;

    private int type;

    public HomeRowListRecycleAdapter(Context context, List<HomeRowInfo> data, int type) {
        this.data = data;
        this.mContext = context;
        pushUtil = new SchemeRouter(mContext);
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType is not overridden, so viewType is always 0 and the adapter-wide type
        // picks the layout. One adapter therefore never mixes user and article rows.
        if (type == ROW_USER) {
            View v = inflater.inflate(R.layout.adapter_home_raw_user, parent, false);
            viewHolder = new ViewHolderUser(v);
        } else {
            View v = inflater.inflate(R.layout.adapter_home_raw_article, parent, false);
            viewHolder = new ViewHolderContent(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both methods branch on the same type field, so each holder cast here matches the holder
        // class created earlier.
        if (type == ROW_USER) {
            setImage(((ViewHolderUser) holder).mCoverImageView, data.get(position).getImage());
            ((ViewHolderUser) holder).mNameTextView.setText(data.get(position).getText());
            ((ViewHolderUser) holder).mDesTextView.setText(data.get(position).getSummary());
            // A null or empty plus address hides the badge. Otherwise it is made visible again,
            // because a recycled holder may have hidden it for an earlier item.
            if(TextUtils.isEmpty(data.get(position).getPlus())){
                ((ViewHolderUser) holder).plusImageView.setVisibility(View.GONE);
            }else {
                ((ViewHolderUser) holder).plusImageView.setVisibility(View.VISIBLE);
                setImage(((ViewHolderUser) holder).plusImageView, data.get(position).getPlus());
            }
            // Rebinding replaces the listener, so a recycled row routes to the url of the item it
            // now shows.
            gotoContent(((ViewHolderUser) holder).mUserView, data.get(position).getUrl());
        } else {
            setImage(((ViewHolderContent) holder).mCoverImageView, data.get(position).getImage());
            ((ViewHolderContent) holder).mTitleTextView.setText(data.get(position).getText());
            gotoContent(((ViewHolderContent) holder).mRawArticleView, data.get(position).getUrl());
        }
    }

    /**
     * 跳转到相应页面
     */
    private void gotoContent(View view, final String url) {
        // The url is captured as a final value when the row is bound, not looked up when it is
        // clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route(url);
            }
        });
    }

    class ViewHolderUser extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_home_raw_user_cover_imageView)
        CircleImageView mCoverImageView;
        @BindView(R.id.adapter_home_raw_user_name_textView)
        TextView mNameTextView;
        @BindView(R.id.adapter_home_raw_user_des_textView)
        TextView mDesTextView;
        @BindView(R.id.adapter_home_raw_user_view)
        LinearLayout mUserView;
        @BindView(R.id.adapter_home_raw_user_plus_imageView)
        ImageView plusImageView;

        ViewHolderUser(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    class ViewHolderContent extends RecyclerView.ViewHolder {
        @BindView(R.id.adapter_home_raw_article_cover_imageView)
        ImageView mCoverImageView;
        @BindView(R.id.adapter_home_raw_article_title_textView)
        TextView mTitleTextView;
        @BindView(R.id.adapter_home_raw_article_view)
        View mRawArticleView;

        ViewHolderContent(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 设置图片
     */
    private void setImage(ImageView cover, String row) {
        // A null or empty address loads nothing, which cancels any pending load and clears the
        // image the view already shows.
        {
            try {
                Glide.with(mContext).
                        load(TextUtils.isEmpty(row) ? null : row).
                        into(cover);
            } catch (Exception e) {
                // Any exception thrown while starting the load is printed and swallowed, so one
                // failing image does not stop the row from binding.
                e.printStackTrace();
            }
        }
    }
}

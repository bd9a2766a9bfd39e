/*
 * Lists home-feed read items: each row shows an article's author, title, summary, category label,
 * cover, and view, like and comment counts, and lets the user like or unlike it on the server.
 * getView reuses rows through a ViewHolder kept in the row's tag and decodes the item's detail
 * JSON into a ContentInfo for author data. It rebinds every click listener on each call, so a
 * reused row takes the current item's handlers. URL taps go through SchemeRouter and author taps
 * open MyCafeActivity. Likes go through ApiClient and write the new state back into the item's
 * statistics, so it survives rebinding.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeReadAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stored by reference, not copied: getCount and getView read it live, so the owner's changes
     * show up once the adapter is told its data changed.
     */
    private List<HomeHeadInfo> data;
    /**
     * One router shared by every click listener this adapter creates, built from the same context.
     */
    private SchemeRouter pushUtil;

    /**
     * Give an Activity context: gotoUserCenter starts an activity through it without
     * FLAG_ACTIVITY_NEW_TASK, and ToastUtils uses it too.
     */
    public HomeReadAdapter(Context context, List<HomeHeadInfo> data) {
        super();
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.pushUtil = new SchemeRouter(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so an item's ID changes if items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated against the parent so its layout params apply, but not attached, since the
            // list adds the returned view itself.
            view = mInflater.inflate(R.layout.adapter_home_read, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HomeHeadInfo info = data.get(position);
        // Anything thrown while binding, such as a detail string that fails to parse or an item
        // without statistics or collinfo, is caught and printed. The remaining binding steps for
        // that row are then skipped.
        try {
            // The detail field is a JSON string, parsed again on every bind; it supplies the
            // author data and the content id that liking sends.
            ContentInfo contentInfo = JSON.parseObject(info.getDetail(), ContentInfo.class);

            holder.adapterHomeReadNameTx.setText(contentInfo.getUserinfo() != null
                    ? contentInfo.getUserinfo().getUname() : null);
            holder.adapterHomeReadTitleTx.setText(info.getTitle());
            holder.adapterHomeReadDescTx.setText(info.getSummary());

            // A count of zero or less hides its text with INVISIBLE rather than GONE, so the row
            // keeps its spacing. For example, a view count of 0 leaves a blank slot, while a like
            // count of 12 is shown through NumberFormatUtil.formatCount.
            if (info.getStatistics().getView() > 0) {
                holder.adapterHomeReadViewCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeReadViewCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getView()));
            } else {
                holder.adapterHomeReadViewCountTx.setVisibility(View.INVISIBLE);
            }

            if (info.getStatistics().getLike() > 0) {
                holder.adapterHomeReadLikeCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeReadLikeCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getLike()));
            } else {
                holder.adapterHomeReadLikeCountTx.setVisibility(View.INVISIBLE);
            }

            if (info.getStatistics().getComments() > 0) {
                holder.adapterHomeReadCommentCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeReadCommentCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getComments()));
            } else {
                holder.adapterHomeReadCommentCountTx.setVisibility(View.INVISIBLE);
            }

            holder.adapterHomeReadLabelTx.setText(info.getCollinfo().getName());
            holder.adapterHomeReadLabelTx.setClickable(true);

            // Without a URL the listener is removed, so a reused row cannot route to an earlier
            // item's label URL; the label is made clickable either way.
            if (!TextUtils.isEmpty(info.getCollinfo().getUrl())) {
                gotoDetail(holder.adapterHomeReadLabelTx, info.getCollinfo().getUrl());
            } else {
                holder.adapterHomeReadLabelTx.setOnClickListener(null);
            }

            // Only items with author info get an avatar image, an avatar click and a chance at a
            // cover; without it the cover block is hidden even if the item has a cover URL.
            if (contentInfo.getUserinfo() != null) {
                gotoUserCenter(holder.adapterHomeReadHeadImg, contentInfo.getUserinfo().getUid());
                // Glide errors are caught here, so the like icon and row click below are still
                // bound.
                try {
                    Glide.with(mContext)
                            .load(contentInfo.getUserinfo().getIcon())
                            .error(R.drawable.ic_default)
                            .into(holder.adapterHomeReadHeadImg);
                    // An empty or null cover hides the whole cover block. Otherwise the image is
                    // center-cropped, then given rounded corners, with the default image shown
                    // while it loads.
                    if (!TextUtils.isEmpty(info.getCover())) {
                        holder.adapterHomeReadCoverLayout.setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .load(info.getCover())
                                .placeholder(R.drawable.ic_default)
                                .bitmapTransform(new Transformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 10, 5)})
                                .into(holder.adapterHomeReadCoverImg);
                    } else {
                        holder.adapterHomeReadCoverLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clearing the Glide request cancels any load started for a previous item on this
                // reused avatar, which could otherwise finish later and replace the default image.
                holder.adapterHomeReadHeadImg.setOnClickListener(null);
                Glide.clear(holder.adapterHomeReadHeadImg);
                holder.adapterHomeReadHeadImg.setImageResource(R.drawable.ic_default);
                holder.adapterHomeReadCoverLayout.setVisibility(View.GONE);
            }

            // Any positive isLike counts as liked, the same test doLike applies when tapped.
            if (info.getStatistics().getIsLike() > 0) {
                holder.adapterHomeReadLikeImg.setImageResource(R.drawable.ic_feed_like_red);
            } else {
                holder.adapterHomeReadLikeImg.setImageResource(R.drawable.ic_feed_like_big);
            }
            doLike(contentInfo, holder.adapterHomeReadLikeImg, info);

            // The whole row routes to the item's own URL, reset on every bind.
            gotoDetail(holder.adapterHomeReadLayout, info.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // Toggles the like state on the server and updates the icon on success
    private void doLike(final ContentInfo contentInfo, final ImageView likeImg, final HomeHeadInfo info) {
        // The icon's tag records which item it currently shows; each bind overwrites it, which
        // lets the response handler tell whether the icon was reused meanwhile.
        likeImg.setTag(info);
        likeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read at tap time, not bind time, so it reflects earlier successful
                // toggles; it picks del.php when already liked and add.php otherwise.
                final boolean wasLiked = info.getStatistics().getIsLike() > 0;
                RequestParams params = new RequestParams();
                params.put("contentid", contentInfo.getId());
                ApiClient.post(wasLiked
                                ? "https://api.service.example/version5.0/like/del.php"
                                : "https://api.service.example/version5.0/like/add.php",
                        params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, String s) {
                                try {
                                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                                    if (result.isSuccess()) {
                                        // isLike follows the request sent, and only after the
                                        // server reports success; the icon changes only while it
                                        // still shows this item. The like count text is not
                                        // touched here.
                                        if (wasLiked) {
                                            // Example: a tap on item A's icon, followed by a
                                            // scroll that rebinds this icon to item B, leaves the
                                            // tag set to B. When A's response arrives the check
                                            // fails, so B's icon is left alone, while A's isLike
                                            // still changes and shows on A's next bind.
                                            if (likeImg.getTag() == info) {
                                                likeImg.setImageResource(R.drawable.ic_feed_like_big);
                                            }
                                            info.getStatistics().setIsLike(0);
                                        } else {
                                            if (likeImg.getTag() == info) {
                                                likeImg.setImageResource(R.drawable.ic_feed_like_red);
                                            }
                                            info.getStatistics().setIsLike(1);
                                        }
                                    } else {
                                        // On a reported failure the server's message is toasted
                                        // and isLike stays as it was, so the next tap sends the
                                        // same request again.
                                        ToastUtils.show(mContext, result.getErrorMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        });

    }

    private void gotoUserCenter(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                // The author's uid travels under the "extra_id" key.
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Replaces any earlier listener on the view; the URL is captured per call, so each bind routes
     * to its current item.
     */
    private void gotoDetail(View layout, final String url) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushUtil.route(url);
            }
        });
    }

    /**
     * Its fields are filled by ButterKnife.bind from the row layout's IDs; the holder is kept in
     * the row's tag for reuse.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_home_read_label_tx)
        TextView adapterHomeReadLabelTx;
        @BindView(R.id.adapter_home_read_name_tx)
        TextView adapterHomeReadNameTx;
        @BindView(R.id.adapter_home_read_head_img)
        CircleImageView adapterHomeReadHeadImg;
        @BindView(R.id.adapter_home_read_title_tx)
        TextView adapterHomeReadTitleTx;
        @BindView(R.id.adapter_home_read_desc_tx)
        TextView adapterHomeReadDescTx;
        @BindView(R.id.adapter_home_read_cover_img)
        ImageView adapterHomeReadCoverImg;
        @BindView(R.id.adapter_home_read_cover_layout)
        RelativeLayout adapterHomeReadCoverLayout;
        @BindView(R.id.adapter_home_read_view_count_tx)
        TextView adapterHomeReadViewCountTx;
        @BindView(R.id.adapter_home_read_like_count_tx)
        TextView adapterHomeReadLikeCountTx;
        @BindView(R.id.adapter_home_read_comment_count_tx)
        TextView adapterHomeReadCommentCountTx;
        @BindView(R.id.adapter_home_read_like_img)
        ImageView adapterHomeReadLikeImg;
        @BindView(R.id.adapter_home_read_layout)
        View adapterHomeReadLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}

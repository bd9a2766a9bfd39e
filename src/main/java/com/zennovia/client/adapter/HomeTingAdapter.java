/*
 * Backs a list of home-feed items, each a HomeHeadInfo whose detail string is JSON for a TingInfo.
 * getView inflates or recycles a row and fills in the title, summary, collection label, author,
 * view, comment and like counts and three images. It then attaches click listeners to the label,
 * the author avatar, the row body and the like icon. Each parsed TingInfo not already in
 * tingInfoList is appended to it; that list is shared by all rows and handed in full to PlayList
 * when a row is tapped, so queue order follows the order in which rows were first rendered. The
 * like listener calls the add or delete endpoint and, on success, flips isLike on the HomeHeadInfo
 * itself.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeTingAdapter extends BaseAdapter {

    /**
     * Items shown, one per row. The list is held as given, so getCount and getView read it
     * directly.
     */
    private List<HomeHeadInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Routes collection-label URLs. It is built once per adapter from the same context.
     */
    private SchemeRouter pushUtil;
    /**
     * Source of the play queue. It is only appended to in this class, and playTing indexes into
     * it.
     */
    private List<TingInfo> tingInfoList;

    public HomeTingAdapter(Context context, List<HomeHeadInfo> data) {
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        pushUtil = new SchemeRouter(context);
        tingInfoList = new ArrayList<>();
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
        // The position doubles as the id, so ids follow positions rather than items when the data
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a ViewHolder stored as the view tag, and recycled rows reuse it. Every
        // field below must therefore be set on each pass, or the row shows the previous item's
        // value.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_home_ting, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeHeadInfo homeHeadInfo = data.get(position);
        // Any exception below (bad detail JSON, a null collinfo, userinfo or statistics) is
        // printed, and the row's author, counts, images and click listeners are reset.
        try {
            // If detail cannot be parsed, the exception goes to the outer catch, which resets the
            // row.
            TingInfo tingInfo = JSON.parseObject(homeHeadInfo.getDetail(), TingInfo.class);

            // Whether a re-rendered item counts as present depends on TingInfo.equals. The index
            // later passed to playTing is found with the same test.
            if (!tingInfoList.contains(tingInfo))
                tingInfoList.add(tingInfo);

            // The label is cleared first so that, if getCollinfo throws on the next lines, it does
            // not keep the previous item's name.
            holder.adapterHomeTingLabelTx.setText("");
            holder.adapterHomeTingTitleTx.setText(homeHeadInfo.getTitle());
            holder.adapterHomeTingDescTx.setText(homeHeadInfo.getSummary());
            holder.adapterHomeTingLabelTx.setText(homeHeadInfo.getCollinfo().getName());
            holder.adapterHomeTingLabelTx.setClickable(true);
            if (!TextUtils.isEmpty(homeHeadInfo.getCollinfo().getUrl())) {
                gotoDetail(holder.adapterHomeTingLabelTx, homeHeadInfo.getCollinfo().getUrl());
            } else {
                // a recycled row must not keep the previous item's link
                holder.adapterHomeTingLabelTx.setOnClickListener(null);
            }
            holder.adapterTingAuthorNameTx.setText(tingInfo.getUserinfo().getUname());

            // Counts of zero or below hide the counter. INVISIBLE keeps the counter's space, so
            // the row layout does not shift.
            if (homeHeadInfo.getStatistics().getView() > 0) {
                holder.adapterHomeTingViewCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeTingViewCountTx.setText(NumberFormatUtil.formatCount(homeHeadInfo.getStatistics().getView()));
            } else {
                holder.adapterHomeTingViewCountTx.setVisibility(View.INVISIBLE);
            }

            if (homeHeadInfo.getStatistics().getComments() > 0) {
                holder.adapterHomeTingCommentCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeTingCommentCountTx.setText(NumberFormatUtil.formatCount(homeHeadInfo.getStatistics().getComments()));
            } else {
                holder.adapterHomeTingCommentCountTx.setVisibility(View.INVISIBLE);
            }

            if (homeHeadInfo.getStatistics().getLike() > 0) {
                holder.adapterHomeTingLikeCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeTingLikeCountTx.setText(NumberFormatUtil.formatCount(homeHeadInfo.getStatistics().getLike()));
            } else {
                holder.adapterHomeTingLikeCountTx.setVisibility(View.INVISIBLE);
            }

            // Image failures are caught here so that they do not skip the like icon and the
            // listeners set below.
            try {
                // The same cover loads twice: blurred with radius 25 at sampling 3 and given
                // corners of radius 10 for the backdrop, and plain in the circular cover view,
                // where it falls back to ic_default.
                Glide.with(mContext).load(homeHeadInfo.getCover())
                        .bitmapTransform(new Transformation[]{new BlurTransformation(mContext, 25, 3),
                                new RoundedCornersTransformation(mContext, 10, 0)})
                        .into(holder.adapterHomeTingCoverBgImg);
                Glide.with(mContext).load(homeHeadInfo.getCover()).error(R.drawable.ic_default).into(holder.adapterHomeTingCoverImg);
                Glide.with(mContext).load(tingInfo.getUserinfo().getIcon()).error(R.drawable.ic_default).into(holder.adapterHomeTingHeadImg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The icon state comes from isLike, which doLike updates after a successful call, so a
            // re-rendered row reflects the latest toggle.
            if (homeHeadInfo.getStatistics().getIsLike() > 0) {
                holder.adapterHomeTingLikeImg.setImageResource(R.drawable.ic_feed_like_red);
            } else {
                holder.adapterHomeTingLikeImg.setImageResource(R.drawable.ic_feed_like_big);
            }

            gotoUserCenter(holder.adapterHomeTingHeadImg, tingInfo.getUserinfo().getUid());
            // indexOf gives the item's slot in tingInfoList, not its row position. For example, if
            // rows 0 and 2 have rendered and row 1 has not, the list is [item0, item2] and tapping
            // row 2 plays index 1.
            playTing(holder.adapterTingView, tingInfoList.indexOf(tingInfo));
            doLike(tingInfo, holder.adapterHomeTingLikeImg, homeHeadInfo);
        } catch (Exception e) {
            e.printStackTrace();
            holder.adapterTingAuthorNameTx.setText("");
            holder.adapterHomeTingViewCountTx.setVisibility(View.INVISIBLE);
            holder.adapterHomeTingCommentCountTx.setVisibility(View.INVISIBLE);
            holder.adapterHomeTingLikeCountTx.setVisibility(View.INVISIBLE);
            Glide.clear(holder.adapterHomeTingCoverBgImg);
            Glide.clear(holder.adapterHomeTingCoverImg);
            Glide.clear(holder.adapterHomeTingHeadImg);
            holder.adapterHomeTingCoverBgImg.setImageDrawable(null);
            holder.adapterHomeTingCoverImg.setImageResource(R.drawable.ic_default);
            holder.adapterHomeTingHeadImg.setImageResource(R.drawable.ic_default);
            holder.adapterHomeTingLikeImg.setImageResource(R.drawable.ic_feed_like_big);
            // Removing the tag makes an in-flight like response for the old item leave this icon
            // alone.
            holder.adapterHomeTingLikeImg.setTag(R.id.adapter_home_ting_like_img, null);
            holder.adapterHomeTingLabelTx.setOnClickListener(null);
            holder.adapterHomeTingHeadImg.setOnClickListener(null);
            holder.adapterTingView.setOnClickListener(null);
            holder.adapterHomeTingLikeImg.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Opens MyCafeActivity with the uid under extra_id.
     */
    private void gotoUserCenter(View userView, final String uid) {
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The tap hands the whole tingInfoList to PlayList and uses the given position, the tapped
     * item's index in tingInfoList, as the current index.
     */
    private void playTing(View tingView, final int position) {
        tingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new thread for queue setup and the two start calls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The queue and current index are set before PlayerService receives the
                        // start action.
                        PlayList.getInstance().setList(tingInfoList);
                        PlayList.getInstance().playAt(position);
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        Intent playerIntent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(playerIntent);
                    }
                }).start();
            }
        });
    }

    /**
     * Tags the icon with its item so that the response can tell whether the view still shows that
     * item. On tap, the endpoint is chosen from the current isLike, not the value at bind time.
     */
    private void doLike(final TingInfo tingInfo, final ImageView likeImg, final HomeHeadInfo homeHeadInfo) {
        likeImg.setTag(R.id.adapter_home_ting_like_img, homeHeadInfo);
        likeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                params.put("contentid", tingInfo.getContentid());
                // an already liked item is un-liked, otherwise liked
                String path;
                if (homeHeadInfo.getStatistics().getIsLike() > 0) {
                    path = "https://api5.app.example/version5.0/like/del.php";
                } else {
                    path = "https://api5.app.example/version5.0/like/add.php";
                }
                // A failure is ignored, which leaves both the icon and isLike unchanged.
                ApiClient.request(path, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // If the icon now carries another item's tag, its image is left
                                // alone, but isLike still changes on the original item so its row
                                // is correct when drawn again. Example: liked item A scrolls away
                                // and its row now shows B; A's delete succeeds, B's icon stays,
                                // and A's isLike becomes 0.
                                boolean sameRow = likeImg.getTag(R.id.adapter_home_ting_like_img) == homeHeadInfo;
                                if (homeHeadInfo.getStatistics().getIsLike() > 0) {
                                    if (sameRow) likeImg.setImageResource(R.drawable.ic_feed_like_big);
                                    homeHeadInfo.getStatistics().setIsLike(0);
                                } else {
                                    if (sameRow) likeImg.setImageResource(R.drawable.ic_feed_like_red);
                                    homeHeadInfo.getStatistics().setIsLike(1);
                                }
                            } else {
                                // When the server reports a failure its message is shown and
                                // isLike stays unchanged.
                                ToastUtils.show(mContext, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Label taps pass the collection URL to SchemeRouter.route.
     */
    private void gotoDetail(View labelView, final String url) {
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushUtil.route(url);
            }
        });
    }

    /**
     * These fields are package-visible because the companion binder assigns them directly, by the
     * same names.
     */
    static
    class ViewHolder {
        @BindView(R.id.adapter_home_ting_label_tx)
        TextView adapterHomeTingLabelTx;
        @BindView(R.id.adapter_ting_author_name_tx)
        TextView adapterTingAuthorNameTx;
        @BindView(R.id.adapter_home_ting_head_img)
        CircleImageView adapterHomeTingHeadImg;
        @BindView(R.id.adapter_home_ting_title_tx)
        TextView adapterHomeTingTitleTx;
        @BindView(R.id.adapter_home_ting_desc_tx)
        TextView adapterHomeTingDescTx;
        @BindView(R.id.adapter_home_ting_cover_bg_img)
        ImageView adapterHomeTingCoverBgImg;
        @BindView(R.id.adapter_home_ting_cover_img)
        CircleImageView adapterHomeTingCoverImg;
        @BindView(R.id.adapter_home_ting_view_count_tx)
        TextView adapterHomeTingViewCountTx;
        @BindView(R.id.adapter_home_ting_like_count_tx)
        TextView adapterHomeTingLikeCountTx;
        @BindView(R.id.adapter_home_ting_comment_count_tx)
        TextView adapterHomeTingCommentCountTx;
        @BindView(R.id.adapter_home_ting_like_img)
        ImageView adapterHomeTingLikeImg;
        @BindView(R.id.adapter_home_ting_view)
        View adapterTingView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

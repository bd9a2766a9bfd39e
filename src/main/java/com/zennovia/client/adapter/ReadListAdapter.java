/*
 * Backs the article list. Each row shows a title, the author's avatar and name, a summary, the
 * read time, an optional cover, and comment and like counts that hide at zero. Each bind attaches
 * listeners that open the article, the author's cafe and the comments page, show a share popup or
 * a more-options popup, and toggle the like. The like toggle calls the remove or add endpoint
 * according to the item's current state, and on success flips the ContentInfo object it captured.
 * The heart is redrawn only when the like image's tag still holds that same object, which getView
 * sets on every bind.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 文章列表
 */
public class ReadListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContentInfo> data;
    private LayoutInflater mInflater;
    /**
     * Rebuilt on each share tap from that row's ShareInfo; only the most recent popup is kept.
     */
    private SharePopupWindow mSharePopupWindow;

    /**心跳*/
    private Animation heartAnimation;
    /**
     * Created lazily on the first more tap and then reused for every row.
     */
    private MoreListPopupWindow moreListPopupWindow;

    public ReadListAdapter(Context context, List<ContentInfo> data) {
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        // Loaded once and shared by all rows; it is replayed on the heart only when a like is
        // added.
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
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
        ReadListViewHolder holder;
        if (convertView == null) {
            holder = new ReadListViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_read_list, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_read_list_title_tx);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_read_list_desc_tx);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_read_list_like_count_tx);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_read_list_comment_count_tx);
            holder.readMinutesText = (TextView) convertView.findViewById(R.id.adapter_read_list_read_minutes_tx);
            holder.moreView = convertView.findViewById(R.id.adapter_read_list_more_view);
            holder.commentView = convertView.findViewById(R.id.adapter_read_list_comment_view);
            holder.likeView = convertView.findViewById(R.id.adapter_read_list_like_view);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_read_list_share_img);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_read_list_like_img);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_read_list_cover_img);
            holder.authorText = (TextView) convertView.findViewById(R.id.adapter_read_list_author_tx);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.adapter_read_list_head_img);
            convertView.setTag(holder);
        } else {
            holder = (ReadListViewHolder) convertView.getTag();
        }

        final ContentInfo info = data.get(position);
        // Tags the heart with this row's item so a like response can check, by reference, that the
        // view still shows the item the request was sent for.
        holder.likeImage.setTag(info);

        holder.titleText.setText(info.getTitle());
        // User info is read without a null check here and again for the avatar, cafe and comment
        // bindings below.
        holder.authorText.setText(info.getUserinfo().getUname());
        holder.descText.setText(info.getText());
        // Minutes are shown as a plain number followed by " min read"; for example, 4 gives "4 min
        // read".
        holder.readMinutesText.setText(info.getMinutes() + " min read");

        // A failure while starting either image load is printed and skipped; the like and count
        // bindings below still run.
        try {
            // A row without a cover hides the image. A row with a cover makes it visible again,
            // which is needed because a recycled view may carry the hidden state.
            if (TextUtils.isEmpty(info.getCoverimg())) {
                holder.coverImage.setVisibility(View.GONE);
            } else {
                holder.coverImage.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(info.getCoverimg())
                        .into(holder.coverImage);
            }
            Glide.with(mContext)
                    .load(info.getUserinfo().getIcon())
                    .into(holder.headImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an isLike of exactly 1 draws the red heart; any other value shows the white one.
        if (info.getIsLike() == 1) {
            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }

        if (info.getComments() > 0) {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(NumberFormatUtil.formatCount(info.getComments()));
        } else {
            // INVISIBLE rather than GONE keeps the count's space, so a zero count does not shift
            // the rest of the row.
            holder.commentCountText.setVisibility(View.INVISIBLE);
        }

        if (info.getLikes() > 0) {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getLikes()));
        } else {
            holder.likeCountText.setVisibility(View.INVISIBLE);
        }


        // All six listeners are set again on every bind, so a recycled view always acts on the row
        // it now shows.
        goToArticle(convertView, position);
        doLike(holder, position);
        goToCafe(holder.headImage, info.getUserinfo().getUid());
        showMore(info.getId(), holder);
        showShare(info.getShareInfo(), holder);
        gotoComment(holder.commentView, info.getId(), info.getUserinfo().getUid());

        return convertView;
    }

    //去评论页面
    private void gotoComment(View view, final String id, final String authorId) {
        // The comments page receives the article id and the author's uid, both captured at bind
        // time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_author_id", authorId);
                mContext.startActivity(intent);
            }
        });
    }

    private void showShare(final ShareInfo shareInfo, ReadListViewHolder holder) {
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with no ShareInfo does nothing when its share icon is tapped.
                if (shareInfo != null) {
                    // The cast requires the adapter to be built with an Activity context. The
                    // popup takes its text, url, picture, title and share id from the row's
                    // ShareInfo.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext,
                            shareInfo.getText(),
                            shareInfo.getUrl(),
                            shareInfo.getPic(),
                            shareInfo.getTitle(), null,
                            null,
                            shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    private void showMore(String id, ReadListViewHolder holder) {
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListPopupWindow == null){
                    moreListPopupWindow = new MoreListPopupWindow(mContext);
                }

                // The popup is given no row data, so it behaves the same for every article and is
                // only positioned at the tapped view.
                moreListPopupWindow.show(v);
            }
        });
    }

    //去发表作者
    private void goToCafe(View view, final String userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 去具体文章
     */
    private void goToArticle(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点赞
     */
    private void doLike(final ReadListViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    // The item object is captured here, so the response updates this same
                    // ContentInfo even if the holder has been rebound to another row before it
                    // arrives.
                    final ContentInfo item = data.get(position);
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getId());
                    String url;
                    // The endpoint is chosen from the state at tap time: an item already liked
                    // sends a remove, otherwise an add.
                    if (data.get(position).getIsLike() > 0) {
                        url = "https://api5.app.example/version5.0/like/del.php";
                    } else {
                        url = "https://api5.app.example/version5.0/like/add.php";
                    }
                    // prepareRequest runs before each request is handed to ApiClient.request with
                    // the content id.
                    NetworkUtils.prepareRequest();
                    ApiClient.request(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                                if (result.isSuccess()) {
                                    // The flag is toggled from the item's value when the response
                                    // arrives, not from the endpoint that was called.
                                    if (item.getIsLike() > 0) {
                                        item.setIsLike(0);
                                        // Reference comparison: if the holder has since been bound
                                        // to another item, only the data changes, and that item's
                                        // heart is drawn correctly when getView binds it again.
                                        if (holder.likeImage.getTag() == item) {
                                            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                        }
                                    } else {
                                        item.setIsLike(1);
                                        if (holder.likeImage.getTag() == item) {
                                            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.likeImage.startAnimation(heartAnimation);
                                        }
                                    }
                                } else {
                                    // A parsed but unsuccessful result shows the server's error
                                    // message; a parse failure is printed and ignored.
                                    ToastUtils.showToast(mContext, result.getErrorMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            // Any HTTP failure shows a fixed network-error toast and leaves the
                            // like state as it was.
                            ToastUtils.showToast(mContext, "网络异常,请稍后重试");
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取签名字符串
     */
    private String getSigString(String url) {
        // The sig is the MD5 of a prefix followed by the url. The prefix is "0" when logged out,
        // or the uid concatenated with the password when logged in.
        String value = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            value = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(value + url);
    }

    /**
     * Views are looked up once per inflated row and kept here through the view's tag.
     */
    private class ReadListViewHolder {
        public TextView titleText;
        public TextView descText;
        public TextView likeCountText;
        public TextView commentCountText;
        public TextView readMinutesText;
        public TextView authorText;
        public View moreView;
        public View likeView;
        public View commentView;
        public ImageView shareImage;
        public ImageView likeImage;
        public ImageView coverImage;
        public CircleImageView headImage;
    }
}

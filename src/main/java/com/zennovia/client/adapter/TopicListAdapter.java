/*
 * Binds a list of ContentInfo entries to rows of one layout, where each row shows either a topic
 * card or a tag card depending on the entry's isTag value. getView inflates a row or reuses a
 * recycled one, keeps its subviews in a ViewHolder, hides every optional part and then reveals and
 * fills only what the current entry needs through showTopic or showTag. Each bind re-registers
 * click listeners that open topic, user or tag screens, show share or more popups, or send a
 * signed like/unlike request whose success callback flips the entry's like flag. The constructor
 * stores the caller's list itself, so later changes to it show up once notifyDataSetChanged is
 * called.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Two display modes are set at construction: mIsShowTag decides whether tag entries render at all,
 * and mIsShowHot adds a hot badge to every topic row; both modes and tagName also choose which
 * analytics events a topic click sends.
 */
public class TopicListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    Context mContext;
    List<ContentInfo> data;
    Animation heartAnimation;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Replaced by a new popup on every share click, so it only ever holds the most recently opened
     * one.
     */
    private SharePopupWindow mSharePopupWindow;
    private boolean mIsShowTag;
    /**
     * Set only by the tag-channel constructor; a non-empty value makes topic clicks send the
     * channel analytics event.
     */
    private String tagName;
    private boolean mIsShowHot;
    /**
     * Created on the first "more" click and reused by every row afterwards.
     */
    private MoreListPopupWindow moreListPopupWindow;

    /**
     * With isShowTag false, tag entries still take a row but bind to nothing visible, because
     * getView hides both cards before deciding; tagName stays null here, so the channel event is
     * never sent.
     */
    public TopicListAdapter(Context context, List<ContentInfo> data, boolean isShowTag, boolean isShowHotTag) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // One options object serves every image: the default drawable covers empty URLs, failures
        // and loading, results are cached in memory and on disk, and RGB_565 uses two bytes per
        // pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).showImageOnLoading(R.drawable.ic_default).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // A single animation instance is shared by all rows and is started only when a like
        // succeeds.
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        mIsShowTag = isShowTag;
        mIsShowHot = isShowHotTag;
    }

    /**
     * Tag-channel mode: tag entries always render, the hot badge never does, and tagName labels
     * the analytics event sent on topic clicks.
     */
    public TopicListAdapter(Context context, List<ContentInfo> data, String tag) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).showImageOnLoading(R.drawable.ic_default).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        mIsShowTag = true;
        mIsShowHot = false;
        tagName = tag;
    }

    @Override
    public int getCount() {
        // Reads the list size on each call, so the row count follows the shared list.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an entry when the list is
        // reordered or changed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_topic_list, parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.adapter_topic_list_root_view);
            holder.joinText = (TextView) convertView.findViewById(R.id.adapter_topic_list_join_tx);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_topic_list_title_tx);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_topic_list_desc_tx);
            holder.tagView = convertView.findViewById(R.id.adapter_topic_list_tag_view);
            holder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_topic_list_tag_name_tx);
            holder.headerImg = (CircleImageView) convertView.findViewById(R.id.adapter_topic_list_header_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.adapter_topic_list_name_tx);
            holder.shareImg = (ImageView) convertView.findViewById(R.id.adapter_topic_list_share_img);
            holder.commentView = convertView.findViewById(R.id.adapter_topic_list_comment_view);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_topic_list_comment_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_topic_list_like_view);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.adapter_topic_list_cover_img);
            holder.likeImg = (ImageView) convertView.findViewById(R.id.adapter_topic_list_like_img);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_topic_list_like_count_tx);
            holder.moreView = convertView.findViewById(R.id.adapter_topic_list_more_view);
            holder.dividerLine = convertView.findViewById(R.id.adapter_topic_list_line);
            holder.hotTagImg = (ImageView) convertView.findViewById(R.id.adapter_topic_list_hot_tag);

            holder.commonTagRootView = convertView.findViewById(R.id.adapter_common_tag_root_view);
            holder.commonTagNameText = (TextView) convertView.findViewById(R.id.adapter_common_tag_name_tx);
            holder.commonTagCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_tag_cover_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContentInfo info = data.get(position);

        // A recycled row may still carry visibility from a different entry type, so every optional
        // part is reset to GONE before the current entry turns on what it needs.
        holder.commonTagRootView.setVisibility(View.GONE);
        holder.rootView.setVisibility(View.GONE);
        holder.dividerLine.setVisibility(View.GONE);
        holder.hotTagImg.setVisibility(View.GONE);
        // Only isTag == 0 is a topic; any other value is handled as a tag entry.
        if (info.getIsTag() == 0) {
            holder.rootView.setVisibility(View.VISIBLE);
            // only draw the divider when the next item is also a topic
            if (position < data.size() - 1 && data.get(position + 1).getIsTag() == 0) {
                // For a list of topic, topic, tag, position 0 gets a divider, position 1 does not
                // because a tag follows, and the last position never does.
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
            showTopic(holder, info);
            // Listeners are set on every bind because rows are recycled; each closure captures the
            // current position or id, replacing whatever the row had before.
            goToTopic(holder.rootView, position);
            doLike(holder, position);
            goToCafe(holder.headerImg, info.getUserinfo().getUid());
            showMore(info.getId(), holder);
            showShare(info.getShareInfo(), holder);
            gotoComment(holder.commentView, info.getId());
            // The badge is shown on every topic row while the adapter is in hot mode, regardless
            // of the entry.
            if (mIsShowHot) {
                holder.hotTagImg.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIsShowTag) {
                holder.commonTagRootView.setVisibility(View.VISIBLE);
                showTag(holder, info);
                // Reads the same entry as info, so this is the tag name of the current row.
                goToTagDetail(holder.commonTagRootView, data.get(position).getTag());
            }
        }
        return convertView;
    }

    private void showTopic(ViewHolder holder, ContentInfo info) {
        // A null or empty cover URL removes the cover from the layout; otherwise it is loaded
        // through the URL-checking cache helper.
        if (TextUtils.isEmpty(info.getCoverimg())) {
            holder.coverImg.setVisibility(View.GONE);
        } else {
            holder.coverImg.setVisibility(View.VISIBLE);
            cacheImage(info.getCoverimg(), holder.coverImg);
        }
        cacheImage(info.getUserinfo().getIcon(), holder.headerImg);

        holder.joinText.setText(info.getTopicUsers() + "人参与");

        holder.titleText.setText(info.getTitle());
        holder.descText.setText(info.getText());
        holder.nameText.setText(info.getUserinfo().getUname());
        // Zero counts use INVISIBLE rather than GONE so the text keeps its space and neighbouring
        // views do not shift.
        if (info.getLikes() == 0) {
            holder.likeCountText.setVisibility(View.INVISIBLE);
        } else {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getLikes()));
        }
        if (info.getComments() == 0) {
            holder.commentCountText.setVisibility(View.INVISIBLE);
        } else {
            holder.commentCountText.setText(NumberFormatUtil.formatCount(info.getComments()));
            holder.commentCountText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(info.getTag())) {
            holder.tagView.setVisibility(View.VISIBLE);
            // The tag chip reads as the tag name, a middle dot, then its count, and tapping it
            // opens that tag's detail screen.
            holder.tagNameText.setText(info.getTag() + " · " + info.getTagCount());
            goToTagDetail(holder.tagView, info.getTag());

        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // Only the value 1 draws the red heart; every other value draws the white one.
        if (info.getIsLike() == 1) {
            holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
        }
    }

    /**
     * Tag cards take their picture from getImg, whereas topic cards use getCoverimg.
     */
    private void showTag(ViewHolder holder, ContentInfo info) {
        cacheImage(info.getImg(), holder.commonTagCoverImg);
        holder.commonTagNameText.setText(info.getTag());
    }

    // the view's tag holds the url it shows, so a recycled view is only reloaded when the url changes
    private void cacheImage(final String url, final ImageView view) {
        // For example, a view first bound to URL A has a null tag, so A loads and the tag becomes
        // A; rebinding to A skips loading, while rebinding to B cancels any pending A request so
        // it cannot land in the view later, then loads B.
        Object tag = view.getTag();
        String tagString = (tag != null) ? tag.toString() : null;
        // A null URL on a view that has never held one compares equal to its null tag, so nothing
        // is loaded and the view keeps its current image.
        if (!TextUtils.equals(url, tagString)) {
            imageLoader.cancelDisplayTask(view);
            imageLoader.displayImage(url, view, options);
            view.setTag(url);
        }
    }

    /**
     * A null ShareInfo leaves the share icon clickable but doing nothing; the popup needs the
     * context to be an Activity, since the cast fails with a ClassCastException otherwise.
     */
    private void showShare(final ShareInfo shareInfo, ViewHolder holder) {
        holder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo != null) {
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });

    }

    /**
     * The popup is built lazily from the adapter's context and then shared, so every row shows the
     * same instance anchored at the tapped view.
     */
    private void showMore(final String id, ViewHolder holder) {
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreListPopupWindow==null){
                    moreListPopupWindow = new MoreListPopupWindow(mContext);
                }
                moreListPopupWindow.show(v);
            }
        });
    }

    /**
     * Opens the same topic screen and extra key as goToTopic, but without sending any analytics
     * event.
     */
    private void gotoComment(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Passes the author's uid under the same extra key that topic screens use for content ids.
     */
    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The type extra is always 2, whether opened from a tag card or from a topic's tag chip.
     */
    private void goToTagDetail(View view, final String tag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", tag);
                intent.putExtra("extra_type", 2);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The entry is read from the list at click time rather than at bind time, so the click follows
     * whatever sits at that position when tapped.
     */
    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", data.get(position).getId());
                // A null title is sent as an empty string so the event map never holds a null
                // value.
                map.put("title", data.get(position).getTitle() == null ? "" : data.get(position).getTitle());
                AnalyticsUtil.trackEvent("pk4_topic_list_tag", map);
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);

                // Channel event if tagName is set, otherwise the hot event when in hot mode; the
                // latest event below is checked independently, so (false, false) sends latest,
                // (true, true) sends hot, and tag-channel mode sends the channel event.
                if (!TextUtils.isEmpty(tagName)) {
                    HashMap<String, String> mapTag = new HashMap<>();
                    mapTag.put("name", tagName);
                    AnalyticsUtil.trackEvent("px4_Topic_topicChannelcontent", mapTag);
                } else {
                    if (mIsShowHot) {
                        AnalyticsUtil.trackEvent("px4_Topic_hotTopicRecommend");
                    }
                }
                if (!mIsShowHot && !mIsShowTag) {
                    AnalyticsUtil.trackEvent("px4_Topic_latestTopic");
                }
            }
        });
    }

    /**
     * Confirming opens the login screen; cancelling only closes the dialog.
     */
    final void showLoginDialog() {
        DialogUtil.showCustomConfirmDialog(mContext, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        }, "登录", "登录", "不了", "亲,登录后才能参与哦");
    }

    private void doLike(final ViewHolder holder, final int position) {
        // The heart icon's tag holds the entry it currently shows, so the async callback can
        // compare by identity and tell whether the row has since been recycled for another entry.
        holder.likeImg.setTag(data.get(position));
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged-out users only get the login prompt; no request is sent and the like
                // state stays the same.
                if(!GlobalApp.mApp.isLogin()){
                    showLoginDialog();
                }else{
                    // The entry and its prior state are fixed at click time; any value above zero
                    // counts as liked and selects the delete endpoint.
                    final ContentInfo item = data.get(position);
                    final boolean wasLiked = item.getIsLike() > 0;
                    RequestParams params = new RequestParams();
                    params.put("contentid", item.getId()); // 内容Id
                    String api;
                    if (wasLiked) {
                        // 取消喜欢
                        api = "https://api.app.example/version4.0/like/del.php";

                    } else {
                        // 喜欢
                        api = "https://api.app.example/version4.0/like/add.php";
                    }

                    // The same source string is sent with the request and prefixed into the sig,
                    // so both must come from this single call. A second getNonce() call could
                    // produce a mismatched pair.
                    String unSignString = NetworkUtils.getNonce();
                    // The sig query is appended to the endpoint URL, while the unsigned nonce
                    // travels separately through ApiClient.
                    ApiClient.request(api + getSigString(unSignString), params,unSignString, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // On a network failure only a toast appears; the entry's like
                                    // flag stays as it was.
                                    ToastUtils.show(mContext, "网络异常,请稍后重试");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    try {
                                        // Parse errors and other exceptions thrown in this block
                                        // are caught below, leaving the like state untouched.
                                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                                        if (resultInfo.isSuccess()) {
                                            // The new state follows the request sent at click
                                            // time, and the icon changes only while the row
                                            // still shows the same item.
                                            item.setIsLike(wasLiked ? 0 : 1);
                                            if (holder.likeImg.getTag() == item) {
                                                if (wasLiked) {
                                                    holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
                                                } else {
                                                    holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
                                                    holder.likeImg.startAnimation(heartAnimation);
                                                }
                                            }
                                        } else {
                                            // A response the server marks as failed shows its
                                            // error message and changes nothing locally.
                                            ToastUtils.show(mContext, resultInfo.getErrorMsg());
                                        }
                                    } catch (Exception e) {
                                        // Exceptions are only printed, so the user gets no
                                        // feedback in that case.
                                        e.printStackTrace();
                                    }
                                }
                            }

                    );
                }

            }
        });


    }
    // signs the request with the user's uid and password, or "0" when logged out
    final String getSigString(String s){
        // The digest input is the prefix followed by the nonce: uid U, password P and nonce N give
        // the digest of "UPN", and a logged-out user gives the digest of "0N"; the result begins
        // with "?" so it must be appended to a URL that has no query yet.
        String userName = "0";
        if(GlobalApp.mApp.isLogin()){
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            String uid = userInfo.getUid();
            String psw = userInfo.getPassword();
            userName = uid + psw;
        }
        s = userName + s;
        return "?sig=" + Md5Util.md5(s);
    }
    /**
     * Holds the views of both the topic card and the tag card, because a single row layout
     * contains both and getView shows one of them.
     */
    static class ViewHolder {
        private View rootView;
        private View tagView;
        private TextView joinText;
        private TextView titleText;
        private TextView descText;
        private TextView tagNameText;
        private CircleImageView headerImg;
        private TextView nameText;
        private ImageView shareImg;
        private ImageView coverImg;
        private View commentView;
        private TextView commentCountText;
        ImageView likeImg;
        private View likeView;
        private TextView likeCountText;
        private View moreView;
        private View dividerLine;
        private ImageView hotTagImg;
        private View commonTagRootView;
        private TextView commonTagNameText;
        private ImageView commonTagCoverImg;
    }

}

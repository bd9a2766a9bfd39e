/*
 * Backs a ListView of ContentInfo items; each row is either a tag card or a music post with song,
 * author, tag, counts and action buttons. getView reuses rows through a MusicViewHolder stored as
 * the row's tag, hides both layouts, then shows the one the item needs. Binding a post wires
 * handlers for the comment, profile, tag and player screens, the share and more popups, and like
 * or unlike requests. A successful request updates the item and the row in place. Image views
 * carry a url and the song title view carries the bound item as tags, so late loads can tell
 * whether the row still shows that item.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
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

public class MusicListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ContentInfo> data;
    Context mContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and shared by every row's more button; the click handler
     * rebuilds it only if it is null.
     */
    private MoreListPopupWindow moreListPopupWindow;
    private Handler mHandler;
    /**
     * Holds the latest share popup; each share click replaces it with a new one.
     */
    private SharePopupWindow mSharePopupWindow;
    /**
     * One Animation shared by all rows and started on a row's heart when a like succeeds.
     */
    Animation heartAnimation;

    public MusicListAdapter(Context context, List<ContentInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        moreListPopupWindow = new MoreListPopupWindow(context);
        imageLoader = ImageLoader.getInstance();
        mHandler = new Handler();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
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
        // The position doubles as the id, so an item's id changes whenever data is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder viewHolder = null;
        // A null convertView means a fresh row. Inflate it, look up every child once and store the
        // holder as the row's tag; otherwise the holder comes back from that tag.
        if (convertView == null) {
            viewHolder = new MusicViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_music_list, null);
            viewHolder.rootView = convertView.findViewById(R.id.adapter_music_root_view);
            viewHolder.title = (TextView) convertView.findViewById(R.id.adapter_music_title_tx);
            viewHolder.songName = (TextView) convertView.findViewById(R.id.adapter_music_song_name_tx);
            viewHolder.content = (TextView) convertView.findViewById(R.id.adapter_music_content_tx);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.adapter_music_name_tx);
            viewHolder.tagName = (TextView) convertView.findViewById(R.id.adapter_music_tag_name_tx);
            viewHolder.tagView = convertView.findViewById(R.id.adapter_music_tag_view);
            viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.adapter_music_head_img);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_music_cover_img);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.adapter_music_comment_count_tx);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.adapter_music_like_count_tx);
            viewHolder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_music_like_img);
            viewHolder.likeView = convertView.findViewById(R.id.adapter_music_like_view);
            viewHolder.commentView = convertView.findViewById(R.id.adapter_music_comment_view);
            viewHolder.moreView = convertView.findViewById(R.id.adapter_music_more_view);
            viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_music_share_img);
            viewHolder.commonTagRoot = convertView.findViewById(R.id.adapter_common_tag_root_view);
            viewHolder.commonTagName = (TextView) convertView.findViewById(R.id.adapter_common_tag_name_tx);
            viewHolder.commonTagCover = (ImageView) convertView.findViewById(R.id.adapter_common_tag_cover_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicViewHolder) convertView.getTag();
        }
        ContentInfo contentInfo = data.get(position);
        // Both layouts are hidden first because a recycled row may still show the other kind;
        // exactly one is then made visible.
        viewHolder.rootView.setVisibility(View.GONE);
        viewHolder.commonTagRoot.setVisibility(View.GONE);

        // Any isTag above 0 makes the row a tag card; 0 or less makes it a music post.
        if (contentInfo.getIsTag() > 0) {
            showTag(viewHolder, contentInfo);
            viewHolder.commonTagRoot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rootView.setVisibility(View.VISIBLE);
            showMusic(viewHolder, contentInfo);
        }
        return convertView;
    }

    private void showTag(MusicViewHolder viewHolder, ContentInfo contentInfo) {
        String cover = contentInfo.getImg();
        cacheImage(cover, viewHolder.commonTagCover);
        viewHolder.commonTagName.setText(contentInfo.getTag());
        gotToTag(viewHolder.commonTagRoot, contentInfo.getTag());
    }

    private void showMusic(final MusicViewHolder viewHolder, final ContentInfo contentInfo) {
        // The song section is bound first, so the name view's tag marks this item before any other
        // binding.
        showSong(viewHolder, contentInfo);
        viewHolder.title.setText(contentInfo.getTitle());
        viewHolder.content.setText(contentInfo.getText());
        // User info is read here, for the avatar and for the profile click with no null check, so
        // a music post needs it.
        viewHolder.userName.setText(contentInfo.getUserinfo().getUname());
        String icon = contentInfo.getUserinfo().getIcon();
        cacheImage(icon, viewHolder.headImage);
        String tag = contentInfo.getTag();
        if (TextUtils.isEmpty(tag)) {
            viewHolder.tagView.setVisibility(View.GONE);
        } else {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            // A tag "Jazz" with a count of 8 reads "Jazz · 8".
            viewHolder.tagName.setText(contentInfo.getTag() + " · " + contentInfo.getTagCount());
            gotToTag(viewHolder.tagView, contentInfo.getTag());
        }
        showCount(viewHolder.commentCount, contentInfo.getComments());
        showCount(viewHolder.likeCount, contentInfo.getLikes());

        // Both branches set an image, so a recycled row never keeps the previous item's heart.
        if (contentInfo.getIsLike() > 0) {
            viewHolder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            viewHolder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }
        // Handlers are replaced on every bind so each one closes over the current item, not the
        // one a recycled row showed before.
        goToMusic(viewHolder.rootView, contentInfo);
        goToCafe(viewHolder.headImage, contentInfo.getUserinfo().getUid());
        showMore(contentInfo.getId(), viewHolder);
        showShare(contentInfo.getShareInfo(), viewHolder);
        gotoComment(viewHolder.commentView,contentInfo.getId());
        doLike(viewHolder, contentInfo);
    }

    /** A count above 0 is shown formatted; 0 leaves its place blank. */
    private void showCount(TextView view, long count) {
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(NumberFormatUtil.formatCount(count));
        } else {
            // INVISIBLE rather than GONE keeps the space, so the row layout does not shift when a
            // count drops to 0.
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showSong(final MusicViewHolder viewHolder, final ContentInfo contentInfo) {
        OnlineSong onlineSong = contentInfo.getOnlineSong();
        // Tagging the name view with the item lets the async callback check whether the row was
        // recycled for another item before the song arrived.
        viewHolder.songName.setTag(contentInfo);
        if (onlineSong == null) {
            // Cleared so a recycled row does not keep showing the previous item's song while this
            // one loads.
            viewHolder.songName.setText("");
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(contentInfo.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong onlineSong) {
                    if (onlineSong != null) {
                        // The result is stored on the item even if the row has moved on, so the
                        // next bind of this item takes the else branch without loading again.
                        contentInfo.setOnlineSong(onlineSong);
                        // Identity check: if the row was rebound, its tag is the other item and
                        // this result is not drawn.
                        if (viewHolder.songName.getTag() == contentInfo) {
                            viewHolder.songName.setText(onlineSong.getSongName() + "-" + onlineSong.getSingers());
                            cacheImage(onlineSong.getAlbumLogo(), viewHolder.coverImage);
                        }
                    }
                }
            });
        } else {
            // Song "A" with singers "B" renders as "A-B".
            viewHolder.songName.setText(onlineSong.getSongName() + "-" + onlineSong.getSingers());
            cacheImage(onlineSong.getAlbumLogo(), viewHolder.coverImage);
        }
    }

    // Reloads the image only when the view is not already showing this url
    private void cacheImage(String cover, ImageView view) {
        // The same url check as in the tag list: an unchanged url does nothing. A new one cancels
        // the view's pending load first, so an earlier slow image cannot land over the new one. A
        // null url on a view with a null tag loads nothing.
        Object tag = view.getTag();
        String loadedCover = null;
        if (tag != null) {
            loadedCover = tag.toString();
        }
        if (!TextUtils.equals(cover, loadedCover)) {
            imageLoader.cancelDisplayTask(view);
            imageLoader.displayImage(cover, view, options);
            view.setTag(cover);
        }

    }

    private void showShare(final ShareInfo shareInfo, MusicViewHolder viewHolder) {
        viewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post without share info gets a share button that does nothing.
                if (shareInfo != null) {
                    // The cast requires the adapter to be built with an Activity. A new popup is
                    // made on every click.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    private void showMore(final String id, MusicViewHolder viewHolder) {
        viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared popup is shown anchored at whichever row's more button was tapped.
                if (moreListPopupWindow == null) {
                    moreListPopupWindow = new MoreListPopupWindow(mContext);
                }
                moreListPopupWindow.show(v);
            }
        });
    }

    private void gotoComment(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // The content id is sent under extra_id, the same key the profile and player
                // screens receive.
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Stored as the row view's tag; the outer adapter reads and writes its fields directly.
     */
    class MusicViewHolder {
        private View rootView;
        private TextView title;
        private TextView songName;
        private TextView content;
        private TextView userName;
        private TextView tagName;
        private CircleImageView headImage;
        private ImageView coverImage;
        private TextView commentCount;
        private TextView likeCount;
        ImageView likeImage;
        private View moreView;
        private View tagView;
        private View likeView;
        private ImageView shareImage;
        private View commentView;
        private View commonTagRoot;
        private TextView commonTagName;
        private ImageView commonTagCover;
    }

    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                // Here extra_id carries the author's uid rather than a content id.
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    private void gotToTag(View view, final String tag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event with the tag as its title before opening the tag screen.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", tag);
                AnalyticsUtil.trackEvent("pk4_music_list_tag", map);
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_type", 3);
                intent.putExtra("extra_tag", tag);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToMusic(View view, final ContentInfo contentInfo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", contentInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Asks the user to log in: sure opens LoginActivity and cancel does nothing. doLike calls it
     * when nobody is logged in.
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

    private void doLike(final MusicViewHolder viewHolder, final ContentInfo contentInfo) {
        viewHolder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap only shows the login prompt and sends no request.
                if (!GlobalApp.mApp.isLogin()) {
                    showLoginDialog();
                } else {
                    RequestParams params = new RequestParams();
                    params.put("contentid", contentInfo.getId());
                    String url = "https://api.app.example/version4.0/like/add.php";
                    // The endpoint follows the like state at the moment of the tap: a liked item
                    // goes to the delete endpoint, any other to the add endpoint.
                    if (contentInfo.getIsLike() > 0) {
                        url = "https://api.app.example/version4.0/like/del.php";
                    }
                    // One nonce feeds both the signature appended to the url and the request call,
                    // so both carry the same value.
                    String timestr = NetworkUtils.getNonce();
                    ApiClient.request(url + getSigString(timestr), params, timestr, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            // On a network failure only a ToastUtils message appears; the item and
                            // the heart stay unchanged.
                            ToastUtils.show(mContext, "网络异常，请稍后重试");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            try {
                                ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                                // Only a success result changes local state: the item is updated
                                // first and the row is redrawn from it.
                                if (resultInfo.isSuccess()) {
                                    // An unliked item with 5 likes becomes isLike 1 with 6 likes,
                                    // turns red, plays the heart animation and shows the new
                                    // count. Unliking an item with 1 like gives 0, which showCount
                                    // hides.
                                    if (contentInfo.getIsLike() > 0) {
                                        contentInfo.setIsLike(0);
                                        contentInfo.setLikes(contentInfo.getLikes() - 1);
                                        viewHolder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                    } else {
                                        contentInfo.setIsLike(1);
                                        contentInfo.setLikes(contentInfo.getLikes() + 1);
                                        viewHolder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                        viewHolder.likeImage.startAnimation(heartAnimation);
                                    }
                                    showCount(viewHolder.likeCount, contentInfo.getLikes());
                                } else {
                                    ToastUtils.show(mContext,resultInfo.getErrorMsg());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ToastUtils.show(mContext, "操作失败，请稍后重试");
                            }
                        }
                    });
                }
            }
        });
    }

    // Builds the signature query, keyed with the user's credentials when logged in
    final String getSigString(String timestr) {
        // When logged out, the literal "0" is combined with the nonce; when logged in, the uid
        // followed by the password is.
        String sig = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            sig = userInfo.getUid() + userInfo.getPassword();
        }
        // Md5Util.md5 of that string plus the nonce becomes the sig value. It is returned with a
        // leading "?" so callers append it straight to a url that has no query yet.
        String body = Md5Util.md5(sig + timestr);
        return "?sig=" + body;
    }


}

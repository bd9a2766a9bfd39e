/*
 * Binds a list of ContentInfo items to list rows. Each row shows a relative-time header, a footer
 * with comment and like counts and like, comment and share controls, and an article body with a
 * title, text and an optional cover image. getView inflates a row once and caches its views in an
 * ArticleViewHolder kept as the row's tag, then calls showHeader, showFooter and showArticle in
 * that order. Those methods attach click listeners that open CommentActivity or ArticleActivity,
 * show a SharePopupWindow, or send a signed like or unlike request. Because rows are recycled, the
 * like view and the cover image carry tags naming what they currently show, and the like callback
 * checks that tag before it touches the row.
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

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyArticleAdapter extends BaseAdapter {

    /**
     * Backing list read by position on every bind and click. The reference is kept, not copied, so
     * the caller's later changes appear here and need notifyDataSetChanged to redraw.
     */
    List<ContentInfo> data;
    Context mContext;
    /**
     * A single Animation loaded once and started on whichever heart icon has just switched to
     * liked.
     */
    Animation heartAnimation;
    private LayoutInflater mInflater;
    /**
     * Overwritten with a new popup on every share click, so it holds only the most recent one.
     */
    private SharePopupWindow mSharePopupWindow;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused for every cover image load.
     */
    private DisplayImageOptions options;

    public MyArticleAdapter(Context mContext, List<ContentInfo> data) {
        this.data = data;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        imageLoader = ImageLoader.getInstance();
        // The same default drawable covers the empty-URI, failed and loading states. Images are
        // cached in memory and on disk, decoded as RGB_565 at 2 bytes per pixel instead of 4,
        // scaled exactly to the view and faded in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows. A null list throws here.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleViewHolder articleViewHolder;
        // Only a fresh inflation pays for the findViewById lookups. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_my_article, parent, false);
            articleViewHolder = new ArticleViewHolder();

            // adapter_time_flow_header
            articleViewHolder.headerTimeText = (TextView) convertView.findViewById(R.id.adapter_time_flow_header_time_tx);
            articleViewHolder.headerMoreView = convertView.findViewById(R.id.adapter_time_flow_header_more_view);

            // adapter_common_footer
            articleViewHolder.footerRootView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            articleViewHolder.commentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            articleViewHolder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            articleViewHolder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            articleViewHolder.likeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            articleViewHolder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            articleViewHolder.tagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            articleViewHolder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            articleViewHolder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);

            // adapter_common_article
            articleViewHolder.articleRootView = convertView.findViewById(R.id.adapter_common_article_root_view);
            articleViewHolder.coverView = convertView.findViewById(R.id.adapter_common_article_cover_view);
            articleViewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_common_article_title_tx);
            articleViewHolder.articleImage = (ImageView) convertView.findViewById(R.id.adapter_common_article_img);
            articleViewHolder.descText = (TextView) convertView.findViewById(R.id.adapter_common_article_desc);

            // The holder is stored on the row so the else branch can recover it when the row is
            // recycled.
            convertView.setTag(articleViewHolder);
        } else {
            articleViewHolder = (ArticleViewHolder) convertView.getTag();
        }
        // Every bind rewrites all texts, visibilities and listeners, because a recycled row still
        // carries the previous item's state.
        showHeader(articleViewHolder, position);
        showFooter(articleViewHolder, position);
        showArticle(articleViewHolder, position);
        return convertView;
    }

    private void showHeader(ArticleViewHolder articleViewHolder, int position) {
        ContentInfo contentInfo = data.get(position);
        // addtime is in seconds and is multiplied in long arithmetic to get milliseconds. For
        // example, 3,000,000 s becomes 3,000,000,000 ms, which is larger than the int maximum of
        // 2,147,483,647.
        String dateStr = DateUtil.formatRelative(contentInfo.getAddtime() * 1000L);
        articleViewHolder.headerTimeText.setText(dateStr);
    }

    private void showFooter(ArticleViewHolder articleViewHolder, int position) {
        ContentInfo contentInfo = data.get(position);
        // show comment count view
        long commentCount = contentInfo.getComments();
        // A zero or negative count hides the text with INVISIBLE rather than GONE, so it still
        // takes its space and the footer layout doesn't shift.
        if (commentCount > 0) {
            articleViewHolder.commentCountText.setVisibility(View.VISIBLE);
            articleViewHolder.commentCountText.setText(NumberFormatUtil.formatCount(commentCount));
        } else {
            articleViewHolder.commentCountText.setVisibility(View.INVISIBLE);
        }
        // show like count view
        long likeCount = contentInfo.getLikes();
        if (likeCount > 0) {
            articleViewHolder.likeCountText.setVisibility(View.VISIBLE);
            articleViewHolder.likeCountText.setText(NumberFormatUtil.formatCount(likeCount));
        } else {
            articleViewHolder.likeCountText.setVisibility(View.INVISIBLE);
        }
        // show like image view
        if (contentInfo.getIsLike() == 1) {
            articleViewHolder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            articleViewHolder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }
        // The like and comment listeners are replaced on every bind, so a recycled row never acts
        // on its previous item.
        doLike(articleViewHolder, position);
        gotoComment(articleViewHolder.commentView, contentInfo.getId());
    }

    private void showArticle(ArticleViewHolder articleViewHolder, int position) {
        ContentInfo contentInfo = data.get(position);
        articleViewHolder.titleText.setText(contentInfo.getTitle());
        articleViewHolder.descText.setText(contentInfo.getText());
        // Without a cover URL the cover container is collapsed with GONE, and no image load is
        // started.
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            articleViewHolder.coverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(), articleViewHolder.articleImage);
        } else {
            articleViewHolder.coverView.setVisibility(View.GONE);
        }
        goToArticle(articleViewHolder, position);
        showShare(contentInfo, articleViewHolder);
    }

    private void showShare(final ContentInfo info, ArticleViewHolder articleViewHolder) {
        articleViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInfo shareInfo = info.getShareInfo();
                if (shareInfo != null) {
                    // A share click needs the adapter's Context to be an Activity, or this cast
                    // throws. Items without ShareInfo ignore the click.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(),
                            shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    private void gotoComment(View commentView, final String id) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // The content id goes to the comment screen under the key extra_id. It is captured
                // when the row is bound, not when it is clicked.
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    private void doLike(final ArticleViewHolder holder, final int position) {
        // The tag records which item this row's like view is bound to. The response callback
        // compares it with the clicked item to see whether the row has since been recycled.
        holder.likeView.setTag(data.get(position));
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured at click time, so the callback updates that item even if
                // the row shows another one by then.
                final ContentInfo info = data.get(position);
                RequestParams params = new RequestParams();
                params.put("contentid", data.get(position).getId());
                String url;
                // Any isLike above 0 sends the delete request, and 0 or below sends the add
                // request.
                if (data.get(position).getIsLike() > 0) {
                    url = "https://api.service.example/version4.0/like/del.php";
                } else {
                    url = "https://api.service.example/version4.0/like/add.php";
                }
                // The same nonce goes into the sig query parameter and is also passed to
                // ApiClient.request.
                String timestamp = NetworkUtils.getNonce();
                ApiClient.request(url + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                            if (result.isSuccess()) {
                                // Identity comparison: this is true only if the row's like view is
                                // still tagged with the clicked item.
                                boolean sameRow = holder.likeView.getTag() == info;
                                // The new state is taken from isLike when the response arrives,
                                // and the icon is redrawn only if the row still shows this item.
                                if (info.getIsLike() > 0) {
                                    info.setIsLike(0);
                                    if (sameRow) {
                                        holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                    }
                                } else {
                                    info.setIsLike(1);
                                    if (sameRow) {
                                        holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                        holder.likeImage.startAnimation(heartAnimation);
                                    }
                                }
                            } else {
                                // handle error
                                ToastUtils.show(mContext, result.getErrorMsg());
                            }
                        } catch (Exception e) {
                            // A response that fails to parse, or a null result, ends up here and
                            // is only logged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void goToArticle(final ArticleViewHolder articleViewHolder, final int position) {
        articleViewHolder.articleRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleActivity.class);
                // The item is looked up by position when the row is clicked, not when it is bound.
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The ImageView's tag holds the last URL requested for it. A new load starts only when the URL
     * changes, so rebinding the same item doesn't restart the fade-in.
     */
    private void cacheImage(String url, ImageView imageView) {
        String imgUrl = null;
        Object tag = imageView.getTag();
        if (tag != null) {
            imgUrl = tag.toString();
        }
        // For example, a tag "a.jpg" and a url "a.jpg" skip the load. A url "b.jpg" cancels the
        // pending "a.jpg" task first, so a late result for the old row can't land in this view.
        if (!TextUtils.equals(url, imgUrl)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(url, imageView, options);
            imageView.setTag(url);
        }
    }

    final String getSigString(String timestamp) {
        // A guest signs with "0" followed by the nonce. A logged-in user signs with uid followed
        // by password, then the nonce. The MD5 of that string is returned as the sig query string
        // that is appended to the request URL.
        String sigArgs = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo info = GlobalApp.mApp.getUserInfo();
            sigArgs = info.getUid() + info.getPassword();
        }
        return "?sig=" + Md5Util.md5(sigArgs + timestamp);
    }

    /**
     * Views looked up once per inflated row. Fields are grouped by layout section: header, footer,
     * then article body.
     */
    static class ArticleViewHolder {
        private TextView headerTimeText;
        private View headerMoreView;

        private View footerRootView;
        private TextView likeCountText;
        private TextView commentCountText;
        private ImageView shareImage;
        private View tagView;
        private TextView tagNameText;
        private View commentView;
        private View likeView;

        private View articleRootView;
        private View coverView;
        private TextView titleText;
        private ImageView articleImage;
        private TextView descText;

        ImageView likeImage;
    }
}

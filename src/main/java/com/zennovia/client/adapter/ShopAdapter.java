/*
 * Binds a list of content items to RecyclerView rows showing a title, text, formatted like and
 * comment counts, a like icon and a cover image loaded with Glide. Every bind re-attaches four
 * click handlers. The buy button opens a product page through AlibcTrade or an external viewer,
 * and the row opens FeedDetailActivity. The like area posts an add or remove request and flips the
 * item's local flag on success. The share icon opens a SharePopupWindow. The context must be an
 * Activity, because the buy and share paths cast it.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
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
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Held by reference. Handlers read data.get(position) at click time, so they see the item that
     * is at the captured index then.
     */
    private List<ContentInfo> data;

    /**
     * Loaded once and shared by all rows; it is started on the like icon after a successful like.
     */
    private Animation heartAnimation;

    /**
     * Keeps only the most recently opened share popup; each share click replaces it.
     */
    private SharePopupWindow mSharePopupWindow;

    public ShopAdapter(Context context, List<ContentInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentInfo info = data.get(position);
        holder.titleTextView.setText(info.getTitle());
        holder.descTextView.setText(info.getText());
        holder.likeCountTextView.setText(NumberFormatUtil.formatCount(info.getLikes()));
        holder.commentCountTextView.setText(NumberFormatUtil.formatCount(info.getComments()));
        // An isLike value above zero counts as liked; any other value shows the white heart.
        holder.likeImageView.setImageResource(info.getIsLike() > 0 ? R.drawable.ic_list_heart_red : R.drawable.ic_heart_list_white);
        // Any exception from starting the image load is caught and printed, so the listeners below
        // are still attached for this row.
        try {
            Glide.with(mContext).load(info.getCoverimg()).dontAnimate().into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are set on every bind because holders are recycled and must not keep handlers
        // for an earlier item.
        buy(holder.buyTextView, info);
        goToArticle(holder.itemView, position);
        doLike(holder, position);
        showShare(info.getShareInfo(), holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView titleTextView;

        public ImageView coverImageView;

        public TextView buyTextView;

        public TextView descTextView;

        public ImageView shareImageView;

        public View likeView;

        public ImageView likeImageView;

        public View commentView;

        public TextView commentCountTextView;

        public TextView likeCountTextView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.adapter_shop_title_tx);
            coverImageView = (ImageView) itemView.findViewById(R.id.adapter_shop_cover_img);
            buyTextView = (TextView) itemView.findViewById(R.id.adapter_shop_buy_tx);
            descTextView = (TextView) itemView.findViewById(R.id.adapter_shop_desc_tx);
            shareImageView = (ImageView) itemView.findViewById(R.id.adapter_shop_share_img);
            likeImageView = (ImageView) itemView.findViewById(R.id.adapter_shop_like_img);
            commentCountTextView = (TextView) itemView.findViewById(R.id.adapter_shop_comment_count_tx);
            likeCountTextView = (TextView) itemView.findViewById(R.id.adapter_shop_like_count_tx);
            likeView = itemView.findViewById(R.id.adapter_shop_like_view);
            commentView = itemView.findViewById(R.id.adapter_shop_comment_view);
        }
    }

    /**
     * Does nothing when the buy URL is null or empty. If the URL contains '=', the text after the
     * last '=' is taken as the product id; for example, "...?id=123" gives "123". Otherwise the
     * URL is opened with ACTION_VIEW, which throws ActivityNotFoundException if no app can handle
     * it.
     */
    private void buy(final View view, final ContentInfo info) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(info.getBuyurl())) {
                    String url = info.getBuyurl();
                    int index = url.lastIndexOf('=');
                    if (index != -1) {
                        String productId = url.substring(index + 1);
                        showPage(productId);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Opens the detail page for the product id in H5 mode with empty extra parameters. Both trade
     * callbacks are empty, so the result and any failure are ignored. The cast requires mContext
     * to be an Activity.
     */
    public void showPage(String productId) {
        AlibcDetailPage page = new AlibcDetailPage(productId);
        // 传入page，开始做页面跳转
        Map<String, String> exParams = new HashMap<>();
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, true);
        AlibcTrade.show((Activity) mContext, page, showParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

        });
    }

    /**
     * Sets the view's layout height to the screen height reported by DensityUtil, leaving the
     * other layout values as they were.
     */
    private void setImageLayout(final ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = DensityUtil.getScreenHeight(mContext);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Starts FeedDetailActivity with the id of the item at the captured position and the type
     * "article".
     */
    private void goToArticle(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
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
     * The item is stored in the icon's tag so the response handler can compare it with the item
     * the holder shows when the reply arrives. When the user is not logged in, only the login
     * dialog is shown and no request is sent. Otherwise the current flag chooses the endpoint:
     * remove when liked, add when not.
     */
    private void doLike(final ViewHolder holder, final int position) {
        holder.likeImageView.setTag(data.get(position));
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getId());
                    String url;
                    if (data.get(position).getIsLike() > 0) {
                        url = "https://api.example/version5.0/like/del.php";
                    } else {
                        url = "https://api.example/version5.0/like/add.php";
                    }
                    ApiClient.post(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // On a network failure, only a toast is shown; the item's flag and
                            // icon stay as they were.
                            ToastUtils.showToast(mContext, "网络异常,请稍后重试");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                                if (resultInfo.isSuccess()) {
                                    // The local flag and icon change only after the server reports
                                    // success. The check repeats the same test used to pick the
                                    // url. The icon changes only while the row still shows
                                    // the same item.
                                    boolean shown = holder.likeImageView.getTag() == data.get(position);
                                    if (data.get(position).getIsLike() > 0) {
                                        data.get(position).setIsLike(0);
                                        if (shown) {
                                            holder.likeImageView.setImageResource(R.drawable.ic_heart_list_white);
                                        }
                                    } else {
                                        data.get(position).setIsLike(1);
                                        if (shown) {
                                            holder.likeImageView.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.likeImageView.startAnimation(heartAnimation);
                                        }
                                    }
                                } else {
                                    // When the server rejects the request, its error message is
                                    // shown and local state is unchanged.
                                    ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                                }
                            } catch (Exception e) {
                                // A response that fails to parse is only printed, so the user sees
                                // no change and no message.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * When the item has no share info, the listener is still attached but a click does nothing.
     * Otherwise a new popup is built from the share text, URL, picture, title and share id and is
     * shown anchored to the clicked icon.
     */
    private void showShare(final ShareInfo shareInfo, ViewHolder holder) {
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo == null) {
                    return;
                }
                mSharePopupWindow = new SharePopupWindow((Activity) mContext,
                        shareInfo.getText(),
                        shareInfo.getUrl(),
                        shareInfo.getPic(),
                        shareInfo.getTitle(),
                        null, null, shareInfo.getShareId());
                mSharePopupWindow.show(v);
            }
        });
    }

    /**
     * Uses the uid joined with the password when logged in, or "0" otherwise, and appends params
     * before hashing. For example, when logged out with params "a=1", it hashes "0a=1" and returns
     * "?sig=" followed by that MD5 digest.
     */
    private String getSigString(String params) {
        String sig = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            sig = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(sig + params);
    }

}

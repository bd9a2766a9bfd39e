/*
 * Fills home feed rows that show a collection label, title, summary, author, three photos, view,
 * like and comment counts, and a like toggle. Each HomeHeadInfo holds the row's own fields plus a
 * JSON detail string, which getView parses into a ContentInfo for the author, avatar and photo
 * list. Taps go four ways: the label and the row route a url through SchemeRouter, photos open
 * ImageActivity at their index, the avatar opens MyCafeActivity, and the like icon sends an add or
 * delete request. A successful like response flips isLike on the item's statistics object, which
 * the next bind reads to pick the icon.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.HomeHeadInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class HomePhotoAdapter extends BaseAdapter {

    /**
     * Held as given; getCount and getItem index it directly.
     */
    private List<HomeHeadInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One router serves the whole adapter and is used by every listener made in gotoDetail.
     */
    private SchemeRouter pushUtil;

    public HomePhotoAdapter(Context context, List<HomeHeadInfo> data) {
        this.mContext = context;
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
        // Position doubles as the id, so ids follow positions, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the parent's layout params but
            // leaves attaching the row to the list.
            convertView = mInflater.inflate(R.layout.adapter_home_photo, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read outside the try, so a bad position escapes getView instead of being logged.
        final HomeHeadInfo headInfo = data.get(position);

        try {
            // Parsed on every bind. A parse error skips the whole row, while a null user info
            // leaves the name empty and clears the avatar.
            final ContentInfo contentInfo = JSON.parseObject(headInfo.getDetail(), ContentInfo.class);
            holder.adapterHomePhotoTitleTx.setText(headInfo.getTitle());
            holder.adapterHomePhotoDescTx.setText(headInfo.getSummary());
            // A null collection info throws here into the outer catch, so the views further down
            // keep what the recycled row last showed.
            holder.adapterHomePhotoLabelTx.setText(headInfo.getCollinfo().getName());
            holder.adapterHomePhotoLabelTx.setClickable(true);
            if (!TextUtils.isEmpty(headInfo.getCollinfo().getUrl())) {
                //跳转集锦详情
                gotoDetail(holder.adapterHomePhotoLabelTx, headInfo.getCollinfo().getUrl());
            } else {
                // Clearing the listener stops a recycled row from routing to the previous item's
                // collection url.
                holder.adapterHomePhotoLabelTx.setOnClickListener(null);
            }

            holder.adapterHomePhotoNameTx.setText(contentInfo.getUserinfo() != null ? contentInfo.getUserinfo().getUname() : "");

            //展示数字
            if (headInfo.getStatistics().getView() > 0) {
                holder.adapterHomePhotoViewCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomePhotoViewCountTx.setText(NumberFormatUtil.formatCount(headInfo.getStatistics().getView()));
            } else {
                holder.adapterHomePhotoViewCountTx.setVisibility(View.INVISIBLE);
            }
            if (headInfo.getStatistics().getLike() > 0) {
                holder.adapterHomePhotoLikeCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomePhotoLikeCountTx.setText(NumberFormatUtil.formatCount(headInfo.getStatistics().getLike()));
            } else {
                holder.adapterHomePhotoLikeCountTx.setVisibility(View.INVISIBLE);
            }
            if (headInfo.getStatistics().getComments() > 0) {
                holder.adapterHomePhotoCommentCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomePhotoCommentCountTx.setText(NumberFormatUtil.formatCount(headInfo.getStatistics().getComments()));
            } else {
                holder.adapterHomePhotoCommentCountTx.setVisibility(View.INVISIBLE);
            }

            //展示图片
            try {
                // Slots 0 to 2 beyond the list's size are reset and lose their click listener.
                // An exception here is caught below, which skips the rest of the images and the
                // avatar. The like state is still bound.
                //跳转大图
                // Each image passes the whole list plus its own index, so the viewer opens at the
                // tapped picture.
                bindPhoto(holder.adapterHomePhotoFirstImg, 0, contentInfo.getImages());
                bindPhoto(holder.adapterHomePhotoSecondImg, 1, contentInfo.getImages());
                bindPhoto(holder.adapterHomePhotoThirdImg, 2, contentInfo.getImages());

                //展示头像
                if (contentInfo.getUserinfo() != null) {
                    // Glide shows ic_default if the icon fails to load.
                    Glide.with(mContext).load(contentInfo.getUserinfo().getIcon()).error(R.drawable.ic_default).into(holder.adapterHomePhotoHeadImg);
                    //跳转个人中心
                    gotoUserCenter(holder.adapterHomePhotoHeadImg, contentInfo.getUserinfo().getUid());
                } else {
                    Glide.with(mContext).load((String) null).error(R.drawable.ic_default).into(holder.adapterHomePhotoHeadImg);
                    // The previous listener is removed so that a row without user info does not
                    // open another user's page.
                    holder.adapterHomePhotoHeadImg.setOnClickListener(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            //展示喜欢
            if (headInfo.getStatistics().getIsLike() > 0) {
                holder.adapterHomePhotoLikeImg.setImageResource(R.drawable.ic_feed_like_red);

            } else {
                holder.adapterHomePhotoLikeImg.setImageResource(R.drawable.ic_feed_like_big);
            }
            //跳转详情
            gotoDetail(holder.adapterHomePhotoLayout, headInfo.getUrl());

            //喜欢和取消喜欢
            doLike(contentInfo, holder.adapterHomePhotoLikeImg, headInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    //大图界面
    private void gotoBigPhoto(View view, final int position, final List<String> images) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("image_list", (Serializable) images);
                // ActivityNavigator.start takes an Activity, so the adapter needs an Activity
                // context for photo taps. The list passed must also be Serializable for the extra.
                ActivityNavigator.start((Activity) mContext, intent);
            }
        });
    }


    private void bindPhoto(ImageView view, int index, List<String> images) {
        // Example: with two images, indices 0 and 1 load their url and open the viewer at that
        // index, while index 2 shows ic_default and loses any listener.
        if (index < images.size()) {
            Glide.with(mContext).load(images.get(index)).error(R.drawable.ic_default).into(view);
            gotoBigPhoto(view, index, images);
        } else {
            Glide.with(mContext).load((String) null).error(R.drawable.ic_default).into(view);
            view.setOnClickListener(null);
        }
    }

    //跳转个人中心
    private void gotoUserCenter(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    //通过链接跳转
    private void gotoDetail(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the collection label and the whole row open their target through SchemeRouter
                // by url.
                pushUtil.route(url);
            }
        });
    }

    //喜欢和取消喜欢
    private void doLike(final ContentInfo contentInfo, final ImageView likeImg, final HomeHeadInfo headInfo) {
        // The tag records which item this icon was last bound to. A recycled row gets the new
        // item, and the response handler checks for that.
        likeImg.setTag(headInfo);
        likeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("contentid", contentInfo.getId());
                // The endpoint is chosen at tap time from the current flag: isLike above 0 sends
                // the delete request, otherwise the add request.
                String url = null;
                if (headInfo.getStatistics().getIsLike() > 0) {
                    url = "https://api5.app.example/version5.0/like/del.php";
                } else {
                    url = "https://api5.app.example/version5.0/like/add.php";
                }

                ApiClient.request(url, requestParams, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // A body that fails to parse, or parses to null, is caught and logged
                            // with no change.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // Example: for a liked item (isLike 1), a successful delete sets
                                // the flag to 0 and, if the icon still shows this item, switches
                                // it to ic_feed_like_big.
                                if (headInfo.getStatistics().getIsLike() > 0) {
                                    //从喜欢中删除
                                    if (likeImg.getTag() == headInfo) {
                                        likeImg.setImageResource(R.drawable.ic_feed_like_big);
                                    }
                                    // The flag changes even when the icon was recycled, so the
                                    // item shows the right state when it is bound again.
                                    headInfo.getStatistics().setIsLike(0);
                                } else {
                                    //加入喜欢
                                    if (likeImg.getTag() == headInfo) {
                                        likeImg.setImageResource(R.drawable.ic_feed_like_red);
                                    }
                                    headInfo.getStatistics().setIsLike(1);
                                }

                            } else {
                                // A rejected request only shows the server's message, and the icon
                                // and flag stay as they were.
                                ToastUtils.show(mContext, resultInfo.getErrorMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        });
    }

    static class ViewHolder {
        @BindView(R.id.adapter_home_photo_label_tx)
        TextView adapterHomePhotoLabelTx;
        @BindView(R.id.adapter_home_photo_name_tx)
        TextView adapterHomePhotoNameTx;
        @BindView(R.id.adapter_home_photo_head_img)
        CircleImageView adapterHomePhotoHeadImg;
        @BindView(R.id.adapter_home_photo_first_img)
        ImageView adapterHomePhotoFirstImg;
        @BindView(R.id.adapter_home_photo_second_img)
        ImageView adapterHomePhotoSecondImg;
        @BindView(R.id.adapter_home_photo_third_img)
        ImageView adapterHomePhotoThirdImg;
        @BindView(R.id.adapter_home_photo_title_tx)
        TextView adapterHomePhotoTitleTx;
        @BindView(R.id.adapter_home_photo_desc_tx)
        TextView adapterHomePhotoDescTx;
        @BindView(R.id.adapter_home_photo_view_count_tx)
        TextView adapterHomePhotoViewCountTx;
        @BindView(R.id.adapter_home_photo_like_count_tx)
        TextView adapterHomePhotoLikeCountTx;
        @BindView(R.id.adapter_home_photo_comment_count_tx)
        TextView adapterHomePhotoCommentCountTx;
        @BindView(R.id.adapter_home_photo_like_img)
        ImageView adapterHomePhotoLikeImg;
        @BindView(R.id.adapter_home_photo_layout)
        LinearLayout adapterHomePhotoLayout;

        /**
         * Assigns all thirteen annotated fields from the row, and the returned Unbinder is not
         * kept.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

/*
 * Binds a list of TingInfo items to expandable rows. Each row shows a cover, title, play and like
 * counts, like state and download state. getView fills a new or recycled row through a tagged
 * RadioViewHolder, then attaches listeners for playback, sharing, downloading, collecting and
 * liking. Each listener captures the row position and reads the shared data list when clicked, so
 * that list must still hold the position at that time. Liking posts to an add or remove endpoint
 * and flips the item's isLike flag only on success. The index field marks the row whose toggle was
 * last released, and is read when rows are next bound.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class RadioAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stored by reference, not copied, so changes the caller makes are seen here. Listeners look
     * items up by position at click time, so editing the list without notifying the adapter can
     * point them at a different item or past the end. Each playback tap passes this same reference
     * to PlayList.setList.
     */
    private List<TingInfo> data;
    private LayoutInflater mInflater;
    /**
     * Position of the row whose expand toggle was last released. -1 matches no position, so every
     * more-icon is drawn gray until a toggle is touched.
     */
    private int index = -1;
    private View view;
    /**
     * Loaded once and shared by all rows. It plays on a row's like icon after a successful like.
     */
    private Animation heartAnimation;
    private SharePopupWindow mSharePopupWindow;
    private DownLoadDbManager downloadManager;
    /**
     * Set only by the three-argument constructor and used only to pick an analytics event in
     * playTing. Under the two-argument constructor it stays null and row taps log no event.
     */
    private String id;

    public RadioAdapter(Context context, List<TingInfo> data) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
        downloadManager = DownLoadDbManager.getInstance(context);
    }

    /**
     * Same setup as the two-argument constructor, plus the id that playTing checks for analytics.
     */
    public RadioAdapter(Context context, List<TingInfo> data ,String id) {
        this.id = id;
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
        downloadManager = DownLoadDbManager.getInstance(context);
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
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    /**
     * Only stores the value and does not redraw. The highlighted more-icon changes when rows are
     * next bound, for example after notifyDataSetChanged or when a row scrolls into view.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern. A fresh row inflates the layout and caches its child views in the tag; a
        // recycled convertView reuses that tag. Every view state below is therefore set on both
        // branches, or a recycled row would keep the previous item's icons.
        RadioAdapter.RadioViewHolder holder;
        if (convertView == null) {
            holder = new RadioAdapter.RadioViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_radio, parent, false);
            holder.expandToggleButton = convertView.findViewById(R.id.expandable_toggle_button);
            holder.moreView = convertView.findViewById(R.id.adapter_radio_more_view);
            holder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_cover_img);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.adapter_radio_title_tx);
            holder.playCountTextView = (TextView) convertView.findViewById(R.id.adapter_radio_play_count_tx);
            holder.likeCountTextView = (TextView) convertView.findViewById(R.id.adapter_radio_like_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_radio_like_view);
            holder.shareView = convertView.findViewById(R.id.adapter_radio_share_view);
            holder.downloadView = convertView.findViewById(R.id.adapter_radio_download_view);
            holder.favView = convertView.findViewById(R.id.adapter_radio_fav_view);
            holder.likeImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_like_img);
            holder.downloadImageView = (ImageView) convertView.findViewById(R.id.adapter_radio_download_img);
            convertView.setTag(holder);
        } else {
            holder = (RadioAdapter.RadioViewHolder) convertView.getTag();
        }
        // Records which position this holder now shows. The like callback compares it with its own
        // captured position, so a late response does not repaint a row that has since been reused
        // for another item.
        holder.position = position;
        if (view == null) {
            view = convertView;
        }
        // Example: after the toggle on row 3 is released, index is 3. On the next bind row 3 gets
        // the green more-icon and every other row gets the gray one.
        if (position == index) {
            holder.moreView.setBackgroundResource(R.drawable.ic_radio_more_green);
        } else {
            holder.moreView.setBackgroundResource(R.drawable.ic_radio_more_gray);
        }

        // Listeners are set again on every bind so they capture this position and item. A recycled
        // view would otherwise keep handlers for the item it showed before.
        setOnTouchEvent(holder, position);
        playTing(convertView, position);

        TingInfo tingInfo = data.get(position);
        holder.titleTextView.setText(tingInfo.getTitle());
        holder.playCountTextView.setText(NumberFormatUtil.formatCount(tingInfo.getPlays()));
        holder.likeCountTextView.setText(NumberFormatUtil.formatCount(tingInfo.getLikes()));
        // isLike above zero means liked. doLike writes 1 or 0 here after a successful request, so
        // a rebind shows the updated state.
        if (tingInfo.getIsLike() > 0) {
            holder.likeImageView.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImageView.setImageResource(R.drawable.ic_like_me);
        }

        // The download database is queried by tingid on every bind. The icon therefore shows a
        // finished download once the row is redrawn, not while the row stays on screen.
        if (downloadManager.hasDownloads(tingInfo.getTingid())) {
            holder.downloadImageView.setImageResource(R.drawable.ic_download_complete_list);
        } else {
            holder.downloadImageView.setImageResource(R.drawable.ic_download_me);
        }

        // Errors thrown by the Glide call are caught and logged, so the row is still returned with
        // its text and icons bound.
        try {
            Glide.with(mContext)
                    .load(tingInfo.getImgUrl())
                    .dontAnimate()
                    .into(holder.coverImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        download(holder.downloadView, tingInfo);
        doLike(holder, position);
        fav(holder.favView, tingInfo);
        showShare(tingInfo.getShareinfo(), holder, position);

        return convertView;
    }

    private class RadioViewHolder {
        private View expandToggleButton;
        private View moreView;
        private ImageView coverImageView;
        private TextView titleTextView;
        private TextView playCountTextView;
        private TextView likeCountTextView;
        private View likeView;
        private View downloadView;
        private View favView;
        private View shareView;
        private ImageView likeImageView;
        private ImageView downloadImageView;
        private int position;
    }

    /**
     * Returns false so the touch is not consumed and the toggle button keeps its normal click and
     * expand handling. Only ACTION_UP records the index; a cancelled gesture falls into default
     * and leaves it unchanged.
     */
    private void setOnTouchEvent(final RadioViewHolder holder, final int position) {
        holder.expandToggleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        setIndex(position);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The whole row is the click target. The playlist setup, service start and PlayerActivity
     * launch run on a new background thread. The analytics check below runs at once on the click
     * thread and does not wait for that thread.
     */
    private void playTing(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is set first and then the tapped position is selected, so
                        // the player can move to neighbouring items from this list.
                        PlayList.getInstance().setList(data);
                        PlayList.getInstance().playAt(position);
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        Intent intent2 = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent2);
                    }
                }).start();

                // Only two fixed id values map to event names. Any other id, or a null id, records
                // nothing.
                if(id !=null){
                    String event = null;
                    if (id.equals("5695ca1f72312503028b45c4")) {
                        event = "px4_Music_zennoviaCover";

                    }else if(id.equals("56c1af96723125f5688b458e")) {
                        event = "px4_Music_zennoviaOriginal";
                    }

                    if (event!=null){
                        AnalyticsUtil.trackEvent(event);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the item has no ShareInfo. The context is cast to Activity, so the adapter
     * must be built with an Activity context for sharing to work. The music URL is read from data
     * by position at click time.
     */
    private void showShare(final ShareInfo shareInfo, RadioViewHolder holder, final int position) {
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo != null) {
                    // A new popup is built on every tap and kept in the field, replacing the
                    // previous reference.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext,
                            shareInfo.getText(),
                            shareInfo.getUrl(),
                            shareInfo.getPic(),
                            shareInfo.getTitle(),
                            data.get(position).getMusicUrl(),
                            null,
                            shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    /**
     * Logged-out users get the login dialog instead. Logged-in users open AddCollInfoActivity with
     * the item's contentid and title as extras.
     */
    private void fav(View v, final TingInfo tingInfo) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    Intent intent = new Intent(mContext, AddCollInfoActivity.class);
                    intent.putExtra("extra_id", tingInfo.getContentid());
                    intent.putExtra("extra_title", tingInfo.getTitle());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void download(View v, final TingInfo tingInfo) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a connection is up but it is not WiFi, downloading needs the
                // "com.zennovia.client.wifi.download" preference, which defaults to false. Without
                // it, only a toast points to the setting. On WiFi, or when no connection is
                // detected, the download is queued directly.
                if (NetworkUtils.isNetworkConnected(mContext) && !NetworkUtils.isWifiConnected(mContext)) {
                    if (!PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi.download", false)) {
                        ToastUtils.showToast(mContext, "需要开启「非WiFi环境下下载电台」功能才可以下载，请移步至「设置」页面开启");
                    } else {
                        // Tells the user the download runs on a non-WiFi connection, then queues
                        // it anyway.
                        ToastUtils.showToast(mContext, "当前为非WIFI状态下载");
                        GlobalApp.mDownloadManager.download(TingInfoUtils.toDownLoadBean(tingInfo));
                    }
                } else {
                    GlobalApp.mDownloadManager.download(TingInfoUtils.toDownLoadBean(tingInfo));
                }
            }
        });
    }

    /**
     * Toggles the like for the item at this position. Logged-out users get the login dialog
     * instead. Otherwise the current isLike picks the endpoint, contentid is posted, and only a
     * successful ResultInfo flips the local flag and icon. The flag is read again inside the
     * callback, so the branch there follows its value when the response arrives.
     */
    private void doLike(final RadioViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getContentid());

                    // Example: isLike 1 posts to del.php and the success branch sets it to 0 with
                    // the plain icon. isLike 0 posts to add.php and sets it to 1 with the red
                    // heart and the animation.
                    String url = data.get(position).getIsLike() > 0
                            ? "https://api5.example/version5.0/like/del.php"
                            : "https://api5.example/version5.0/like/add.php";
                    NetworkUtils.showLoading();
                    ApiClient.post(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {

                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String responseString) {
                            try {
                                // A body that fails to parse, or any other exception in this
                                // block, is caught and logged. In that case nothing changes
                                // locally.
                                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                                if (resultInfo.isSuccess()) {
                                    if (data.get(position).getIsLike() > 0) {
                                        data.get(position).setIsLike(0);
                                        // Skips repainting when this holder has been recycled to
                                        // another position. The data flag is still updated, so the
                                        // next bind of this position shows the right icon.
                                        if (holder.position == position) {
                                            holder.likeImageView.setImageResource(R.drawable.ic_like_me);
                                        }
                                    } else {
                                        data.get(position).setIsLike(1);
                                        if (holder.position == position) {
                                            holder.likeImageView.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.likeImageView.startAnimation(heartAnimation);
                                        }
                                    }
                                } else {
                                    // A server-side failure shows the returned error message and
                                    // leaves isLike unchanged.
                                    ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

}

/*
 * Shows timeline posts in a `RecyclerView`, one row per `ContentInfo`. A row can hold a cover
 * image, text, a voice clip, the author's avatar, a like heart and a secret marker.
 * `onBindViewHolder` fills each section and attaches click listeners: the row opens the post's
 * detail screen, the avatar opens the author's cafe unless the post is secret, the heart sends a
 * like or unlike request, and the voice icon plays the clip through the shared `VoicePlayerUtil`
 * instance. `currentPosition` is shared between binding and the playback callbacks, and it decides
 * which recycled row still shows the waveform. Network and playback callbacks run after binding,
 * so they check `isShowing` before touching a holder that may now display another item.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewTimeLineAdapter extends RecyclerView.Adapter<NewTimeLineAdapter.ViewHolder> {

    /**
     * Held by reference. Items are looked up by adapter position, and like results change the
     * stored objects in place.
     */
    private List<ContentInfo> data;
    /**
     * One `Animation` instance is loaded once and reused for every heart tap.
     */
    private Animation heartAnimation;
    private Context mContext;
    private static final String TAG = NewTimeLineAdapter.class.getSimpleName();
    /**
     * Position of the row whose voice clip is playing; -1 means none. Only that row keeps
     * the wave view when it is rebound.
     */
    private int currentPosition = -1;

    public NewTimeLineAdapter(Context context, List<ContentInfo> data) {
        this.data = data;
        this.mContext = context;
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_timeline_new, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every section is rebound on each call because holders are recycled, and each one must
        // reset the visibility left over from the previous item.
        final ContentInfo info = data.get(position);
        showImage(holder, info);
        showText(holder, info);
        showVoice(holder, position, info);


        // Any exception thrown while loading the avatar is printed and swallowed, so the rest of
        // the row still binds.
        try {
            Glide.with(mContext).load(info.getUserinfo().getIcon()).dontAnimate().into(holder.adapterTimelineHeaderImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showLike(holder, info);
        // The listener captures the bind-time position and reads the item from `data` when the
        // heart is tapped.
        doLike(holder, position);
        goToTimeLine(holder.itemView, info.getId());

        // A secret post makes the avatar non-clickable, so a cafe listener left from an earlier
        // item in this holder does not fire. The other branch turns clicking back on and replaces
        // that listener.
        if (info.getSecret() == 1) { //秘密贴
            holder.adapterSecretTagImg.setVisibility(View.VISIBLE);
            holder.adapterTimelineHeaderImg.setClickable(false);
        } else {
            holder.adapterSecretTagImg.setVisibility(View.INVISIBLE);
            holder.adapterTimelineHeaderImg.setClickable(true);
            goToCafe(holder.adapterTimelineHeaderImg, info.getUserinfo().getUid());
        }
    }

    private void showLike(ViewHolder holder, ContentInfo info) {
        // Only the value 1 counts as liked here, and any other value shows the white heart.
        if (info.getIsLike() == 1) {
            holder.adapterTimelineLikeImg.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.adapterTimelineLikeImg.setImageResource(R.drawable.ic_heart_list_white);
        }
    }

    private void showVoice(ViewHolder holder, int position, ContentInfo info) {
        if (TextUtils.isEmpty(info.getVoice())) {
            holder.adapterTimelineVoiceView.setVisibility(View.GONE);
        } else {
            // The duration label comes from the clip URL, and the second `showVoice` overload
            // attaches the play listener.
            holder.adapterTimelineVoiceView.setVisibility(View.VISIBLE);
            holder.adapterTimelineVoiceTimeTx.setText(getVoiceTime(info.getVoice()));
            showVoice(holder, info, position);

            // Only the row whose position equals `currentPosition` keeps the waveform. For
            // example, while position 3 is playing, a row rebound at position 5 is reset to the
            // static line and the play icon.
            if (currentPosition != position) {
                holder.adapterTimelineVoiceWaveView.setVisibility(View.GONE);
                holder.adapterTimelineVoiceLineView.setVisibility(View.VISIBLE);
                holder.adapterTimelineVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
            } else {
                // The playing row's state icon is left as the playback callbacks last set it.
                holder.adapterTimelineVoiceLineView.setVisibility(View.GONE);
                holder.adapterTimelineVoiceWaveView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void showText(ViewHolder holder, ContentInfo info) {
        if (TextUtils.isEmpty(info.getText())) {
            holder.adapterTimelineContentTx.setVisibility(View.GONE);
        } else {
            holder.adapterTimelineContentTx.setVisibility(View.VISIBLE);
            holder.adapterTimelineContentTx.setText(info.getText());
        }
    }

    private void showImage(ViewHolder holder, ContentInfo info) {
        if (TextUtils.isEmpty(info.getCoverimg())) {
            holder.adapterTimelineCoverImg.setVisibility(View.GONE);
        } else {
            holder.adapterTimelineCoverImg.setVisibility(View.VISIBLE);
            // The cover is resized only when a positive height is reported. Otherwise the image
            // view keeps its current layout height.
            if (info.getHeight() > 0){
                ViewGroup.LayoutParams params = holder.adapterTimelineCoverImg.getLayoutParams();
                params.height = getRealHeight(info.getWidth(), info.getHeight());
                holder.adapterTimelineCoverImg.setLayoutParams(params);
            }
            try {
                Glide.with(mContext).load(info.getCoverimg()).dontAnimate().into(holder.adapterTimelineCoverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On click this row becomes `currentPosition` and swaps the line for the waveform straight
     * away, before playback reports back. Each callback then checks `isShowing`, so a holder
     * recycled to another post is not changed.
     */
    private void showVoice(final ViewHolder holder, final ContentInfo info, final int position) {
        holder.adapterTimelineVoiceStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                holder.adapterTimelineVoiceWaveView.setVisibility(View.VISIBLE);
                holder.adapterTimelineVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        if (!isShowing(holder, info)) return;
                        holder.adapterTimelineVoiceStateImg.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        if (!isShowing(holder, info)) return;
                        holder.adapterTimelineVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        if (!isShowing(holder, info)) return;
                        holder.adapterTimelineVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        holder.adapterTimelineVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        // `currentPosition` is cleared before the `isShowing` check, so it is
                        // reset even if the row has scrolled away. The equality test keeps a clip
                        // started later in another row from being cleared.
                        if (currentPosition == position) {
                            currentPosition = -1;
                        }
                        if (!isShowing(holder, info)) return;
                        holder.adapterTimelineVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        // Restores the full clip duration in the label after playback ends.
                        holder.adapterTimelineVoiceTimeTx.setText(getVoiceTime(info.getVoice()));

                        holder.adapterTimelineVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String progress) {

                    }
                });
            }
        });
    }

    /**
     * Takes the screen width minus a 24 dp margin (converted by `DensityUtil`), halves it, then
     * scales it by the image's height-to-width ratio and caps the result at 600 px. Example: with
     * a 1080 px screen and a margin of 72 px, w = 1008, so an 800×1200 image gives 1008 / 2 / 800
     * × 1200 = 756, which is capped to 600. A width of 0 gives an infinite quotient, which the int
     * cast turns into `Integer.MAX_VALUE`, and that is also capped to 600.
     */
    private int getRealHeight(int width, int height) {
        double w = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 24.0F);
        int realHeight = (int) (w / 2.0 / width * height);
        if (realHeight > 600) {
            return 600;
        }
        return realHeight;
    }

    /**
     * Reads the duration from the URL as the text after the last underscore, up to its first dot,
     * followed by two apostrophes. For example, "clip_15.mp3" gives "15''", and a URL with no
     * underscore gives "00''".
     */
    private String getVoiceTime(String url) {
        String time = "00''";
        int idx = url.lastIndexOf("_");
        if (idx != -1) {
            time = url.substring(idx + 1).split("\\.")[0] + "''";
        }
        return time;
    }

    /**
     * True only while the holder has a valid adapter position that still holds this exact object
     * (reference equality). After recycling, a stale callback sees false.
     */
    private boolean isShowing(ViewHolder holder, ContentInfo item) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < data.size() && data.get(pos) == item;
    }

    private void goToCafe(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the detail screen with the post id and the fixed type "article".
     */
    private void goToTimeLine(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }


    private void doLike(final ViewHolder holder, final int position) {
        holder.adapterTimelineLikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    // The tapped item is captured here so the response updates the object that was
                    // sent, even if the list changes before the reply arrives.
                    final ContentInfo item = data.get(position);
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getId());
                    // An item already liked (value above 0) is sent to the delete endpoint, and
                    // any other item to the add endpoint.
                    String url = data.get(position).getIsLike() > 0 ? "https://api.app.example/version5.0/like/del.php" :
                            "https://api.app.example/version5.0/like/add.php";
                    ApiClient.request(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            try {
                                ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                                // Only a successful result flips `isLike` on the stored item. The
                                // icon is updated, and the heart animation played on a like, only
                                // if the holder still shows that item. A failed result shows its
                                // error message as a toast.
                                if(info.isSuccess()) {
                                    if (item.getIsLike() > 0) {
                                        item.setIsLike(0);
                                        if (isShowing(holder, item))
                                            holder.adapterTimelineLikeImg.setImageResource(R.drawable.ic_heart_list_white);
                                    } else {
                                        item.setIsLike(1);
                                        if (isShowing(holder, item)) {
                                            holder.adapterTimelineLikeImg.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.adapterTimelineLikeImg.startAnimation(heartAnimation);
                                        }
                                    }
                                } else
                                    ToastUtils.showToast(mContext,info.getErrorMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The ButterKnife call in the constructor fills every annotated field, so all the fields are
     * set once construction finishes.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.adapter_timeline_secret_tag_img)
        ImageView adapterSecretTagImg;
        @BindView(R.id.adapter_timeline_cover_img)
        ImageView adapterTimelineCoverImg;
        @BindView(R.id.adapter_timeline_voice_state_img)
        ImageView adapterTimelineVoiceStateImg;
        @BindView(R.id.adapter_timeline_voice_wave_view)
        WaveformView adapterTimelineVoiceWaveView;
        @BindView(R.id.adapter_timeline_voice_line_view)
        View adapterTimelineVoiceLineView;
        @BindView(R.id.adapter_timeline_voice_time_tx)
        TextView adapterTimelineVoiceTimeTx;
        @BindView(R.id.adapter_timeline_voice_view)
        RelativeLayout adapterTimelineVoiceView;
        @BindView(R.id.adapter_timeline_content_tx)
        TextView adapterTimelineContentTx;
        @BindView(R.id.adapter_timeline_header_img)
        CircleImageView adapterTimelineHeaderImg;
        @BindView(R.id.adapter_timeline_like_img)
        ImageView adapterTimelineLikeImg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

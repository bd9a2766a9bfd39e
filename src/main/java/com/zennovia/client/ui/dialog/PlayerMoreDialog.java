/*
 * A "more actions" sheet for the player: sleep timer, add to collection, download, play-mode
 * toggle and an optional recommend entry, all for the track PlayList holds as current. The
 * constructor snapshots that track into tingInfo. initView then looks up the views and paints the
 * current play mode and download state. setListener routes clicks to onClick and registers the
 * dialog as PlayList's mode listener, so mode changes come back through changeMode to repaint the
 * label and icon. The registration is set again in onStart and cleared in onStop, which ties it to
 * the dialog being shown.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.TimingActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import java.util.HashMap;

/**
 * 描述: 听界面更多操作的弹窗
 */

public class PlayerMoreDialog extends Dialog implements View.OnClickListener, PlayList.PlayModeListener {

    private View timingView;
    private View favView;
    private View playMoreView;
    private View downloadView;
    private View cycleView;
    private View closeImageView;
    private TextView cycleTextView;
    private View recommendView;
    private ImageView cycleImageView;
    private ImageView downloadImageView;
    /**
     * Used to start activities and as the context for the network, download-db and toast calls.
     */
    private Context mContext;
    private TextView downloadTextView;
    /**
     * Assigned only in the constructor, so later track changes don't reach the download check or
     * the collection intent extras.
     */
    private TingInfo tingInfo;
    private RecommendListener recommendListener;

    public PlayerMoreDialog(Context context) {
        super(context, R.style.Dialog_Write_Style);
        this.mContext = context;
        setContentView(R.layout.dialog_player_more);
        setCanceledOnTouchOutside(true);
        // Read before initView because the download check there needs tingInfo's id.
        tingInfo = PlayList.getInstance().getCurrent();
        initView();
        setListener();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        timingView = findViewById(R.id.dialog_player_more_timing_view);
        favView = findViewById(R.id.dialog_player_more_fav_view);
        downloadImageView = (ImageView) findViewById(R.id.dialog_player_more_download_img);
        downloadView = findViewById(R.id.dialog_player_more_download_view);
        cycleView = findViewById(R.id.dialog_player_more_cycle_view);
        closeImageView = findViewById(R.id.dialog_player_more_close_img);
        cycleTextView = (TextView) findViewById(R.id.dialog_player_more_cycle_tx);
        recommendView = findViewById(R.id.dialog_player_more_recommend_view);
        cycleImageView = (ImageView) findViewById(R.id.dialog_player_more_cycle_img);
        downloadTextView = (TextView) findViewById(R.id.dialog_player_more_download_tx);
        playMoreView = findViewById(R.id.dialog_player_more_view);

        // Modes 0 and 1 get their own label and icon; any other value leaves what the layout
        // already shows.
        switch (PlayList.getInstance().getMode()) {
            case 0:
                cycleTextView.setText("顺序播放");
                cycleImageView.setImageResource(R.drawable.ic_player_cycle);
                break;
            case 1:
                cycleTextView.setText("单曲循环");
                cycleImageView.setImageResource(R.drawable.ic_player_single_circle);
                break;
            default:                break;
        }

        // Reflects only downloads recorded when the dialog opens; tapping download does not
        // repaint this label or icon.
        if (DownLoadDbManager.getInstance(mContext).hasDownloads(tingInfo.getTingid())) {//已经下载过的话
            downloadImageView.setImageResource(R.drawable.ic_download_complete);
            downloadTextView.setText("已下载");
        } else {
            downloadImageView.setImageResource(R.drawable.ic_download_circle);
            downloadTextView.setText("下载");
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        timingView.setOnClickListener(this);
        favView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        cycleView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        // Registers this dialog for mode callbacks; onStart repeats the registration and onStop
        // clears it.
        PlayList.getInstance().setListener(this);
        recommendView.setOnClickListener(this);
        playMoreView.setOnClickListener(this);
    }

    /**
     * 显示推荐的标签
     */
    public void showRecommend(boolean show){
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        if(show){
            recommendView.setVisibility(View.VISIBLE);
        }else{
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping either the sheet's outer view or the close image just dismisses.
            case R.id.dialog_player_more_view:
            case R.id.dialog_player_more_close_img:
                dismiss();
                break;
            case R.id.dialog_player_more_timing_view:
                // The sheet stays open while the timer screen starts.
                Intent intent = new Intent(mContext, TimingActivity.class);
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("pk4_setting_tingtimer");
                break;
            case R.id.dialog_player_more_fav_view:
                // When the user is not logged in, it shows the login prompt and returns early,
                // with no analytics event and no collection screen.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                    return;
                }
                HashMap<String,String> map = new HashMap<>();
                // The analytics event reads PlayList's current track at tap time, while the intent
                // below uses the tingInfo snapshot from construction.
                map.put("id",PlayList.getInstance().getCurrent().getContentid());
                map.put("title",PlayList.getInstance().getCurrent().getTitle());
                AnalyticsUtil.trackEvent("pk4_ting_player_collection",map);
                Intent favIntent = new Intent(mContext, AddCollInfoActivity.class);
                favIntent.putExtra("extra_id", tingInfo.getContentid());
                favIntent.putExtra("extra_title", tingInfo.getTitle());
                mContext.startActivity(favIntent);
                break;
            case R.id.dialog_player_more_download_view:
                // Being connected but not on Wi-Fi counts as mobile data; the download then goes
                // ahead only if the non-Wi-Fi preference is true, which defaults to false. Wi-Fi,
                // or no connection at all, goes straight to the download manager.
                if (NetworkUtils.isConnected(mContext) && !NetworkUtils.isWifi(mContext)) {//如果是移动网络的话
                    boolean hasOtherDown = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi.download", false);
                    if (hasOtherDown) {
                        ToastUtils.showToast(mContext, "当前为非WIFI状态下载");
                        GlobalApp.mDownloadManager.download(TingInfoUtils.toDownLoadBean(tingInfo));
                    } else {
                        ToastUtils.showToast(mContext, "需要开启「非WiFi环境下下载电台」功能才可以下载，请移步至「设置」页面开启");
                    }
                } else {//如果是WiFi状态或者是没有网的状态
                    GlobalApp.mDownloadManager.download(TingInfoUtils.toDownLoadBean(tingInfo));
                }
                break;
            case R.id.dialog_player_more_cycle_view:
                // Passes the current mode plus one to PlayList without wrapping it here; the label
                // and icon change only in changeMode.
                PlayList.getInstance().setMode(PlayList.getInstance().getMode() + 1);
                break;
            case R.id.dialog_player_more_recommend_view:
                // Dismissed before the listener runs, so the recommend action starts with the
                // sheet already closed.
                dismiss();
                if(recommendListener!=null){
                    recommendListener.recommend();
                }
                break;
        }
    }

    @Override
    public void changeMode(String value, int currentMode) {
        cycleTextView.setText(value);
        // Only mode 0 picks the sequential icon and every other mode gets the single-repeat icon;
        // the text is shown exactly as PlayList passes it.
        cycleImageView.setImageResource((currentMode == 0 ? R.drawable.ic_player_cycle : R.drawable.ic_player_single_circle));
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayList.getInstance().setListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the registration so PlayList stops calling a hidden dialog; it passes null
        // unconditionally, even if another listener has replaced this one in the meantime.
        PlayList.getInstance().setListener(null);
    }

    /**
     * Optional; without it, a tap on recommend only dismisses.
     */
    public void setRecommendListener(RecommendListener recommendListener){
        this.recommendListener = recommendListener;
    }

    public interface RecommendListener{
        void recommend();
    }
}

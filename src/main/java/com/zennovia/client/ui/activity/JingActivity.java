/*
 * Plays a single daily audio item. Once READ_PHONE_STATE is granted, it requests the item for this
 * device id, shows its cover image and starts playback when the MediaPlayer is prepared and audio
 * focus is held. A handler task refreshes a countdown label every second during playback, and
 * completion swaps the label back for a play button that restarts the track. The share button
 * opens a reused popup and logs an analytics event. The destroyed flag and the onDestroy cleanup
 * keep a late server reply or a pending timer from touching a finished activity.
 */
package com.zennovia.client.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.JingInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.HashMap;

import rx.functions.Action1;

public class JingActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

  private static final String TAG = JingActivity.class.getSimpleName();

  private ImageView coverImageView;
  private TextView timeTextView;
  private ImageView playImageView;
  private View shareView;
  private View closeView;

  private AudioManager audioManager;
  private ImageLoader imageLoader;
  private DisplayImageOptions options;

  private MediaPlayer player;
  private JingInfo jingInfo;
  private SharePopupWindow sharePopupWindow;

  /**
   * Set in onDestroy; onSuccess checks it so that a reply arriving after the activity ends is
   * dropped.
   */
  private boolean destroyed;

  private Handler mHandler = new Handler();
  /**
   * Reposts itself every 1000 ms from its first run until onDestroy removes it; the label only
   * changes while the player is playing.
   */
  private Runnable mUpdateTimeTask = new Runnable() {
    public void run() {
      if (player != null && player.isPlaying()) {
        int currentDuration = player.getCurrentPosition();
        int totalDuration = player.getDuration();

        LogUtil.debug(TAG, "" + (totalDuration - currentDuration) / 1000);

        // Remaining whole seconds, truncated: a 185000 ms track at 60000 ms gives 125, and at
        // 178500 ms gives 6, shown as 06.
        int left = (totalDuration - currentDuration) / 1000;

        String min = "";
        if (left < 10) {
          min = "0" + String.valueOf(left);
        } else {
          min = String.valueOf(left);
        }

        timeTextView.setText(min);
      }

      // 每隔一秒更新一次时间进度
      mHandler.postDelayed(this, 1000);
    }
  };

  @Override
  protected int getLayoutResource() {
    openFullScreen();

    return R.layout.activity_jing;
  }

  @Override
  protected void initView() {
    audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
    coverImageView = (ImageView) findViewById(R.id.jing_cover_img);
    timeTextView = (TextView) findViewById(R.id.jing_time_tx);
    playImageView = (ImageView) findViewById(R.id.jing_play_img);
    shareView = findViewById(R.id.jing_share_layout);
    closeView = findViewById(R.id.jing_close_layout);

    // 图片显示的options
    imageLoader = ImageLoader.getInstance();
    // All three fallback images use the same default drawable; RGB_565 stores two bytes per pixel
    // instead of four.
    options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_jing_default)
        .showImageOnFail(R.drawable.ic_jing_default)
        .showImageOnLoading(R.drawable.ic_jing_default)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
  }

  @Override
  protected void setListener() {
    playImageView.setOnClickListener(this);
    closeView.setOnClickListener(this);
    shareView.setOnClickListener(this);
  }

  @Override
  protected void progressLogic() {
    getDataFromServer();
  }

  @Override
  protected void onClickEvent(View v) {
    switch (v.getId()) {
      case R.id.jing_play_img: {
        playImageView.setVisibility(View.GONE);
        timeTextView.setVisibility(View.VISIBLE);
        // Starting a completed MediaPlayer replays the track from the start; the countdown label
        // replaces the button until onCompletion swaps them back.
        player.start();
        break;
      }
      case R.id.jing_share_layout: {
        if (jingInfo != null) {
          // The popup is built once from the share text, URL and picture, then reused on later
          // taps.
          if (sharePopupWindow == null)
            sharePopupWindow = new SharePopupWindow(this, jingInfo.getShareinfo().getText(), jingInfo.getShareinfo().getUrl(), jingInfo.getShareinfo().getPic(), "示例日帖", null, null, "");

          sharePopupWindow.show(v);

          // Every tap, not only the first, logs the share event with the shared URL.
          HashMap<String, String> params = new HashMap<>();
          params.put("url", jingInfo.getShareinfo().getUrl());
          AnalyticsUtil.trackEvent("pk4_today_jingjing_share", params);
        }

        break;
      }
      case R.id.jing_close_layout: {
        finish();
        break;
      }
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyed = true;
    // Releases audio focus, stops the countdown task and frees the native player; player is set to
    // null so the timer task skips it.
    audioManager.abandonAudioFocus(this);
    mHandler.removeCallbacks(mUpdateTimeTask);
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  private void getDataFromServer() {
    // The request sends the device id as did, so it runs only after READ_PHONE_STATE is granted.
    // On denial it either asks again with request code 1 or, if the user chose not to be asked
    // again, offers to open the app settings.
    new RxPermissions(this).requestEach(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Permission>() {
      @Override
      public void call(Permission permissionResult) {
        if (permissionResult.granted) {
          // All requested permissions are granted
          RequestParams params = new RequestParams();
          params.put("did", NetworkUtils.getDeviceId());
          NetworkUtils.checkNetwork();

          ApiClient.get("https://api5.service.example/version5.0/pub/jing.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              // Without this guard, a reply after onDestroy would start a new player for a
              // finished activity.
              if (destroyed) {
                return;
              }
              try {
                // The reply is an envelope: only when it reports success is its data field parsed
                // as the item; otherwise its error message is shown. Parse errors are caught and
                // only printed.
                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                if (resultInfo.isSuccess()) {
                  jingInfo = JSON.parseObject(resultInfo.getData(), JingInfo.class);

                  imageLoader.displayImage(jingInfo.getImg(), coverImageView, options);
                  playMusic();

                } else {
                  ToastUtils.showToast(JingActivity.this, resultInfo.getErrorMsg());
                }

              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });

        } else if (permissionResult.shouldShowRequestPermissionRationale) {
          // Denied permission without ask never again
          ActivityCompat.requestPermissions(JingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
          // Denied permission with ask never again
          // Need to go to the settings
          DialogUtil.showCustomConfirmDialog(JingActivity.this, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
              NetworkUtils.openAppSettings(JingActivity.this);
            }

            @Override
            public void cancel() {

            }
          }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【获取手机状态】权限");
        }
      }
    });
  }

  /**
   * 请求音频焦点
   */
  private boolean requestAudioFocus() {
    // Asks for long-term focus on the music stream; any result other than granted makes this
    // return false.
    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      return true;
    } else {
      return false;
    }
  }

  private void playMusic() {
    // The player and its listeners are created once and reused by later calls.
    if (player == null) {
      player = new MediaPlayer();
      player.setOnPreparedListener(this);
      player.setOnCompletionListener(this);
    }

    if (requestAudioFocus()) {
      try {
        // reset returns a reused player to the idle state, where setDataSource is allowed;
        // prepareAsync returns at once, and onPrepared starts playback later.
        player.reset();
        player.setDataSource(jingInfo.getAudio());
        player.prepareAsync();

        LogUtil.info(TAG, jingInfo.getAudio());

      } catch (IOException e) {
        e.printStackTrace();
      }

    } else {
      // Without focus, nothing is prepared and the user is asked to close other audio apps.
      ToastUtils.showToast(this, "请关闭其他音频软件");
    }
  }

  @Override
  public void onAudioFocusChange(int i) {

  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    // The first countdown update comes one second after preparation; after that the task keeps
    // itself posted.
    mHandler.postDelayed(mUpdateTimeTask, 1000);
    player.start();
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Hides the countdown and shows the play button so the track can be replayed.
    timeTextView.setVisibility(View.GONE);
    playImageView.setVisibility(View.VISIBLE);
  }
}

/*
 * Plays a live audio stream in the background with a PLMediaPlayer, controlled by start and stop
 * Intents. A start Intent releases any old player, reports a listener join and prepares a new
 * player. When the player is prepared, playback starts, a one-second tick begins and the service
 * moves to the foreground. A player error either schedules a retry every five seconds through
 * myHandler or stops the service. State codes, tick events and listener counts go out over
 * EventBus.
 */
package com.zennovia.client.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.living.view.LivingBeginActivity;
import com.zennovia.client.model.LivingCounter;
import com.zennovia.client.model.LivingInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 直播服务，负责后台播放直播
 */
public class LivingService extends Service {

    private static final String TAG = LivingService.class.getSimpleName();

    /**
     * The Intent contract: a start Intent carries the stream URL and the content id in these
     * extras, and the stop action needs no extras.
     */
    public static final String EXTRA_LIVING_URL = "extra_living_url";
    public static final String EXTRA_CONTENTID = "extra_contentid";
    public static final String ACTION_PLAY_START = "action_play_start";
    public static final String ACTION_PLAY_STOP = "action_play_stop";

    /**
     * Posted as Integer events on EventBus. The same bus also carries Boolean tick events and
     * LivingCounter objects.
     */
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_PLAY_START = 1;
    public static final int STATUS_PLAY_STOP = 2;
    public static final int STATUS_RECONNECT = 3;

    /**
     * The URL of the stream now loaded. A start Intent with an equal URL keeps the running player
     * and only swaps the content id.
     */
    private String steamingUrl;
    private AVOptions mAVOptions;
    private PLMediaPlayer mediaPlayer;

    private boolean isStopped = false;
    private String contentId;
    private int notificationId;
    /**
     * The content id that isLiveStreamingAvailable was last worked out for. getAvailable resets
     * the flag to true when contentId differs from it.
     */
    private String currentContentId;
    private boolean isLiveStreamingAvailable = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalApp.mApp.setLivingService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every command, a stop included, overwrites this id, and the next startForeground
            // uses whichever startId came last.
            notificationId = startId;
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(ACTION_PLAY_START, action)) {
                    String url = intent.getStringExtra(EXTRA_LIVING_URL);
                    String newContentId = intent.getStringExtra(EXTRA_CONTENTID);
                    LogUtil.debug(TAG,"onStartCommand"+newContentId);
                    // This is also true when both URLs are null. So a start Intent with no URL on
                    // a fresh service only records the content id, and neither plays nor stops.
                    if (TextUtils.equals(steamingUrl, url)) {
                        contentId = newContentId;
                        return Service.START_NOT_STICKY;
                    }
                    // The old player is released under its own content id before that id changes.
                    release();
                    contentId = newContentId;
                    steamingUrl = url;
                    LogUtil.debug(TAG,steamingUrl);
                    if (!TextUtils.isEmpty(steamingUrl)) {
                        EventBus.getDefault().post(STATUS_CONNECTING);
                        // Counts this listener in before the player exists. release() later sends
                        // the matching decrement.
                        uploadCount(true);
                        getOnlineCount();
                        // Options must exist before prepareMediaPlayer, which passes them to a new
                        // player; the old player was freed above.
                        initOptions();
                        prepareMediaPlayer();
                    } else {
                        stopSelf();
                    }
                }

                if (TextUtils.equals(ACTION_PLAY_STOP, action)) {
                    stopSelf();
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // playback resumes only on a new start Intent.
        return Service.START_NOT_STICKY;
    }

    public String getContentId() {
        return contentId;
    }


    // config av options
    private void initOptions() {

        mAVOptions = new AVOptions();

        // the unit of timeout is ms
        mAVOptions.setInteger("timeout", 20 * 1000);
        mAVOptions.setInteger("get-av-frame-timeout", 20 * 1000);
        mAVOptions.setInteger("live-streaming", 1);

        // 1 -> hw codec enable, 0 -> disable
        mAVOptions.setInteger("mediacodec", 0);

        // With this at 0, audio begins only when mOnPreparedListener calls start().
        mAVOptions.setInteger("start-on-prepared", 0);

    }

    /**
     * Asks for lasting focus on the music stream. Any reply other than AUDIOFOCUS_REQUEST_GRANTED
     * counts as refused.
     */
    private boolean getAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void prepareMediaPlayer() {
        // A player is created and wired only when none exists. On a retry where the player
        // survived but is not playing, the same instance gets the URL again.
        if (mediaPlayer == null) {
            mediaPlayer = new PLMediaPlayer(getApplicationContext(), mAVOptions);
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mediaPlayer.setOnErrorListener(mOnErrorListener);
            mediaPlayer.setOnInfoListener(mOnInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }

        try {
            // If focus is refused, nothing is prepared and no error is raised. The service keeps
            // running with an idle player and no notification.
            if (getAudioFocus()) {

                mediaPlayer.setDataSource(steamingUrl);
                mediaPlayer.prepareAsync();

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the -1 count under the current contentId, and only when a player exists, so repeated
     * calls decrement once per player.
     */
    public void release() {
        if (mediaPlayer != null) {
            uploadCount(false);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void createNotification() {
        LogUtil.debug(TAG, "正在直播" + getContentId());

        Intent intent = new Intent(this, LivingBeginActivity.class);
        intent.putExtra("extra_id", getContentId());
        // The request code is random in 0 to 999, so each new notification usually gets its own
        // PendingIntent instead of reusing one that holds an earlier extra_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, (int) (Math.random() * 1000), intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setTicker("正在直播中....");
        builder.setContentTitle("Radio");
        builder.setContentText("正在直播中....");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        Notification notification = builder.getNotification();
        startForeground(notificationId, notification);
    }

    private void sendReconnectMessage() {
        EventBus.getDefault().post(STATUS_RECONNECT);
        // Clearing every pending message first keeps at most one reconnect queued, so repeated
        // errors do not stack up retries.
        myHandler.removeCallbacksAndMessages(null);
        myHandler.sendMessageDelayed(myHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 5 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release() sends the -1 count. Emptying both handler queues afterwards stops any tick or
        // reconnect from running on a destroyed service.
        release();
        AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        GlobalApp.mApp.setLivingService(null);
        timingHandler.removeCallbacksAndMessages(null);
        myHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(STATUS_PLAY_STOP);
        stopForeground(true);
    }

    private boolean getAvailable() {
        // A new content id starts as available, so an earlier "end" result for the previous stream
        // cannot stop this one.
        if (!TextUtils.equals(currentContentId, contentId)) {
            isLiveStreamingAvailable = true;
            currentContentId = contentId;
        }
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // The request is asynchronous, so the value returned below comes from an earlier reply.
        // The first check for a content returns true. If that reply says "end", it calls stopSelf
        // itself and makes the next check return false.
        ApiClient.get(ApiUrls.broadcastInfoUrl, params, new TextHttpResponseHandler() {
            // A failed request leaves the flag as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // Only a successful reply whose data has playStatus "end" marks the stream
                    // over. An unsuccessful reply or null data sets the flag back to true, and a
                    // parse error leaves it unchanged.
                    if (resultInfo.isSuccess()) {
                        LivingInfo livingInfo = JSON.parseObject(resultInfo.getData(), LivingInfo.class);
                        if (livingInfo != null) {
                            if (TextUtils.equals(livingInfo.getPlayStatus(), "end")) {
                                isLiveStreamingAvailable = false;
                                stopSelf();
                            }
                        } else {
                            isLiveStreamingAvailable = true;
                        }
                    } else {
                        isLiveStreamingAvailable = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return isLiveStreamingAvailable;
    }

    /**
     * Sends +1 on start or reconnect and -1 from release(). Failures are ignored.
     */
    private void uploadCount(final boolean increment) {
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // Posts to the same counter URL as getOnlineCount. The added count field is what makes
        // this call a change rather than a query.
        if (increment) {
            params.put("count", 1);
        } else {
            params.put("count", -1);
        }
        ApiClient.post(ApiUrls.broadcastCounterUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.debug(TAG, "直播人数:" + increment);
            }
        });
    }

    // 统计收听人数
    private void getOnlineCount() {
        // Posts to the counter URL without a count and reads the reply data as a LivingCounter.
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        ApiClient.post(ApiUrls.broadcastCounterUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo result = JSON.parseObject(s, ResultInfo.class);
                    if (result != null && result.isSuccess()) {
                        LivingCounter livingCounter = JSON.parseObject(result.getData(), LivingCounter.class);
                        // Only positive online totals reach subscribers. A reply with 0 online is
                        // dropped, so the last figure shown stays.
                        if (livingCounter != null && livingCounter.getOnline() > 0) {
                            EventBus.getDefault().post(livingCounter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
        Handlers
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    /**
     * Counts ticks while playing and is never reset, so the 60-tick refresh uses the running total
     * across reconnects and content changes.
     */
    private int elapsedSeconds;
    private Handler timingHandler = new Handler();
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Rescheduling first keeps the one-second tick going while playing. Once the
                // player stops or is released, the chain ends until the next onPrepared starts it
                // again.
                timingHandler.postDelayed(this, 1000L);
                mediaPlayer.getCurrentPosition();
                EventBus.getDefault().post(true);
                elapsedSeconds++;
                // Refreshes the listener count on ticks 60, 120, 180 and so on, which is about
                // once per minute of playback.
                if (elapsedSeconds % 60 == 0) {
                    getOnlineCount();
                }
            }
        }
    };


    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                // Both of these info codes are reported as playback started, and every info event
                // is returned as handled.
                case 702:
                case 10002:
                    EventBus.getDefault().post(STATUS_PLAY_START);
                    LogUtil.debug(TAG, "事件发送成功");
                    break;
            }
            return true;
        }
    };

    protected Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                // Uses the possibly stale result of getAvailable. A false value left by an earlier
                // "end" reply ends the service instead of retrying.
                if (!getAvailable()) {
                    stopSelf();
                    return;
                }
                // If there is no network, or the player is already playing, nothing is rescheduled
                // and the retry chain stops here.
                if (NetworkUtils.isConnected(LivingService.this)
                        && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                    // Queues the next attempt before running this one, so retries repeat every 5
                    // seconds until playback resumes.
                    sendReconnectMessage();
                    // The error path already released the player and sent -1, so +1 goes out only
                    // when a new player is about to be created.
                    if (mediaPlayer == null) {
                        uploadCount(true);
                    }
                    prepareMediaPlayer();
                }
            }
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            // Runs after each prepareAsync completes, retries included, so every recovery restarts
            // the tick chain and posts the foreground notification again.
            mediaPlayer.start();
            isStopped = false;
            timingHandler.postDelayed(mUpdateTimeTask, 1000L);
            createNotification();
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            // Reaching the end of the stream stops the whole service, and onDestroy then sends the
            // -1 count.
            stopSelf();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // These five codes lead to a retry, and any other code ends the service.
            switch (errorCode) {

                case -2002:
                    isNeedReconnect = true;
                    break;
                case -2001:
                    isNeedReconnect = true;
                    break;
                case -110:
                    isNeedReconnect = true;
                    break;
                case -11:
                    isNeedReconnect = true;
                    break;
                case -5:
                    isNeedReconnect = true;
                    break;
            }

            // Released before either branch, so the -1 count goes out now and a retry builds a
            // fresh player that sends +1.
            release();

            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                stopSelf();
            }

            return true;
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Permanent loss stops the service. A transient loss pauses playback and ducking
                // drops the volume to 10%. Regaining focus calls start() and restores full volume.
                case AudioManager.AUDIOFOCUS_LOSS:
                    stopSelf();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0.1f, 0.1f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        mediaPlayer.setVolume(1, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Plays audio for the current item of the PlayList singleton in a started, unbound service.
 * Intents reaching onStartCommand, including those from the notification buttons, dispatch to
 * play, toggle, next, previous, stop and a sleep timer. playTing rebuilds a MediaPlayer and feeds
 * it a downloaded file or the online URL. onPrepared then starts playback, begins a
 * once-per-second progress loop through PlayerHandler, and pushes lock-screen metadata, followed
 * by a foreground notification once the artwork loads. State changes go out as broadcasts and
 * through the optional PlayCallBack, and audio focus changes can pause, duck, resume or stop the
 * service.
 */
package com.zennovia.client.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennovia.client.R;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for audio focus and for each MediaPlayer event wired in
 * initMediaPlayer, so every callback reads and writes the fields below directly.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = PlayerService.class.getSimpleName();

    /**
     * Actions handled by onStartCommand. ACTION_PLAYER_PLAY and ACTION_PLAYER_PAUSE both call
     * playerToggle, so either one flips the current state rather than forcing one.
     */
    public static final String ACTION_PLAYER_STOP = "com.zennovia.player.stop";
    public static final String ACTION_PLAYER_START = "com.zennovia.player.start";
    public static final String ACTION_PLAYER_PAUSE = "com.zennovia.player.pause";
    public static final String ACTION_PLAYER_PLAY = "com.zennovia.player.play";
    public static final String ACTION_PLAYER_NEXT = "com.zennovia.player_next";
    public static final String ACTION_PLAYER_PREV = "com.zennovia.player.prev";
    public static final String ACTION_PLAYER_TIMING = "com.zennovia.player.timing";
    public static final String ACTION_PLAYER_SKIP = "com.zennovia.player.skip";

    /**
     * Long extra of ACTION_PLAYER_TIMING, passed to Timer.schedule as a delay in milliseconds
     * before the service stops itself; zero or a missing extra cancels the timer instead.
     */
    public static final String EXTRA_TIMING = "extra_timing";

    /**
     * Sent with no extras, so receivers learn only the event and must query the service, for
     * example getCurrentTime, for details.
     */
    public static final String BROADCAST_STATE_START = "zennovia_play_broadcast_state_start";
    public static final String BROADCAST_STATE_PAUSE = "zennovia_play_broadcast_state_pause";
    public static final String BROADCAST_STATE_PLAY = "zennovia_play_broadcast_state_play";
    public static final String BROADCAST_STATE_STOP = "zennovia_play_broadcast_state_stop";
    public static final String BROADCAST_PROGRESS = "zennovia_play_broadcast_progress";

    /**
     * Start id of the latest onStartCommand, reused as the id passed to startForeground, so it
     * changes with every new command.
     */
    private int notificationId;
    private MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Set in onPrepared and cleared by playTing and onError; the time and progress getters check
     * it so they never query an unprepared player.
     */
    private boolean isPrepared;
    /**
     * True after a pause the user caused (toggle or headset unplug); on focus gain, playback
     * resumes only when this is false, so user pauses stick.
     */
    private boolean isFromUser;
    private PlayCallBack playCallBack;
    /**
     * Pattern "00" pads to two digits, so 5 formats as "05" while 62 stays "62".
     */
    private DecimalFormat DF;
    /**
     * Sleep-timer delay last set, in milliseconds; stopTiming sets it to -1 and it starts at 0.
     */
    private long time;

    //远控相关
    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;

    //定时器
    private Timer timer;
    private StopTimerTask timerTask;

    //通知栏图片
    private Bitmap myBitmap;

    /**
     * Handler bound to the looper of the thread creating the service, so progress ticks and
     * PlayCallBack.onProgress run on that thread.
     */
    private PlayerHandler myHandler = new PlayerHandler();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        // Must be assigned before registerRemoteClient, which uses audioManager.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        DF = new DecimalFormat("00");
        registerRemoteClient();
        GlobalApp.mApp.setPlayerService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // Each command replaces the id, so a later notification rebuild calls startForeground with
        // the newest start id.
        notificationId = id;
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(ACTION_PLAYER_START)) {
                playTing();
            }

            if (action.equals(ACTION_PLAYER_PLAY)) {
                playerToggle();
            }

            if (action.equals(ACTION_PLAYER_PAUSE)) {
                playerToggle();
            }

            if (action.equals(ACTION_PLAYER_PREV)) {
                playPrev();
            }

            if (action.equals(ACTION_PLAYER_NEXT)) {
                playNext();
            }

            if (action.equals(ACTION_PLAYER_STOP)) {
                stopSelf();
            }

            if (action.equals(ACTION_PLAYER_TIMING)) {
                long timing = intent.getLongExtra(EXTRA_TIMING, 0);
                if (timing > 0) {
                    setTiming(timing);
                } else {
                    stopTiming();
                }
            }
        }
        // The system is not asked to recreate the service after its process is killed, so a killed
        // player stays stopped.
        return START_NOT_STICKY;
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        // A fresh player each time; playTing calls cleanUp first so the previous instance is
        // released before this field is overwritten.
        player = new MediaPlayer();
        // Holds a partial wake lock while playing so the CPU keeps decoding with the screen off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);  //后台播放直到播放结束
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
    }

    private boolean requestAudioFocus() {
        // Long-term focus on the music stream; the source setters prepare only when this returns
        // true, while playerToggle starts regardless of the result.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void registerHeadSet() {
    }

    //远程控制
    private void registerRemoteClient() {
        // Media button events are routed to the PlayerBroadcast receiver class named here.
        remoteComponentName = new ComponentName(getApplicationContext(), new PlayerBroadcast().getClassName());
        try {
            // The client is created and registered once; later calls only reapply the transport
            // flags below.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // These flags decide which lock-screen and remote buttons are offered: play, pause,
            // play/pause, stop, next and previous.
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception e) {
            LogUtil.e(TAG, "远程控制初始化出错");
        }
    }

    //远程控制图片加载
    private void UpdateMetadata() {
        if (remoteControlClient == null)
            return;
        // Passing true starts from empty metadata, so fields of the previous track do not linger.
        final RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "电台");
        // Reads the current item without a null check; this runs from onPrepared, after playTing
        // found a current item with a URL.
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, PlayList.getInstance().getCurrent().getUserinfo().getUname());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, PlayList.getInstance().getCurrent().getTitle());

        try {
            // Glide loads asynchronously, and the metadata is applied and the notification built
            // only in one of the callbacks, so the service becomes foreground only after the image
            // load finishes or fails.
            Glide.with(this).load(PlayList.getInstance().getCurrent().getImgUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    myBitmap = bitmap;
                    metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                    metadataEditor.apply();
                    createNotification(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Reuses artwork from an earlier track if one was loaded, otherwise falls back
                    // to the launcher icon.
                    if (myBitmap == null) {
                        myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, myBitmap);
                    metadataEditor.apply();
                    createNotification(myBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建notification通知
    private void createNotification(Bitmap bitmap) {
        // Builds nothing without a current item or player, so callers need not check either.
        if (PlayList.getInstance().getCurrent() == null || player == null)
            return;

        RemoteViews mRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
        RemoteViews bigRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big_layout);
        // The builder gets only the small view; the expanded view is attached by hand below.
        Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(mRemoteViews).build();

        // Both layouts get the same click intents, so each button works in the collapsed and
        // expanded forms alike.
        setNotificationListener(mRemoteViews);
        setNotificationListener(bigRemoteViews);

        mNotification.contentView.setTextViewText(R.id.notification_title_tx, PlayList.getInstance().getCurrent().getTitle());
        mNotification.contentView.setTextViewText(R.id.notification_author_tx, PlayList.getInstance().getCurrent().getUserinfo().getUname());
        mNotification.contentView.setImageViewBitmap(R.id.notification_img, bitmap);

        // Button visibility reflects the player state at build time, which is why playerToggle
        // rebuilds the whole notification after each change.
        if (!player.isPlaying()) {
            mNotification.contentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
        } else {
            mNotification.contentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
            mNotification.contentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
        }

        // bigContentView exists only from API 16, so older devices show just the collapsed layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification.bigContentView = bigRemoteViews;
            mNotification.bigContentView.setTextViewText(R.id.notification_title_tx, PlayList.getInstance().getCurrent().getTitle());
            mNotification.bigContentView.setTextViewText(R.id.notification_author_tx, PlayList.getInstance().getCurrent().getUserinfo().getUname());
            mNotification.bigContentView.setImageViewBitmap(R.id.notification_img, bitmap);
            if (!player.isPlaying()) {
                mNotification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
                mNotification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
            } else {
                mNotification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
                mNotification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
            }
        }

        //常驻通知栏，不可滑动清除
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        // Replaces the small icon set through the builder.
        mNotification.icon = R.drawable.ic_stat_name;

        //设置点击打开指定的Activity
        mNotification.contentIntent = PendingIntent.getActivity(GlobalApp.mContext, 0, new Intent(GlobalApp.mContext, PlayerActivity.class), 0);
        //前台服务
        startForeground(notificationId, mNotification);
    }

    //给通知栏按钮设置事件
    private void setNotificationListener(RemoteViews remoteViews) {
        // Every button intent targets this service itself, so clicks come back through
        // onStartCommand as actions.
        Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
        stopIntent.setAction(ACTION_PLAYER_STOP);

        Intent prevIntent = new Intent(getApplicationContext(), PlayerService.class);
        prevIntent.setAction(ACTION_PLAYER_PREV);

        Intent nextIntent = new Intent(getApplicationContext(), PlayerService.class);
        nextIntent.setAction(ACTION_PLAYER_NEXT);

        Intent pauseIntent = new Intent(getApplicationContext(), PlayerService.class);
        pauseIntent.setAction(ACTION_PLAYER_PAUSE);

        Intent playIntent = new Intent(getApplicationContext(), PlayerService.class);
        playIntent.setAction(ACTION_PLAYER_PLAY);

        // All PendingIntents share request code 0 but carry different actions, so the system keeps
        // them as separate entries instead of merging them.
        remoteViews.setOnClickPendingIntent(R.id.notification_prev_btn, PendingIntent.getService(getApplicationContext(), 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_delete_btn, PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_pause_btn, PendingIntent.getService(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_next_btn, PendingIntent.getService(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_play_btn, PendingIntent.getService(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Cancels any pending timer first, so only the newest delay applies; for example 1800000 ms
     * makes StopTimerTask stop the service 30 minutes later.
     */
    private void setTiming(long time) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // A Timer that was cancelled cannot be reused, so a new Timer and task are created for
        // each schedule.
        if (time > 0) {
            timer = new Timer();
            timerTask = new StopTimerTask();
            timer.schedule(timerTask, time);
        }
        this.time = time;
    }

    private void stopTiming() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // -1 tells getTiming callers that no sleep timer is active.
        this.time = -1;
    }

    public long getTiming() {
        return time;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setPlayCallBack(PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    public PlayCallBack getPlayCallBack() {
        return playCallBack;
    }

    /**
     * Acts only when PlayList reports it is not playing; otherwise the current player is left
     * untouched.
     */
    private void playTing() {
        //清除资源
        if (!PlayList.getInstance().isPlaying()) {
            // Stops the progress loop and frees the old player before a new one is built.
            cleanUp();
            //播放其他
            initMediaPlayer();
            // With no current item or an empty URL, a fresh but unprepared player is left in place
            // and nothing starts.
            if (PlayList.getInstance().getCurrent() != null && !TextUtils.isEmpty(PlayList.getInstance().getCurrent().getMusicUrl())) {
                setPlaySource(PlayList.getInstance().getCurrent());
                // The prepared callback arrives later through the player's event handler and sets
                // this back to true.
                isPrepared = false;
            }
        }
    }

    /**
     * 清除资源
     */
    private void cleanUp() {
        if (player != null) {
            try {
                // Removing the progress runnable first keeps ticks from querying a player that is
                // being released.
                myHandler.removeCallbacks(mUpdateTimeTask);
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Released in finally, so the native player is freed even when stop throws in an
                // illegal state.
                player.release();
                player = null;
            }
        }
    }

    private void setPlaySource(TingInfo info) {
        // The local file is used only when the download database lists the id and TingInfoUtils
        // confirms the file; otherwise, or when the path is empty, the online URL is used.
        if (DownLoadDbManager.getInstance(this).hasDownloads(info.getTingid()) && TingInfoUtils.isDownloaded(info)) {
            String path = TingInfoUtils.getLocalPath(info);
            if (!TextUtils.isEmpty(path)) {
                try {
                    // reset returns the player to idle, the only state in which setDataSource is
                    // allowed.
                    player.reset();
                    player.setDataSource(path);
                    // If focus is refused, the player stays unprepared and no start broadcast is
                    // sent.
                    if (requestAudioFocus()) {
                        player.prepareAsync();
                        isFromUser = false;
                        sendStartBroadcast();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                playOnLineSource(info);
            }
        } else {
            playOnLineSource(info);
        }
    }

    private void playOnLineSource(TingInfo info) {
        // Without a network nothing happens and no message is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The preference defaults to true; when it is false and the device is not on
                // Wi-Fi, a toast is shown and the source is never loaded.
                if (!PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi",true) && !NetworkUtils.isWifi(this)) {
                    ToastUtils.showToast(this, "需要开启「非WiFi环境下播放电台」功能才可以播放，请移步至「设置」页面开启");
                } else {
                    player.reset();
                    player.setDataSource(info.getMusicUrl());
                    if (requestAudioFocus()) {
                        player.prepareAsync();
                        isFromUser = false;
                        sendStartBroadcast();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //播放状态切换
    public void playerToggle() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                // Marks the pause as user-made so a later focus gain does not resume it.
                isFromUser = true;
                sendPauseBroadcast();
            } else {
                // The focus result is ignored here, so playback starts even when focus is denied.
                requestAudioFocus();
                player.start();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                isFromUser = false;
                sendPlayBroadcast();
            }
            // Falls back to the launcher icon when no artwork has loaded yet.
            if (myBitmap == null) {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            createNotification(myBitmap);
        }
    }

    //播放下一首
    public void playNext() {
        // PlayList advances first, then the callback lets the UI switch, then playTing loads the
        // new current item.
        PlayList.getInstance().playNext();
        if (playCallBack != null) {
            playCallBack.onSwitch();
        }
        playTing();
    }

    //播放上一首
    public void playPrev() {
        PlayList.getInstance().playPrevious();
        if (playCallBack != null) {
            playCallBack.onSwitch();
        }
        playTing();
    }

    public void skip(float curProgress) {
        if (player != null && player.isPlaying()) {
            // curProgress is a fraction of the duration: 200000 ms at 0.25 seeks to 50000 ms.
            // Seeks while paused are ignored.
            int pos = (int) (player.getDuration() * curProgress);
            player.seekTo(pos);
        }
    }

    public String getTotalTime() {
        String totalTime = "00:00";
        // Reports "00:00" until the player is prepared.
        if (player != null && isPrepared) {
            totalTime = formatFromSecondMills(player.getDuration());
        }
        return totalTime;
    }

    public String getCurrentTime() {
        String currentTime = "00:00";
        if (player != null && isPrepared) {
            int position = player.getCurrentPosition();
            // A negative position is clamped to 0 before formatting.
            int mills = position < 0 ? 0 : position;
            currentTime = formatFromSecondMills(mills);
        }
        return currentTime;
    }

    /**
     * Integer division drops milliseconds: 125500 becomes 125 s, so "02:05". Minutes are not
     * wrapped into hours, so 3725000 ms gives "62:05".
     */
    private String formatFromSecondMills(long mills) {
        long time = mills / 1000;
        long min = time / 60;
        long secPart = time % 60;
        String sec = DF.format(secPart);

        long minPart = time / 60;
        String minutes = DF.format(minPart);

        return minutes + ":" + sec;
    }

    public int getCurrentProgress() {
        int progress = 0;
        // Truncated integer percent, for example 50000 * 100 / 200000 = 25; a zero duration
        // returns 0 instead of dividing.
        if (player != null && isPrepared && player.getDuration() != 0) {
            progress = (player.getCurrentPosition() * 100) / player.getDuration();
        }
        return progress;
    }

    private void sendStartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_START);
        sendBroadcast(intent);
    }

    private void sendPauseBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_PAUSE);
        sendBroadcast(intent);
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_PLAY);
        sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_STOP);
        sendBroadcast(intent);
    }

    private void sendProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        sendBroadcast(intent);
    }

    /**
     * 进度计时
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Ticks only while playing with a callback set.
            if (playCallBack != null && player != null && player.isPlaying()) {
                // Message 1 is the only one PlayerHandler handles; it reports progress on the
                // handler thread.
                myHandler.sendEmptyMessage(1);
            }
            // Reschedules unconditionally, so the loop keeps running through pauses until cleanUp,
            // onError or onDestroy removes it.
            myHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order matters: the progress loop and sleep timer stop before the player is released,
        // so no tick or timer touches a freed player.
        myHandler.removeCallbacks(mUpdateTimeTask);
        stopTiming();
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        // Removes the foreground notification along with the foreground state.
        stopForeground(true);
        audioManager.abandonAudioFocus(this);
        audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        sendStopBroadcast();
        // Clearing the current item lets the next playTing call see that nothing is loaded.
        PlayList.getInstance().setCurrent((TingInfo) null);
        // Clears the global reference so other components stop calling a destroyed service.
        GlobalApp.mApp.setPlayerService(null);
        if (plugReceiver != null) {
            unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
    }

    //缓冲进度更新
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int i) {
        // The value is the buffered percentage, 0 to 100.
        if (playCallBack != null) {
            playCallBack.onBuffer(i);
        }
    }

    //播放完成时回调
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Auto-advances to the next item when a track ends.
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is not released here; the service keeps running with the failed player until
        // a new playTing or stop.
        isPrepared = false;
        myHandler.removeCallbacks(mUpdateTimeTask);
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
        }
        stopForeground(true);
        sendStopBroadcast();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would skip to the next track.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation completes; there is no separate start step.
        mp.start();
        isPrepared = true;
        player = mp;
        // The first progress tick comes one second after start.
        myHandler.postDelayed(mUpdateTimeTask, 1000);
        if (playCallBack != null) {
            playCallBack.onPlayStart(formatFromSecondMills(mp.getDuration()));
        }
        UpdateMetadata();
        // Retries registration if it failed in onCreate.
        if (remoteControlClient == null) {
            registerRemoteClient();
        }
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        sendPlayBroadcast();
        registerHeadSet();
    }

    //焦点变化时回调
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A player created here has no data source.
                if (player == null) {
                    initMediaPlayer();
                }
                // Resumes only pauses not caused by the user, such as a transient focus loss.
                if (!isFromUser && !player.isPlaying()) {
                    player.start();
                    sendPlayBroadcast();
                }
                // Full volume again after any ducking.
                player.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss stops the whole service; onDestroy performs the cleanup.
                sendStopBroadcast();
                stopSelf();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Leaves isFromUser unchanged, so the matching focus gain resumes playback.
                player.pause();
                sendPauseBroadcast();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 10% volume instead of pausing.
                player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    /**
     * Runs on the Timer's background thread and stops the service from there, which triggers
     * onDestroy.
     */
    private class StopTimerTask extends TimerTask {
        @Override
        public void run() {
            PlayerService.this.stopSelf();
        }
    }

    private class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Passes the integer percent plus the formatted current and total times.
                    playCallBack.onProgress(getCurrentProgress(),
                            getCurrentTime(),
                            getTotalTime());
                    sendProgressBroadcast();
                    break;
            }
        }
    }

    /**
     * 监听插拔耳机事件
     */
    private HeadsetPlugReceiver plugReceiver;

    /**
     * ACTION_AUDIO_BECOMING_NOISY signals that audio is about to move to the speaker, for example
     * when headphones are unplugged. The pause counts as user-made, so focus gain will not restart
     * it.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    isFromUser = true;
                    sendPauseBroadcast();
                }
            }
        }
    }

}

/*
 * Runs the random-ting audio player as a started service that plays whatever item the
 * RandomTingList singleton marks as current. Start commands from the app and from notification
 * buttons are dispatched in onStartCommand. playTing rebuilds the MediaPlayer and picks a
 * downloaded file or the online URL; onPrepared then starts playback, begins a once-per-second
 * progress loop, refreshes the lock-screen remote control and, once the artwork loads, builds the
 * foreground notification. State changes go out as the BROADCAST_* actions, so a next request only
 * broadcasts and leaves choosing the track to its listeners. Audio focus changes and errors pause
 * or stop the service, and onDestroy releases the player, the remote control client and the list's
 * current item.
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
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.ui.activity.RandomPlayerActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Acts as listener for its own MediaPlayer and for audio focus; these callbacks, the progress
 * handler and start commands all run on the main thread, so the fields below are shared without
 * locking.
 */
public class RandomPlayerTingService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Optional listener for buffering, start and progress updates, set from outside through
     * setPlayCallBack.
     */
    private PlayCallBack playCallBack;

    private MediaPlayer player;
    private AudioManager audioManager;
    /**
     * Created with the service, so its no-argument Handler is tied to the main looper; it carries
     * the progress ticks.
     */
    private ProgressHandler myHandler = new ProgressHandler();
    /**
     * True only between onPrepared and the next playTing; duration and position reads are skipped
     * while it is false, because an unprepared player cannot report them.
     */
    private boolean isPrepared;
    private DecimalFormat DF;
    /**
     * Foreground notification id, taken from the startId of the most recent start command, which
     * is at least 1.
     */
    private int notificationId;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;
    /**
     * True after a pause the user asked for (toggle or noisy audio output), so regaining audio
     * focus does not resume playback; each start path clears it.
     */
    private boolean isFromUser;
    /**
     * Last artwork bitmap, reused when playerToggle rebuilds the notification or when a later
     * artwork load fails.
     */
    private Bitmap myBitmap;
    private HeadsetPlugReceiver plugReceiver;

    /**
     * Actions accepted by onStartCommand and sent by the notification buttons; PLAY and PAUSE are
     * both handled as a toggle.
     */
    public static final String ACTION_PLAYER_START = "com.zennovia.random.ting.player.start";
    public static final String ACTION_PLAYER_PLAY = "com.zennovia.random.ting.player.play";
    public static final String ACTION_PLAYER_PAUSE = "com.zennovia.random.ting.player.pause";
    public static final String ACTION_PLAYER_NEXT = "com.zennovia.random.ting.player_next";
    public static final String ACTION_PLAYER_QUIT = "com.zennovia.random.ting.player.quit";
    /**
     * Actions broadcast to report state; NEXT marks a user request and NEXT_AUTO an automatic
     * advance after a track completes.
     */
    public static final String BROADCAST_STATE_PLAY = "zennovia_random_ting_broadcast_state_play";
    public static final String BROADCAST_STATE_PAUSE = "zennovia_random_ting_broadcast_state_pause";
    public static final String BROADCAST_STATE_START = "zennovia_random_ting_broadcast_state_start";
    public static final String BROADCAST_STATE_STOP = "zennovia_random_ting_broadcast_state_stop";
    public static final String BROADCAST_STATE_NEXT = "zennovia_random_ting_broadcast_state_next";
    public static final String BROADCAST_STATE_NEXT_AUTO = "zennovia_random_ting_broadcast_state_next_auto";
    public static final String BROADCAST_PROGRESS = "zennovia_random_ting_broadcast_progress";


    private static final String TAG = RandomPlayerTingService.class.getSimpleName();

    /**
     * Progress loop that reposts itself every 1000 ms for as long as it is scheduled, even while
     * paused, but posts message 1 only when a callback is set and the player is playing.
     * onPrepared schedules it; cleanUp and onDestroy remove it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (playCallBack != null) {
                if (player != null && player.isPlaying()) {
                    myHandler.sendEmptyMessage(1);
                }
            }
            myHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components reach the running instance through the
        // reference onCreate stores in GlobalApp.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Pads each time field to at least two digits for formatFromSecondMills.
        DF = new DecimalFormat("00");
        GlobalApp.mApp.setRandomPlayerTingService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the id that the next startForeground call uses.
        notificationId = startId;
        // The checks below are separate ifs, but the action strings differ, so at most one branch
        // runs per command.
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(ACTION_PLAYER_START)) {
                registerRemoteClient();
                playTing();
            }
            if (action.equals(ACTION_PLAYER_PLAY)) {
                playerToggle();
            }
            if (action.equals(ACTION_PLAYER_PAUSE)) {
                playerToggle();
            }
            // Only broadcasts the user's request; the current item is not changed here.
            if (action.equals(ACTION_PLAYER_NEXT)) {
                sendNextBroadcast(false);
            }
            if (action.equals(ACTION_PLAYER_QUIT)) {
                sendStopBroadcast();
                stopSelf();
            }
        }

        // The system does not recreate the service after killing it unless new start requests are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * Builds a fresh player with this service as listener for every event; the partial wake lock
     * keeps the CPU running while audio plays. Any previous player must be released first, as
     * playTing does through cleanUp.
     */
    private void initMediaPlayer() {
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
    }

    /**
     * Asks for long-term music focus. setPlaySource and playOnLineSource prepare only when this
     * returns true; playerToggle ignores the result.
     */
    private boolean requestAudioFocus() {
        int requestRet = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (requestRet != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Registers the media-button receiver and a new RemoteControlClient that advertises play,
     * pause, play/pause, next and stop. It runs on the start command, in playerToggle when no
     * client exists yet, and again in onPrepared, each time replacing the field; any exception is
     * only logged.
     */
    private void registerRemoteClient() {
        remoteComponentName = new ComponentName(getApplicationContext(), new PlayerBroadcast().getClassName());
        try {
            audioManager.registerMediaButtonEventReceiver(remoteComponentName);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(remoteComponentName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
            remoteControlClient = new RemoteControlClient(pendingIntent);
            audioManager.registerRemoteControlClient(remoteControlClient);
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception e) {
            LogUtil.e(TAG, "远程控制初始化出错");
        }
    }

    /**
     * Puts the title, the uploader name and a fixed album label on the remote control client, then
     * loads the cover with Glide. editMetadata(true) starts from empty metadata and the editor is
     * applied only inside the load callbacks, so the new text appears, and the notification is
     * built, only after the image has loaded or failed.
     */
    private void UpdateMetadata() {
        if (remoteControlClient == null) {
            return;
        }
        RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "片刻");
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, RandomTingList.getInstance().getCurrentTing().getUserinfo().getUname());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, RandomTingList.getInstance().getCurrentTing().getTitle());
        try {
            // This catch covers only setting up the request; load failures arrive through
            // onLoadFailed.
            Glide.with(this).load(RandomTingList.getInstance().getCurrentTing().getImgUrl())
                    .asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) o, glideAnimation);
                }


                // Caches the bitmap for later notification rebuilds before publishing it as
                // artwork.
                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    myBitmap = bitmap;
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                    editor.apply();
                    /*
                    创建通知栏
                     */
                    createNotification(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // 加载图片失败直接显示本地的icon
                    if (myBitmap == null) {
                        myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, myBitmap);
                    editor.apply();
                    createNotification(myBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the foreground notification from a compact layout and, from Jelly Bean on, an
     * expanded one, each showing title, uploader and cover plus exactly one of the play or pause
     * buttons, chosen by whether the player is playing now. It does nothing without a current item
     * or a player, so it must be called again after each state change, as playerToggle does.
     */
    private void createNotification(Bitmap bitmap) {
        if (RandomTingList.getInstance().getCurrentTing() == null) {
            return;
        }
        if (player == null) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
        RemoteViews bigContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big_layout);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(remoteViews).build();
        setNotificationListener(remoteViews);
        setNotificationListener(bigContentView);
        notification.contentView.setTextViewText(R.id.notification_title_tx, RandomTingList.getInstance().getCurrentTing().getTitle());
        notification.contentView.setTextViewText(R.id.notification_author_tx, RandomTingList.getInstance().getCurrentTing().getUserinfo().getUname());
        notification.contentView.setImageViewBitmap(R.id.notification_img, bitmap);
        // Shows play while paused and pause while playing, so the visible button offers the
        // opposite action.
        if (!player.isPlaying()) {
            notification.contentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
            notification.contentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
        } else {
            notification.contentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
        }
        // Expanded notification views exist only from API 16, so older devices get the compact
        // view alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = bigContentView;
            notification.bigContentView.setTextViewText(R.id.notification_title_tx, RandomTingList.getInstance().getCurrentTing().getTitle());
            notification.bigContentView.setTextViewText(R.id.notification_author_tx, RandomTingList.getInstance().getCurrentTing().getUserinfo().getUname());
            notification.bigContentView.setImageViewBitmap(R.id.notification_img, bitmap);

            if (!player.isPlaying()) {
                notification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
            } else {
                notification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
            }
        }
        // Ongoing and foreground flags keep the notification from being swiped away while the
        // service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        // Overrides the small icon set on the builder with the status-bar icon.
        notification.icon = R.drawable.ic_stat_name;

        // Tapping the notification body opens RandomPlayerActivity.
        notification.contentIntent = PendingIntent.getActivity(GlobalApp.mContext, 0, new Intent(GlobalApp.mContext, RandomPlayerActivity.class), 0);

        // Also puts the service in the foreground; calling it again with the same id replaces the
        // shown notification.
        startForeground(notificationId, notification);
    }

    /**
     * Points the delete, pause, next and play buttons of one layout at start commands for this
     * service. All four use request code 0 with FLAG_UPDATE_CURRENT, yet they stay separate
     * PendingIntents because their intents differ by action.
     */
    private void setNotificationListener(RemoteViews remoteViews) {
        Intent intent = new Intent(getApplicationContext(), RandomPlayerTingService.class);
        intent.setAction(ACTION_PLAYER_QUIT);

        Intent pauseIntent = new Intent(getApplicationContext(), RandomPlayerTingService.class);
        pauseIntent.setAction(ACTION_PLAYER_PAUSE);

        Intent nextIntent = new Intent(getApplicationContext(), RandomPlayerTingService.class);
        nextIntent.setAction(ACTION_PLAYER_NEXT);

        Intent playIntent = new Intent(getApplicationContext(), RandomPlayerTingService.class);
        playIntent.setAction(ACTION_PLAYER_PLAY);

        remoteViews.setOnClickPendingIntent(R.id.notification_delete_btn, PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_pause_btn, PendingIntent.getService(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_next_btn, PendingIntent.getService(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notification_play_btn, PendingIntent.getService(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying() ? true : false;
    }

    public void setPlayCallBack(PlayCallBack callBack) {
        this.playCallBack = callBack;
    }

    public PlayCallBack getPlayCallBack() {
        return playCallBack;
    }

    /**
     * Starts the list's current item from scratch. It returns early while RandomTingList reports
     * loading, which playAt sets when the same item is picked again, so a repeated pick does not
     * restart it. Otherwise the old player is stopped and released, a new one is built, and
     * playback is set up only if the item has a music URL.
     */
    private void playTing() {
        if (RandomTingList.getInstance().isLoading()) {
            return;
        }
        if (player == null) {
            initMediaPlayer();
        } else {
            cleanUp();
            initMediaPlayer();
        }
        if (RandomTingList.getInstance().getCurrentTing() != null && !TextUtils.isEmpty(RandomTingList.getInstance().getCurrentTing().getMusicUrl())) {
            setPlaySource(RandomTingList.getInstance().getCurrentTing());
            // Reset after setPlaySource yet still before onPrepared, because prepareAsync reports
            // completion later through the main thread's message loop.
            isPrepared = false;
        }
    }

    /**
     * Stops the progress loop and the player; stop may throw IllegalStateException in states where
     * stopping is not allowed, so release and clearing the field sit in finally and always run.
     */
    private void cleanUp() {
        if (player != null) {
            try {
                myHandler.removeCallbacks(mUpdateTimeTask);
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                player.release();
                player = null;
            }

        }
    }

    /**
     * Prefers a downloaded copy when the download database lists the item, the download check
     * passes and a local path exists, and falls back to the online URL otherwise. A refused focus
     * request prepares nothing, and an IOException from setDataSource is only printed, leaving the
     * player unprepared.
     */
    private void setPlaySource(TingInfo info) {
        if (DownLoadDbManager.getInstance(this).hasDownloads(info.getTingid()) && TingInfoUtils.isDownloaded(info)) {
            // 优先播放本地
            String localPath = TingInfoUtils.getLocalPath(info);
            if (!TextUtils.isEmpty(localPath)) {
                try {
                    player.reset();
                    player.setDataSource(localPath);
                    if (requestAudioFocus()) {
                        player.prepareAsync();
                        // Clears any earlier user pause so focus changes may resume this new
                        // track.
                        isFromUser = false;
                        sendStartBroadcast();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //使用在线播放
                playOnLineSource(info);
            }
        } else {
            //使用在线播放
            playOnLineSource(info);
        }
    }

    /**
     * Streams from the item's URL only when a network connection exists; without one nothing
     * happens and no broadcast is sent. When the preference stored under the wifi key is false and
     * the device is not on Wi-Fi, only a toast is shown; the preference defaults to true, so
     * streaming without Wi-Fi is allowed unless it has been turned off.
     */
    private void playOnLineSource(TingInfo info) {
        if (NetworkUtils.isConnected(this)) {
            try {
                if (!PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi", true) && !NetworkUtils.isWifi(this)) {
                    ToastUtils.showToast(this, "\u9700\u8981\u5f00\u542f\u300c\u975eWiFi\u73af\u5883\u4e0b\u64ad\u653e\u7535\u53f0\u300d\u529f\u80fd\u624d\u53ef\u4ee5\u64ad\u653e\uff0c\u8bf7\u79fb\u6b65\u81f3\u300c\u8bbe\u7f6e\u300d\u9875\u9762\u5f00\u542f");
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

    /**
     * Switches between playing and paused, updating the remote control state, sending the matching
     * broadcast and rebuilding the notification so the right button shows. It does nothing before
     * the first player exists.
     */
    public void playerToggle() {
        if (player != null) {
            //远程控制未注册时先注册
            if (remoteControlClient == null) {
                registerRemoteClient();
            }
            if (player.isPlaying()) {
                player.pause();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                // Marks the pause as user-requested so a later focus gain leaves playback paused.
                isFromUser = true;
                sendPauseBroadcast();
            } else {
                requestAudioFocus();
                player.start();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                isFromUser = false;
                sendPlayBroadcast();
            }
            // Falls back to the launcher icon when no artwork has been loaded yet.
            if (myBitmap == null) {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            createNotification(myBitmap);
        }
    }

    /**
     * Like the notification's next button, this only broadcasts; isAuto selects NEXT_AUTO over
     * NEXT.
     */
    public void playNext(boolean isAuto) {
        sendNextBroadcast(isAuto);
    }

    /**
     * Total length as mm:ss, or 00:00 until the player is prepared.
     */
    public String getTotalTime() {
        return player != null && isPrepared ? formatFromSecondMills(player.getDuration()) : "00:00";
    }

    /**
     * Stops the service before broadcasting; onDestroy does the actual release.
     */
    public void playStop() {
        stopSelf();
        sendStopBroadcast();
    }

    public String getCurrentTime() {
        String currentTime = "00:00";
        if (player != null && isPrepared) {
            int currentPosition = player.getCurrentPosition();
            // Negative positions are clamped to zero before formatting.
            currentPosition = currentPosition < 0 ? 0 : currentPosition;
            currentTime = formatFromSecondMills(currentPosition);
        }
        return currentTime;
    }

    /**
     * Formats milliseconds as minutes:seconds with no hour field and drops sub-second remainders:
     * 125000 gives 125 seconds and 2 minutes, so 02:05, while 3725000 gives 62:05.
     */
    private String formatFromSecondMills(long mills) {
        StringBuilder builder = new StringBuilder();
        long seconds = mills / 1000;
        long minuters = seconds / 60;
        builder.append(DF.format(minuters));
        builder.append(":");
        builder.append(DF.format(seconds % 60));
        return builder.toString();
    }

    /**
     * Percent played, 0 to 100, by integer division: position 30000 of duration 120000 gives
     * 3000000 / 120000 = 25. Returns 0 without a player, before preparation or when the duration
     * is 0, which avoids dividing by zero.
     */
    public int getCurrentProgress() {
        return player == null ? 0 : (isPrepared && player.getDuration() != 0) ? player.getCurrentPosition() * 100 / player.getDuration() : 0;
    }

    /**
     * State broadcasts carry only an action and no extras.
     */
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
     * Releases what the service holds: the progress loop, the player, the foreground notification,
     * audio focus and the remote control client. It also clears the list's current item and the
     * global service reference, so a later playAt treats any item as new and callers see no
     * running service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacks(mUpdateTimeTask);
        if (player != null) {
            // Stop is printed and skipped if the player is in a state that rejects it; release
            // still runs.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        //停止前台service
        stopForeground(true);
        // audioManager
        audioManager.abandonAudioFocus(this);
        // remoteControlClient 释放资源
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        RandomTingList.getInstance().setCurrentTing((TingInfo) null);
        GlobalApp.mApp.setRandomPlayerTingService(null);
        // 释放耳机插入广播接收
        if (plugReceiver != null) {
            unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
    }

    private void sendNextBroadcast(boolean isAuto) {
        Intent intent = new Intent();
        intent.setAction(isAuto ? BROADCAST_STATE_NEXT_AUTO : BROADCAST_STATE_NEXT);
        sendBroadcast(intent);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playCallBack != null) {
            playCallBack.onBuffer(percent);
        }
    }

    /**
     * Reports an automatic advance instead of choosing the next item here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        sendNextBroadcast(true);
    }

    /**
     * Any playback error ends the service; returning true marks the error handled, so the player
     * does not also call onCompletion, which would request the next track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendStopBroadcast();
        stopSelf();
        return true;
    }

    /**
     * Called when asynchronous preparation finishes. It starts playback, marks the player
     * prepared, schedules the first progress tick one second later and passes the formatted total
     * length to the callback, then registers a new remote control client, loads metadata and
     * artwork (which builds the notification), sets the playing state and broadcasts it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        isPrepared = true;
        player = mp;
        myHandler.postDelayed(mUpdateTimeTask, 1000);
        if (playCallBack != null) {
            playCallBack.onPlayStart(formatFromSecondMills(mp.getDuration()));
        }
        //远程控制状态更新
        registerRemoteClient();
        UpdateMetadata();
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        sendPlayBroadcast();
        registerHeadSet();
    }

    /**
     * Reacts to other apps taking or returning audio focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            //获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点,且符合播放条件,开始播放
                if (player == null) {
                    initMediaPlayer();
                }
                // Resumes only if the last pause was not user-requested.
                if (!isFromUser && !player.isPlaying()) {
                    player.start();
                    sendPlayBroadcast();
                }
                // Restores full volume after a duck to 0.1.
                player.setVolume(1.0f, 1.0f);
                break;
            // 失去焦点,并对方会持续很长时间.释放对资源的占有
            case AudioManager.AUDIOFOCUS_LOSS:
                // The stop broadcast is sent only when GlobalApp holds no random music service;
                // stopSelf runs either way.
                if (GlobalApp.mApp.getRandomPlayerMusicService() == null) {
                    sendStopBroadcast();
                }
                // stopSelf leads to onDestroy, which abandons focus and releases the player.
                stopSelf();
                break;
            // 暂时失去AudioFocus,但是很快就会重新获得
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 暂停播放
                player.pause();
                // A transient loss leaves isFromUser unchanged, so after an automatic pause the
                // next focus gain resumes playback.
                sendPauseBroadcast();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                break;
            // 暂时失去焦点,但可以混音播放
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 混音播放
                player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    private void registerHeadSet() {
        // 耳机拔出监听未启用
    }

    /**
     * Turns message 1 from mUpdateTimeTask into a progress callback with percent, current and
     * total time, plus a progress broadcast; other message codes are ignored.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    playCallBack.onProgress(getCurrentProgress(), getCurrentTime(), getTotalTime());
                    sendProgressBroadcast();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 监听耳机拔出
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when output is about to
            // fall back to the speaker, such as when headphones are unplugged. The pause is marked
            // as user-made so regaining focus does not restart playback.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (player != null && player.isPlaying()) {
                    //播放电台暂停播放
                    player.pause();
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    isFromUser = true;
                    sendPauseBroadcast();
                }
            }
        }
    }
}

/*
 * Runs song playback as a started Android service, driven by intents from notification buttons and
 * by direct calls through the reference it stores in GlobalApp. A start request resolves the
 * current entry of the shared SongQueue (fetching missing details asynchronously), then releases
 * the old MediaPlayer, builds a fresh one, takes audio focus and prepares the song's listen file
 * asynchronously. When the player is prepared it starts playback, updates the lock-screen
 * metadata, and rebuilds the foreground notification once the album art loads. Audio focus
 * changes, headset-noisy events and song completion feed back into pause, resume or next-song
 * steps. State changes and once-a-second progress go out as plain broadcasts.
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
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 虾米播放服务
 *
 */
public class XiamiPlayerService extends Service implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener
{

    /**
     * Log tag passed to LogUtil.
     */
    private static final String TAG = XiamiPlayerService.class.getSimpleName();

    /**
     * Replaced for every song: playSong releases the old instance through cleanUp and creates a
     * new one, and a released player is set to null, so every use first checks for null.
     */
    private MediaPlayer musicPlayer;
    private AudioManager audioManager;
    /**
     * Shared queue singleton; its current index and current song decide what every play, next and
     * previous action works on.
     */
    private SongQueue xiamiPlayList;
    /**
     * Created with the service, so it posts to the thread that created the service; it drives
     * mUpdateTimeTask.
     */
    private Handler mHandler = new Handler();
    /**
     * Two-digit pattern used by formatFromSecondMills, e.g. 5 becomes "05".
     */
    private DecimalFormat DF;
    /**
     * Overwritten by each onStartCommand, so the foreground notification always uses the startId
     * of the latest start request.
     */
    private int notificationId;
    private boolean isPrepared;
    private ComponentName remoteComponentName;
    /**
     * Lock-screen and media-button transport; created once by registerRemoteClient and may stay
     * null if that setup threw.
     */
    private RemoteControlClient remoteControlClient;
    private HeadsetPlugReceiver plugReceiver;
    /**
     * True after a pause by the user or by the headset receiver; it stops onAudioFocusChange from
     * resuming playback on its own when focus returns.
     */
    private boolean isFromUser;
    /**
     * Last album art shown. It is kept across songs, so a failed art load for a new song reuses
     * the previous song's image, falling back to the launcher icon only when nothing was loaded
     * yet.
     */
    private Bitmap myBitmap;

    public static final String ACTION_PLAYER_START = "com.zennovia.player.start";
    public static final String ACTION_PLAYER_PLAY = "com.zennovia.player.play";
    public static final String ACTION_PLAYER_PAUSE = "com.zennovia.player.pause";
    public static final String ACTION_PLAYER_PREV = "com.zennovia.player.prev";
    public static final String ACTION_PLAYER_NEXT = "com.zennovia.player_next";
    public static final String ACTION_PLAYER_STOP = "com.zennovia.player.stop";
    public static final String ACTION_PLAYER_SKIP = "com.zennovia.player.skip";

    //Broadcast
    public static final String BROADCAST_STATE_PLAY = "xiami_broadcast_state_play";
    public static final String BROADCAST_STATE_PAUSE = "xiami_broadcast_state_pause";
    public static final String BROADCAST_STATE_START = "xiami_broadcast_state_start";
    public static final String BROADCAST_STATE_STOP = "xiami_broadcast_state_stop";

    /**
     * Sent once a second while playing, carrying the four EXTRA_ values below.
     */
    public static final String BROADCAST_PROGRESS = "xiami_broadcast_progress";

    /**
     * Progress is an int percentage from 0 to 100; current and total time are "mm:ss" strings.
     */
    public static final String EXTRA_SONG_ID = "xiami_extra_song_id";
    public static final String EXTRA_SONG_CURRENT_PROGRESS = "xiami_extra_song_current_progress";
    public static final String EXTRA_SONG_CURRENT_TIME = "xiami_extra_song_current_time";
    public static final String EXTRA_SONG_TOTAL_TIME = "xiami_extra_song_total_time";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * audioManager must be assigned before registerRemoteClient, which registers through it;
     * publishing the service in GlobalApp lets other components call playerToggle, playPrev and
     * playNext directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        DF = new DecimalFormat("00");
        initMusicPlayer();
        registerRemoteClient();

        xiamiPlayList = SongQueue.getInstance();
        GlobalApp.mApp.setXiamiPlayerService(this);
    }

    /**
     * Each action is tested separately. PLAY and PAUSE both call playerToggle, so the outcome
     * depends on the player's current state, not on which button sent the intent. START_NOT_STICKY
     * means the system will not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.notificationId = startId;
        String action = intent.getAction();
        if (action.equals(ACTION_PLAYER_START)) {
            getSongInfo();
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

        return Service.START_NOT_STICKY;
    }


    /**
     * 初始化MusicPlayer
     */
    private void initMusicPlayer() {
        musicPlayer = new MediaPlayer();
        musicPlayer.setOnCompletionListener(this);
        musicPlayer.setOnErrorListener(this);
        musicPlayer.setLooping(false);
        musicPlayer.setOnPreparedListener(this);
    }


    /**
     * 向系统请求播放焦点
     *
     * @return 获取到焦点返回True， 反之返回False
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }



    /**
     * 设置远程控制器
     */
    private void registerRemoteClient() {
        remoteComponentName = new ComponentName(getApplicationContext(), new PlayerBroadcast().getClassName());

        try {

            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);

                PendingIntent remotePendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                this.remoteControlClient = new RemoteControlClient(remotePendingIntent);

                audioManager.registerRemoteControlClient(remoteControlClient);
            }

            this.remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |

                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
            );

        } catch (Exception e) {
            LogUtil.e(TAG, "远程控制初始化出错");
        }
    }



    /**
     * 更新歌曲滚动信息
     */
    private void UpdateMetadata() {
        if (remoteControlClient == null) {
            return;
        }

        final RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, xiamiPlayList.getCurrentSong().getAlbumName());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, xiamiPlayList.getCurrentSong().getSingers());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, xiamiPlayList.getCurrentSong().getSongName());

        try {
            Glide.with(this).load(xiamiPlayList.getCurrentSong().getAlbumLogo()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    myBitmap = resource;
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, myBitmap);
                    editor.apply();

                    createNotification(myBitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Only when no earlier artwork exists is the launcher icon decoded; otherwise
                    // the previous song's image stays.
                    if (myBitmap == null) {
                        myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, myBitmap);
                    editor.apply();

                    createNotification(myBitmap);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 创建通知栏
     */
    private void createNotification(Bitmap bitmap) {
        if (musicPlayer == null || xiamiPlayList.getCurrentSong() == null) {
            return;
        }
        final RemoteViews mRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
        final RemoteViews mBigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big_layout);
        Notification mNotification = new NotificationCompat.Builder(getApplicationContext()).setContent(mRemoteView).setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).build();

        setNotificationListener(mRemoteView);
        setNotificationListener(mBigRemoteView);

        mNotification.contentView.setTextViewText(R.id.notification_title_tx, xiamiPlayList.getCurrentSong().getSongName());
        mNotification.contentView.setTextViewText(R.id.notification_author_tx, xiamiPlayList.getCurrentSong().getSingers());
        mNotification.contentView.setImageViewBitmap(R.id.notification_img, bitmap);

        if (!musicPlayer.isPlaying()) {
            mNotification.contentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
            mNotification.contentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
        } else {
            mNotification.contentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
            mNotification.contentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
        }

        //通知栏展开
        if (Build.VERSION.SDK_INT >= 16) {
            mNotification.bigContentView = mBigRemoteView;

            mNotification.bigContentView.setTextViewText(R.id.notification_title_tx, xiamiPlayList.getCurrentSong().getSongName());
            mNotification.bigContentView.setTextViewText(R.id.notification_author_tx, xiamiPlayList.getCurrentSong().getSingers());
            mNotification.bigContentView.setImageViewBitmap(R.id.notification_img, bitmap);

            LogUtil.d(TAG, "" + musicPlayer.isPlaying());
            if (!musicPlayer.isPlaying()) {
                mNotification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.GONE);
                mNotification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.VISIBLE);
            } else {
                mNotification.bigContentView.setViewVisibility(R.id.notification_pause_btn, View.VISIBLE);
                mNotification.bigContentView.setViewVisibility(R.id.notification_play_btn, View.GONE);
            }
        }

        // Marks the notification as ongoing and tied to the foreground service, so the user cannot
        // swipe it away.
        mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;

        // Tapping the notification opens MusicActivity with the current song's content id under
        // "extra_id".
        Intent intent = new Intent(GlobalApp.mContext, MusicActivity.class);
        intent.putExtra("extra_id", xiamiPlayList.getCurrentSong().getContentId());
        // PendingIntents with equal intents and request code are shared. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one, so extra_id follows the current song even when
        // the random request code in 0–999 repeats.
        mNotification.contentIntent = PendingIntent.getActivity(GlobalApp.mContext, (int) (Math.random() * 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Calling startForeground again with the same id replaces the shown notification instead
        // of adding a second one.
        try {
            startForeground(notificationId, mNotification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All five PendingIntents share request code 0 but have different actions, so they stay
     * distinct. Each button sends its action back to onStartCommand on this service. It is applied
     * to both the small and the big view so the buttons work in either layout.
     */
    private void setNotificationListener(RemoteViews mRemoteView) {
        //通知栏点击事件
        Intent notificationPrevIntent = new Intent(getApplicationContext(), XiamiPlayerService.class);
        notificationPrevIntent.setAction(ACTION_PLAYER_PREV);

        Intent notificationStopIntent = new Intent(getApplicationContext(), XiamiPlayerService.class);
        notificationStopIntent.setAction(ACTION_PLAYER_STOP);

        Intent notificationPauseIntent = new Intent(getApplicationContext(), XiamiPlayerService.class);
        notificationPauseIntent.setAction(ACTION_PLAYER_PAUSE);

        Intent notificationNextIntent = new Intent(getApplicationContext(), XiamiPlayerService.class);
        notificationNextIntent.setAction(ACTION_PLAYER_NEXT);

        Intent notificationPlayIntent = new Intent(getApplicationContext(), XiamiPlayerService.class);
        notificationPlayIntent.setAction(ACTION_PLAYER_PLAY);


        mRemoteView.setOnClickPendingIntent(R.id.notification_prev_btn, PendingIntent.getService(getApplicationContext(), 0, notificationPrevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteView.setOnClickPendingIntent(R.id.notification_delete_btn, PendingIntent.getService(getApplicationContext(), 0, notificationStopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteView.setOnClickPendingIntent(R.id.notification_pause_btn, PendingIntent.getService(getApplicationContext(), 0, notificationPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteView.setOnClickPendingIntent(R.id.notification_next_btn, PendingIntent.getService(getApplicationContext(), 0, notificationNextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mRemoteView.setOnClickPendingIntent(R.id.notification_play_btn, PendingIntent.getService(getApplicationContext(), 0, notificationPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    /**
     * A phone call gives a transient loss, which pauses without setting isFromUser. On regaining
     * focus, isFromUser is still false and the player is stopped, so playback resumes. A permanent
     * loss stops the whole service, and onDestroy releases everything.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (musicPlayer == null) {
                    initMusicPlayer();
                }

                if (!isFromUser && !musicPlayer.isPlaying()) {
                    musicPlayer.start();
                    sendPlayBroadcast();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                //失去焦点
                sendStopBroadcast();
                stopSelf();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //短暂性失去焦点
                if (musicPlayer == null) {
                    break;
                }
                musicPlayer.pause();
                sendPauseBroadcast();
                break;

            default:
                break;
        }
    }

    /**
     * Teardown order: release the player, drop foreground state, give up focus and the
     * remote-control registrations, stop progress updates, clear the GlobalApp reference, then
     * broadcast the stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (musicPlayer != null) {
            try {
                // pause throws IllegalStateException in states such as idle; catching it lets
                // release still run.
                musicPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            musicPlayer.release();
            musicPlayer = null;
        }

        stopForeground(true);

        audioManager.abandonAudioFocus(this);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);

        mHandler.removeCallbacks(mUpdateTimeTask);
        GlobalApp.mApp.setXiamiPlayerService(null);
        sendStopBroadcast();
        if (plugReceiver != null) {
            unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }

        if (myBitmap != null) {
            myBitmap.recycle();
        }
    }


    /**
     * 根据songId获取该首歌曲详细信息
     */
    private void getSongInfo() {

        if (xiamiPlayList.getCurrentSong() != null && TextUtils.isEmpty(xiamiPlayList.getCurrentSong().getSongName())) {
            AsyncSongLoader.getInstance().loadSong(xiamiPlayList.getCurrentSong().getSongId(), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong mOnlineSong) {
                    if (mOnlineSong != null) {
                        xiamiPlayList.getCurrentSong().setListenFile(mOnlineSong.getListenFile());
                        xiamiPlayList.getCurrentSong().setAlbumLogo(mOnlineSong.getAlbumLogo());
                        xiamiPlayList.getCurrentSong().setSingers(mOnlineSong.getSingers());
                        xiamiPlayList.getCurrentSong().setSongName(mOnlineSong.getSongName());

                        playSong();
                    }
                }
            });
        } else {
            playSong();
        }
    }


    /**
     * 播放歌曲
     */
    private void playSong() {
        //先清除上次播放的音乐
        cleanUp();
        initMusicPlayer();

        boolean isAudioFocusGranted = requestAudioFocus();

        if (isAudioFocusGranted) {

            if (xiamiPlayList.getCurrentSong() == null) {
                return;
            }

            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 1000);

            try {
                if (xiamiPlayList.getCurrentSong().getListenFile() != null) {
                    musicPlayer.reset();
                    musicPlayer.setDataSource(xiamiPlayList.getCurrentSong().getListenFile());
                    musicPlayer.prepareAsync();
                } else {
                    // The player is released here and left null, yet the method still falls
                    // through to send the start broadcast.
                    ToastUtils.showToast(GlobalApp.mContext, "由于版权问题暂时无法播放");
                    cleanUp();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showToast(GlobalApp.mContext, "播放失败");
                cleanUp();
                return;
            }

            isFromUser = false;

            sendStartBroadcast();
        }
    }

    /**
     * 清理资源
     */
    private void cleanUp() {
        if (musicPlayer != null) {
            try {
                mHandler.removeCallbacks(mUpdateTimeTask);
                musicPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    /**
     * 播放暂停切换
     */
    public void playerToggle() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

                sendPauseBroadcast();
                isFromUser = true;
            } else {
                musicPlayer.start();
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

                sendPlayBroadcast();
                isFromUser = false;
            }
            if (myBitmap == null) {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createNotification(myBitmap);
                }
            }, 500);
        }
    }

    /**
     * 播放停止,释放播放器
     */
    private void playStop() {
        stopSelf();
    }

    /**
     * 播放上一首
     */
    public void playPrev() {
        int currentIndex = xiamiPlayList.getCurrentIndex();

        currentIndex = currentIndex - 1;
        if (currentIndex < 0) {
            currentIndex = xiamiPlayList.getSongs().size() - 1;
        }

        xiamiPlayList.setCurrentIndex(currentIndex);
        getSongInfo();
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        int currentIndex = xiamiPlayList.getCurrentIndex();

        currentIndex = currentIndex + 1;
        if (currentIndex >= xiamiPlayList.getSongs().size()) {
            currentIndex = 0;
        }

        xiamiPlayList.setCurrentIndex(currentIndex);
        getSongInfo();
    }


    /**
     * 获取当前播放时间
     */
    private String getCurrentTime() {
        int mCurrentPosition = musicPlayer.getCurrentPosition();

        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }

        return formatFromSecondMills(mCurrentPosition);
    }

    /**
     * Sends the playback progress once a second
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    int progress = (musicPlayer.getCurrentPosition() * 100) / (musicPlayer.getDuration());
                    sendProgressBroadcast(progress);
                }
            }
            // Schedule the next update
            mHandler.postDelayed(this, 1000);
        }
    };


    /**
     * 对数字进行处理
     */
    private String formatFromSecondMills(long ms) {
        long totalSecond = ms / 1000;
        long minute = totalSecond / 60;
        long second = totalSecond % 60;

        String minuteStr = DF.format(minute);
        String secondStr = DF.format(second);

        return minuteStr + ":" + secondStr;
    }


    /**
     * 发送消息
     */

    private void sendProgressBroadcast(int progress) {
        Intent progressIntent = new Intent();
        progressIntent.setAction(BROADCAST_PROGRESS);

        progressIntent.putExtra(EXTRA_SONG_CURRENT_PROGRESS, progress);
        progressIntent.putExtra(EXTRA_SONG_ID, xiamiPlayList.getCurrentSong().getSongId());
        progressIntent.putExtra(EXTRA_SONG_CURRENT_TIME, getCurrentTime());
        progressIntent.putExtra(EXTRA_SONG_TOTAL_TIME, formatFromSecondMills(musicPlayer.getDuration()));
        sendBroadcast(progressIntent);
    }

    /**
     * Sent as soon as preparation begins; the play broadcast follows from onPrepared once audio
     * actually starts.
     */
    private void sendStartBroadcast() {
        Intent stateIntent = new Intent();
        stateIntent.setAction(BROADCAST_STATE_START);
        sendBroadcast(stateIntent);
    }

    private void sendPauseBroadcast() {
        Intent stateIntent = new Intent();
        stateIntent.setAction(BROADCAST_STATE_PAUSE);
        sendBroadcast(stateIntent);
    }

    private void sendPlayBroadcast() {
        Intent stateIntent = new Intent();
        stateIntent.setAction(BROADCAST_STATE_PLAY);
        sendBroadcast(stateIntent);
    }

    private void sendStopBroadcast() {
        Intent stateIntent = new Intent();
        stateIntent.setAction(BROADCAST_STATE_STOP);
        sendBroadcast(stateIntent);
    }

    /**
     * 播放歌曲结束，自动播放下一首
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    /**
     * Returning false lets MediaPlayer call onCompletion afterwards, so playback advances to the
     * next song.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showToast(GlobalApp.mContext, "播放失败");
        return false;
    }

    /**
     * 准备完成之后，播放音乐
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        musicPlayer.start();
        isPrepared = true;

        UpdateMetadata();

        if (remoteControlClient == null) {
            registerRemoteClient();
        }

        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        sendPlayBroadcast();

        registerHeadSet();
    }

    /**
     * 监听拔出耳机事件
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

                    isFromUser = true;

                    sendPauseBroadcast();
                }
            }
        }
    }

    // Headset receiver registration is currently disabled
    private void registerHeadSet() {
    }


}

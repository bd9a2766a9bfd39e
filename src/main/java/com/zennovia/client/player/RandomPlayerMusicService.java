/*
 * Plays a shared random playlist in the background, driven by intents that carry the
 * ACTION_PLAYER_* actions. A start intent registers lock-screen remote controls and fills in the
 * current song, loading its details asynchronously when its name is empty. playSong then rebuilds
 * the MediaPlayer, requests audio focus and prepares the stream. onPrepared starts playback and
 * fills the remote metadata, and the album-art callback builds the foreground notification. State
 * changes and once-a-second progress go out as broadcasts; "previous" moves the playlist index
 * here, while "next" only broadcasts the request, and the service registers itself on the
 * application object from onCreate until onDestroy.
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
import com.zennovia.client.ui.activity.RandomPlayerActivity;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 *  随机播放音乐服务
 */
public class RandomPlayerMusicService extends Service implements AudioManager.OnAudioFocusChangeListener
        ,MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Log tag passed to LogUtil for this service's messages.
     */
    private final static String TAG = RandomPlayerMusicService.class.getSimpleName();

    /**
     * Actions handled by onStartCommand; the notification buttons send these back to this same
     * service through service PendingIntents.
     */
    public final static String ACTION_PLAYER_START= "com.zennovia.random.music.player.start";
    public final static String ACTION_PLAYER_PREV = "com.zennovia.random.music.player.prev";	//上一曲
    public final static String ACTION_PLAYER_NEXT = "com.zennovia.random.music.player_next";		//下一曲
    public final static String ACTION_PLAYER_QUIT = "com.zennovia.random.music.player.quit";	// 结束播放
    public final static String ACTION_PLAYER_PAUSE = "com.zennovia.random.music.player.pause";	//暂停
    public final static String ACTION_PLAYER_PLAY =  "com.zennovia.random.music.player.play";    //播放

    private AudioManager audioManager;
    private MediaPlayer musicPlayer;
    private HeadsetPlugReceiver plugReceiver;
    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;
    //歌曲信息
    private SongPlaylist randomMusicList;

    private boolean isPrepared;  //是否初始化完毕
    /**
     * True after a pause requested by the user or by unplugging headphones; on regaining audio
     * focus this stops playback from resuming a track the user chose to pause.
     */
    private boolean isFromUser;  //是否由用户主动暂停
    /**
     * Last album art received, reused by playerToggle to rebuild the notification and recycled in
     * onDestroy.
     */
    private Bitmap myBitmap;
    /**
     * Holds the startId of the latest command and is used as the startForeground id, so the
     * notification id follows the most recent command.
     */
    private int notificationId;

    //播放歌曲数据相关
    private  Handler mHandler = new Handler();
    /**
     * Action of the once-a-second progress broadcast, whose extras are the keys below.
     */
    public static final  String BROADCAST_PROGRESS   = "random_music_broadcast_progress";
    public static final String EXTRA_SONG_ID              = "random_music_extra_song_id";
    public static final String EXTRA_SONG_CURRENT_TIME = "random_music_extra_song_current_time";
    public static final String EXTRA_SONG_TOTAL_TIME  = "random_music_extra_song_total_time";
    public static final String EXTRA_SONG_CURRENT_PROGRESS="random_music_extra_song_current_progress";
    /**
     * Pattern "00" pads to at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    private DecimalFormat DF;
    //播放状态广播
    public static final String BROADCAST_STATE_START     = "random_music_broadcast_state_start";
    public static final String BROADCAST_STATE_PAUSE    = "random_music_broadcast_state_pause";
    public static final String BROADCAST_STATE_PLAY    = "random_music_broadcast_state_play";
    public static final String BROADCAST_STATE_STOP     = "random_music_broadcast_state_stop";
    public static final String BROADCAST_STATE_NEXT		  = "random_music_broadcast_state_next";
    /**
     * Sent when a track completes, while BROADCAST_STATE_NEXT is sent for a next request from a
     * button or notification.
     */
    public static final String BROADCAST_STATE_NEXT_AUTO= "random_music_broadcast_state_next_auto";
    
    /**
     * The audio manager and formatter must exist before any command arrives; the playlist is a
     * shared singleton, so the service plays whatever index other code has set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化音频管理器
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //初始化数据
        DF =new DecimalFormat("00");
        // 初始化播放器
        initMusicPlayer();

        randomMusicList = SongPlaylist.getInstance();
        GlobalApp.mApp.setRandomPlayerMusicService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each command overwrites the id, so a later startForeground reuses the newest startId.
        notificationId = startId;

        // Each action is compared separately; since all action strings differ, at most one branch
        // runs.
        String action = intent.getAction();
        // The remote client is registered before loading, because onPrepared and UpdateMetadata
        // use remoteControlClient.
        if(action.equals(ACTION_PLAYER_START)) {
            registerRemoteClient();
            getSongInfo();
        }

        if(action.equals(ACTION_PLAYER_PLAY))
            playerToggle();
        if(action.equals(ACTION_PLAYER_PREV))
            playPrev();
        // Play and pause both toggle; the notification shows only the button that matches the
        // current state, so the toggle goes the intended way.
        if(action.equals(ACTION_PLAYER_PAUSE))
            playerToggle();
        // Next does not change the playlist index here; it only announces the request as a
        // broadcast.
        if(action.equals(ACTION_PLAYER_NEXT))
            sendNextBroadcast(false);
        // The stop broadcast goes out before stopSelf, and onDestroy then releases the player,
        // focus and notification.
        if(action.equals(ACTION_PLAYER_QUIT)) {
            sendStopBroadcast();
            stopSelf();
        }
        // Not sticky, so the system will not restart the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
    // 音乐播放器初始化操作
    private  void initMusicPlayer() {
        // A fresh player on each call, with this service as its completion, error and prepared
        // listener.
        musicPlayer = new MediaPlayer();
        musicPlayer.setOnCompletionListener(this);
        musicPlayer.setOnErrorListener(this);
        musicPlayer.setLooping(false);
        musicPlayer.setOnPreparedListener(this);
    }

    public boolean isPlaying(){
        // True only when a player exists and is currently playing.
        return !((musicPlayer == null) || !musicPlayer.isPlaying());
    }

    // 申请音频焦点
    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream; later changes arrive in onAudioFocusChange.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * 注册远程控件管理
     */
    private void registerRemoteClient(){
        // Media button events are routed to the PlayerBroadcast receiver component.
        remoteComponentName = new ComponentName(getApplicationContext(),new PlayerBroadcast().getClassName());
        try{
            audioManager.registerMediaButtonEventReceiver(remoteComponentName);
            Intent mediaButtonIntent =new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(remoteComponentName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,mediaButtonIntent,0);
            remoteControlClient = new RemoteControlClient(pendingIntent);
            // Lock-screen controls send media button intents through this PendingIntent to the
            // same receiver.
            audioManager.registerRemoteControlClient(remoteControlClient);
            // Flags可以通过按位操作来组成
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        }catch (Exception e){
            // Errors are only logged, so remoteControlClient may stay null or be only partly set
            // up.
            LogUtil.e(TAG,"远程控制初始化出错");
        }
    }

    /**
     * 更新远程控制播放界面信息
     */
    private void UpdateMetadata() {
        // Without a registered remote client there is no metadata to update, and no notification
        // is built from here.
        if (remoteControlClient == null)
            return;
        // Update the remote controls
        final RemoteControlClient.MetadataEditor editor;
        // Passing true clears the previous song's metadata, so fields from the last track do not
        // carry over.
        editor = remoteControlClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, randomMusicList.getCurrentSong().getAlbumName());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,randomMusicList.getCurrentSong().getSingers());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, randomMusicList.getCurrentSong().getSongName());
        try {
            // Cover art loads asynchronously; the editor is applied only in the callback, so text
            // and artwork are committed together and the notification is built there.
            Glide.with(this).load(randomMusicList.getCurrentSong().getAlbumLogo()).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                            showAlbumBitmap(resource,animation);
                        }
                        public void showAlbumBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            // Kept so playerToggle can redraw the notification without reloading
                            // the image.
                            myBitmap=resource;
                            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, resource);
                            editor.apply();
                            createNotification(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // On failure the previous cover is kept if there is one; otherwise the
                            // launcher icon is used.
                            if(myBitmap==null){
                                myBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
                            }

                            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, myBitmap);
                            editor.apply();
                            createNotification(myBitmap);
                        }
                    });

           } catch(Exception e){
            e.printStackTrace();
           }
    }
     /**
     * 创建标准通知(Notification)
     */
    private  void  createNotification( Bitmap bitmap) {

        // Nothing is shown once the player has been released or when the playlist has no current
        // song.
        if(musicPlayer != null  && randomMusicList.getCurrentSong() != null) {

            // Collapsed and expanded layouts; both get the same button intents and song text.
            RemoteViews mRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
            RemoteViews mBigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big_layout);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setContent(mRemoteView)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true);

            Notification notification = builder.build();

            this.setNotificationListener(mRemoteView);
            this.setNotificationListener(mBigRemoteView);
            // 显示歌名、歌手和封面
            notification.contentView.setTextViewText(R.id.notification_title_tx, randomMusicList.getCurrentSong().getSongName());
            notification.contentView.setTextViewText(R.id.notification_author_tx, randomMusicList.getCurrentSong().getSingers());
            notification.contentView.setImageViewBitmap(R.id.notification_img,bitmap);

            // Only one of the pause and play buttons is visible, matching the player's current
            // state.
            if(!musicPlayer.isPlaying()){
                notification.contentView.setViewVisibility(R.id.notification_pause_btn,View.GONE);
                notification.contentView.setViewVisibility(R.id.notification_play_btn,View.VISIBLE);
            }else{
                notification.contentView.setViewVisibility(R.id.notification_pause_btn,View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.notification_play_btn,View.GONE);
            }

            // The expanded view is only set on API level 16 and above.
            if (Build.VERSION.SDK_INT >= 16){
                notification.bigContentView = mBigRemoteView;
                notification.bigContentView.setTextViewText(R.id.notification_title_tx, randomMusicList.getCurrentSong().getSongName());
                notification.bigContentView.setTextViewText(R.id.notification_author_tx, randomMusicList.getCurrentSong().getSingers());
                notification.bigContentView.setImageViewBitmap(R.id.notification_img,bitmap);
                LogUtil.d(TAG, musicPlayer.isPlaying() + "");
                if(!musicPlayer.isPlaying()){
                    notification.bigContentView.setViewVisibility(R.id.notification_pause_btn,View.GONE);
                    notification.bigContentView.setViewVisibility(R.id.notification_play_btn,View.VISIBLE);
                }else{
                    notification.bigContentView.setViewVisibility(R.id.notification_pause_btn,View.VISIBLE);
                    notification.bigContentView.setViewVisibility(R.id.notification_play_btn,View.GONE);
                }
            }
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE
                    | Notification.FLAG_ONGOING_EVENT;

            Intent intent = new Intent(GlobalApp.mContext, RandomPlayerActivity.class);
             // The request code is a random number from 0 to 999.
             notification.contentIntent = PendingIntent.getActivity(GlobalApp.mContext,(int) (Math.random() * 1000),intent,0);
              try {
                // Calling again with the same id replaces the shown notification instead of adding
                // another.
                startForeground(notificationId, notification);//开始前台服务
              } catch (Exception e) {
                e.printStackTrace();
               }
        }
    }
     /**
      * All buttons use request code 0 with FLAG_UPDATE_CURRENT; their differing actions keep the
      * PendingIntents apart, because intents with different actions do not match.
      */
     private void setNotificationListener(RemoteViews mBigRemoteView) {
        //监听
        final Intent prev_Intent = new Intent(getApplicationContext(), RandomPlayerMusicService.class);
        prev_Intent.setAction(ACTION_PLAYER_PREV);

        Intent delete_Intent = new Intent(getApplicationContext(), RandomPlayerMusicService.class);
        delete_Intent.setAction(ACTION_PLAYER_QUIT);

        Intent play_Intent = new Intent(getApplicationContext(), RandomPlayerMusicService.class);
        // The pause button sends ACTION_PLAYER_PAUSE and the play button ACTION_PLAYER_PLAY;
        // onStartCommand toggles for both.
        play_Intent.setAction(ACTION_PLAYER_PAUSE);

        Intent next_Intent = new Intent(getApplicationContext(), RandomPlayerMusicService.class);
        next_Intent.setAction(ACTION_PLAYER_NEXT);

         Intent start_Intent = new Intent(getApplicationContext(), RandomPlayerMusicService.class);
         start_Intent.setAction(ACTION_PLAYER_PLAY);

          mBigRemoteView.setOnClickPendingIntent(R.id.notification_prev_btn,
                 PendingIntent.getService(getApplicationContext(), 0, prev_Intent, PendingIntent.FLAG_UPDATE_CURRENT));

         mBigRemoteView.setOnClickPendingIntent(R.id.notification_delete_btn,
                 PendingIntent.getService(getApplicationContext(), 0, delete_Intent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBigRemoteView.setOnClickPendingIntent(R.id.notification_pause_btn,
                PendingIntent.getService(getApplicationContext(), 0, play_Intent, PendingIntent.FLAG_UPDATE_CURRENT));

         mBigRemoteView.setOnClickPendingIntent(R.id.notification_next_btn,
                 PendingIntent.getService(getApplicationContext(), 0, next_Intent, PendingIntent.FLAG_UPDATE_CURRENT));

         mBigRemoteView.setOnClickPendingIntent(R.id.notification_play_btn,
                 PendingIntent.getService(getApplicationContext(), 0, start_Intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    // 处理音频焦点改变
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点
                if (musicPlayer == null) initMusicPlayer();
                // A user-chosen pause or playback that is already running is left as it is.
                if (isFromUser||musicPlayer.isPlaying()) break;
                musicPlayer.start();
                sendPlayBroadcast();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // The stop broadcast is sent only when the application holds no service from
                // getRandomPlayerTingService; the service stops in either case.
                if(GlobalApp.mApp.getRandomPlayerTingService()==null) {
                    sendStopBroadcast();
                }
                stopSelf();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 失去焦点,但不允许播放音乐
                if (musicPlayer == null) break;
                musicPlayer.pause();
                sendPauseBroadcast();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pause and release free the native player; the field is nulled so isPlaying and the
        // toggle see no player.
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.release();
            musicPlayer = null;
        }
        // 移除通知栏
        stopForeground(true);

        // 取消远程控制管理
        audioManager.abandonAudioFocus(this);
        // Lock-screen controls are removed together with the audio focus.
        audioManager.unregisterRemoteControlClient(remoteControlClient);

        // The progress task re-posts itself, so it must be removed here or it would keep running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Clears the reference that onCreate set on the application object.
        GlobalApp.mApp.setRandomPlayerMusicService(null);
       // 移除注册的广播
        if(plugReceiver != null) {
            unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
        // Releases the cached cover bitmap's pixel memory.
        if(myBitmap!=null){
            myBitmap.recycle();
        }

    }
     /**
      * 耳机插入状态广播接收器
      */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent when audio output is about to become loud, such as when headphones are
            // unplugged; playback pauses and is marked as user-paused so that focus changes do not
            // resume it.
            if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    isFromUser = true;
                    sendPauseBroadcast();
                }
            }
        }
    }

    private void registerHeadSet(){
    }

    /**
     * 歌曲信息加载
      */
    private  void getSongInfo() {

        // An empty song name marks details that are not loaded yet; they are fetched first and
        // played in the callback, otherwise the song plays at once.
        if(randomMusicList.getCurrentSong() != null && TextUtils.isEmpty(randomMusicList.getCurrentSong().getSongName())) {
            AsyncSongLoader.getInstance().loadSong(randomMusicList.getCurrentSong().getSongId(), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong song) {
                    if (song != null) {
                        // Loaded fields are copied into the playlist entry, so the next play of
                        // this song skips the load.
                        randomMusicList.getCurrentSong().setListenFile(song.getListenFile());
                        randomMusicList.getCurrentSong().setAlbumLogo(song.getAlbumLogo());
                        randomMusicList.getCurrentSong().setSingers(song.getSingers());
                        randomMusicList.getCurrentSong().setSongName(song.getSongName());
                        playSong();
                    }
                }
            });
        } else {
            playSong();
        }
    }
    // 播放音乐
    private void playSong() {
        // The old player is released and a new one created, so no earlier stream or state carries
        // over.
        cleanUp();
        initMusicPlayer();
        // 获取音频焦点
        if(!requestAudioFocus()) return;

        // The start broadcast is skipped when focus is refused or there is no current song.
        if(randomMusicList.getCurrentSong() == null) return;
        // Restarts the progress loop so its first tick comes one second from now.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 1000);

        try {
            // With no listen file a toast is shown and the player released; the start broadcast
            // below is still sent.
            if(randomMusicList.getCurrentSong().getListenFile()!=null) {
                musicPlayer.reset();
                musicPlayer.setDataSource(randomMusicList.getCurrentSong().getListenFile());
                // Preparation is asynchronous; onPrepared starts playback once the stream is
                // ready.
                musicPlayer.prepareAsync();
            }else{
                ToastUtils.showToast(GlobalApp.mContext, "由于版权问题暂时无法播放");
                cleanUp();
            }
        } catch (IOException e) {
            // An IOException returns before the start broadcast and leaves the player unprepared.
            e.printStackTrace();
            return;
        }

        isFromUser = false;
        sendStartBroadcast();
    }

    private void cleanUp() {
        if(musicPlayer != null) {
            try {
                // stop can throw IllegalStateException when the player is not prepared; release
                // runs in finally either way.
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

    public void playerToggle() {

        if (musicPlayer != null) {
            // The remote client is registered lazily if a play or pause command arrives before any
            // start.
            if (remoteControlClient == null)
                registerRemoteClient();

            // Each branch updates the lock-screen state and the isFromUser flag, so later focus
            // changes respect the user's choice.
            if(musicPlayer.isPlaying()) {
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
            if(myBitmap==null){
                myBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            // The notification is rebuilt 500 ms later so it reads the player's new playing state.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createNotification(myBitmap);
                }
            },500);
        }

    }
    // 服务中播放音乐歌曲停止
    public void playStop(){
        sendStopBroadcast();
        stopSelf();
    }

    // 服务中播放音乐上一曲
    public void playPrev(){
        // Wraps to the last song at the start: with 5 songs, index 0 moves to 4.
        int i = randomMusicList.getCurrentIndex() - 1;
        if(i < 0) i = randomMusicList.getSongs().size() - 1;
        randomMusicList.setCurrentIndex(i);
        getSongInfo();
    }

    // 服务中播放音乐下一曲
    public void playNext(boolean autoplay){
        // autoplay picks the auto-next action; otherwise the plain next action is sent.
        sendNextBroadcast(autoplay);
    }

    /**
     *  获取歌曲当前播放时间
     * @return  当前播放时间
     */
    private String getCurrentTime(){
        // A negative position is clamped to zero before formatting.
        int currentTime = musicPlayer.getCurrentPosition();
        if(currentTime < 0) currentTime = 0;

        return formatFromSecondMills(currentTime);
    }

    /**
     *  把毫秒格式化成分、秒并输出标准格式
     */
    private String formatFromSecondMills(long mills){
        // Example: 125500 ms gives 125 s, so 2 min and 5 s, printed "02:05"; at 100 minutes or
        // more the minutes show all their digits, such as "100:00".
        long secondMills = mills / 1000;
        long mins = secondMills / 60;
        String sec = DF.format(secondMills % 60);
        return DF.format(mins) + ":"+sec;
    }

    /**
     * 更新歌曲进度
     *
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Sends the percentage while playing and re-posts itself every second whether or not it
        // sent; for example, 30000 of 240000 ms gives 12 in integer math.
        public void run() {
            if (musicPlayer!=null&&musicPlayer.isPlaying()) {
                int totalDuration = musicPlayer.getDuration();
                int currentDuration = musicPlayer.getCurrentPosition();
                // 更新进度
                int process = currentDuration * 100 / totalDuration;
                sendProgressBroadcast(process);
            }
            // 每隔一秒钟更新一遍

            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 歌曲播放进度广播
     */
    private void sendProgressBroadcast(int process){
        // Along with the percentage, each broadcast carries the song id and both times as mm:ss
        // text.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.putExtra(EXTRA_SONG_CURRENT_PROGRESS,process);
        intent.putExtra(EXTRA_SONG_ID,randomMusicList.getCurrentSong().getSongId());
        intent.putExtra(EXTRA_SONG_CURRENT_TIME, getCurrentTime());
        intent.putExtra(EXTRA_SONG_TOTAL_TIME, formatFromSecondMills(musicPlayer.getDuration()));
        sendBroadcast(intent);
    }

    /**
     * 歌曲开始播放广播
     */
    private void sendStartBroadcast(){

        // Sent after playSong has started preparing or given up for lack of a listen file.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_START);
        sendBroadcast(intent);
    }
    /**
     * 歌曲暂停播放广播
     */
    private void sendPauseBroadcast(){

        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_PAUSE);
        sendBroadcast(intent);

    }
    /**
     * 歌曲恢复播放广播
     */
    private void sendPlayBroadcast(){

        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_PLAY);
        sendBroadcast(intent);
    }
    /**
     * 歌曲停止播服务止播广播
     */
    private void sendStopBroadcast(){

        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATE_STOP);
        sendBroadcast(intent);
    }
    /**
     * 按钮发指令，歌曲播放下一曲，自动播放下一曲操作
     */
    private void sendNextBroadcast(boolean autoPlay){
        // One broadcast carries both cases; only the action tells auto from manual next.
        Intent nextAct = new Intent();
        if(autoPlay) nextAct.setAction(BROADCAST_STATE_NEXT_AUTO);
        else nextAct.setAction(BROADCAST_STATE_NEXT);
        sendBroadcast(nextAct);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track asks for the next song through the auto-next broadcast.
        sendNextBroadcast(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning false lets MediaPlayer go on to call onCompletion, so a failed track sends
        // the auto-next broadcast.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts first, then metadata and the playing state are published to the lock
        // screen and receivers.
        musicPlayer.start();
        isPrepared = true;
        UpdateMetadata();
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        sendPlayBroadcast();
        registerHeadSet();
    }
}

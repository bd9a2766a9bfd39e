/*
 * Plays audio in the background along two paths. List playback is delegated to the shared
 * PlayerController, and single online songs play through a MusicPlayer created from GlobalApp's
 * SDK. onStartCommand dispatches on the intent action and sets isXiamiMode to choose the path. It
 * then refreshes a foreground notification whose buttons send actions back to this same service.
 * Controller events arrive through the PlayerListener methods and go back out as broadcasts.
 * Online-song state goes through the handler, which turns message codes into broadcasts and runs a
 * one-second progress loop. A phone-state listener registered in onCreate and removed in onDestroy
 * pauses or releases playback around calls.
 */
package com.zennovia.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.PlayInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayerController;
import com.zennovia.client.player.PlayerListener;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.PlayActivity;
import com.zennovia.client.util.BroadcastActions;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.selvanix.player.PlayMode;
import com.selvanix.sdk.MusicPlayer;
import com.selvanix.sdk.entities.OnlineSong;
import com.selvanix.sdk.callback.OnlineSongCallback;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * 说明：播放服务
 */
public class ZennoviaPlayerService extends Service implements PlayerListener {
	public static final String TAG = ZennoviaPlayerService.class.getSimpleName();
	/**
	 * Handler message codes. Each handled code maps to exactly one broadcast in handleMessage, and
	 * the progress code also reschedules itself.
	 */
	private static final int MSG_PROGRESS_UPDATE = 1;
	private static final int MSG_UNUSED_2 = 2;
	private static final int MSG_SONG_NAME = 3;
	private static final int MSG_PLAY_ERROR = 4;
	private static final int MSG_CLEAR_STATE = 5;
    private static final int MSG_PLAY_STARTED = 6;
    /**
     * Stays true unless a call paused playback that was running. On idle the controller resumes
     * only when this is false, then the flag is reset to true. So a call never restarts playback
     * that was already paused.
     */
    private boolean interruptedByCall = true;
    private PhoneCallListener phoneCallListener;
	/**
	 * Reused for every PlayerListener broadcast. putExtras merges, so extras from earlier
	 * callbacks stay on the intent and ride along with later actions.
	 */
	private Intent broadcastIntent;
	private PlayerController playerController;
	
	public static final String ACTION_BIND_LIST = "action_bind_list";
	/**
	 * Local handle to the online-song player, kept alongside GlobalApp's player. The stop, rebind,
	 * call and error paths null both together.
	 */
	private MusicPlayer player;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Static flag readable from other classes. It is set true on any non-null start intent, and
	 * false on the stop, error, call and destroy paths.
	 */
	public static boolean isRunning = false;

	private OnlineSong currentSong;
	/**
	 * Every handled action sets this flag. It decides which actions the notification's toggle and
	 * close buttons send, and whether the next button is shown.
	 */
	private boolean isXiamiMode;
	/**
	 * Notification data for the current online song, built in playXiamiSongById and reused when
	 * ACTION_XIAMI_PLAY_TOGGLE redraws the notice.
	 */
	private PlayInfo currentPlayInfo;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastIntent = new Intent();
		playerController = GlobalApp.getPlayerController();
		// From here on, controller events reach this service's PlayerListener methods below.
		playerController.setPlayerListener((PlayerListener) this);
		phoneCallListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// 监听电话呼叫，如果有电话就暂停
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * The latest start ID. showNotification passes it to startForeground as the notification ID.
	 */
	private int startId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
            this.startId = startId;
		if (intent != null) {
            String intentAction;
            // A null action becomes an empty string, so the equals checks below cannot throw and
            // no branch matches.
            if(intent.getAction()==null){
            	intentAction="";
            }else{
            	intentAction=intent.getAction();
            }
            LogUtil.debug(TAG, "启动音乐服务");
            if (playerController == null) {
            	playerController = GlobalApp.getPlayerController();
            	 
			}
			
			isRunning = true;
                
			// Full stop. It halts the controller, releases any online player, brings MainActivity
			// to the front with an exit extra, then drops foreground state and stops the service.
			if (intentAction.equals(ACTION_PLAY_STOP)) {
				isXiamiMode = false;
				playerController.stop();
				playerController.setActive(false);
				if (GlobalApp.getMusicPlayer() != null) {
					GlobalApp.getMusicPlayer().release();
					GlobalApp.setMusicPlayer((MusicPlayer) null);
					player = null;
					// A pause broadcast followed by a stopped broadcast, so receivers clear both
					// states.
					handler.sendEmptyMessage(MSG_CLEAR_STATE);
					handler.sendEmptyMessage(MSG_PLAY_ERROR);
				}
				Intent intent_flash = new Intent(this, MainActivity.class);
				intent_flash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent_flash.putExtra("exit",true);
				startActivity(intent_flash);
                stopForeground(true);
				LogUtil.debug(TAG, "收到结束");
				stopSelf();
                isRunning = false;
                NotificationManager notificationManager = (NotificationManager) GlobalApp.mContext.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(24);
			}

			// Replaces the play list. Any online player is released first, then the list goes to
			// the controller and the notification shows as playing.
			if (intentAction.equals(ACTION_BIND_LIST)) {
				isXiamiMode = false;
				if (GlobalApp.getMusicPlayer() != null) {
					GlobalApp.getMusicPlayer().release();
					GlobalApp.setMusicPlayer((MusicPlayer) null);
					player = null;
					handler.sendEmptyMessage(MSG_CLEAR_STATE);
					handler.sendEmptyMessage(MSG_PLAY_ERROR);
				}
				@SuppressWarnings("unchecked")
				ArrayList<PlayInfo> playInfoList = (ArrayList<PlayInfo>) intent.getExtras().getSerializable(EXTRA_PLAY_LIST);
				LogUtil.debug(TAG, "绑定列表成功");
				playerController.setPlayList(playInfoList);
				// The list is saved as JSON only when it is non-empty and its first title is
				// non-blank. An empty or untitled list leaves the previously saved list in place.
				if (playInfoList != null && playInfoList.size() > 0
						&& playInfoList.get(0).getTitle() != null
						&& !playInfoList.get(0).getTitle().equals("")) {
					PreferenceUtils.putString("com.zennovia.client.last.ting.list",
							JSON.toJSONString(playInfoList));
				}
				showNotification(playerController.getCurrentPlayInfo(), true,startId);
				handler.sendEmptyMessage(MSG_PLAY_ERROR);
			}
			if (intentAction.equals(ACTION_PLAY_INDEX)) {
				isXiamiMode = false;
				// Plays the item at EXTRA_PLAY_INDEX. The notification is drawn as playing without
				// asking the controller.
				int position = intent.getExtras().getInt(EXTRA_PLAY_INDEX);
				playerController.playAt(position);
				showNotification(playerController.getCurrentPlayInfo(), true,startId);
			}
			if (intentAction.equals(ACTION_PLAY_SKIP)) {
				isXiamiMode = false;
				// The seek value defaults to 0 when the extra is absent. Unlike next and previous,
				// the notification uses the controller's actual isPlaying state.
				float seek = intent.getFloatExtra(EXTRA_PLAY_SKIP, 0);
				playerController.seekTo(seek);
				showNotification(
						playerController.getCurrentPlayInfo(),playerController.isPlaying(),startId);
			}
			if (intentAction.equals(ACTION_PLAY_TOGGLE)) {
				isXiamiMode = false;
				playerController.toggle();
				showNotification(
						playerController.getCurrentPlayInfo(), playerController.isPlaying(),startId);
			}
			if (intentAction.equals(ACTION_PLAY_NEXT)) {
				isXiamiMode = false;
				playerController.next();
				showNotification(playerController.getCurrentPlayInfo(), true,startId);
			}
			if (intentAction.equals(ACTION_PLAY_PREV)) {
				isXiamiMode = false;
				playerController.previous();
				showNotification(playerController.getCurrentPlayInfo(), true,startId);
			}
			if (intentAction.equals(ACTION_PLAY_MODE)) {
				isXiamiMode = false;
				// No notification refresh here; the result comes back through onPlayModeChanged.
				playerController.switchPlayMode();
			}
			// Stops list playback before switching to an online song, then looks the song up by
			// ID. The extra is unboxed from a Long, so it must be present.
			if (intentAction.equals(ACTION_XIAMI_PLAY_START)) {
				//如果当前是电台播放状态，停止播放
				if(playerController!=null){
					playerController.stop();
				}
                isXiamiMode = true;
				playXiamiSongById(
						(Long)intent.getExtras().get(EXTRA_XIAMI_SONG_ID));
			}
			// Releases the player and stops the service only when an online player exists.
			// Otherwise only the mode flag changes.
			if (intentAction.equals(ACTION_XIAMI_PLAY_STOP)) {
				isXiamiMode = true;
				if (GlobalApp.getMusicPlayer() != null) {
					GlobalApp.getMusicPlayer().release();
					GlobalApp.setMusicPlayer((MusicPlayer) null);
					player = null;
					handler.sendEmptyMessage(MSG_CLEAR_STATE);
					handler.sendEmptyMessage(MSG_PLAY_ERROR);
	                stopForeground(true);
	                stopSelf();
	                isRunning = false;
				}
				
			}
			// With a live player, this flips between pause and play and redraws the notice from
			// currentPlayInfo. Without one, it rebuilds playback from the song cached in GlobalApp
			// and announces that song if it is non-null.
			if(intentAction.equals(ACTION_XIAMI_PLAY_TOGGLE)){
				LogUtil.debug(TAG, "虾米播放状态切换");
				isXiamiMode = true;
				if(player!=null){
						if(GlobalApp.getMusicPlayer().isPlaying()){
							GlobalApp.musicPlayer.pause();
							handler.sendEmptyMessage(MSG_CLEAR_STATE);
							handler.sendEmptyMessage(MSG_PLAY_ERROR);
							showNotification(currentPlayInfo, false,startId);
							
						}else{
							GlobalApp.musicPlayer.play();
							// The song-change message carries the current OnlineSong, so receivers
							// can redraw its details alongside the playing broadcast.
							Message msg = new Message();
							msg.what = MSG_SONG_NAME;
							msg.obj = this.currentSong;
				        	 handler.sendEmptyMessage(MSG_PLAY_STARTED);
							handler.sendMessage(msg);
							showNotification(currentPlayInfo, true,startId);
						}
				}else{
					currentSong = GlobalApp.getOnlineSong();
					playOnlineSong(currentSong);
					if(currentSong!=null){
						Message msg = new Message();
						msg.what = MSG_SONG_NAME;
						msg.obj = this.currentSong;
			        	 handler.sendEmptyMessage(MSG_PLAY_STARTED);
						handler.sendMessage(msg);
					}
				}
			}
		}
		// If the process is killed, the service is not recreated with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Builds the custom status-bar view and calls startForeground with startId as its ID. A null
	 * playInfo skips everything. Any exception, such as a PlayInfo without user info, is printed
	 * and leaves the previous notice in place.
	 */
	private void showNotification(PlayInfo playInfo,boolean isCurrentPlaying,int startId) {
		if (playInfo != null) {
			try {
				RemoteViews rv = new RemoteViews(getPackageName(),
						R.layout.notifyview);
				rv.setTextViewText(R.id.tracktmsg, playInfo.getUserinfo()
						.getUname());
				rv.setTextViewText(R.id.tracktitle, playInfo.getTitle());
				LogUtil.debug(TAG, isXiamiMode+"");
				// Online mode hides the next button; its intent below is still wired but cannot be
				// tapped.
				if(isXiamiMode){
					rv.setViewVisibility(R.id.statusbar_next,
							View.GONE);
				}else{
					rv.setViewVisibility(R.id.statusbar_next,
							View.VISIBLE);
				}
				if (isCurrentPlaying) {
					rv.setImageViewResource(R.id.statusbar_play,
							R.drawable.notify_pause);
				} else {
					rv.setImageViewResource(R.id.statusbar_play,
							R.drawable.notify_play);
				}
				Intent iPlayToggle = new Intent(GlobalApp.mContext,
						ZennoviaPlayerService.class);
				if(isXiamiMode){
					iPlayToggle.setAction(ACTION_XIAMI_PLAY_TOGGLE);
				}else{
					iPlayToggle.setAction(ZennoviaPlayerService.ACTION_PLAY_TOGGLE);
				}
				Intent iPlayNext = new Intent(GlobalApp.mContext,
						ZennoviaPlayerService.class);
				iPlayNext.setAction(ZennoviaPlayerService.ACTION_PLAY_NEXT);
				Intent iPlayClose = new Intent(GlobalApp.mContext,
						ZennoviaPlayerService.class);
				if(isXiamiMode){
					iPlayClose.setAction(ACTION_XIAMI_PLAY_STOP);
				}else{
					iPlayClose.setAction(ZennoviaPlayerService.ACTION_PLAY_STOP);
				}
				// Each button gets its own request code (0, 1, 2) and a service PendingIntent that
				// re-enters onStartCommand.
				rv.setOnClickPendingIntent(R.id.statusbar_play, PendingIntent
						.getService(GlobalApp.mContext, 0, iPlayToggle, 0));
				rv.setOnClickPendingIntent(R.id.statusbar_next, PendingIntent
						.getService(GlobalApp.mContext, 1, iPlayNext, 0));
				rv.setOnClickPendingIntent(R.id.statusbar_delete, PendingIntent
						.getService(GlobalApp.mContext, 2, iPlayClose, 0));
				Notification mNotification = new Notification();
				mNotification.icon = R.drawable.ic_launcher;
				// The ongoing and foreground flags keep the notice from being swiped away while
				// playback is active.
				mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
				mNotification.contentView = rv;
				// Tapping the body opens MainActivity in online mode and PlayActivity for list
				// playback.
				if(isXiamiMode){
					mNotification.contentIntent = PendingIntent
							.getActivity(GlobalApp.mContext, 0, new Intent(
									GlobalApp.mContext, MainActivity.class), 0);
				}else{
					mNotification.contentIntent = PendingIntent
							.getActivity(GlobalApp.mContext, 0, new Intent(
									GlobalApp.mContext, PlayActivity.class), 0);
				}
				startForeground(startId, mNotification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final String ACTION_PLAY_TOGGLE = "action_play_toggle";
	public static final String ACTION_PLAY_INDEX = "action_play_index";
	public static final String ACTION_PLAY_PREV = "action_play_prev";
	public static final String ACTION_PLAY_NEXT = "action_play_next";
	public static final String ACTION_PLAY_SKIP = "action_play_skip";
	public static final String ACTION_PLAY_STOP = "action_play_stop";
	public static final String ACTION_PLAY_MODE = "action_play_mode";
	public static final String EXTRA_PLAY_LIST = "extra_play_list";
	public static final String EXTRA_PLAY_INDEX = "extra_play_index";
	public static final String EXTRA_PLAY_SKIP = "extra_play_skip";
	
	public static final String ACTION_XIAMI_PLAY_START="action_xiami_play_start";
	public static final String ACTION_XIAMI_PLAY_STOP="action_xiami_play_stop";
	public static final String ACTION_XIAMI_PLAY_TOGGLE="action_xiami_play_toggle";
	public static final String EXTRA_XIAMI_SONG_ID="extra_xiami_song_id";
	/**
	 * Runs on the thread that created the service. Each message builds a fresh Intent instead of
	 * the shared broadcastIntent field, so the extras here stay separate.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            OnlineSong songInfo;
            Intent broadcastIntent = new Intent();
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    try {
                        // Reports only when position and duration are both positive, which also
                        // rules out dividing by zero.
                        if (player != null && player.getCurrentPosition() > 0 && player.getDuration() > 0) {
                            // Percent played, multiplied before dividing. For example, 30000 ms
                            // into 120000 ms gives 100*30000/120000 = 25.
                            int lhProgress = 100 * player.getCurrentPosition()/ player.getDuration();
                            // Despite its name, this holds the remaining time. In the same example
                            // it is 120000-30000 = 90000 ms, clamped at 0 before formatting.
                            int currentTime = player.getDuration() - player.getCurrentPosition();
                            if (currentTime < 0) {
                                currentTime = 0;
                            }
                            String time = DateUtil.formatDuration(currentTime);

                            broadcastIntent.setAction(BroadcastActions.PLAY_PROGRESS_ACTION);
                            // Early positions round down to 0 (500 of 120000 ms gives 0), so the
                            // value is sent as 1 instead.
                            if (lhProgress == 0) {
                                lhProgress = 1;
                            }
                            broadcastIntent.putExtra(BroadcastActions.SONG_PROGRESS_EXTRA, lhProgress);
                            broadcastIntent.putExtra(BroadcastActions.SONG_TIME_EXTRA, time);
                            // Reads currentSong, so the loop expects a song to be set once a
                            // player exists.
                            broadcastIntent.putExtra(BroadcastActions.EXTRA_SONG_ID, currentSong.getSongId());
                            GlobalApp.mContext.sendBroadcast(broadcastIntent);
                        }
                        // The update reschedules itself every 1000 ms whether or not a player
                        // exists. The error listener and onDestroy remove pending updates.
                        ZennoviaPlayerService.this.handler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while polling is broadcast as a stop. The delayed reschedule
                        // at the end of the try is skipped, so the loop ends.
                        ZennoviaPlayerService.this.handler.sendEmptyMessage(MSG_PLAY_ERROR);
                    }
                    break;

                case MSG_SONG_NAME:
                    // The message object must be an OnlineSong; both senders put currentSong or
                    // the fetched song here.
                    songInfo = (OnlineSong) msg.obj;
                    broadcastIntent.setAction(BroadcastActions.ACTION_SONG_CHANGE);
                    broadcastIntent.putExtra(BroadcastActions.EXTRA_SONG, songInfo);
                    LogUtil.debug(TAG, "歌曲名字:" + songInfo.getSingers());
                    GlobalApp.mContext.sendBroadcast(broadcastIntent);


                    break;
                //播放暂停
                case MSG_CLEAR_STATE:
                    broadcastIntent.setAction(BroadcastActions.SONG_PAUSE_ACTION);
                    GlobalApp.mContext.sendBroadcast(broadcastIntent);
                    break;
                case MSG_PLAY_ERROR:
                    broadcastIntent.setAction(BroadcastActions.ACTION_SONG_STOPPED);
                    GlobalApp.mContext.sendBroadcast(broadcastIntent);
                    break;
                
                case MSG_PLAY_STARTED:
                	broadcastIntent.setAction(BroadcastActions.ACTION_SONG_PLAYING);
                    GlobalApp.mContext.sendBroadcast(broadcastIntent);
                	break;
                default:
                    break;
            }

        }
    };
	
	/**
	 * The controller moved to another item. This marks the notice as playing and broadcasts the
	 * list, position and item as action_play_get. It then fetches extra details for the item.
	 */
	@Override
	public void onPlayInfoChanged(PlayInfo playInfo,
                                  ArrayList<PlayInfo> playInfoList, int position) {
		showNotification(playInfo, true,startId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("play_list",
				playInfoList);
		bundle.putInt("play_position", position);
		bundle.putSerializable("play_info",
				playInfo);
		broadcastIntent.putExtras(bundle);
		broadcastIntent.setAction("action_play_get");
		sendBroadcast(broadcastIntent);
		loadPlayDetail(playInfo);
	}

	@Override
	public void onPlayStart() {
		broadcastIntent.setAction("action_play_start");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * List changes are not broadcast on their own; onPlayInfoChanged already sends the full list.
	 */
	@Override
	public void onPlayListChanged(PlayInfo playInfo,
                                  ArrayList<PlayInfo> playInfoList, int position) {
	}

	@Override
	public void onPlayPaused() {
		broadcastIntent
				.setAction("action_play_pause");
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onPlayProgress(int progress, String curTimeInfo) {
		Bundle bundle = new Bundle();
		bundle.putInt("play_progress",
				progress);
		bundle.putString("play_time",
				curTimeInfo);
		broadcastIntent.putExtras(bundle);
		broadcastIntent.setAction("action_play_progress");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Buffer percentage goes under the same play_progress key as playback progress. Receivers can
	 * tell the two apart only by the action.
	 */
	@Override
	public void onBufferProgress(int bufferProgress) {
		Bundle bundle = new Bundle();
		bundle.putInt("play_progress",
				bufferProgress);
		broadcastIntent.putExtras(bundle);
		broadcastIntent
				.setAction("play_buffer_progress");
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onPlayRestarted() {
		// A restart sends the same action as a fresh start, so receivers handle both alike.
		broadcastIntent.setAction("action_play_start");
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onPlayModeChanged(int key, String value) {
		Bundle bundle = new Bundle();
		bundle.putInt("play_mode_key",
				key);
		bundle.putString("play_mode_value",
				value);
		broadcastIntent.putExtras(bundle);
		broadcastIntent.setAction("action_play_mode");
		sendBroadcast(broadcastIntent);
	}


	/**
	 * Requests details for the item's tingid. On success it broadcasts the fetched PlayInfo as
	 * action_play_detail, then copies moreting, comment and like onto the passed-in object. A
	 * result that is not successful shows a toast, and HTTP failures are ignored.
	 */
	private void loadPlayDetail(final PlayInfo info) {
		RequestParams params = new RequestParams();
		params.put("tingid", info.getTingid());
		// 请求电台详细信息
		ApiClient.request("http://api2.radio.example/ting/info", params,
				new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, Header[] header, String msg) {
                        try {
                            ResultInfo result = JSON.parseObject(msg,
                                    ResultInfo.class);
                            if (result.isSuccess()) {
                                PlayInfo playInfo = JSON.parseObject(
                                        result.getData(), PlayInfo.class);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(
                                        "play_info",
                                        playInfo);
                                intent.putExtras(bundle);
                                intent.setAction("action_play_detail");
                                // The broadcast carries the freshly parsed object, so it is sent
                                // before, and separate from, the copy onto info below.
                                sendBroadcast(intent);
                                info.setMoreting(playInfo.getMoreting());
                                info
                                        .setComment(playInfo.getComment());
                                info.setLike(playInfo.getLike());
                            } else {
                                ToastUtils.show(GlobalApp.mContext, "获取播放信息失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] header,
                                  String msg, Throwable throwable) {

                    }
                });
	}

	/**
	 * Releases the online player, ends the progress loop, unregisters the call listener with
	 * LISTEN_NONE and drops foreground state.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(GlobalApp.getMusicPlayer()!=null){
            GlobalApp.getMusicPlayer().release();
            GlobalApp.setMusicPlayer((MusicPlayer)null);
        }
        handler.removeMessages(MSG_PROGRESS_UPDATE);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        isRunning = false;
        stopForeground(true);
    }

	/**
	 * Starts the progress loop once the player reports the song is prepared.
	 */
	private MusicPlayer.OnPreparedListener preparedListener=new MusicPlayer.OnPreparedListener() {

		@Override
		public void onPrepared() {
			handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
		}
	};

    /**
     * Turns off auto-advance before releasing, clears both player references, stops the progress
     * loop, broadcasts a stop and ends the service.
     */
    private MusicPlayer.OnErrorListener errorListener =new MusicPlayer.OnErrorListener() {
        @Override
        public void onError(int what, int extra) {
            player.setAutoPlayNext(false);
            player.release();
            GlobalApp.setMusicPlayer((MusicPlayer) null);
            player = null;
            handler.removeMessages(MSG_PROGRESS_UPDATE);
            handler.sendEmptyMessage(MSG_PLAY_ERROR);
            stopForeground(true);
            stopSelf();
            isRunning = false;
        }
    };
	
	/**
	 * Creates and configures the player only on first use: single-song looping, no auto download,
	 * and the error and prepared listeners. Later calls reuse it and just set the song. A null
	 * song or one without a listen file is broadcast as stopped, with a toast.
	 */
	private void playOnlineSong(OnlineSong song) {
		try {
			if(song!=null && song.getListenFile()!=null){
				if (player == null) {
					player = GlobalApp.mXiamiSDK.createMusicPlayer();
					GlobalApp.setMusicPlayer(player);
					player.setPlayMode(PlayMode.LOOP_SINGLE);
					player.setAutoDownload(false);
					player.setOnErrorListener(errorListener);
					player.setOnPreparedListener(preparedListener);
					player.setAutoPlayNext(true);
				}
				// The mode is set again on every call, so a reused player also loops the single
				// song.
				player.setPlayMode(PlayMode.LOOP_SINGLE);
				player.setSong(song);
			}else{
				handler.sendEmptyMessage(MSG_PLAY_ERROR);
				ToastUtils.show(GlobalApp.mContext, "播放失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, "歌曲播放失败");
		}
	}
	
	/**
	 * Starts the progress loop, then asks the SDK for the song. Results are posted to the handler,
	 * so field updates, toasts and the notification run on the handler's thread.
	 */
	private void playXiamiSongById(long songId) {
		handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
		GlobalApp.mXiamiSDK.findSongById(songId, new OnlineSongCallback() {

			@Override
			public void onResponse(int status, Object result) {
				final OnlineSong song = (OnlineSong) result;
				switch (status) {
				// Status 0 counts as a finished lookup. A null song in that case is broadcast as
				// stopped, with a toast.
				case 0:
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (song != null) {
		                         currentSong = song;
		                         GlobalApp.setOnlineSong(song);
	                        	 Message msg = new Message();
	 							msg.what = MSG_SONG_NAME;
	 							msg.obj = song;
	 							handler.sendMessage(msg);
	 		                	 // The song-change message is queued before the playing message,
	 		                	 // so receivers see the new song first.
	 		                	 handler.sendEmptyMessage(MSG_PLAY_STARTED);
								playOnlineSong(song);
								// A minimal PlayInfo, using the song name as title and the singers
								// as user name, lets showNotification reuse the list layout.
								PlayInfo playInfo = new PlayInfo();
								playInfo.setTitle(song.getSongName());
								UserInfo userInfo = new UserInfo();
								userInfo.setUname(song.getSingers());
								playInfo.setUserinfo(userInfo);
								currentPlayInfo = playInfo;
								showNotification(playInfo, true,startId);
							} else {
								handler.sendEmptyMessage(MSG_PLAY_ERROR);
								ToastUtils.show(GlobalApp.mContext, "这首歌已在虾米平台下架!");
							}
						}
					});
					break;
				// Any other status only shows a toast; no stop broadcast is sent.
				default:
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(GlobalApp.mContext, "歌曲播放失败");
						}
					});
					break;
				}
			}

		});
	}
	
    /**
     * Reacts to call-state changes for both paths. The controller is paused and later resumed, but
     * an online player is released and the service stops, so online playback does not come back
     * after a call.
     */
    private final class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    // Idle after a call resumes controller playback only if the call paused it,
                    // then resets the flag.
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (playerController != null &&  !interruptedByCall ) {
                            playerController.resume();
                        }
                        interruptedByCall = true;
                        break;
                    // Off-hook pauses the controller only if it is playing; unlike ringing, it
                    // leaves the flag unchanged otherwise.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (playerController != null ) {
                            if (playerController.isPlaying()) {
                                playerController.pause();
                                interruptedByCall = false;
                            }
                        }
                        LogUtil.debug(TAG,"有电话打来");
                        if(GlobalApp.getMusicPlayer()!=null){
            				GlobalApp.getMusicPlayer().release();
            				GlobalApp.setMusicPlayer((MusicPlayer) null);
            				player = null;
            				handler.sendEmptyMessage(MSG_CLEAR_STATE);
            				handler.sendEmptyMessage(MSG_PLAY_ERROR);
            				stopForeground(true);
            				stopSelf();
            				isRunning = false;
            			}
                        break;
                    // Ringing records whether playback was running: it pauses and sets the flag
                    // false, or sets it true when nothing was playing.
                    case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听
                        if (playerController != null ) {
                            if (playerController.isPlaying()) {
                                playerController.pause();
                                interruptedByCall = false;
                            } else {
                                interruptedByCall = true;
                            }
                        }
                        if(GlobalApp.getMusicPlayer()!=null){
            				GlobalApp.getMusicPlayer().release();
            				GlobalApp.setMusicPlayer((MusicPlayer) null);
            				player = null;
            				handler.sendEmptyMessage(MSG_CLEAR_STATE);
            				handler.sendEmptyMessage(MSG_PLAY_ERROR);
            				stopForeground(true);
            				stopSelf();
            				isRunning = false;
            			}
                        LogUtil.debug(TAG,"有电话打来");
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}

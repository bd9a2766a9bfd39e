/*
 * Shows a meditation screen: a reveal animation opens the layout, then a JingInfo is read from a
 * cached JSON preference or fetched by a POST request, and showContent fills the text, starts the
 * audio and shows either a looping video or a background image. On first use a tips image is shown
 * instead; tapping it clears the first-run preference and calls showContent again. The audio
 * MediaPlayer, the looping flag and the handler-driven countdown are shared by the click handler,
 * the completion callback and onDestroy. Closing plays the opening animations in reverse on timers
 * before finishing with a hold transition.
 */
package com.zennovia.client.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.DialogUtil.ConfirmListener;
import com.zennovia.client.util.ShareDialog.ShareType;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayerController;
import com.zennovia.client.model.JingInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.view.RevealLayout.RevealLayout;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.ShareDialog;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Implements OnCompletionListener so prepareAudio can register the activity itself to show the
 * replay button when the audio ends.
 */
public class QuietActivity extends BaseActivity implements OnCompletionListener{
	public static final String QUIET_ACTION = "com.zennovia.quiet.new";
	private static final String TAG = QuietActivity.class.getSimpleName();
	
	/**
	 * Stays null until loadJingInfo parses one; onResume uses null to choose between loading
	 * content and only resuming the video.
	 */
	private JingInfo jingInfo;
	/**
	 * Toggled by the mode button and pushed to mediaPlayer when it exists; onCompletion reads it
	 * to decide whether to offer replay.
	 */
	private boolean looping = false; //是否循环播放
	/**
	 * Fades bgImage from opaque to transparent over 1000 ms once the video is prepared, so the
	 * video underneath becomes visible.
	 */
	private AlphaAnimation fadeAnimation;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private RevealLayout revealLayout;
	private ImageView bgImage;//背景图片
	private ImageView repeatView;//重播按钮
	private ImageView modeView;//播放模式按钮
	private ImageView shareView;//分享
	private ImageView closeView;//关闭按钮
	private ImageView tipsImage;
	private VideoView videoView;
	private TextView timeText;//播放剩余时间
	private TextView contentText;//美文内容
	private TextView titleText;//美文标题
	private TextView authorText;//美文作者
	/**
	 * Created lazily by prepareAudio and released and set to null in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_quiet;
	}
	
	@Override
	protected void initView() {
		revealLayout = (RevealLayout) this.findViewById(R.id.quite_layout);
		// The content starts hidden and is revealed by startRevealAnimation; waiting for a global
		// layout pass means the layout width, height and the button X positions are known by then.
		revealLayout.setContentShown(false);
		revealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// startRevealAnimation removes this listener first, so the reveal runs once even
				// though layout passes repeat.
				startRevealAnimation(this);
			}
		});
		
		closeView = (ImageView) this.findViewById(R.id.quiet_close);
		timeText = (TextView) this.findViewById(R.id.quiet_time_tx);
		modeView = (ImageView) this.findViewById(R.id.quiet_mode);
		shareView = (ImageView) this.findViewById(R.id.quiet_share);
		videoView = (VideoView) this.findViewById(R.id.quiet_video);
		contentText = (TextView) this.findViewById(R.id.quiet_content_tx);
		titleText = (TextView) this.findViewById(R.id.quiet_title_tx);
		authorText = (TextView) this.findViewById(R.id.quiet_author_tx);
		bgImage = (ImageView) this.findViewById(R.id.quiet_bg_img);
		repeatView = (ImageView) this.findViewById(R.id.quiet_repeat);
		tipsImage = (ImageView) this.findViewById(R.id.quiet_tips_img);
		
		imageLoader = ImageLoader.getInstance();
		// Both an empty URI and a failed load fall back to the start drawable; images are cached
		// in memory and on disk and faded in over 500 ms.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_quiet_start) // resource or drawable
		.showImageOnFail(R.drawable.ic_quiet_start) // resource or drawable
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ALPHA_8)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
		
		fadeAnimation = new AlphaAnimation(1,0);
		fadeAnimation.setDuration(1000);//设置动画持续时间
		// With fill off, the image would return to full opacity when the animation ends; hiding it
		// in onAnimationEnd keeps it from reappearing over the video.
		fadeAnimation.setFillEnabled(false);
		fadeAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				bgImage.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void setListener() {
		// Every click on these five views is dispatched by id in onClickEvent.
		closeView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		modeView.setOnClickListener(this);
		repeatView.setOnClickListener(this);
		tipsImage.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Content is loaded only once per activity instance; on a non-Wi-Fi network the user must
		// confirm the data-use warning first, and cancelling leaves the screen without content.
		if(jingInfo == null){
			if(NetworkUtils.isWifi(this)){
				loadJingInfo();
			}else{
				DialogUtil.showConfirmDialog(QuietActivity.this, "非Wifi情况下可能会产生流量,你确定要观看吗?", new ConfirmListener() {
					
					@Override
					public void sure() {
						loadJingInfo();
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
		}else if(!TextUtils.isEmpty(jingInfo.getVideo()) && !PreferenceUtils.getBoolean("com.zennovia.client.first_quiet", true)){
			videoView.setVisibility(View.VISIBLE);
			playVideo();
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.quiet_close://关闭
			closeQuiet();
			break;
		case R.id.quiet_mode://播放模式 true:单曲循环
			// Example: off becomes on, the icon switches to the selected drawable and the current
			// player loops, so onCompletion no longer shows replay.
			looping = !looping;
			if(looping){
				modeView.setImageResource(R.drawable.ic_quiet_mode_selected);
			}else{
				modeView.setImageResource(R.drawable.ic_quiet_mode);
			}
			if(mediaPlayer != null){
				mediaPlayer.setLooping(looping);//设置是否单曲循环
			}
			break;
		case R.id.quiet_share://分享
			if(jingInfo == null){
				break;
			}
			// Every share field comes from the loaded shareinfo; the click is ignored until
			// jingInfo is loaded.
			ShareDialog shareDialog = new ShareDialog(QuietActivity.this,ShareType.COMMON, jingInfo.getShareinfo().getPic(), jingInfo.getShareinfo().getText(), jingInfo.getShareinfo().getUrl(),null, jingInfo.getShareinfo().getTitle());
			shareDialog.show(view);
			break;
		case R.id.quiet_repeat://重播
			// Replay is offered only after non-looping audio completes; start from the completed
			// state plays the track again from the beginning.
			repeatView.setVisibility(View.GONE);
			mediaPlayer.start();
			break;
		case R.id.quiet_tips_img:
			tipsImage.setVisibility(View.GONE);
			// Persisting false makes the following showContent call take the content branch
			// instead of showing the tips again.
			PreferenceUtils.putBoolean("com.zennovia.client.first_quiet", false);
			showContent();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event runs the animated close; auto-repeats from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			closeQuiet();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The video is hidden while paused and the image shown; onResume makes the video visible
		// again and restarts it.
		videoView.setVisibility(View.GONE);
		bgImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown is stopped together with the player, since timeUpdater keeps reposting
		// itself until removed.
		if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				handler.removeCallbacks(timeUpdater);
		}
	}

	/**
	 * 启动展示动画
	 */
	private void startRevealAnimation(OnGlobalLayoutListener listener) {
		// Below API 16 only the older removeGlobalOnLayoutListener name is available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			revealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			revealLayout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
		revealLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After 100 ms the reveal grows over 1000 ms from a point 28 dp left of the right
				// edge and 38 dp above the bottom.
				revealLayout.show(revealLayout.getWidth() - DensityUtil.dp2px(QuietActivity.this, 28), revealLayout.getHeight() - DensityUtil.dp2px(QuietActivity.this, 38), 1000);
			}
		}, 100);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Each button starts offset by its distance to closeView and slides back to its
				// own place: with closeView at x 600 and modeView at x 450 it starts 150 px to the
				// right and moves home over 700 ms.
				TranslateAnimation animation1 = new TranslateAnimation(closeView.getX() - modeView.getX(), 0,0,0);
				TranslateAnimation animation2 = new TranslateAnimation(closeView.getX() - shareView.getX(), 0,0,0);
				animation1.setDuration(700);
				animation2.setDuration(800);
				modeView.startAnimation(animation1);
				shareView.startAnimation(animation2);
			}
		}, 400);
	}
	
	/**
	 * 关闭冥想
	 */
	private void closeQuiet() {
		// The end image covers the video at once; 500 ms later the video is hidden, the layout
		// shrinks toward a point near the bottom-right corner and the buttons slide back to
		// closeView, with fillAfter holding them there until finish runs 1000 ms after that.
		bgImage.setImageResource(R.drawable.ic_quiet_end);
		bgImage.setVisibility(View.VISIBLE);
		videoView.pause();
		videoView.stopPlayback();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				videoView.setVisibility(View.GONE);
				revealLayout.hide(revealLayout.getWidth() - DensityUtil.dp2px(QuietActivity.this, 30), revealLayout.getHeight() - DensityUtil.dp2px(QuietActivity.this, 35), 1000);
				TranslateAnimation animation1 = new TranslateAnimation(0, closeView.getX() - modeView.getX(),0,0);
				TranslateAnimation animation2 = new TranslateAnimation(0, closeView.getX() - shareView.getX(),0,0);
				
				animation1.setDuration(500);
				animation2.setDuration(400);
				animation1.setFillEnabled(true);
				animation1.setFillAfter(true);
				animation2.setFillEnabled(true);
				animation2.setFillAfter(true);
				modeView.startAnimation(animation1);
				shareView.startAnimation(animation2);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
						overridePendingTransition(R.anim.hold, R.anim.hold);
					}
				}, 1000);
			}
		}, 500);
	}
	
	/**
	 * 加载冥想信息
	 */
	private void loadJingInfo() {
		// Stops the background player through PlayerController and the player service and cancels
		// notification 24, so that playback does not continue under this screen's audio.
		Intent intent = new Intent(QuietActivity.this, ZennoviaPlayerService.class);
		PlayerController.getInstance(this).stop();
		stopService(intent);

		NotificationManager notificationManager = (NotificationManager) GlobalApp.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(24);

		// A cached JSON string is used without any network call; the request is only made when the
		// preference is empty.
		String jingJsonStr = PreferenceUtils.getStringOrDefault("com.zennovia.client.jing.model", "");
		if (TextUtils.isEmpty(jingJsonStr)) {

			RequestParams params = new RequestParams();
			params.put("did", NetworkUtils.getDeviceId());
			ApiClient.post("http://mapi.example/pub/jing", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							try {
								// A failed request, a false success flag or a parse exception all
								// leave jingInfo null, so a later onResume tries again.
								ResultInfo info = JSON.parseObject(content,ResultInfo.class);
								if (info.isSuccess()) {
									jingInfo = JSON.parseObject(info.getData(),JingInfo.class);
									if (jingInfo != null) {//显示冥想内容
										showContent();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
						}
					});
		} else {
			try {
				jingInfo = JSON.parseObject(jingJsonStr, JingInfo.class);
				if(jingInfo != null){
					showContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 显示内容
	 */
	private void showContent() {
		// Not first run: set the text, start the audio, start the video after 1000 ms or load the
		// image when there is no video, and show the count toast after 2000 ms; first run only
		// shows the tips image.
		if(!PreferenceUtils.getBoolean("com.zennovia.client.first_quiet", true)){//不是第一次进冥想
			contentText.setText(jingInfo.getText());
			titleText.setText(jingInfo.getTitle());
			authorText.setText(jingInfo.getAuthor());
			
			prepareAudio();
			if(! TextUtils.isEmpty(jingInfo.getVideo())){
				videoView.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {//延时播放
					@Override
					public void run() {
						playVideo();
					}
				}, 1000);
			}else{
				loadImage();
			}
			new Handler().postDelayed(new Runnable() {//延时显示toast
				@Override
				public void run() {
					showCountToast();
				}
			}, 2000);
		}else{
			tipsImage.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 加载美图
	 */
	private void loadImage() {
		imageLoader.displayImage(jingInfo.getImg(), bgImage, displayOptions);
	}
	
	/**
	 * 准备音频文件
	 */
	private void prepareAudio() {
		// The player and its prepared listener are created once; onPrepared starts playback and
		// the countdown one second later.
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					handler.postDelayed(timeUpdater, 1000);
					mediaPlayer.start();
				}
			});
		}
		try {
			String filename = null;
			// The last path segment names a possible local copy: for "a/b/c.mp3" it checks
			// FILE_DIR + "c.mp3" and plays it if it exists, otherwise streams the full audio
			// string; without any '/' the whole string is the file name.
			int startIndex = jingInfo.getAudio().lastIndexOf('/');
			if(startIndex == -1){
				filename = jingInfo.getAudio();
			}else{
				filename = jingInfo.getAudio().substring(startIndex + 1);
			}
			
			String audioPath = new String(filename);
			File file = new File(AppConstants.FILE_DIR + audioPath);
			if(file.exists()){
				mediaPlayer.setDataSource(AppConstants.FILE_DIR + audioPath);//设置数据源
			}else{
				mediaPlayer.setDataSource(jingInfo.getAudio());
			}
			mediaPlayer.setOnCompletionListener(this);
			// prepareAsync returns at once; playback only begins in onPrepared.
			mediaPlayer.prepareAsync();// prepare成功后会执行onPrepared()
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放视频
	 */
	private void playVideo() {
		// The video source is resolved the same way as the audio: a local copy in FILE_DIR, else
		// the URI; the video always loops, whatever the looping flag is.
		if (!TextUtils.isEmpty(jingInfo.getVideo())) {
			String filename = null;
			int startIndex = jingInfo.getVideo().lastIndexOf('/');
			if (startIndex == -1) {
				filename = jingInfo.getVideo();
			} else {
				filename = jingInfo.getVideo().substring(startIndex + 1);
			}

			String videoPath = new String(filename);
			File file = new File(AppConstants.FILE_DIR + videoPath);
			if(file.exists()){
				try {
					videoView.setVideoPath(AppConstants.FILE_DIR + videoPath);// 设置视频源
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setLooping(true); // 设置是否单曲循环
							// The background fade starts only once the video is prepared, so the
							// image stays up while the video loads.
							bgImage.startAnimation(fadeAnimation);
						}
					});
					videoView.start();
				} catch (IllegalStateException e ) {
					e.printStackTrace();
				}
			}else{
				try {
					videoView.setVideoURI(Uri.parse(jingInfo.getVideo()));// 设置视频源
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setLooping(true); // 设置是否单曲循环
							bgImage.startAnimation(fadeAnimation);
						}
					});
					videoView.start();
				} catch (IllegalStateException e ) {
					e.printStackTrace();
				} 
			}

		}
	}
	
	/**
	 * 显示统计toast
	 */
	private void showCountToast() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflates a custom toast layout that shows today's count as text.
		View layout = inflater.inflate(R.layout.custom_toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView textTextView = (TextView) layout.findViewById(R.id.toast_count_tx);
		textTextView.setText(jingInfo.getToday_count()+"");
		
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	
	private Handler handler = new Handler();
	/**
	 * Every second, while audio plays, shows the remaining whole seconds padded to two digits:
	 * duration 185000 ms at position 178400 gives 6600 / 1000 = 6, shown as "06", while 125
	 * seconds shows as "125".
	 */
	private Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int currentTime = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				LogUtil.d(TAG,(duration - currentTime )/1000+"");
				int time = (duration - currentTime )/1000;
				String timeText = null;
				if(time < 10){
					timeText = "0" + time;
				}else{
					timeText = "" + time;
				}
				QuietActivity.this.timeText.setText(timeText);
			}
			// Reposts itself whether or not the player is playing, so the countdown resumes after
			// a replay without being posted again.
			handler.postDelayed(this, 1000); // 1s后再次运行Runnable
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(!looping){//非循环播放
			repeatView.setVisibility(View.VISIBLE);
		}
	}
	
}

/*
 * Lets the user compose a post from a title, body text and one chosen song, optionally with the
 * current location and a collection id, and submits it to the server. A song picked in the search
 * popup arrives through onGetSong and is reloaded in full by id. The reloaded song then drives the
 * cover image, the play/stop toggle and the delete button through the shared fields onlineSong,
 * imgUrl and isPlaying. Location comes from a started service by way of a broadcast receiver that
 * passes coordinates to LocationUtils, which was built with a listener that stores results in
 * locationInfo. Publishing checks the fields, posts them, and on success closes the screen and
 * sends broadcasts.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.model.IdInfo;
import com.zennovia.client.model.LocationInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.SearchMusicActionUtil;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LocationUtils;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 写歌界面
 */
public class WriteMusicActivity extends BaseActivity implements SearchMusicActionUtil.OnGetSongListener {


    public static final String EXTRA_TAG = "extra_tag";
    /**
     * Intent extra with a collection id; when it is non-empty it is sent as collid on publish, and
     * the AddCollInfoActivity step after a successful post is skipped.
     */
    public static final String EXTRA_COLLID = "extra_collid";

    private static final int SELECT_TAG = 1;

    private ImageView addImageView; // 添加图片
    private TextView songNameTextView; // 显示歌名
    private SearchMusicActionUtil actionUtil;
    private View deleteView; // 删除歌曲
    private View playView; // 播放控制按钮
    private String imgUrl; // 专辑图片
    private ImageView playStateImageView; // 播放状态
    private TextView rightTextView;
    private EditText titleEditText; // 标题
    private EditText contentEditText; // 内容
    /**
     * Local flag set only by start and stop intents sent from this screen; it is never read back
     * from the player service itself.
     */
    private boolean isPlaying; // 是否在播放歌曲
    /**
     * Set only when getSongDetail receives a non-null song and cleared by the delete view;
     * publishMusic and playToggleSong both depend on it.
     */
    private OnlineSong onlineSong; // 歌曲对象
    private View backView;
    private TextView locationTextView;
    private ImageView locationSwitchImageView;

    private LocationUtils locationUtils;
    private LocationInfo locationInfo;
    private LocationBroadcastReceiver locationBroadcastReceiver;

    /**
     * Starts true, so location fields are sent unless the user turns the switch off; toggling
     * changes only the icons and this flag, and the location service keeps running.
     */
    private boolean isLocationOpen = true;
    private ImageView locationImageView;

    /**
     * Stays null when the launching intent has no collection id extra.
     */
    private String collid; // 合辑id

    /**
     * Stores every result, even one with an empty city, so publishMusic can still send location
     * fields while the label stays unchanged; with city X and detail Y the label reads X·Y.
     */
    private LocationUtils.LocationInfoListener listener = new LocationUtils.LocationInfoListener() {
        @Override
        public void getLocation(LocationInfo locationInfo) {

            WriteMusicActivity.this.locationInfo = locationInfo;
            if (!TextUtils.isEmpty(locationInfo.getCity())) {
                locationTextView.setText(locationInfo.getCity() + "·" + locationInfo.getDetail());

            }

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_write_music;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
        // The right title-bar text acts as the publish button; progressLogic labels it 发布 and
        // onClickEvent routes its clicks to publishMusic.
        rightTextView.setVisibility(View.VISIBLE);

        addImageView = (ImageView) findViewById(R.id.write_music_add_img);
        songNameTextView = (TextView) findViewById(R.id.write_music_song_name_tx);
        deleteView = findViewById(R.id.write_music_delete_view);
        playView = findViewById(R.id.write_music_play_view);
        playStateImageView = (ImageView) findViewById(R.id.write_music_play_state_img);
        titleEditText = (EditText) findViewById(R.id.write_music_title_edit);
        contentEditText = (EditText) findViewById(R.id.write_music_content_edit);
        locationTextView = (TextView) findViewById(R.id.write_location_textView);
        locationSwitchImageView = (ImageView) findViewById(R.id.write_location_switch);

        locationImageView = (ImageView) findViewById(R.id.write_location_imageView);

        // The popup helper reports the picked song back through onGetSong once setListener
        // registers this activity.
        actionUtil = new SearchMusicActionUtil(this);

        // Location lookup starts as soon as the views exist, before the user has done anything.
        initLocation();
    }


    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        actionUtil.setOnGetSongListener(this);
        addImageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        playView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        locationSwitchImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        rightTextView.setText("发布");
        getIntentData();
    }

    /**
     * 获取Intent中的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            collid = intent.getStringExtra(EXTRA_COLLID);
        }

    }


    /**
     * 初始化定位
     */
    private void initLocation() {
        // Must be created before the receiver is registered, because onReceive calls
        // locationUtils.locate.
        locationUtils = new LocationUtils(this, listener);

        // The null check keeps a second call from registering another receiver; onDestroy
        // unregisters the one kept in this field.
        if (locationBroadcastReceiver == null) {
            locationBroadcastReceiver = new LocationBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("location_action");
            registerReceiver(locationBroadcastReceiver, filter);
        }
        // LocationBroadcastReceiver below handles location_action broadcasts that carry
        // location_latitude and location_longitude extras.
        Intent intent = new Intent();
        intent.setClass(this, LocationService.class);
        startService(intent);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
                // The title-bar back view takes the same exit path as the system back key, asking
                // before it discards typed text.
                showDialog();
                break;
            case R.id.title_bar_right_tx: // 发布
                publishMusic();
                break;
            case R.id.write_location_switch: // 开启或关闭位置数据
                if (isLocationOpen) {
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_close);
                    locationImageView.setImageResource(R.drawable.ic_location_close);
                    isLocationOpen = false;
                } else {
                    locationSwitchImageView.setImageResource(R.drawable.ic_location_switch_open);
                    locationImageView.setImageResource(R.drawable.ic_location_logo);
                    isLocationOpen = true;
                }
                break;
            case R.id.write_music_add_img: // 点击添加的时候显示选择歌曲popupwindow
                actionUtil.show(view);
                break;

            case R.id.write_music_play_view: // 播放或停止当前添加的歌曲
                playToggleSong();
                break;
            case R.id.write_music_delete_view: // 删除当前已经添加的歌曲
                // Playback is stopped only if this screen started it; the song area then returns
                // to its empty add state, and imgUrl is cleared so publish leaves out img.
                if (isPlaying) {
                    Intent intent = new Intent(this, XiamiPlayerService.class);
                    intent.setAction("com.zennovia.player.stop");
                    startService(intent);
                }
                deleteView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                addImageView.setImageResource(R.drawable.ic_music_add);
                playStateImageView.setImageResource(R.drawable.ic_song_play_white);
                imgUrl = "";
                onlineSong = null;
                isPlaying = false;
                break;
        }
    }

    /**
     * Requests tags with type 5 and copies each tag's tag and desc into two parallel arrays of
     * equal length; request failures are ignored and a server error is shown as a toast.
     */
    private void goToWriteTagDialog() {
        final RequestParams params = new RequestParams();
        params.put("type", 5);
        NetworkUtils.checkNetwork();
        ApiClient.request("https://api5.service.example/version5.0/pub/hotChannels.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {

                        List<TagInfo> tagInfos = JSON.parseArray(resultInfo.getData(), TagInfo.class);
                        String[] tags = new String[tagInfos.size()];
                        String[] descs = new String[tagInfos.size()];
                        ArrayList<String> tagsList = new ArrayList<>();
                        ArrayList<String> descsList = new ArrayList<>();
                        for (int k = 0; k < tagInfos.size(); k++) {
                            tagsList.add(tagInfos.get(k).getTag());
                            descsList.add(tagInfos.get(k).getDesc());
                        }

                        tagsList.toArray(tags);
                        descsList.toArray(descs);

                    } else {
                        ToastUtils.showToast(WriteMusicActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * 获取歌曲对象
     *
     * @param songId 歌曲id
     */
    private void getSongDetail(Long songId) {
        AsyncSongLoader.getInstance().loadSong(songId, new AsyncSongLoader.SongCallback() {
            @Override
            public void songLoaded(OnlineSong song) {
                if (song != null) {
                    imgUrl = song.getAlbumLogo();
                    // The label joins name and singers with three dashes, so song A by singer B
                    // shows A---B.
                    songNameTextView.setText(song.getSongName() + "---" + song.getSingers());
                    // A Glide failure is caught, so a bad cover does not stop the delete and play
                    // views from appearing below.
                    try {
                        Glide.with(WriteMusicActivity.this).load(imgUrl)
                                .into(addImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deleteView.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.VISIBLE);
                    onlineSong = song;

                } else {
                    ToastUtils.showToast(GlobalApp.mContext, "由于版权问题,歌曲信息无法获取");
                }

            }
        });
    }

    @Override
    public void onGetSong(OnlineSong song) {
        // Only the id from the picker is used; getSongDetail fetches the full record before
        // anything is shown.
        getSongDetail(song.getSongId());
    }

    /**
     * 播放或停止播放指定歌曲
     */
    private void playToggleSong() {
        // Does nothing until a song is chosen. Starting adds the song to the shared SongQueue
        // before the start action is sent, and stopping sends the stop action; each branch flips
        // isPlaying and swaps the icon.
        if (onlineSong != null) {
            if (!isPlaying) {
                SongQueue.getInstance().addSong(onlineSong);
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.start");
                startService(intent);
                playStateImageView.setImageResource(R.drawable.ic_song_stop_white);
                isPlaying = true;
            } else {
                Intent intent = new Intent(this, XiamiPlayerService.class);
                intent.setAction("com.zennovia.player.stop");
                startService(intent);
                playStateImageView.setImageResource(R.drawable.ic_song_play_white);
                isPlaying = false;
            }
        }
    }

    /**
     * 发布写歌
     */
    private void publishMusic() {
        final String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        // Checks run in the order title, content, song; the first empty one shows its toast and
        // returns, so each tap shows at most one message.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "请输入标题");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }

        if (onlineSong == null) {
            ToastUtils.showToast(this, "请选择歌曲");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("title", title);// 标题
        params.put("content", content);// 写歌内容
        params.put("songid", onlineSong.getSongId());// 歌曲id
        // The five location fields are sent only when the switch is on and a location has arrived;
        // otherwise they are left out entirely.
        if (isLocationOpen && locationInfo != null) { // 如果位置信息为开启状态,并且定位数据存在,添加位置信息
            params.put("city", locationInfo.getCity()); // 城市
            params.put("district", locationInfo.getDistrict());// 区域
            params.put("detail", locationInfo.getDetail()); //位置信息
            params.put("longitude", Double.valueOf(locationInfo.getLongitude()));
            params.put("latitude", Double.valueOf(locationInfo.getLatitude()));
        }
        // imgUrl is null before any song is chosen and empty after delete; TextUtils.isEmpty
        // covers both cases, so img is left out then.
        if (!TextUtils.isEmpty(imgUrl)) {
            params.put("img", imgUrl);
        }

        if (!TextUtils.isEmpty(collid)) {
            params.put("collid", collid);
        }
        // The progress dialog is dismissed in onFinish, which runs after both success and failure.
        ProgressDialogUtil.show(this);
        ApiClient.request("https://api5.service.example/version5.0/music/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(WriteMusicActivity.this, "发布失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    // A parse error or missing data throws into the catch below, which only logs
                    // it, so in that case the user sees no toast.
                    if (resultInfo.isSuccess()) {
                        // 先跳转到添加合辑页面,之后finish
                        if (TextUtils.isEmpty(collid)) {
                            // The data field is expected to hold the new post's id, which
                            // AddCollInfoActivity receives together with the typed title.
                            IdInfo infoId = JSON.parseObject(resultInfo.getData(), IdInfo.class);
                            Intent intent = new Intent(WriteMusicActivity.this, AddCollInfoActivity.class);
                            intent.putExtra("extra_id", infoId.getId());
                            intent.putExtra("extra_title", title);
                            startActivity(intent);
                        }

                        // After finishing, the screen sends two broadcasts:
                        // com.zennovia.update.feed through sendUpdateFeedBroadcast, then
                        // user_write_add_complete.
                        finish();
                        sendUpdateFeedBroadcast();
                        Intent intent = new Intent();
                        intent.setAction("user_write_add_complete");
                        sendBroadcast(intent);
                    } else {
                        ToastUtils.showToast(WriteMusicActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();

            }
        });

    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * This is the exit path for both the back key and the back view. It closes at once when title
     * and content are both empty and otherwise asks first; cancel keeps the screen open. A chosen
     * song with no text does not prompt.
     */
    private void showDialog() {
        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();

        // 如果内容全为空
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            finish();
        } else {
            DialogUtil.showConfirmDialog(WriteMusicActivity.this, "退出后，已编辑的内容将会消失，确定要退出吗？", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    finish();
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    /**
     * 发送广播刷新feed数据
     */
    private void sendUpdateFeedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.zennovia.update.feed");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The receiver is non-null only when initLocation registered it; unregistering here keeps
        // it from outliving the activity.
        if (locationBroadcastReceiver != null) {
            unregisterReceiver(locationBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 获取当前位置的广播
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_action")) {
                double[] location = new double[2];
                // Missing extras default to 0, so a broadcast without coordinates makes locate run
                // with latitude 0 and longitude 0.
                location[0] = intent.getDoubleExtra("location_latitude", 0);
                location[1] = intent.getDoubleExtra("location_longitude", 0);
                locationUtils.locate(location[0], location[1]);
            }
        }
    }
}

/*
 * Shows one top-level comment with its replies, and lets the user post text or voice replies and
 * like or unlike that comment. getIntentData fills the header from the CommentInfo extra and
 * builds the reply adapter. When a reply in the list is picked, replyListener stores the target
 * comments, and sendComment uses them to choose the reid it posts. A successful post appends the
 * returned comment to the target's reply list, stores the updated comment in a result intent, and
 * resetData clears the target, the text and the recording. Back, by title bar or key, returns that
 * intent with RESULT_OK only once at least one post has succeeded.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CommentSecondAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.ui.popupwindow.RecodingPopupWindow;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论二级回复
 */
public class SecondCommentActivity extends BaseActivity {

    private static final String TAG = SecondCommentActivity.class.getSimpleName();
    /**
     * Extra key for the Serializable CommentInfo passed in; the same key carries the updated
     * comment back in the result.
     */
    public static final String EXTRA_INFO = "extra_infor";
    public static final String EXTRA_ID = "extra_id";
    /**
     * Index given by the caller, echoed back unchanged in the result so the caller can match the
     * returned comment to its entry.
     */
    public static final String EXTRA_DATA_INDEX = "extra_data_index";
    private String contentId;
    /**
     * Set by replyListener when a listed comment is picked; while non-null, a successful post is
     * appended to this comment's reply list instead of the top-level one. Cleared by resetData.
     */
    private CommentInfo replyCommentInfo; // 回复的
    /**
     * Deeper reply target, also set by replyListener; while non-null its id is sent as reid and
     * its user becomes the reply user of the new comment.
     */
    private CommentInfo secondCommentInfo; // 回复的
    private CircleImageView headImageView;
    private TextView nameTextView;
    private TextView timeTextView;
    private TextView contentTextView;
    private TextView sendCountTextView;
    private ImageView sendImageView;
    private EditText commentEditText;
    private CommentSecondAdapter commentAdapter;
    private View backView;
    private TextView titleTextView;
    private View sendView;
    private LinearListView secondCommentListView;
    /**
     * Rebuilt after each successful post as a one-element list holding the comment whose reply
     * list grew; only its first element is used.
     */
    private List<CommentInfo> aData;
    private InputMethodManager imm;
    private Handler mHandler;
    private ImageView goodImageView;
    private TextView goodCountTextView;
    /**
     * Stays null until a post succeeds, so leaving without posting sets no result.
     */
    private Intent intent;
    public static final int RESQUEST_CODE = 101;
    private View dottedLineView;
    /**
     * Top-level comment from the intent; it is the like target and the default reply target.
     */
    private CommentInfo commentInfo;
    private RecodingPopupWindow recodingPopupWindow;
    private ImageView voiceImageView;
    /**
     * Set by the recording callback; while it is non-null and exists on disk, sendComment posts
     * voice instead of text.
     */
    private File mp3File;
    private String mp3Time;

    private View voiceView;
    private ImageView voiceStateImageView;
    private TextView voiceTimeTextView;
    private View voiceLineView;
    private WaveformView voiceWaveformView;
    /**
     * True only while the input holds 1 to 360 characters; kept by textWatcher and checked before
     * sending.
     */
    private boolean isEnable;
    private String authorId;
    private boolean isGood;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_second_comment;
    }

    @Override
    protected void initView() {
        initLoading();
        headImageView = (CircleImageView) findViewById(R.id.adapter_comment_head_img);
        nameTextView = (TextView) findViewById(R.id.adapter_comment_name_tx);
        timeTextView = (TextView) findViewById(R.id.adapter_comment_time_tx);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        secondCommentListView = (LinearListView) findViewById(R.id.adapter_comment_second_list);
        backView = findViewById(R.id.title_bar_back_view);
        sendCountTextView = (TextView) findViewById(R.id.comment_send_count_tx);
        sendImageView = (ImageView) findViewById(R.id.comment_send_img);
        commentEditText = (EditText) findViewById(R.id.comment_edit);
        sendView = findViewById(R.id.comment_send_layout);
        contentTextView = (TextView) findViewById(R.id.adapter_comment_content_tx);
        dottedLineView = findViewById(R.id.adapter_topic_comment_dotted_line);
        // The dotted separator is hidden on this screen.
        dottedLineView.setVisibility(View.INVISIBLE);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Handler created on the UI thread, used to delay showing the keyboard after a reply
        // target is picked.
        mHandler = new Handler();
        goodImageView = (ImageView) findViewById(R.id.adapter_comment_good_img);
        goodCountTextView = (TextView) findViewById(R.id.adapter_comment_good_count_tx);
        voiceImageView = (ImageView) findViewById(R.id.comment_voice_img);
        recodingPopupWindow = new RecodingPopupWindow(this);

        voiceView = findViewById(R.id.adapter_comment_voice_view);
        voiceStateImageView = (ImageView) findViewById(R.id.adapter_comment_voice_state_img);
        voiceTimeTextView = (TextView) findViewById(R.id.adapter_comment_voice_time_tx);
        voiceLineView = findViewById(R.id.adapter_comment_voice_line_view);
        voiceWaveformView = (WaveformView) findViewById(R.id.adapter_comment_voice_wave_view);
    }

    @Override
    protected void setListener() {
        commentEditText.addTextChangedListener(textWatcher);
        // Clicks are routed through the activity to onClickEvent.
        sendView.setOnClickListener(SecondCommentActivity.this);
        backView.setOnClickListener(SecondCommentActivity.this);
        goodImageView.setOnClickListener(SecondCommentActivity.this);
        voiceImageView.setOnClickListener(SecondCommentActivity.this);
        voiceStateImageView.setOnClickListener(SecondCommentActivity.this);
        // Recording results arrive through recodingCallBack, which posts as soon as a recording
        // completes.
        recodingPopupWindow.setCallBack(recodingCallBack);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("全部评论");
        // Reads the extras and fills the header; this may finish the activity if the content id is
        // missing.
        getIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the recording popup's resources along with the activity.
        recodingPopupWindow.release();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view: // 返回
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.comment_voice_img: //语音评论
                // Hides the soft keyboard before the recording popup is shown over the input.
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                recodingPopupWindow.show(v);
                break;
            case R.id.comment_send_layout: // 发表评论
                // When sending is disabled the input is either empty or longer than 360
                // characters, and the toast tells which.
                if (isEnable) {
                    sendComment();
                } else {
                    if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                        ToastUtils.showToast(this, "请先输入评论");
                    } else {
                        ToastUtils.showToast(this, "最多输入360个字");
                    }
                }
                break;
            case R.id.adapter_comment_voice_state_img:
                // During playback the waveform replaces the static line.
                voiceWaveformView.setVisibility(View.VISIBLE);
                voiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(commentInfo.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        voiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        voiceWaveformView.start();
                    }

                    @Override
                    public void onPause() {
                        voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                    }

                    @Override
                    public void onStop() {
                        voiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // On stop the label goes back to the full length, taken from mp3Time when
                        // it is known, else parsed from the voice path.
                        if (TextUtils.isEmpty(commentInfo.getMp3Time())) {
                            voiceTimeTextView.setText(getVoiceTime(commentInfo.getVoice()));
                        } else {
                            voiceTimeTextView.setText(commentInfo.getMp3Time() + "''");
                        }
                        voiceWaveformView.stop();
                    }

                    @Override
                    public void onProgress(String s) {
                        voiceTimeTextView.setText(s + "''");
                    }
                });
                break;
            case R.id.adapter_comment_good_img:
                doGood();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event, not on repeats from a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (intent != null) {
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getIntentData() {
        contentId = getIntent().getStringExtra(EXTRA_ID);
        authorId = getIntent().getStringExtra("extra_author_id");
        commentInfo = (CommentInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        // Without a content id nothing can be posted, so the screen closes. commentInfo is
        // dereferenced only in the other branch.
        if (TextUtils.isEmpty(contentId)) {
            ToastUtils.showToast(this, "数据异常");
            finish();
        } else {
            commentEditText.setHint("回复:" + commentInfo.getUserinfo().getUname());
            commentAdapter = new CommentSecondAdapter(this, commentInfo, replyListener, authorId, true);
            secondCommentListView.setAdapter(commentAdapter);

            try {
                Glide.with(this)
                        .load(commentInfo.getUserinfo().getIcon())
                        .into(headImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // addtime is held in seconds and scaled to milliseconds as a long, e.g. 90 becomes
            // 90000.
            timeTextView.setText(DateUtil.formatRelative(commentInfo.getAddtime() * 1000L));
            contentTextView.setText(commentInfo.getContent());
            // Voice comments show the player and hide the text view; text comments do the reverse.
            if (!TextUtils.isEmpty(commentInfo.getVoice())) { //语音
                voiceView.setVisibility(View.VISIBLE);
                contentTextView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(commentInfo.getMp3Time())) {
                    voiceTimeTextView.setText(getVoiceTime(commentInfo.getVoice()));
                } else {
                    voiceTimeTextView.setText(commentInfo.getMp3Time() + "''");
                }
            } else {
                voiceView.setVisibility(View.GONE);
                contentTextView.setVisibility(View.VISIBLE);
            }
            nameTextView.setText(commentInfo.getUserinfo().getUname());

            // isGood above zero means the current user has already liked the comment.
            if (commentInfo.getIsGood() > 0) {
                goodImageView.setImageResource(R.drawable.ic_praise_yellow);
            } else {
                goodImageView.setImageResource(R.drawable.ic_praise_gray);
            }
            // A count of zero shows an empty label rather than "0".
            if (commentInfo.getGoods() > 0) {
                goodCountTextView.setText(commentInfo.getGoods() + "");
            } else {
                goodCountTextView.setText("");
            }
        }
    }

    /**
     * 监听评论输入
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counter shows the current length against the cap, e.g. 12 characters gives "12/360".
            sendCountTextView.setText(s.length() + "/360");
            int length = s.length();
            // The icon is swapped only when isEnable changes, not on every keystroke.
            if (length > 0 && length <= 360) {
                if (!isEnable) {
                    isEnable = true;
                    sendImageView.setImageResource(R.drawable.ic_comment_send);
                }
            } else {
                if (isEnable) {
                    isEnable = false;
                    sendImageView.setImageResource(R.drawable.ic_comment_send_gray);
                }
            }
        }
    };

    /**
     * Duration is read from the file name: for ".../rec_15.mp3" the part after the last '_' is
     * "15.mp3", the part before the first dot is "15", and the result is "15''". A path without
     * '_' gives "00''".
     */
    private String getVoiceTime(String path) {
        String time = "00''";
        int position = path.lastIndexOf('_');
        if (position != -1) {
            String mp3 = path.substring(position + 1);
            String times[] = mp3.split("\\.");
            time = times[0] + "''";
        }
        return time;
    }

    /**
     * 音频录制回调
     */
    private RecodingPopupWindow.RecodingCallBack recodingCallBack = new RecodingPopupWindow.RecodingCallBack() {
        @Override
        public void onComplete(File mp3File, String time) {
            // Stores the recording and posts it at once; sendComment sees the file and sends
            // voice.
            SecondCommentActivity.this.mp3File = mp3File;
            SecondCommentActivity.this.mp3Time = time;
            sendComment();
        }

        @Override
        public void onCancel() {
            // Dropping the file makes the next post a text post.
            mp3File = null;
        }
    };

    /**
     * 发布评论
     */
    private void sendComment() {
        ProgressDialogUtil.show(this);
        // Network check runs after the progress dialog is shown; onFinish dismisses the dialog.
        NetworkUtils.checkNetwork();
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        // A voice post sends the file and its duration and no text; otherwise the typed text is
        // sent.
        if (mp3File != null && mp3File.exists()) {
            try {
                params.put("voice", mp3File);
                params.put("duration", mp3Time);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            params.put("content", commentEditText.getText().toString());
        }

        // reid is written in order of priority: the top-level id first, then replaced by the
        // deeper or listed target's id when one is set, since a later put with the same key
        // overwrites the earlier value.
        if (commentInfo != null) { // 回复一级评论
            params.put("reid", commentInfo.getId());
        }

        if (secondCommentInfo != null) { // 回复二级评论
            params.put("reid", secondCommentInfo.getId());
        } else if (replyCommentInfo != null) {
            params.put("reid", replyCommentInfo.getId());
        }
        // The response handler's callbacks run on the thread that issued the request, so they can
        // update views directly.
        ApiClient.post("https://api.app.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                LogUtil.debug(TAG, s);
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(SecondCommentActivity.this, "发表成功");
                        CommentInfo commentInfo = JSON.parseObject(resultInfo.getData(), CommentInfo.class);
                        // The creation time is set locally in seconds, matching what getIntentData
                        // expects from addtime.
                        commentInfo.setAddtime(System.currentTimeMillis() / 1000L);

                        // mp3File is still set here because resetData runs only after this block;
                        // the new comment keeps the local file path for playback.
                        if (mp3File != null && mp3File.exists()) {
                            commentInfo.setVoice(mp3File.getAbsolutePath());
                            commentInfo.setMp3Time(mp3Time);
                        } else {
                            commentInfo.setContent(commentEditText.getText().toString());
                        }
                        if (secondCommentInfo != null) {
                            commentInfo.setReplyUserinfo(secondCommentInfo.getUserinfo());
                            LogUtil.debug(TAG, secondCommentInfo.getUserinfo().getUname());
                        }

                        // The new reply goes into the reply list of the listed target if one is
                        // set, else into the top-level comment's list.
                        if (replyCommentInfo != null) {
                            replyCommentInfo.getReplyList().add(commentInfo);
                            aData = new ArrayList<CommentInfo>();
                            aData.add(replyCommentInfo);
                        } else {
                            aData = new ArrayList<CommentInfo>();
                            SecondCommentActivity.this.commentInfo.getReplyList().add(commentInfo);
                            aData.add(SecondCommentActivity.this.commentInfo);
                        }
                        // The result intent is replaced after each success, so it always carries
                        // the latest state of the comment.
                        intent = new Intent();
                        intent.putExtra(EXTRA_INFO, (Serializable) aData.get(0));
                        intent.putExtra(EXTRA_DATA_INDEX, getIntent().getIntExtra(EXTRA_DATA_INDEX, 0));
                        // The adapter shares these CommentInfo objects, so invalidating it is
                        // enough for the list to show the appended reply.
                        commentAdapter.notifyDataSetInvalidated();
                        // Must run last, because the lines above still read mp3File, the targets
                        // and the typed text.
                        resetData();
                    } else {
                        ToastUtils.showToast(SecondCommentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and failure alike, so the dialog is always
                // dismissed.
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * 点赞，取消点赞
     */
    private void doGood() {
        String url;
        // The endpoint follows the current state: liked comments are unliked, the others are
        // liked.
        if (commentInfo.getIsGood() > 0) { // 取消点赞
            url = "https://api.app.example/version5.0/comment/delGood.php";
        } else {
            url = "https://api.app.example/version5.0/comment/addGood.php";
        }
        RequestParams params = new RequestParams();
        params.put("id", commentInfo.getId());
        NetworkUtils.checkNetwork();
        ApiClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Local state flips only after the server confirms, e.g. not liked with 3
                        // likes becomes liked with 4.
                        if (commentInfo.getIsGood() == 0) { // 未点赞
                            goodImageView.setImageResource(R.drawable.ic_praise_yellow);
                            commentInfo.setIsGood(1);
                            commentInfo.setGoods(commentInfo.getGoods() + 1);
                        } else {
                            goodImageView.setImageResource(R.drawable.ic_praise_gray);
                            commentInfo.setIsGood(0);
                            commentInfo.setGoods(commentInfo.getGoods() - 1);
                        }
                        // Zero likes show an empty label.
                        goodCountTextView.setText(commentInfo.getGoods() > 0 ? commentInfo.getGoods() + "" : "");
                    } else {
                        ToastUtils.showToast(SecondCommentActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // The hint goes back to the top-level author, since the reply targets are cleared below.
        commentEditText.setHint("回复:" + commentInfo.getUserinfo().getUname());
        // Text is cleared only after a text post, so typing is kept when a voice reply is sent.
        if (mp3File == null || !mp3File.exists()) {
            commentEditText.setText("");
        }
        replyCommentInfo = null;
        secondCommentInfo = null;
        mp3File = null;
        // Resets the popup for the next recording.
        recodingPopupWindow.resetUI();
    }

    /**
     * 回复
     */
    private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
        @Override
        public void reply(CommentInfo replyCommentInfo, CommentInfo secondCommentInfo) {
            // Both targets are stored; the hint names the deeper one when present.
            SecondCommentActivity.this.replyCommentInfo = replyCommentInfo;
            SecondCommentActivity.this.secondCommentInfo = secondCommentInfo;
            if (secondCommentInfo != null) {
                commentEditText.setHint("回复:" + secondCommentInfo.getUserinfo().getUname());
            } else {
                commentEditText.setHint("回复:" + replyCommentInfo.getUserinfo().getUname());
            }
            commentEditText.requestFocus();
            // The keyboard is shown after a 100 ms delay so the request follows the focus change.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    };
}

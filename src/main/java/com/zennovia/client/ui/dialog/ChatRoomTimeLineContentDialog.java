/*
 * Popup showing one chat-room timeline item: an optional voice clip, optional text and optional
 * cover image, plus report and close icons. The constructor binds views through ButterKnife, then
 * setData shows or hides each section according to whether its argument is empty. For a voice
 * clip, voiceClick attaches a play handler to the state icon. That handler starts VoicePlayerUtil
 * and reflects its callbacks in the icon, wave view and time label, and dismissing the dialog
 * stops playback. The report icon posts the content id through ApiClient and shows the result as a
 * toast.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

public class ChatRoomTimeLineContentDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Kept only for the report request.
     */
    private String mContentId;

    @BindView(R.id.layout_voice_view_voice_state_img)
    ImageView mVoiceStateImageView;
    @BindView(R.id.layout_voice_view_voice_time_tx)
    TextView mVoiceTimeTextView;
    @BindView(R.id.layout_voice_view_voice_wave_view)
    WaveformView mVoiceWaveView;
    @BindView(R.id.dialog_timeline_chat_content_textView)
    TextView mDescTextView;
    @BindView(R.id.layout_voice_view_voice_view)
    RelativeLayout mVoiceView;
    @BindView(R.id.layout_voice_view_voice_line_view)
    View mVoiceLineView;
    @BindView(R.id.dialog_timeline_chat_image_imageView)
    ImageView mCoverImageView;
    @BindView(R.id.dialog_timeline_chat_content_close_imageView)
    ImageView mCloseImageView;
    @BindView(R.id.dialog_timeline_chat_content_report_imageView)
    ImageView mReportImageView;
    @BindView(R.id.dialog_timeline_chat_content_text_scrollView)
    ScrollView mContentTextScrollView;
    @BindView(R.id.dialog_timeline_chat_content_image_scrollView)
    ScrollView mContentImageScrollView;

    public ChatRoomTimeLineContentDialog(Context context, String voicePath, String coverUrl, String desc, String contentId) {
        super(context, R.style.Dialog_Write_Style);
        mContext = context;
        setContentView(R.layout.dailog_timeline_chat_room_secret_content);
        // Binding must come before setData, which reads the bound fields.
        ButterKnife.bind(this);
        mContentId = contentId;
        setData(voicePath, coverUrl, desc);
    }

    @Override
    @OnClick({R.id.layout_voice_view_voice_state_img, R.id.layout_voice_view_voice_wave_view,
            R.id.dialog_timeline_chat_content_report_imageView, R.id.dialog_timeline_chat_content_close_imageView})
    public void onClick(View view) {
        // Only report and close have cases. Taps on the wave view arrive here and do nothing, and
        // state icon taps go to the listener set in voiceClick instead.
        switch (view.getId()) {
            case R.id.dialog_timeline_chat_content_report_imageView:
                doReport(mContentId);
                break;
            case R.id.dialog_timeline_chat_content_close_imageView:
                // cancel() leads to dismissal, which fires any dismiss listener installed in
                // voiceClick and so stops playback.
                cancel();
                break;
        }
    }

    private void setData(String voicePath, String coverUrl, String desc) {
        if (!TextUtils.isEmpty(voicePath)) {
            mVoiceView.setVisibility(View.VISIBLE);
            // The label is derived from the file name; see getVoiceTime.
            mVoiceTimeTextView.setText(getVoiceTime(voicePath));
            mVoiceWaveView.setVisibility(View.GONE);
            mVoiceLineView.setVisibility(View.VISIBLE);
            mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            // Called after ButterKnife.bind, so this listener replaces the bound one on the state
            // icon and onClick no longer receives its taps.
            voiceClick(voicePath);
            // Hidden here, but the desc block below sets the final visibility, so text still shows
            // whenever desc is non-empty.
            mDescTextView.setVisibility(View.GONE);
        } else {
            mVoiceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(desc)) {
            mContentTextScrollView.setVisibility(View.VISIBLE);
            mDescTextView.setVisibility(View.VISIBLE);
            mDescTextView.setText(desc);
        } else {
            mContentTextScrollView.setVisibility(View.GONE);
            mDescTextView.setVisibility(View.GONE);
        }

        // Glide loads asynchronously, so the section becomes visible before the image arrives.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(mContext).load(coverUrl).into(mCoverImageView);
            mContentImageScrollView.setVisibility(View.VISIBLE);
            mCoverImageView.setVisibility(View.VISIBLE);
        } else {
            mContentImageScrollView.setVisibility(View.GONE);
            mCoverImageView.setVisibility(View.GONE);
        }
    }

    private void voiceClick(final String voicePath) {
        mVoiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the idle line for the wave view and starts playback again with a
                // fresh callback.
                mVoiceWaveView.setVisibility(View.VISIBLE);
                mVoiceLineView.setVisibility(View.GONE);
                // Playback started here ends when the dialog closes, so no callback writes to it.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Each tap installs this listener again, replacing the previous one, so
                        // closing the dialog runs a single stop.
                        VoicePlayerUtil.getInstance().stop();
                    }
                });

                VoicePlayerUtil.getInstance().play(voicePath, new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        // The icon shows pause while playing. onPause and onStop switch it back to
                        // play.
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        mVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        mVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // After a stop, the label returns to the full length read from the path,
                        // replacing the last progress value.
                        mVoiceTimeTextView.setText(getVoiceTime(voicePath));
                        mVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String time) {
                        // Progress text gets the same '' suffix that getVoiceTime produces.
                        mVoiceTimeTextView.setText(time + "''");
                    }
                });
            }
        });
    }

    /**
     * Sends a report for contentId with type 0. A network failure shows a failure toast.
     */
    private void doReport(String contentId) {
        String url = "https://api5.reader.example/version5.0/pub/report.php";
        RequestParams requestParams = new RequestParams();
        requestParams.put("contentid", contentId);
        requestParams.put("type", 0);
        ApiClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(mContext, "举报失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A body that fails to parse is caught and only logged, with no toast. A
                    // parsed failure shows the server's error message.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(mContext, "举报成功");
                    } else {
                        ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getVoiceTime(String path) {
        // For "voice_12.amr", the text after the last '_' is "12.amr". Splitting on dots keeps
        // "12", so the result is "12''". A path without '_' gives "00''".
        int startIndex = path.lastIndexOf('_');
        return startIndex != -1 ? path.substring(startIndex + 1).split("\\.")[0] + "''" : "00''";
    }
}

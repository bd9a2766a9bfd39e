/*
 * A confirmation dialog for a feed item's secret chat. It shows the item's text, then either a
 * playable voice clip or the description, and offers cancel or enter. The constructor stores the
 * item, inflates and binds the views, and calls setData to choose the voice or text layout from
 * the content. Confirm opens the chat screen with the content id. Voice playback runs through
 * VoicePlayerUtil, whose callbacks swap the play and pause icons, start and stop the waveform, and
 * show progress. getVoiceTime derives the displayed clip length from the clip URL.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

/**
 * 描述: 密聊
 */

public class SecretTimeLineDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.dialog_timeline_secret_title_textView)
    TextView mTitleTextView;
    @BindView(R.id.dialog_confirm_cancel_tx)
    TextView mCancelTx;
    @BindView(R.id.dialog_confirm_sure_tx)
    TextView mSureTx;
    @BindView(R.id.layout_voice_view_voice_state_img)
    ImageView mVoiceStateImageView;
    @BindView(R.id.layout_voice_view_voice_time_tx)
    TextView mVoiceTimeTextView;
    @BindView(R.id.layout_voice_view_voice_wave_view)
    WaveformView mVoiceWaveView;
    @BindView(R.id.dialog_timeline_secret_content_textView)
    TextView mDescTextView;
    @BindView(R.id.layout_voice_view_voice_view)
    RelativeLayout mVoiceView;
    @BindView(R.id.layout_voice_view_voice_line_view)
    View mVoiceLineView;
    private Context mContext;
    private NewFeedItemInfo mNewFeedItemInfo;
    private SchemeRouter pushUtil;

    public SecretTimeLineDialog(Context context, NewFeedItemInfo feedItemInfo) {
        super(context, R.style.Dialog_Write_Style);
        this.mContext = context;
        this.mNewFeedItemInfo = feedItemInfo;
        this.setContentView(R.layout.dialog_timeline_secret);
        // Binding must come after setContentView and before setData, which reads the bound views.
        ButterKnife.bind(this);
        setData();
    }

    @OnClick({R.id.dialog_confirm_cancel_tx, R.id.dialog_confirm_sure_tx, R.id.layout_voice_view_voice_state_img, R.id.layout_voice_view_voice_wave_view})
    @Override
    public void onClick(View view) {

        // Only cancel and confirm are handled; clicks from the voice views that reach this method
        // fall through the switch.
        switch (view.getId()) {
            case R.id.dialog_confirm_cancel_tx:
                dismiss();
                break;
            case R.id.dialog_confirm_sure_tx:
                // Starts the chat screen with the content id as extra_id, and only then dismisses.
                Intent chatIntent = new Intent(mContext,TimelineChatRoomActivity.class);
                chatIntent.putExtra("extra_id",mNewFeedItemInfo.getContent().getContentId());
                mContext.startActivity(chatIntent);
                dismiss();
                break;
        }

    }

    private void setData() {
        mTitleTextView.setText(mNewFeedItemInfo.getText());
        // A non-empty voice URL wins, and the description is hidden even when one exists.
        if (!TextUtils.isEmpty(mNewFeedItemInfo.getContent().getVoice())) {
            //=================================音频相关逻辑=========================================
            mVoiceView.setVisibility(View.VISIBLE);
            mVoiceTimeTextView.setText(getVoiceTime(mNewFeedItemInfo.getContent().getVoice()));
            // Initial voice state: the static line is shown, the waveform is hidden and the play
            // icon is set; playback later swaps the line for the waveform.
            mVoiceWaveView.setVisibility(View.GONE);
            mVoiceLineView.setVisibility(View.VISIBLE);
            mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            // Replaces the click listener already on the state image, so its taps start playback
            // instead of reaching onClick.
            voiceClick();
            mDescTextView.setVisibility(View.GONE);
        } else {
            mVoiceView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mNewFeedItemInfo.getContent().getDesc())) {
                mDescTextView.setVisibility(View.VISIBLE);
                mDescTextView.setText(mNewFeedItemInfo.getContent().getDesc());
            } else {
                // With neither a voice clip nor a description, only the title remains visible.
                mDescTextView.setVisibility(View.GONE);
            }
        }
    }

    private void voiceClick() {
        mVoiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once shown, the waveform stays visible after playback ends; onPause and onStop
                // only call stop() on it.
                mVoiceWaveView.setVisibility(View.VISIBLE);
                mVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(mNewFeedItemInfo.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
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
                        // On stop, the time label returns to the full length parsed from the URL,
                        // replacing the last progress text.
                        mVoiceTimeTextView.setText(getVoiceTime(mNewFeedItemInfo.getContent().getVoice()));
                        mVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String text) {
                        // Progress text gets two apostrophes appended, e.g. "7" displays as 7''.
                        mVoiceTimeTextView.setText(text + "''");
                    }
                });
            }
        });
    }

    private String getVoiceTime(String url) {
        // Length comes from the text after the last underscore, up to its first dot. For example,
        // "clip_a_15.amr" gives "15.amr", then "15", then 15''. No underscore gives 00''. If there
        // is no dot, the whole tail is used. A URL ending in an underscore gives only ''.
        int index = url.lastIndexOf('_');
        if (index != -1) {
            String str = url.substring(index + 1);
            String[] strs = str.split("\\.");
            return strs[0] + "''";
        } else {
            return "00''";
        }
    }

}

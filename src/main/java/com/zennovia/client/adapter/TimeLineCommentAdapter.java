/*
 * Shows timeline comments, each either as text or as a playable voice clip, with the author's name
 * and avatar, a relative post time and a like toggle. While type is 0 the list shows three
 * placeholder rows and ignores the data; setType switches modes. Voice playback goes through the
 * shared VoicePlayerUtil, whose callbacks update a row only while its voice view is still tagged
 * with the comment that started playback. Liking posts to an add or a remove endpoint depending on
 * the current state; a successful response flips the local state and redraws the list.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TimeLineCommentAdapter extends BaseAdapter {

    private static final String TAG = TimeLineCommentAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private List<CommentInfo> data;
    private Context mContext;
    /**
     * 0 selects placeholder mode in getCount and getView; any other value shows the comments in
     * data.
     */
    private int type;
    /**
     * Position of the comment whose play button was last tapped, or -1 for none yet. showVoice
     * leaves that row's play/pause icon alone, so a redraw during playback does not reset it.
     */
    private int currentPosition = -1;

    public TimeLineCommentAdapter(Context context, int type, List<CommentInfo> data) {
        this.mContext = context;
        this.type = type;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * This does not refresh the list; call notifyDataSetChanged afterwards so getCount and getView
     * use the new mode.
     */
    public void setType(int type) {
        this.type = type;
    }


    @Override
    public int getCount() {
        // In placeholder mode the count is fixed at 3 whatever data holds; for example, an empty
        // list still gives three rows.
        return type == 0 ? 3 : data.size();
    }

    /**
     * Returns the same list instance the adapter renders, so edits made through it appear after
     * notifyDataSetChanged.
     */
    public List<CommentInfo> getData() {
        return data;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Placeholder rows are inflated fresh on each call, so convertView is always replaced in
        // this mode.
        if (type == 0) {
            convertView = mInflater.inflate(R.layout.adapter_empty, null);
        } else {
            // Comment rows cache all their views in a ViewHolder set as the view tag and reuse it
            // when convertView comes back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_comment, null);
                viewHolder.headerImage = (CircleImageView) convertView.findViewById(R.id.adapter_timeline_comment_header_img);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_timeline_comment_name_tx);
                viewHolder.handImage = (ImageView) convertView.findViewById(R.id.adapter_timeline_comment_hand_img);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.adapter_timeline_comment_content_tx);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.adapter_timeline_comment_time_tx);
                viewHolder.handCountText = (TextView) convertView.findViewById(R.id.adapter_timeline_comment_hand_count_tx);
                viewHolder.goodView = convertView.findViewById(R.id.adapter_timeline_comment_good_view);

                viewHolder.voiceView = convertView.findViewById(R.id.adapter_comment_voice_view);
                viewHolder.voiceStateImage = (ImageView) convertView.findViewById(R.id.adapter_comment_voice_state_img);
                viewHolder.voiceTimeText = (TextView) convertView.findViewById(R.id.adapter_comment_voice_time_tx);
                viewHolder.voiceLineView = convertView.findViewById(R.id.adapter_comment_voice_line_view);
                viewHolder.waveView = (WaveformView) convertView.findViewById(R.id.adapter_comment_voice_wave_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            final CommentInfo info = data.get(position);
            LogUtil.d(TAG, "" + info.getContent());
            // A non-empty voice path puts the row in voice mode: the text is hidden, and the
            // duration comes from mp3Time when it is set, otherwise from the file name via
            // getVoiceTime; for example, an mp3Time of "12" shows 12 followed by two apostrophes.
            if (!TextUtils.isEmpty(info.getVoice())) {
                viewHolder.voiceView.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(info.getMp3Time()))
                    viewHolder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
                else
                    viewHolder.voiceTimeText.setText(info.getMp3Time() + "''");
                showVoice(viewHolder, info, position);
            } else {
                viewHolder.voiceView.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(info.getContent());
            }
            viewHolder.nameText.setText(info.getUserinfo().getUname());
            // addtime is in seconds; multiplying by 1000L converts it to milliseconds as a long,
            // which avoids int overflow, before DateUtil.formatRelative formats it.
            viewHolder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
            // An isGood above 0 selects the yellow icon. When there are no likes, the count is
            // made invisible but keeps its space in the layout.
            if (info.getIsGood() > 0) {
                viewHolder.handImage.setImageResource(R.drawable.ic_praise_yellow);
            } else {
                viewHolder.handImage.setImageResource(R.drawable.ic_praise_gray);
            }
            if (info.getGoods() > 0) {
                viewHolder.handCountText.setVisibility(View.VISIBLE);
                viewHolder.handCountText.setText(info.getGoods() + "");
            } else {
                viewHolder.handCountText.setVisibility(View.INVISIBLE);
            }
            // The like listener is rebound each time so it always acts on the comment the row
            // currently shows.
            doGood(viewHolder.goodView, info);
            try {
                Glide.with(mContext).load(info.getUserinfo().getIcon()).dontAnimate().into(viewHolder.headerImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return convertView;
    }

    private class ViewHolder {

        private CircleImageView headerImage;
        private TextView nameText;
        private TextView timeText;
        private ImageView handImage;
        private TextView contentText;
        private TextView handCountText;
        private View goodView;

        private View voiceView;
        private ImageView voiceStateImage;
        private TextView voiceTimeText;
        private WaveformView waveView;
        private View voiceLineView;

    }

    private void showVoice(final ViewHolder viewHolder, final CommentInfo info, final int position) {
        // Only rows other than the last tapped position get their icon reset to play; the tapped
        // row keeps whatever icon its callbacks last set.
        if (position != currentPosition) {
            viewHolder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
        }
        // The callbacks below write only while the row still shows this comment.
        viewHolder.voiceView.setTag(info);
        viewHolder.voiceStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording the tapped position before playback starts is what lets later redraws
                // of that row skip the icon reset above.
                currentPosition = position;
                // The wave replaces the static line as soon as the button is tapped, before the
                // player reports that playback has started.
                viewHolder.waveView.setVisibility(View.VISIBLE);
                viewHolder.voiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        if (viewHolder.voiceView.getTag() != info)
                            return;
                        viewHolder.voiceStateImage.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        if (viewHolder.voiceView.getTag() != info)
                            return;
                        viewHolder.waveView.start();
                    }

                    @Override
                    public void onPause() {
                        if (viewHolder.voiceView.getTag() != info)
                            return;
                        viewHolder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
                    }

                    @Override
                    public void onStop() {
                        // On stop the time text goes back to the full duration, using the same
                        // rule as getView. The wave stops even if the row now shows another comment.
                        if (viewHolder.voiceView.getTag() == info) {
                            viewHolder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
                            if (TextUtils.isEmpty(info.getMp3Time()))
                                viewHolder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
                            else
                                viewHolder.voiceTimeText.setText(info.getMp3Time() + "''");
                        }
                        // Without this stop, a row recycled for another comment would keep the
                        // wave animating after playback ends.
                        viewHolder.waveView.stop();
                    }

                    @Override
                    public void onProgress(String time) {
                        if (viewHolder.voiceView.getTag() != info)
                            return;
                        // Progress times arrive as strings and get the same two-apostrophe suffix
                        // as the stored durations.
                        viewHolder.voiceTimeText.setText(time + "''");
                    }

                });
            }
        });
    }


    // The voice duration is taken from the file name, after the last underscore.
    private String getVoiceTime(String voice) {
        int index = voice.lastIndexOf('_');
        if (index != -1) {
            // For example, a path ending in "rec_15.mp3" gives "15" plus the suffix, because the
            // part after the underscore is cut at its first dot.
            String cutString = voice.substring(index + 1);
            String timeSub = cutString.split("\\.")[0];
            return timeSub + "''";
        }
        // With no underscore in the path, the fallback is "00" with the suffix.
        return "00''";
    }


    private void doGood(View view, final CommentInfo info) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // The current isGood chooses the endpoint: a comment already liked is sent to the
                // remove endpoint, any other to the add endpoint, and only the comment id is
                // posted.
                if (info.getIsGood() > 0) {
                    url = "https://api.example/version5.0/comment/delGood.php";
                } else {
                    url = "https://api.example/version5.0/comment/addGood.php";
                }
                RequestParams params = new RequestParams();
                params.put("id", info.getId());
                // A failed request leaves the local state untouched; nothing changes locally until
                // the server reports success.
                ApiClient.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int code, Header[] header, String res) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(res, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // On success the local state flips: an isGood of 0 becomes 1 with
                                // goods raised by one, and otherwise goods drops by one and isGood
                                // goes back to 0; for example, 4 likes become 5 after liking.
                                if (info.getIsGood() == 0) {
                                    info.setIsGood(1);
                                    info.setGoods(info.getGoods() + 1);
                                } else {
                                    info.setGoods(info.getGoods() - 1);
                                    info.setIsGood(0);
                                }
                                // Redrawing the whole list is how the new icon and count reach the
                                // row.
                                notifyDataSetChanged();
                            } else {
                                // A response whose success flag is false shows its error message
                                // as a toast; a parse failure is only printed by the catch below.
                                ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        });
    }

    private String getSigString(String tag) {
        String uid = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            uid = userInfo.getUid() + userInfo.getPassword();
        }
        String md5String = Md5Util.md5(uid + tag);
        return "?sig=" + md5String;
    }
}

/*
 * Shows the replies under one root comment as list rows. Each row shows the reply's author, an
 * optional "replying to" name, and either the text or a voice clip with play controls. Tapping a
 * row opens one shared popup set up for that reply. The popup calls back through look, praise,
 * report and delete, which act on the reply last tapped, kept in globalCommentInfo. Report and
 * delete ask for confirmation first and then post to the server. A successful delete removes the
 * reply from the list taken from the root comment and redraws the rows. currentPosition records
 * the row whose clip was last started, so that other rows reset their play controls when redrawn.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CommentSecondAdapter extends BaseAdapter implements CommentPopupWindow.CommentActionListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the list returned by the root comment's getReplyList, not a separate list, so a
     * delete that succeeds shrinks that same list.
     */
    private List<CommentInfo> data;

    /**
     * When false, getCount shows at most the first three replies.
     */
    private boolean isShowAll;

    /**
     * Index of the row whose voice button was last tapped. -1 means none has been tapped yet. Rows
     * at any other index are reset to the idle play state in showVoice.
     */
    private int currentPosition = -1;

    private CommentInfo rootCommentInfo;

    /**
     * Compared with the signed-in user's uid. When they match, that user may delete any reply
     * here, not only their own.
     */
    private String authorId;

    private CommentPopupWindow.ReplyListener listener;

    /**
     * One popup per adapter, reused for every row. showAction reconfigures it on each tap.
     */
    private CommentPopupWindow commentPopupWindow;

    /**
     * The reply whose row was tapped last. It must be set by showAction before deleteComment or
     * doReport runs, because both read its id.
     */
    private CommentInfo globalCommentInfo;

    /**
     * info must not be null and must have a non-null reply list, since getCount calls size on it.
     * The adapter registers itself as the popup's action listener and passes the reply listener on
     * to the popup.
     */
    public CommentSecondAdapter(Context context, CommentInfo info, CommentPopupWindow.ReplyListener listener, String authorId, boolean isShowAll) {
        this.listener = listener;
        this.rootCommentInfo = info;
        this.mContext = context;
        this.data = info.getReplyList();
        this.isShowAll = isShowAll;

        this.authorId = authorId;

        mInflater = LayoutInflater.from(context);

        commentPopupWindow = new CommentPopupWindow(context);
        commentPopupWindow.setActionListener(this);
        commentPopupWindow.setReplyListener(listener);
    }

    @Override
    public int getCount() {
        if (isShowAll) {
            return data.size();
        } else {
            // Example: with 5 replies and isShowAll false this returns 3, and with 2 replies it
            // returns 2.
            return data.size() > 3 ? 3 : data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentSecondViewHolder holder;
        if (convertView == null) {
            holder = new CommentSecondViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_comment_second, parent, false);

            holder.rootView = convertView.findViewById(R.id.adapter_comment_second_root_view);

            holder.nameText = (TextView) convertView.findViewById(R.id.adapter_comment_second_name_tx);
            holder.contentText = (TextView) convertView.findViewById(R.id.adapter_comment_second_content_tx);

            holder.userView = convertView.findViewById(R.id.adapter_comment_second_user_view);

            holder.replyNameText = (TextView) convertView.findViewById(R.id.adapter_comment_second_reply_name_tx);
            holder.replyView = convertView.findViewById(R.id.adapter_comment_second_reply_view);

            holder.voiceView = convertView.findViewById(R.id.adapter_comment_second_voice_view);
            holder.voiceStateImage = (ImageView) convertView.findViewById(R.id.adapter_comment_second_voice_state_img);
            holder.voiceTimeText = (TextView) convertView.findViewById(R.id.adapter_comment_second_voice_time_tx);
            holder.voiceLineView = convertView.findViewById(R.id.adapter_comment_second_voice_line_view);
            holder.waveView = (WaveformView) convertView.findViewById(R.id.adapter_comment_second_voice_wave_view);

            convertView.setTag(holder);
        } else {
            holder = (CommentSecondViewHolder) convertView.getTag();
        }

        final CommentInfo commentInfo = data.get(position);

        // The "replying to" section is hidden when there is no reply user or that user's name is
        // empty. Otherwise the name is shown and made to open that user's page.
        if (commentInfo.getReplyUserinfo() == null || TextUtils.isEmpty(commentInfo.getReplyUserinfo().getUname())) {
            holder.replyView.setVisibility(View.GONE);
        } else {
            holder.replyNameText.setText(commentInfo.getReplyUserinfo().getUname());
            holder.replyView.setVisibility(View.VISIBLE);
            goToCafe(holder.replyNameText, commentInfo.getReplyUserinfo().getUid(), commentInfo.getReplyUserinfo().getUname());
        }

        holder.nameText.setText(commentInfo.getUserinfo().getUname());
        // An empty voice path means a text reply. Otherwise the text is hidden and the clip length
        // is shown, taken from mp3Time if set or else parsed from the voice file name.
        if (TextUtils.isEmpty(commentInfo.getVoice())) {
            holder.voiceView.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(commentInfo.getContent());
        } else {
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(commentInfo.getMp3Time())) {
                holder.voiceTimeText.setText(getVoiceTime(commentInfo.getVoice()));
            } else {
                // Example: an mp3Time of "12" is shown as 12''.
                holder.voiceTimeText.setText(commentInfo.getMp3Time() + "''");
            }
            showVoice(holder, commentInfo, position);
        }

        showAction(holder, commentInfo);

        goToCafe(holder.nameText, commentInfo.getUserinfo().getUid(), commentInfo.getUserinfo().getUname());

        return convertView;
    }

    /**
     * Only a row that is not the last-played position is reset to the play icon and the static
     * line. The row at currentPosition keeps its current wave state. The click handler is
     * reattached on every bind so that it targets this row's reply.
     */
    private void showVoice(final CommentSecondViewHolder holder, final CommentInfo info, final int position) {
        if (position != currentPosition) {
            holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
            holder.waveView.setVisibility(View.GONE);
            holder.voiceLineView.setVisibility(View.VISIBLE);
        }
        holder.voiceStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the position before playback starts keeps this row's wave visible when
                // the list redraws.
                currentPosition = position;

                holder.waveView.setVisibility(View.VISIBLE);
                holder.voiceLineView.setVisibility(View.GONE);

                // The callbacks below update only the views in this holder: the pause icon on
                // start, the moving wave while playing, and the play icon on pause or stop.
                VoicePlayerUtil.getInstance().play(info.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        holder.voiceStateImage.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        holder.waveView.start();
                    }

                    @Override
                    public void onPause() {
                        holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
                    }

                    @Override
                    public void onStop() {
                        holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
                        // onProgress overwrote the duration text, so on stop it is restored the
                        // same way getView first set it.
                        if (TextUtils.isEmpty(info.getMp3Time())) {
                            holder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
                        } else {
                            holder.voiceTimeText.setText(info.getMp3Time() + "''");
                        }
                        holder.waveView.stop();
                        holder.waveView.setVisibility(View.GONE);
                        holder.voiceLineView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(String temp) {
                        holder.voiceTimeText.setText(temp + "''");
                    }
                });
            }
        });
    }

    // Takes the part after the last '_' and before the first '.' of the voice path as the duration
    private String getVoiceTime(String str) {
        // Example: "clip_15.mp3" gives s1 "15.mp3", split gives "15", and the result is 15''. A
        // path without '_' keeps 00''. A suffix without '.' is used whole.
        String result = "00''";

        int index = str.lastIndexOf('_');
        if (index != -1) {
            String s1 = str.substring(index + 1);
            String[] strs = s1.split("\\.");
            result = strs[0] + "''";
        }

        return result;
    }

    /**
     * Sets up the popup on each tap. The praise view is hidden. Delete is offered to the author
     * whose id was passed in or to the reply's own author. Report is offered only for other users'
     * replies. The popup gets both the root comment and this reply, and opens below the user view,
     * raised by 20dp.
     */
    private void showAction(final CommentSecondViewHolder holder, final CommentInfo info) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPopupWindow.showPraiseView(false);

                boolean isAuthor = authorId.equals(GlobalApp.mApp.getUserInfo().getUid());
                boolean isSelf = info.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid());

                commentPopupWindow.showDelete(isAuthor || isSelf);
                commentPopupWindow.showReport(!isSelf);
                commentPopupWindow.setReplyCommentInfo(rootCommentInfo);
                commentPopupWindow.setSecondCommentInfo(info);
                commentPopupWindow.showAsDropDown(holder.userView, 0, -DensityUtil.dp2px(mContext, 20.0F));

                // Kept so that the report and delete callbacks, which take no arguments, know
                // which reply to act on.
                globalCommentInfo = info;
            }
        });
    }

    /**
     * Opens MyCafeActivity with the user's uid as "extra_id". If uName equals the literal below,
     * the view is only marked not clickable and no new listener is set.
     */
    private void goToCafe(View view, final String uid, String uName) {
        if (uName.equals("某某某")) {
            view.setClickable(false);
        } else {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCafeActivity.class);
                    intent.putExtra("extra_id", uid);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private class CommentSecondViewHolder {
        private View rootView;

        private TextView nameText;
        private TextView contentText;

        private View userView;

        private TextView replyNameText;
        private View replyView;

        private View voiceView;
        private ImageView voiceStateImage;
        private TextView voiceTimeText;
        private WaveformView waveView;
        private View voiceLineView;
    }

    private void deleteComment() {
        RequestParams params = new RequestParams();
        // Copying the target into a local keeps the reply to remove fixed, even if another row is
        // tapped before the server answers.
        final CommentInfo target = globalCommentInfo;
        params.put("id", target.getId());
        NetworkUtils.checkNetwork();
        ApiClient.post("https://api5.app.example/version5.0/comment/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Removal uses equals on the shared reply list, and notifyDataSetChanged
                        // redraws the rows.
                        data.remove(target);
                        notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void doReport() {
        RequestParams params = new RequestParams();

        params.put("contentid", globalCommentInfo.getId());
        // The report sends the reply's id as contentid, together with the fixed value 1 as type.
        params.put("type", 1);

        NetworkUtils.checkNetwork();
        ApiClient.post("https://api5.app.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike deleteComment, a failed request shows a toast.
                ToastUtils.showToast(mContext, "举报失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(mContext, "举报成功");
                    } else {
                        ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void look() {

    }

    @Override
    public void praise() {

    }

    @Override
    public void report() {
        // The report is sent only after the user confirms in the dialog. Cancelling does nothing.
        DialogUtil.showConfirmDialog(mContext, "你确定要举报么?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                doReport();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void delete() {
        // The server delete runs only after confirmation and acts on the reply stored in
        // globalCommentInfo.
        DialogUtil.showConfirmDialog(mContext, "你确定要删除这条评论么?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                deleteComment();
            }

            @Override
            public void cancel() {

            }
        });
    }
}

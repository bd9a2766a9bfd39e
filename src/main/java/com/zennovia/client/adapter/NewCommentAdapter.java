/*
 * Binds a list of comments to recycled ListView rows, each showing the author, a relative time,
 * text or a voice clip, an optional quote of the comment it answers, an image preview and a like
 * count. getView picks which of these views a row shows and wires its click listeners. It uses
 * showVoice, setTextStyle and showAction for both the comment and its quoted reply. Tapping a row
 * opens a dialog that leads to a reply through the ReplayCommentListener the host sets, a delete
 * or a report. Likes, deletes and reports go through ApiClient and update the shared data list on
 * success. globalCommentInfo holds the comment last tapped, and the request methods read it.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class NewCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor keeps the caller's list object itself, so deleteComment and setComment
     * change that same list.
     */
    private List<CommentInfo> data;
    private LayoutInflater mInflater;
    /**
     * Compared with the logged-in user's uid in showAction; a match lets that user delete any
     * comment in the list.
     */
    private String authorId;
    /**
     * Row whose voice is playing, set when its button is tapped; -1 means none. showVoice
     * compares against it to choose the play or pause look.
     */
    private int currentPosition = -1;
    /**
     * Set by a click handler just before doGood, deleteComment or doReport runs, because those
     * methods take no argument and act on this comment.
     */
    private CommentInfo globalCommentInfo;
    /**
     * Must be set through setReplayMessageListener before a user picks reply in the action dialog,
     * since showAction calls it without a null check.
     */
    private ReplayCommentListener replayCommentListener;

    public NewCommentAdapter(Context context, List<CommentInfo> data, String authorId) {
        mContext = context;
        this.data = data;
        this.authorId = authorId;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty one.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when comments are removed or
        // replaced.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        // A new row inflates the layout and looks up every child view once, then keeps them in the
        // tag; a recycled row takes them back from the tag.
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_comment_list, parent, false);
            viewHolder.layoutView = convertView.findViewById(R.id.adapter_comment_list_layout);
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_name_tx);
            viewHolder.contentTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_content_tx);
            viewHolder.headImageView = (CircleImageView) convertView.findViewById(R.id.adapter_comment_list_head_img);
            viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_time_tx);
            viewHolder.coverImageView = (ImageView) convertView.findViewById(R.id.adapter_comment_list_cover_img);
            viewHolder.imageLayout = convertView.findViewById(R.id.adapter_comment_list_image_view);
            viewHolder.pageTextView = (TextView) convertView.findViewById(R.id.adapter_comment_list_page_tx);
            viewHolder.goodCountTextView = (TextView) convertView.findViewById(R.id.adapter_comment_list_good_count_tx);
            viewHolder.goodImageView = (ImageView)convertView.findViewById(R.id.adapter_comment_list_good_img);
            viewHolder.replayTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_replay_text_textView);
            viewHolder.replayToContentTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_replay_to_content_textView);
            viewHolder.replayVoiceTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_replay_voice_tx);
            viewHolder.voiceView = convertView.findViewById(R.id.adapter_comment_list_voice_view);
            viewHolder.voiceStateImageView = (ImageView)convertView.findViewById(R.id.adapter_comment_list_voice_state_img);
            viewHolder.voiceTimeTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_voice_time_tx);
            viewHolder.voiceLineView = convertView.findViewById(R.id.adapter_comment_list_voice_line_view);
            viewHolder.voiceWaveformView = (WaveformView) convertView.findViewById(R.id.adapter_comment_list_voice_wave_view);
            viewHolder.replayVoiceLayout = convertView.findViewById(R.id.layout_voice_view_voice_layout);
            viewHolder.replayVoiceView = convertView.findViewById(R.id.layout_voice_view_voice_view);
            viewHolder.replayVoiceStateImageView = (ImageView)convertView.findViewById(R.id.layout_voice_view_voice_state_img);
            viewHolder.replayVoiceTimeTextView = (TextView) convertView.findViewById(R.id.layout_voice_view_voice_time_tx);
            viewHolder.replayVoiceLineView = convertView.findViewById(R.id.layout_voice_view_voice_line_view);
            viewHolder.replayWaveformView = (WaveformView) convertView.findViewById(R.id.layout_voice_view_voice_wave_view);
            viewHolder.replayToVoiceTextView = (TextView)convertView.findViewById(R.id.adapter_comment_list_replay_to_voice_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        final CommentInfo info = data.get(position);
        // A row is drawn as a reply only when both the quoted comment and its author are present;
        // otherwise it falls through to the plain-comment branch.
        if (info.getReplyTo()!=null&&info.getReplyTo().getUserinfo()!=null) {
            viewHolder.contentTextView.setVisibility(View.GONE);
            // The quoted comment is shown as its own voice player under an "@name:" label when it
            // has a voice URL, or else as the single line "@name:content".
            if (!TextUtils.isEmpty(info.getReplyTo().getVoice())) {
                viewHolder.replayVoiceLayout.setVisibility(View.VISIBLE);
                viewHolder.replayVoiceView.setVisibility(View.VISIBLE);
                viewHolder.replayToContentTextView.setVisibility(View.GONE);
                viewHolder.replayToVoiceTextView.setVisibility(View.VISIBLE);
                String ssUsername = "@"+ info.getReplyTo().getUserinfo().getUname();
                setTextStyle(viewHolder.replayToVoiceTextView, info.getReplyTo().getUserinfo().getUid(), "@" + info.getReplyTo().getUserinfo().getUname() + ":", ssUsername);
                viewHolder.replayVoiceTimeTextView.setText(getVoiceTime(info.getReplyTo().getVoice()));
                // The quoted clip is keyed to this row's position, the same key as the comment's
                // own clip, when showVoice picks play or pause.
                showVoice(viewHolder.replayVoiceStateImageView, viewHolder.replayVoiceLineView, viewHolder.replayWaveformView,viewHolder.replayVoiceTimeTextView, info.getReplyTo(), position);
            } else {
                viewHolder.replayToContentTextView.setVisibility(View.VISIBLE);
                String ssUsername = "@"+info.getReplyTo().getUserinfo().getUname();
                setTextStyle(viewHolder.replayToContentTextView,info.getReplyTo().getUserinfo().getUid(), ssUsername + ":"+ info.getReplyTo().getContent(), ssUsername);
                viewHolder.replayVoiceView.setVisibility(View.GONE);
                viewHolder.replayVoiceLayout.setVisibility(View.GONE);
                viewHolder.replayToVoiceTextView.setVisibility(View.GONE);
            }
            // The reply itself is a voice player with a label of the fixed prefix plus "@name:"
            // when it has a voice URL; otherwise the prefix, the name and the text share one line.
            if (!TextUtils.isEmpty(info.getVoice())) {
                viewHolder.voiceView.setVisibility(View.VISIBLE);
                viewHolder.replayVoiceTextView.setVisibility(View.VISIBLE);
                viewHolder.replayTextView.setVisibility(View.GONE);
                String ssUsername = "@"+info.getReplyTo().getUserinfo().getUname();
                setTextStyle(viewHolder.replayVoiceTextView, info.getReplyTo().getUserinfo().getUid(), "回复" + ssUsername + ":", ssUsername);
                viewHolder.voiceTimeTextView.setText(getVoiceTime(info.getVoice()));
                showVoice(viewHolder.voiceStateImageView, viewHolder.voiceLineView, viewHolder.voiceWaveformView, viewHolder.voiceTimeTextView, info, position);
            } else {
                viewHolder.voiceView.setVisibility(View.GONE);
                viewHolder.replayVoiceTextView.setVisibility(View.GONE);
                viewHolder.replayTextView.setVisibility(View.VISIBLE);
                String ssUsername = "@"+info.getReplyTo().getUserinfo().getUname();
                setTextStyle(viewHolder.replayTextView,info.getReplyTo().getUserinfo().getUid(), "回复" + ssUsername + ":" + info.getContent(), ssUsername);
            }
        }else {
            // Rows are recycled, so every reply-only view is hidden here in case the row last
            // showed a reply.
            viewHolder.replayTextView.setVisibility(View.GONE);
            viewHolder.replayVoiceTextView.setVisibility(View.GONE);
            viewHolder.replayToContentTextView.setVisibility(View.GONE);
            viewHolder.replayVoiceView.setVisibility(View.GONE);
            viewHolder.replayVoiceLayout.setVisibility(View.GONE);
            viewHolder.replayToVoiceTextView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(info.getVoice())){
                viewHolder.contentTextView.setVisibility(View.VISIBLE);
                viewHolder.contentTextView.setText(info.getContent());
                viewHolder.voiceView.setVisibility(View.GONE);
            }else {
                viewHolder.contentTextView.setVisibility(View.GONE);
                viewHolder.voiceView.setVisibility(View.VISIBLE);
                viewHolder.voiceTimeTextView.setText(getVoiceTime(info.getVoice()));
                showVoice(viewHolder.voiceStateImageView, viewHolder.voiceLineView, viewHolder.voiceWaveformView, viewHolder.voiceTimeTextView, info, position);
            }
        }
        // Only the first image is loaded as the cover; the count beside it gives the full number,
        // and a tap opens the whole list.
        if(info.getImages()!=null&&info.getImages().size()>0){
            setImageLayout(viewHolder.coverImageView);
            viewHolder.pageTextView.setText(info.getImages().size()+"");
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            // A failing image load is caught and logged, so the rest of the row is still bound.
            try{
                Glide.with(mContext).load(info.getImages().get(0)).into(viewHolder.coverImageView);
            }catch (Exception e){
                e.printStackTrace();
            }
            goToPic(viewHolder.coverImageView,info.getImages());
        }else {
            viewHolder.imageLayout.setVisibility(View.GONE);
        }

        // A positive isGood marks that the current user has liked this comment, and the filled
        // thumb icon is shown.
        if(info.getIsGood()>0){
            viewHolder.goodImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
        }else {
            viewHolder.goodImageView.setImageResource(R.drawable.ic_feed_thumb_up);
        }
        // A count of zero shows as empty text rather than "0".
        if(info.getGoods()>0){
            viewHolder.goodCountTextView.setText(info.getGoods()+"");
        }else {
            viewHolder.goodCountTextView.setText("");
        }
        viewHolder.nameTextView.setText(info.getUserinfo().getUname());
        // The 1000L literal makes the product a long, so a value such as 3,000,000 gives
        // 3,000,000,000 instead of wrapping past the int limit of 2,147,483,647.
        viewHolder.timeTextView.setText(DateUtil.formatRelative(1000L * info.getAddtime()));

        try {
            Glide.with(mContext).load(info.getUserinfo().getIcon()).into(viewHolder.headImageView);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Three views open the same action dialog; the two quote views pass the quoted comment, so
        // reply, delete and report then act on it and not on this row's comment.
        showAction(viewHolder.layoutView,info,position);
        showAction(viewHolder.replayVoiceLayout,info.getReplyTo(),position);
        showAction(viewHolder.replayToContentTextView,info.getReplyTo(),position);
        showGood(viewHolder.goodImageView, info);
        // The avatar leads to the author's MyCafeActivity unless the user name equals the fixed
        // literal, in which case the avatar is made unclickable.
        if(!info.getUserinfo().getUname().equals("某某某")){
            viewHolder.headImageView.setClickable(true);
            goToCafe(viewHolder.headImageView, info.getUserinfo().getUid());
        }else {
            viewHolder.headImageView.setClickable(false);
        }

        return convertView;
    }

    /**
     * The clip is first given its idle look (play icon, static line) or its playing look (pause
     * icon, waveform) by comparing position with currentPosition. A tap marks this row as current,
     * shows the waveform at once and starts the clip through the VoicePlayerUtil singleton. That
     * singleton's callbacks then swap the icon, run or stop the waveform and update the time text.
     */
    @SuppressWarnings("deprecation")
    private void showVoice(final ImageView stateView,final View lineView,final WaveformView waveView, final TextView timeTextVew, final CommentInfo info, final int position) {
        if (position != currentPosition) {
            stateView.setImageResource(R.drawable.ic_voice_play_small);
            lineView.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
        } else {
            stateView.setImageResource(R.drawable.ic_voice_pause_small);
            lineView.setVisibility(View.GONE);
            waveView.setVisibility(View.VISIBLE);
        }
        stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPosition = position;
                waveView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        stateView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        waveView.start();
                    }

                    @Override
                    public void onPause() {
                        stateView.setImageResource(R.drawable.ic_voice_play_small);
                    }

                    @Override
                    public void onStop() {
                        // currentPosition is cleared only if it still points at this row, since a
                        // tap on another clip may already have moved it there.
                        if (currentPosition == position) {
                            currentPosition = -1;
                        }
                        stateView.setImageResource(R.drawable.ic_voice_play_small);
                        // After playback the time text goes back to the full length: getMp3Time if
                        // the comment has it, else the length parsed from the voice URL.
                        if(TextUtils.isEmpty(info.getMp3Time())){
                            timeTextVew.setText(getVoiceTime(info.getVoice()));
                        }else {
                            timeTextVew.setText(info.getMp3Time()+"''");
                        }
                        waveView.stop();
                    }

                    @Override
                    public void onProgress(String time) {
                        // While the clip plays, the text shows the time reported by the player,
                        // with the same '' suffix that getVoiceTime uses.
                        timeTextVew.setText(time+"''");
                    }
                });
            }
        });

    }

    /**
     * Takes the length from the text between the last underscore and the first dot after it. For
     * "v_12.mp3", pos points at '_', the tail is "12.mp3", the split gives "12" and the result is
     * "12''". The dot is escaped because split takes a regular expression. A URL with no
     * underscore yields "00''", and a tail with no dot is used whole.
     */
    private String getVoiceTime(String voiceUrl) {
        int pos = voiceUrl.lastIndexOf('_');
        if (pos != -1) {
            String time = voiceUrl.substring(pos + 1);
            String timePart = time.split("\\.")[0];
            return timePart+"''";
        } else {
            return "00''";
        }

    }

    /**
     * The second dialog argument lets the user delete the comment; it is true only for a logged-in
     * user who is the author named by authorId or who wrote this comment. Both parts check
     * getUserInfo for null before reading the uid. The type the dialog returns is 0 for reply, 1
     * for delete, which first asks for confirmation, and 2 for report; reply and delete first
     * require a login.
     */
    private void showAction(View view,final CommentInfo info,int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the dialog opens, so the delete and report that follow act on the
                // comment that was tapped.
                globalCommentInfo = info;
                DialogUtil
                        .showHomeMoreDialog(
                                mContext,
                                (GlobalApp.mApp.getUserInfo() != null && GlobalApp.mApp
                                        .getUserInfo().getUid().equals(authorId))
                                        || (GlobalApp.mApp.getUserInfo() != null && info.getUserinfo()
                                        .getUid().equals(GlobalApp.mApp.getUserInfo().getUid())),
                                true, new DialogUtil.VerifyListener() {

                                    @Override
                                    public void sure(int type) {
                                        if (type == 0) {
                                            if(!GlobalApp.mApp.isLogin()){
                                                DialogUtil.showNotLoginDialog(mContext);
                                            }else {
                                                // Hands the comment to the host, which prepares the
                                                // reply input for it.
                                                replayCommentListener.setReplayMessage(info);
                                            }
                                        }else if(type == 1){
                                            if(!GlobalApp.mApp.isLogin()){
                                                DialogUtil.showNotLoginDialog(mContext);
                                            }else {
                                                DialogUtil
                                                        .showConfirmDialog(
                                                                mContext,
                                                                "你确定要删除这条评论么?",
                                                                new DialogUtil.ConfirmListener() {

                                                                    @Override
                                                                    public void sure() {
                                                                        deleteComment();
                                                                    }

                                                                    @Override
                                                                    public void cancel() {
                                                                    }

                                                                });

                                            }
                                        }else  if(type == 2){
                                            doReport();

                                        }
                                    }
                                });
            }
        });
    }
    /**
     * Opens MyCafeActivity for the given user id.
     */
    private void goToCafe(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Sets globalCommentInfo to this comment before doGood runs, so the like is sent for the right
     * comment.
     */
    private void showGood(View view, final CommentInfo info){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalCommentInfo = info;
                doGood();
            }
        });

    }
    /**
     * Opens ImageActivity at the first image. The cast works only when the runtime list implements
     * Serializable, such as an ArrayList, and the cast of mContext needs the adapter to be built
     * with an Activity.
     */
    private void goToPic(View view,final List<String> images) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("image_list", (Serializable) images);
                NetworkUtils.startActivity((Activity) mContext, intent);
            }
        });

    }
    /**
     * Must be called before a user can choose reply in the action dialog.
     */
    public void setReplayMessageListener(ReplayCommentListener replayMessageListener){
        this.replayCommentListener = replayMessageListener;
    }
    /**
     * Lets the host receive the comment that the user chose to reply to.
     */
    public interface ReplayCommentListener{
        void setReplayMessage(CommentInfo commentInfo);

    }
    /**
     * Sets the cover to a fixed height of the screen width less 30 dp. On a 1080 px wide screen
     * where dp2px gives 90 for 30 dp, the height is 990 px.
     */
    private void setImageLayout(ImageView view) {
        android.view.ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 30.0F);
        view.setLayoutParams(param);
    }
    /**
     * The request removes the like when isGood is positive and adds it otherwise. The comment is
     * captured in target, so a later tap that changes globalCommentInfo cannot redirect this
     * response. On success the flag is flipped and the count moves by one, for example 4 to 5 on
     * add. A failed request is ignored and the row stays as it was.
     */
    private void doGood() {
        final CommentInfo target = globalCommentInfo;
        String url;
        if (globalCommentInfo.getIsGood() > 0) {
            url = "https://api5.app-host.example/version5.0/comment/delGood.php";
        } else {
            url = "https://api5.app-host.example/version5.0/comment/addGood.php";

        }
        RequestParams params = new RequestParams();
        params.put("id", globalCommentInfo.getId());
        ApiClient.request(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    ResultInfo info = JSON.parseObject(arg2, ResultInfo.class);
                    if (info.isSuccess()) {
                        if (target.getIsGood() == 0) {
                            target.setIsGood(1);
                            int count = target.getGoods();
                            count += 1;
                            target.setGoods(count);
                        } else {
                            int count = target.getGoods();
                            count -= 1;
                            target.setGoods(count);
                            target.setIsGood(0);
                        }
                        // Redraws every row so the icon and count show the new state.
                        notifyDataSetChanged();

                    } else {
                        ToastUtils.showToast(mContext, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void deleteComment() {
        // Captured before the request, so the removal acts on this comment even if another row is
        // tapped while waiting.
        final CommentInfo target = globalCommentInfo;
        RequestParams params = new RequestParams();
        params.put("id", globalCommentInfo.getId());
        ApiClient.request("https://api5.app-host.example/version5.0/comment/del.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    ResultInfo info = JSON.parseObject(arg2, ResultInfo.class);
                    if (info.isSuccess()) {
                        // Removing by object instead of by position still finds the comment if the
                        // list has shifted in the meantime.
                        data.remove(target);
                        notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(mContext, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Sends a report with the comment id as "contentid" and type 1, after checking for a login;
     * the result is only shown as a toast.
     */
    private void doReport(){
        if(!GlobalApp.mApp.isLogin()){
            DialogUtil.showNotLoginDialog(mContext);
        }else {
            RequestParams params = new RequestParams();
            params.put("contentid", globalCommentInfo.getId());
            params.put("type", 1);
            ApiClient.request("https://api5.app-host.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                    try{
                        ResultInfo info = JSON.parseObject(arg2, ResultInfo.class);
                        if(info.isSuccess()){
                            ToastUtils.showToast(mContext,"举报成功");

                        }else {
                            ToastUtils.showToast(mContext,info.getErrorMsg());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }



    }
    /**
     * Replaces the comment at position with the given one and redraws; position must lie between 0
     * and size minus 1, or the list throws.
     */
    public void setComment(CommentInfo commentInfo,int position){
        data.remove(position);
        data.add(position,commentInfo);
        notifyDataSetChanged();
    }
    private void setTextStyle(TextView textView, final String uid, String strContent, String
            strName){
        SpannableString ssContent =  new SpannableString(strContent);
        int indexName = strContent.indexOf(strName);
        int l = indexName + strName.length();
        ssContent.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color
                .color_57ad68)), indexName, l, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 只改变名字的颜色
        int textColor=0;
        // A true preference selects color_9b9b9b for the text around the name; false selects
        // color_333333.
        boolean dayNight = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
        if(dayNight){
            textColor = mContext.getResources().getColor(R.color.color_9b9b9b);

        }else {
            textColor = mContext.getResources().getColor(R.color.color_333333);
        }
        ssContent.setSpan(new ForegroundColorSpan(textColor), 0, indexName, Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        ssContent.setSpan(new ForegroundColorSpan(textColor), l, strContent.length(), Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ssContent.setSpan(click, indexName, l, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would draw but never get taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件
        textView.setText(ssContent);
    }
    /**
     * Holds one row's looked-up views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class CommentViewHolder {

        private View layoutView;
        private TextView nameTextView;
        private TextView contentTextView;
        private TextView timeTextView;
        private CircleImageView headImageView;
        private ImageView coverImageView;
        private View imageLayout;
        private TextView pageTextView;
        private ImageView goodImageView;
        private TextView goodCountTextView;
        private TextView replayTextView,replayToContentTextView;
        private View voiceView;
        private ImageView voiceStateImageView;
        private TextView voiceTimeTextView;
        private View voiceLineView;
        private WaveformView voiceWaveformView;
        private TextView replayVoiceTextView,replayToVoiceTextView;
        private View replayVoiceLayout,replayVoiceView,replayVoiceLineView;
        private ImageView replayVoiceStateImageView;
        private TextView replayVoiceTimeTextView;
        private WaveformView replayWaveformView;
    }

}

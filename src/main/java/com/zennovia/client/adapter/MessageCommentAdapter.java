/*
 * Binds a list of comment notifications to rows and drives one shared comment popup for acting on
 * them. getView fills a recycled view holder for each row, marks the first unreadCount rows with a
 * red dot, picks a title from the content type, and, for audio ("ting") items, collects their
 * TingInfo into a de-duplicated playlist. Tapping a row stores that row in globalFeedItemInfo and
 * globalCommentInfo, reports its content id to the SetContentIdListener and opens the popup. The
 * popup then calls back delete(), look() and the other action methods, which act on the row tapped
 * last.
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
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the popup's CommentActionListener, so praise, delete, report and look from the
 * popup are handled by the methods below.
 */
public class MessageCommentAdapter extends BaseAdapter implements CommentPopupWindow.CommentActionListener{

    /**
     * The same list object the caller passed in; deleteComment removes from it directly, so the
     * caller's list shrinks too.
     */
    private List<FeedItemInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ting items in the order their rows were first bound, later handed to the player by playTing;
     * it holds only audio items whose rows have been displayed at least once.
     */
    private List<TingInfo> tingInfoList;
    private CommentPopupWindow popupWindow;
    private CommentPopupWindow.ReplyListener listener;
    /**
     * Row and comment chosen by the last row tap; delete() and look() read these, so they stay
     * null until some row has been tapped.
     */
    private FeedItemInfo globalFeedItemInfo;
    private CommentInfo globalCommentInfo;
    /**
     * Number of leading rows shown as unread, compared against the row position in getView.
     */
    private int unreadCount;
    private List<String> idList;//用来过滤重复听

    public MessageCommentAdapter(Context context, List<FeedItemInfo> data, CommentPopupWindow.ReplyListener listener, int unreadCount){
        this.data = data;
        this.mContext = context;
        this.listener = listener;
        tingInfoList = new ArrayList<>();
        idList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        // One popup is created for the whole list and reused for every row; its reply listener is
        // the caller's and its action listener is this adapter.
        popupWindow = new CommentPopupWindow(context);
        popupWindow.setReplyListener(listener);
        popupWindow.setActionListener(this);
        this.unreadCount = unreadCount;
    }

    /**
     * Must be set through setSetContentIdListener before any row is tapped, since the row click
     * handler calls it without a check.
     */
    private SetContentIdListener mSetContentIdListener;

    @Override
    public int getCount() {
        return data.size();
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

        MessageCommentViewHolder viewHolder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up once and cached in the tag; recycled rows reuse the cached holder.
        if (null == convertView) {

            viewHolder = new MessageCommentViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_message_comment, parent, false);

            viewHolder.nameTx = (TextView) convertView.findViewById(R.id.adapter_message_comment_name_tx);
            viewHolder.timeTx = (TextView) convertView.findViewById(R.id.adapter_message_comment_time_tx);
            viewHolder.contentTx = (TextView) convertView.findViewById(R.id.adapter_message_comment_content_tx);
            viewHolder.titleTx = (TextView) convertView.findViewById(R.id.adapter_message_comment_title_tx);
            viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_message_comment_head_img);
            viewHolder.headView = convertView.findViewById(R.id.adapter_message_comment_head_view);
            viewHolder.voiceView = convertView.findViewById(R.id.adapter_message_comment_voice_view);
            viewHolder.voiceTimeTx = (TextView) convertView.findViewById(R.id.adapter_message_comment_voice_time_tx);
            viewHolder.redDotImg = (ImageView) convertView.findViewById(R.id.adapter_message_comment_red_dot_imageView);
            viewHolder.plusImg = (ImageView) convertView.findViewById(R.id.adapter_message_comment_plus_imageView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (MessageCommentViewHolder)convertView.getTag();
        }

        final FeedItemInfo info = data.get(position);

        // Any exception while loading the avatar is printed and binding continues, so the rest of
        // the row is still filled.
        try {
            Glide.with(mContext).load(info.getUserinfo().getIcon()).into(viewHolder.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The badge shows only when the user's plus value is non-empty.
        viewHolder.plusImg.setVisibility(TextUtils.isEmpty(info.getUserinfo().getPlus()) ? View.GONE : View.VISIBLE);

        // Unread rows are the first unreadCount positions; with unreadCount 3, rows 0, 1 and 2 get
        // the dot and row 3 onward hides it. Both branches set visibility because a recycled view
        // may carry the previous row's state.
        if (position < unreadCount) {
            viewHolder.redDotImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redDotImg.setVisibility(View.GONE);
        }

        viewHolder.nameTx.setText(info.getUserinfo().getUname());
        // addtime is in seconds; multiplying by 1000L makes the product a long in milliseconds, so
        // large second values do not overflow int.
        viewHolder.timeTx.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));

        // A row shows either its text comment or its voice bar with the duration parsed from the
        // voice path, never both.
        if (TextUtils.isEmpty(info.getVoice())) {
            viewHolder.voiceView.setVisibility(View.GONE);
            viewHolder.contentTx.setVisibility(View.VISIBLE);
            viewHolder.contentTx.setText(info.getComment());
        } else {
            viewHolder.voiceView.setVisibility(View.VISIBLE);
            viewHolder.contentTx.setVisibility(View.GONE);
            viewHolder.voiceTimeTx.setText(getVoiceTime(info.getVoice()));
        }

        // Rows whose user name equals this fixed name get a non-clickable avatar; every other
        // avatar opens that user's cafe page.
        if (!info.getUserinfo().getUname().equals("某某某")) {
            viewHolder.headImg.setClickable(true);
            goToCafe(viewHolder.headImg, info.getUserinfo().getUid());
        } else {
            viewHolder.headImg.setClickable(false);
        }

        // Content types not listed in the switch keep this default title.
        String title = "动态";

        switch (info.getContent().getType()) {
            case 1:
            case 9:
            case 14:
            case 15:
            case 24:
            case 25:
                title = "我的动态: " + info.getContent().getTitle();
                break;
            case 2:
                title = "我的动态: " + info.getContent().getText();
                break;
            // Besides setting the title, each newly seen ting id is appended to the playlist once;
            // idList stops a second copy when the same item is bound again after scrolling.
            case 17:
                title = "我的动态: " +info.getTingInfo().getTitle();
                if (!idList.contains(info.getTingInfo().getTingid())) {
                    idList.add(info.getTingInfo().getTingid());
                    tingInfoList.add(info.getTingInfo());
                }
                break;
            case 26:
                title = "我的动态: " + info.getContent().getTitle();
                break;
        }

        // A reply overrides the type-based title, whatever the content type.
        if (info.getIsReply() > 0) {
            title = "我的评论: " + info.getContent().getTitle();
        }

        viewHolder.titleTx.setText(title);

        // The click listener is set again on each bind so a recycled view acts on its current row.
        showAction(convertView, viewHolder, info);

        return convertView;
    }

    /**
     * Takes the text between the last underscore and the first dot after it as seconds; for
     * example "rec_12.amr" gives "12''". A path with no underscore gives "00''".
     */
    private String getVoiceTime(String path) {
        String time = "00''";
        int index = path.lastIndexOf('_');
        if (index != -1) {

            time = path.substring(index + 1).split("\\.")[0] + "''";
        }
        return time;
    }

    private void showAction(View convertView, MessageCommentViewHolder viewHolder, final FeedItemInfo info) {

        // Records the tapped row for later popup callbacks and reports its content id: the ting's
        // content id for type 17, the content's own id otherwise.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalFeedItemInfo = info;

                if (info.getContent().getType() != 17) {
                    mSetContentIdListener.setContentId(info.getContent().getId());
                } else {
                    mSetContentIdListener.setContentId(info.getTingInfo().getContentid());
                }

                // A minimal CommentInfo with the row's id and user serves as the popup's reply
                // target and as the source of the id that deleteComment sends.
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setId(info.getId());
                commentInfo.setUserinfo(info.getUserinfo());

                popupWindow.setReplyCommentInfo(commentInfo);
                popupWindow.setSecondCommentInfo(null);

                // The author of the comment sees Delete; anyone else sees Report. Praise is always
                // hidden and Look always shown here.
                if (info.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid())) {
                    popupWindow.showDelete(true);
                    popupWindow.showReport(false);
                } else {
                    popupWindow.showDelete(false);
                    popupWindow.showReport(true);
                }

                popupWindow.showPraiseView(false);
                popupWindow.showLook(true);
                // Anchored under the row's head view, shifted 15dp right and 32dp up, converted to
                // pixels for the device density.
                popupWindow.showAsDropDown(viewHolder.headView, DensityUtil.dpToPx(mContext, 15f), -DensityUtil.dpToPx(mContext, 32f));

                globalCommentInfo = commentInfo;
            }
        });
    }

    /**
     * Copies the playlist and finds the tapped item's index before starting the thread, so later
     * binds that append to tingInfoList do not change what is played. The index comes from
     * List.indexOf, which matches by equals. The player service is started with the start action,
     * then the feed detail screen opens with type "ting" and the given id.
     */
    private void playTing(final String contentId) {
        final List<TingInfo> tingList = new ArrayList<>(tingInfoList);
        final int tingIndex = tingList.indexOf(globalFeedItemInfo.getTingInfo());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayList.getInstance().setList(tingList);//听列表
                PlayList.getInstance().playAt(tingIndex);
                Intent ser = new Intent(mContext, PlayerService.class);
                ser.setAction("com.zennovia.player.start");
                mContext.startService(ser);

                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", contentId);
                intent.putExtra("extra_type", "ting");
                mContext.startActivity(intent);
            }
        }).start();

    }

    /**
     * The listener captures userId, so each rebind calls this again to replace the previous row's
     * target.
     */
    private void goToCafe(View view, final String userId ) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToMusic(String id) {
        Intent intent = new Intent(mContext, MusicActivity.class);
        intent.putExtra("extra_id", id);
        mContext.startActivity(intent);
    }

    /**
     * Opens the feed detail screen; type selects which kind of detail it shows, as chosen in
     * look().
     */
    private void goToFeedDetail(String type, String id) {
        Intent intent = new Intent(mContext, FeedDetailActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_type", type);
        mContext.startActivity(intent);
    }

    private void gotoEssays(String id) {
        Intent intent = new Intent(mContext, EssaysActivity.class);
        intent.putExtra("extra_id", id);
        mContext.startActivity(intent);
    }

    private void deleteComment() {
        // Captured now so the row removed on success is the one tapped when delete was confirmed,
        // even if another row is tapped before the response arrives.
        final FeedItemInfo target = globalFeedItemInfo;
        RequestParams params = new RequestParams();
        params.put("id", globalCommentInfo.getId());
        ApiClient.post("https://api5.example/version5.0/comment/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // On success the item leaves the shared list and the list is redrawn; since
                    // unread dots depend on position, with unreadCount 2 deleting row 0 puts the
                    // dots on the new rows 0 and 1.
                    if (resultInfo.isSuccess()) {
                        data.remove(target);
                        notifyDataSetChanged();

                    } else {
                        // A non-success result shows the server's error message; a response that
                        // fails to parse is only printed.
                        ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void praise() {

    }

    @Override
    public void delete() {
        // Deletion runs only after the user confirms; cancel does nothing.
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

    @Override
    public void report() {

    }

    @Override
    public void look() {
        // Routes by the tapped row's content type: 1, 9, 14, 15 and 24 open article detail, 2
        // opens timeline, 17 starts playback, 25 opens music detail and 26 opens essays; other
        // types do nothing. Type 25 is titled like the article group in getView but routed to
        // music here.
        switch (globalFeedItemInfo.getContent().getType()) {
            case 1:
            case 9:
            case 14:
            case 15:
            case 24:
                goToFeedDetail("article", globalFeedItemInfo.getContent().getId());
                break;
            case 2:
                goToFeedDetail("timeline", globalFeedItemInfo.getContent().getId());
                break;
            case 17:
                // Passes the ting id, which playTing forwards as the detail screen's extra id.
                playTing(globalFeedItemInfo.getTingInfo().getTingid());
                break;
            case 25:
                goToFeedDetail("music", globalFeedItemInfo.getContent().getId());
                break;
            case 26:
                gotoEssays(globalFeedItemInfo.getContent().getId());
                break;
            default:
                break;
        }
    }

    private class MessageCommentViewHolder{

        private TextView nameTx;
        private TextView timeTx;
        private TextView contentTx;
        private TextView titleTx;
        private CircleImageView headImg;
        private View headView;
        private View voiceView;
        private TextView voiceTimeTx;
        private ImageView redDotImg;
        private ImageView plusImg;
    }

    /**
     * Receives the content id of the row just tapped, before its popup opens.
     */
    public interface SetContentIdListener{
        void setContentId(String id);
    }

    public void setSetContentIdListener(SetContentIdListener listener) {
        this.mSetContentIdListener = listener;
    }
}

/*
 * Small wrap-content popup of options for a single comment: praise, report, delete, reply, and
 * view. Before showing it, callers pick the visible rows with the show methods, set the praise
 * icon with hasPraise, and set the two comments a reply refers to. A tap forwards to the matching
 * listener and then dismisses. If that listener is not set, nothing happens and the popup stays
 * open. Enter and exit motion come from a window animation style, not from view animations.
 */
package com.zennovia.client.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.CommentInfo;

/**
 * 评论主选项弹框工具
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener{

    private Context mContext;

    private View praiseView;

    private ImageView praiseImageView;

    private TextView reportTextView,deleteTextView,replyTextView,lookTextView;

    private CommentActionListener actionListener;

    /**
     * Reply uses its own listener because it passes the stored comments, while the other actions
     * take no arguments.
     */
    private ReplyListener replyListener;

    //回复时评论父节点
    private CommentInfo replyCommentInfo;

    //评论所属一级节点
    private CommentInfo secondCommentInfo;


    public CommentPopupWindow(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    private void init() {
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.popup_comment_util,null);
        // The root has a click listener but no case in onClick, so taps on its padding are
        // consumed without dismissing.
        contentView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.commentUtilPopupAnimation);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setBackgroundDrawable(new BitmapDrawable());

        findViewById(contentView);
        setListener();
    }

    private void findViewById(View contentView) {
        praiseView=contentView.findViewById(R.id.popup_comment_util_praise_view);
        praiseImageView= (ImageView) contentView.findViewById(R.id.popup_comment_util_praise_img);
        reportTextView=(TextView) contentView.findViewById(R.id.popup_comment_util_report_tx);
        deleteTextView=(TextView) contentView.findViewById(R.id.popup_comment_util_delete_tx);
        replyTextView=(TextView) contentView.findViewById(R.id.popup_comment_util_reply_tx);
        lookTextView=(TextView) contentView.findViewById(R.id.popup_comment_util_look_tx);
    }

    private void setListener() {
        praiseView.setOnClickListener(this);
        reportTextView.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
        replyTextView.setOnClickListener(this);
        lookTextView.setOnClickListener(this);
    }

    public void setActionListener(CommentActionListener actionListener){
        this.actionListener=actionListener;

    }

    public void setReplyListener(ReplyListener replyListener){
        this.replyListener=replyListener;
    }

    public void setReplyCommentInfo(CommentInfo replyCommentInfo){
        this.replyCommentInfo=replyCommentInfo;
    }

    public void setSecondCommentInfo(CommentInfo secondCommentInfo){
        this.secondCommentInfo=secondCommentInfo;
    }

    public void showLook(boolean isShow){
        if (isShow){
            lookTextView.setVisibility(View.VISIBLE);
        }else {
            lookTextView.setVisibility(View.GONE);
        }
    }

    public void showPraiseView(boolean isShow){
        if (isShow){
            praiseView.setVisibility(View.VISIBLE);
        }else {
            praiseView.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the icon; a praise tap calls the same listener method either way.
     */
    public void hasPraise(boolean hasPraise){
        if (hasPraise){
            praiseImageView.setImageResource(R.drawable.ic_praise_yellow);
        }else {
            praiseImageView.setImageResource(R.drawable.ic_praise_gray);
        }
    }

    public void showReport(boolean isShow){
        if (isShow){
            reportTextView.setVisibility(View.VISIBLE);
        }else {
            reportTextView.setVisibility(View.GONE);
        }
    }

    public void showDelete(boolean isShow){
        if (isShow){
            deleteTextView.setVisibility(View.VISIBLE);
        }else {
            deleteTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_comment_util_praise_view:
                // Both the callback and the dismissal sit inside the null check, so with no
                // listener set a tap leaves the popup open.
                if (actionListener!=null){
                    actionListener.praise();
                    dismiss();
                }
                break;
            case R.id.popup_comment_util_report_tx:
                if (actionListener!=null){
                    actionListener.report();
                    dismiss();
                }
                break;
            case R.id.popup_comment_util_delete_tx:
                if (actionListener!=null){
                    actionListener.delete();
                    dismiss();
                }
                break;
            case R.id.popup_comment_util_reply_tx:
                if (replyListener!=null){
                    // replyCommentInfo is passed as rootReplyComment and secondCommentInfo as
                    // rootComment. Either may be null if its setter was never called, and both
                    // keep their values across later shows until they are set again.
                    replyListener.reply(replyCommentInfo,secondCommentInfo);
                    dismiss();
                }
                break;
            case R.id.popup_comment_util_look_tx:
                if (actionListener!=null){
                    actionListener.look();
                    dismiss();
                }
                break;
        }

    }

    public interface CommentActionListener{
        void praise();
        void report();
        void delete();
        void look();
    }

    public interface ReplyListener{
        void reply(CommentInfo rootReplyComment, CommentInfo rootComment);
    }
}

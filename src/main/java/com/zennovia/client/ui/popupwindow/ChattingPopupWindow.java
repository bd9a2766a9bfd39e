/*
 * Full-screen popup offering three actions on a chat conversation: delete, add to blacklist, and
 * report. show() places it centred and plays the enter animation on the inner panel. close() plays
 * the exit animation, and the end of that animation dismisses the window, so tapping the
 * background or the close view animates the panel out. The action rows forward to
 * ChattingActionListener and leave the popup open.
 */
package com.zennovia.client.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennovia.client.R;

/**
 * 聊天会话列表弹框
 */
public class ChattingPopupWindow extends PopupWindow implements View.OnClickListener, Animation.AnimationListener {

    private Context mContext;

    private Animation enterAnimation,exitAnimation;

    private View rootView,contentView,closeView;

    private TextView deleteTextView,addBlackTextView,reportTextView;

    private ChattingActionListener listener;

    /**
     * Only exitAnimation has this class as its listener, so the flag is true only while the panel
     * is animating out; this keeps repeated close taps from restarting the exit.
     */
    private boolean isAniming;

    /**
     * Created on the thread that builds the popup and used to post the dismissal after the exit
     * animation.
     */
    private Handler mHandler;

    public ChattingPopupWindow(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    private void init() {
        mHandler=new Handler();
        // This local variable shadows the contentView field; the field is set to the inner panel
        // in findViewById.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_chatting, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is set because, on older platform versions, PopupWindow dismisses
        // on outside touches and the back key only when it has one.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        enterAnimation= AnimationUtils.loadAnimation(mContext,R.anim.share_popup_enter);
        exitAnimation=AnimationUtils.loadAnimation(mContext,R.anim.share_popup_exit);

        exitAnimation.setAnimationListener(this);

        findViewById(contentView);
        setListener();
    }

    private void findViewById(View contentView) {
        rootView=contentView.findViewById(R.id.popup_chatting_layout);
        this.contentView=contentView.findViewById(R.id.popup_chatting_content_view);
        closeView=contentView.findViewById(R.id.popup_chatting_close_view);
        deleteTextView=(TextView) contentView.findViewById(R.id.popup_chatting_del_tx);
        addBlackTextView=(TextView) contentView.findViewById(R.id.popup_chatting_black_tx);
        reportTextView=(TextView) contentView.findViewById(R.id.popup_chatting_report_tx);
    }

    private void setListener() {
        rootView.setOnClickListener(this);
        // The inner panel has a click listener but no case in onClick, so taps inside the panel
        // are consumed and do not reach rootView, which would close the popup.
        this.contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
        addBlackTextView.setOnClickListener(this);
        reportTextView.setOnClickListener(this);
    }

    public void setListener(ChattingActionListener listener){
        this.listener=listener;
    }

    public void show(View v){
        showAtLocation(v, Gravity.CENTER,0,0);
        contentView.startAnimation(enterAnimation);
    }

    public void close(){
        if (!isAniming){
            contentView.startAnimation(exitAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_chatting_layout:
                close();
                break;
            case R.id.popup_chatting_close_view:
                close();
                break;
            case R.id.popup_chatting_del_tx:
                // The listener is used without a null check, so
                // setListener(ChattingActionListener) must be called before any action row can be
                // tapped.
                listener.deleteConversation();
                break;
            case R.id.popup_chatting_black_tx:
                listener.addBlack();
                break;
            case R.id.popup_chatting_report_tx:
                listener.reportAndBlack();
                break;
        }

    }


    @Override
    public void onAnimationStart(Animation animation) {
        isAniming=true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isAniming=false;
        // The dismissal is posted to run after the animation callback has returned, rather than
        // being done inside it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }

        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface ChattingActionListener{
        void deleteConversation();
        void addBlack();
        void reportAndBlack();
    }
}

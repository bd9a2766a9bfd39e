/*
 * Full-screen "more" menu for a list item, offering link, favourite and report actions. show()
 * places it centred and animates the inner panel in. close() animates it out, and the end of the
 * exit animation posts the dismissal. The favourite and report rows can be hidden before showing.
 * The action rows call ActionListener if one is set and leave the popup open, so the caller
 * decides when to call close().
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

import com.zennovia.client.R;

/**
 * 列表更多弹框
 */
public class MoreListPopupWindow extends PopupWindow implements View.OnClickListener, Animation.AnimationListener {

    private Context mContext;

    private Animation enterAnimation,exitAnimation;

    private View rootView,contentView,closeView,linkView,favView,reportView;

    private ActionListener actionListener;

    /**
     * True only while the exit animation runs, since that is the only animation with this
     * listener; close() ignores calls during that time.
     */
    private boolean isAniming;

    private Handler mHandler;

    public MoreListPopupWindow(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    public void setActionListener(ActionListener listener){
        this.actionListener=listener;
    }

    private void init() {
        mHandler=new Handler();
        View view= LayoutInflater.from(mContext).inflate(R.layout.popup_list_more,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup be dismissed by outside touches and the back key on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        enterAnimation= AnimationUtils.loadAnimation(mContext,R.anim.share_popup_enter);
        exitAnimation=AnimationUtils.loadAnimation(mContext,R.anim.share_popup_exit);

        exitAnimation.setAnimationListener(this);

        findViewById(view);
        setListener();
    }

    private void findViewById(View view) {
        rootView=view.findViewById(R.id.popup_list_more_layout);
        contentView=view.findViewById(R.id.popup_list_more_content_layout);
        closeView=view.findViewById(R.id.popup_list_more_close_layout);
        linkView=view.findViewById(R.id.popup_list_more_link_view);
        favView=view.findViewById(R.id.popup_list_more_fav_view);
        reportView=view.findViewById(R.id.popup_list_more_report_view);
    }

    private void setListener() {
        rootView.setOnClickListener(this);
        // Gives the inner panel a click listener with no case in onClick, so taps inside it are
        // consumed instead of reaching rootView and closing the menu.
        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        favView.setOnClickListener(this);
        reportView.setOnClickListener(this);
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

    /**
     * GONE removes the row from the layout entirely rather than leaving blank space.
     */
    public void isSHowFav(boolean isShow){
        if (isShow){
            favView.setVisibility(View.VISIBLE);
        }else {
            favView.setVisibility(View.GONE);
        }
    }

    public void isShowReport(boolean isShow){
        if (isShow){
            reportView.setVisibility(View.VISIBLE);
        }else {
            reportView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_list_more_layout:
                close();
                break;
            case R.id.popup_list_more_close_layout:
                close();
                break;
            case R.id.popup_list_more_link_view:
                // The action rows do not close the menu; only the background and the close view
                // start the exit animation.
                if (actionListener!=null){
                    actionListener.link();
                }
                break;
            case R.id.popup_list_more_fav_view:
                if (actionListener!=null){
                    actionListener.fav();
                }
                break;
            case R.id.popup_list_more_report_view:
                if (actionListener!=null){
                    actionListener.report();
                }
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
        // The dismissal is posted so it runs after the animation callback has returned.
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

    public interface ActionListener {
        void link();
        void fav();
        void report();
    }
}

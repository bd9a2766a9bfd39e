/*
 * Shows a full-width popup menu at the bottom of the screen for sharing one item and acting on it.
 * The constructor sets the share text once through ShareHelper, inflates the layout, sends every
 * row's taps to onClick, and shows or hides rows by type. The setters can change the icon, colours
 * and rows after that. In onClick, the favourite button keeps the menu open, while any other tap
 * closes it first. Platform rows post through ShareHelper; the action rows reach only a listener
 * set by setActionListener.
 */
package com.zennovia.client.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zennovia.client.R;
import com.zennovia.client.utils.ShareHelper;

/**
 * Bottom menu of an item: the share platforms, then the item's actions (favourite, link, report,
 * delete) as its type allows. MASTER is the author's menu and has them all; CUSUMER (another
 * user's item) and TING have no delete; COMMON has the platforms only.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {

    public enum ShareType {
        MASTER, CUSUMER, COMMON, TING
    }

    /**
     * The action rows. onFavorite gets the favourite button so that the screen can show the new
     * state on it; the other actions close the menu first.
     */
    public interface ShareActionListener {
        void onFavorite(ImageButton favButton);

        void onCopyLink();

        void onReport();

        void onDelete();

        default void onShareCancel() {
        }
    }

    private ShareHelper shareHelper;
    private ShareActionListener actionListener;

    private View rootView;
    private ImageButton favButton;
    private View linkView;
    private View reportView;
    private View deleteView;

    public ShareDialog(Activity activity, ShareType type, String pic, String text, String url,
                       String musicUrl, String title) {
        super(activity);
        // No bitmap and no shareId are passed, so ShareHelper never reports a finished post to the
        // share callback. Calling share() here fixes the text and link that every platform row
        // later posts.
        shareHelper = new ShareHelper(activity, text, url, pic, title, musicUrl, null, null);
        shareHelper.share();

        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_share_dialog, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android, a PopupWindow closes on an outside touch or Back only when it has a
        // background, so the transparent drawable below is needed with these two flags.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        favButton = (ImageButton) rootView.findViewById(R.id.share_dialog_fav_btn);
        linkView = rootView.findViewById(R.id.share_dialog_link_tx);
        reportView = rootView.findViewById(R.id.share_dialog_report_tx);
        deleteView = rootView.findViewById(R.id.share_dialog_delete_tx);
        // Every id here must exist in popup_share_dialog; if one is missing, findViewById returns
        // null and setOnClickListener throws during construction.
        int[] ids = {R.id.share_dialog_weixin_tx, R.id.share_dialog_circle_tx, R.id.share_dialog_sina_tx,
                R.id.share_dialog_qzone_tx, R.id.share_dialog_qq_tx, R.id.share_dialog_fav_btn,
                R.id.share_dialog_link_tx, R.id.share_dialog_report_tx, R.id.share_dialog_delete_tx,
                R.id.share_dialog_cancel_tx};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // Example: TING and CUSUMER keep favourite, link and report but lose delete, while COMMON
        // loses all four.
        boolean common = type == ShareType.COMMON;
        favButton.setVisibility(common ? View.GONE : View.VISIBLE);
        linkView.setVisibility(common ? View.GONE : View.VISIBLE);
        reportView.setVisibility(common ? View.GONE : View.VISIBLE);
        deleteView.setVisibility(type == ShareType.MASTER ? View.VISIBLE : View.GONE);
        // The menu always opens with the not-collected icon, so the screen calls setFavorite(true)
        // for an item that is already collected.
        setFavorite(false);
    }

    public void setActionListener(ShareActionListener listener) {
        this.actionListener = listener;
    }

    public void show(View anchor) {
        // The anchor only supplies the window; with zero offsets, the menu sits flush at the
        // bottom.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setFavorite(boolean favorite) {
        favButton.setImageResource(favorite ? R.drawable.ic_shared_collected : R.drawable.ic_shared_collect);
    }

    public void setNightMode(boolean night) {
        // Both colours are fully opaque; the night colour is the darker one.
        rootView.setBackgroundColor(night ? 0xFF333333 : 0xFFF7F7F7);
    }

    /**
     * Overrides the constructor's type rule, and may show report even for COMMON.
     */
    public void setReportVisible(boolean visible) {
        reportView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides the type rule, e.g. setDeletable(true) shows delete on a CUSUMER menu.
     */
    public void setDeletable(boolean deletable) {
        deleteView.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu stays open so that the screen can call setFavorite on the same button after the
        // change.
        if (id == R.id.share_dialog_fav_btn) {
            if (actionListener != null) {
                actionListener.onFavorite(favButton);
            }
            return;
        }
        // Dismissed before dispatch, so even with no listener, the cancel, link, report and delete
        // rows still close the menu.
        dismiss();
        if (id == R.id.share_dialog_weixin_tx) {
            shareHelper.postToPlatform(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.share_dialog_circle_tx) {
            shareHelper.postToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.share_dialog_sina_tx) {
            shareHelper.postToPlatform(SHARE_MEDIA.SINA);
        } else if (id == R.id.share_dialog_qzone_tx) {
            shareHelper.postToPlatform(SHARE_MEDIA.QZONE);
        } else if (id == R.id.share_dialog_qq_tx) {
            shareHelper.postToPlatform(SHARE_MEDIA.QQ);
        } else if (actionListener == null) {
            return;
        } else if (id == R.id.share_dialog_link_tx) {
            actionListener.onCopyLink();
        } else if (id == R.id.share_dialog_report_tx) {
            actionListener.onReport();
        } else if (id == R.id.share_dialog_delete_tx) {
            actionListener.onDelete();
        } else if (id == R.id.share_dialog_cancel_tx) {
            actionListener.onShareCancel();
        }
    }
}

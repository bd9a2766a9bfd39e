/*
 * Full-screen popup for the reader's font size and its day/night mode. lv, from 0 to 3, indexes
 * the matching bodyFonts and titleFonts entries. The starting level and mode are read from
 * preferences in the constructor. The increase and decrease buttons step lv, switch the icon at
 * the limits, notify FontListener and save the size. The day and night buttons swap their icons
 * and notify the listener. A tap on the root view dismisses the popup.
 */
package com.zennovia.client.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennovia.client.R;
import com.zennovia.client.utils.PreferenceUtils;

/**
 * 字体弹框
 */
public class FontPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;

    private View rootView;

    private ImageView decreaseImageView, increaseImageView, dayImageView, nightImageView;

    /**
     * Parallel to titleFonts: the same lv picks both sizes, and four entries limit lv to 0..3.
     */
    private String[] bodyFonts = {"15px", "17px", "19px", "21px"};

    private String[] titleFonts = {"18px", "20px", "22px", "24px"};

    private FontListener fontListener;

    /**
     * Stays 0 unless preferences hold a non-negative level.
     */
    private int lv;

    private boolean isNight;

    public FontPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        if(PreferenceUtils.getInt("com.zennovia.client.font.lv") >=0){
            lv = PreferenceUtils.getInt("com.zennovia.client.font.lv");
        }
        // The mode is only read here; day() and night() notify the listener but do not write it
        // back.
        isNight=PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
        init();
    }

    public void setFontListener(FontListener listener) {
        this.fontListener = listener;
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_font, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        findViewById(contentView);
        setListener();
    }

    private void findViewById(View contentView) {
        rootView = contentView.findViewById(R.id.popup_font_root_view);
        decreaseImageView = (ImageView) contentView.findViewById(R.id.popup_font_decrease_img);
        increaseImageView = (ImageView) contentView.findViewById(R.id.popup_font_increase_img);
        dayImageView = (ImageView) contentView.findViewById(R.id.popup_font_day_img);
        nightImageView = (ImageView) contentView.findViewById(R.id.popup_font_night_img);

        // Only the active mode's icon is replaced; the other keeps the icon from the layout.
        if (isNight){
            nightImageView.setImageResource(R.drawable.ic_night_enble);
        }else {
            dayImageView.setImageResource(R.drawable.ic_day_enble);
        }

        // At either limit, the matching button shows its max or minima icon to mark that no
        // further step is possible.
        if (lv == 3) {
            increaseImageView.setImageResource(R.drawable.ic_font_max);
        }
        if (lv == 0) {
            decreaseImageView.setImageResource(R.drawable.ic_font_minima);
        }
    }

    private void setListener() {
        rootView.setOnClickListener(this);
        increaseImageView.setOnClickListener(this);
        decreaseImageView.setOnClickListener(this);
        nightImageView.setOnClickListener(this);
        dayImageView.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_font_root_view:
                dismiss();
                break;
            case R.id.popup_font_decrease_img:
                minFontSize();
                break;
            case R.id.popup_font_increase_img:
                addFontSize();
                break;
            case R.id.popup_font_day_img:
                day();
                break;
            case R.id.popup_font_night_img:
                night();
                break;

        }
    }

    private void addFontSize() {
        // Stepping up from 2 reaches 3 and shows the max icon. Stepping up from 0 restores the
        // normal decrease icon, since the minimum has been left.
        if (lv != 3) {
            lv++;
            if (lv == 3) {
                increaseImageView.setImageResource(R.drawable.ic_font_max);
            } else {
                decreaseImageView.setImageResource(R.drawable.ic_font_decrease);
            }
            // The new level is saved only when a listener is set; without one, lv and the icons
            // change only for this popup instance.
            if (fontListener != null) {
                // Example: lv 1 sends "17px" for the body and "20px" for the title.
                fontListener.setFontSize(bodyFonts[lv], titleFonts[lv]);
                PreferenceUtils.putString("com.zennovia.client.body.font", bodyFonts[lv]);
                PreferenceUtils.putString("com.zennovia.client.title.font", titleFonts[lv]);
                PreferenceUtils.putInt("com.zennovia.client.font.lv", lv);
            }

        }
    }

    private void minFontSize() {
        // Mirrors addFontSize: leaving 3 restores the increase icon, and reaching 0 shows the
        // minima icon.
        if (lv != 0) {
            lv--;
            if (lv == 0) {
                decreaseImageView.setImageResource(R.drawable.ic_font_minima);
            } else {
                increaseImageView.setImageResource(R.drawable.ic_font_increase);
            }
            if (fontListener != null) {
                fontListener.setFontSize(bodyFonts[lv], titleFonts[lv]);
                PreferenceUtils.putString("com.zennovia.client.body.font", bodyFonts[lv]);
                PreferenceUtils.putString("com.zennovia.client.title.font", titleFonts[lv]);
                PreferenceUtils.putInt("com.zennovia.client.font.lv", lv);
            }
        }
    }

    private void day(){
        // Acts only when switching from night, so tapping the already active mode neither changes
        // the icons nor notifies the listener again.
        if (isNight){
            isNight=false;
            dayImageView.setImageResource(R.drawable.ic_day_enble);
            nightImageView.setImageResource(R.drawable.ic_night);
            if(fontListener !=null){
                fontListener.day();
            }
        }
    }

    private void night(){

        if (!isNight) {
            isNight=true;
            nightImageView.setImageResource(R.drawable.ic_night_enble);
            dayImageView.setImageResource(R.drawable.ic_day);
            if (fontListener != null) {
                fontListener.night();
            }
        }

    }

    /**
     * Unlike the animated popups, this one appears at once, centred, with no enter animation.
     */
    public void show(View v){
        showAtLocation(v, Gravity.CENTER,0,0);
    }

    public interface FontListener {
        void setFontSize(String bodyFont, String titleFont);
        void day();
        void night();
    }
}

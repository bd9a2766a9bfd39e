/*
 * Shows a three-page swipeable guide in a dialog, with a row of dot indicators below the pager.
 * The constructor inflates the layout, builds the pager adapter from the parallel image-id and
 * text arrays, subscribes to page changes, and then builds one dot per image. Each page selection
 * moves the single enabled dot through setCurDot. The adapter's get callback stores true under the
 * cafe guide preference key and dismisses the dialog.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennovia.client.R;
import com.zennovia.client.adapter.CafeGuidePagerAdapter;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.PreferenceUtils;

/**
 * 用户片刻页面引导
 */
public class CafeGuideDialog extends Dialog implements ViewPager.OnPageChangeListener, CafeGuidePagerAdapter.CafeGuideListener{
    private Context mContext;
    private ViewPager pager;
    /**
     * Drawable resource ids converted to strings; the array length sets both the dot count and the
     * range that setCurDot accepts.
     */
    private String[] pics = {R.drawable.guide_cafe_img_1 + "", R.drawable.guide_cafe_img_2 + "", R.drawable.guide_cafe_img_3 + ""};
    private String[] desc = {"这里是专属于你的个人片刻\n " +
            "你在片刻留下的足迹都将保留于此\n " +
            "你可以记录每一个闪闪发光的“片刻”\n " +
            "你可以将自己创作或喜爱的内容精心整理\n" +
            "你的片刻，就是你向这个世界打招呼的方式。",
            "在内容详情里点击“更多”—“收录”，便可把内容收录到你创建的片刊里。",
            "在个人片刻里下拉界面即可查看更多用户信息"};
    private LinearLayout linearLayout;
    private ImageView[] points;
    private int currentIndex;
    public CafeGuideDialog(Context context) {
        super(context, R.style.Dialog_Write_Style);
        mContext = context;
        // The layout must be set before initView, because its findViewById calls return null
        // without it. initPoint comes last because it fills the linearLayout found there.
        setContentView(R.layout.dialog_cafe_dialog);
        initView();
        setListener();
        initPoint();
    }

    private void initView(){
        pager = (ViewPager) findViewById(R.id.dialog_cafe_guide_pager);
        linearLayout = (LinearLayout) findViewById(R.id.dialog_cafe_guide_point_ll);
        CafeGuidePagerAdapter cafeGuidePagerAdapter = new CafeGuidePagerAdapter(mContext, pics, desc);
        cafeGuidePagerAdapter.setCafeGuideListener(this);
        pager.setAdapter(cafeGuidePagerAdapter);
    }

    private void setListener(){
        pager.addOnPageChangeListener(this);
    }

    private void initPoint() {
        // One dot per picture. Existing children are removed first so that repeated calls do not
        // stack extra dots.
        points = new ImageView[pics.length];
        //      清空linearlayout
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        //      添加point
        for (int i = 0; i < pics.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.guide_dot_selector);
            // Each dot is 10dp high and spaced by a 10dp left margin, converted to pixels for this
            // screen's density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext,10));
            lp.setMargins(DensityUtil.dip2px(mContext,10), 0, 0, 0);
            imageView.setLayoutParams(lp);
            linearLayout.addView(imageView);
            points[i] = imageView;
            // Every dot starts disabled. The selector drawable marks the enabled dot as the
            // current page, and only index 0 is enabled below.
            points[i].setEnabled(false);
            points[i].setTag(i);
        }
        //      设置第一个点
        currentIndex = 0;
        points[currentIndex].setEnabled(true);
    }
    private void setCurDot(int positon){
        // Ignores out-of-range positions and reselection of the current page. Example: moving from
        // page 0 to page 2 enables points[2], disables points[0] and sets currentIndex to 2.
        if (positon < 0 || positon > pics.length -1 || currentIndex == positon){
            return;
        }
        points[positon].setEnabled(true);
        points[currentIndex].setEnabled(false);
        currentIndex = positon;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter callback. It makes the PreferenceUtils.putBoolean call with the cafe guide key and true, then closes the
     * dialog.
     */
    @Override
    public void get() {
        PreferenceUtils.putBoolean("com.zennovia.client.guide.cafe",true);
        dismiss();
    }
}

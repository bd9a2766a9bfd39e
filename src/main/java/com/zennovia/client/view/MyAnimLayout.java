/*
 * Shows queued views one at a time, animating each in with a slide, stretch and fade and out in
 * reverse. sendView puts a view at the front of viewList and, when the layout is GONE, makes it
 * visible and starts task, which repeats every 2 seconds on the handler. task shows views from the
 * list's end backwards, then removes leftover children one per tick and, once none remain, hides
 * the layout and resets. Only a GONE layout starts the cycle, so it must begin hidden.
 */
package com.zennovia.client.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MyAnimLayout extends LinearLayout {
    private List<View> viewList;
    /**
     * Counts from 1 so viewList.size() - shownCount picks the oldest unshown view; after sending A
     * then B the list is [B, A], so A shows first, then B.
     */
    private int shownCount = 1;
    private Handler mHandler;
    public MyAnimLayout(Context context) {
        super(context);
        init();
    }

    public MyAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Handler() binds to the looper of the thread running the constructor, so task and showView
     * run there.
     */
    private void init(){
        //在UI线程中创建一个handler
        mHandler = new Handler();

        //设置竖直方向
        setOrientation(LinearLayout.VERTICAL);

        //加入动画效果
        initAnim();
    }

    /**
     * LayoutTransition applies these animators to each child as it appears or disappears,
     * staggered by 200 ms.
     */
    private void initAnim() {
        LayoutTransition animatorTrans = new LayoutTransition();
        //各类布局变化动画的间隔时间
        animatorTrans.setStagger(LayoutTransition.APPEARING, 200);
        animatorTrans.setStagger(LayoutTransition.DISAPPEARING, 200);
        animatorTrans.setStagger(LayoutTransition.CHANGE_APPEARING, 200);
        animatorTrans.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 200);

        //动画过程中动态属性的变化，包括位置、高度和透明度都有变化
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 500f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, alpha,translationX,scaleY);
        animatorTrans.setAnimator(LayoutTransition.APPEARING, animator);

        PropertyValuesHolder alpha_hide = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder scaleY_hide = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f);
        PropertyValuesHolder translationX_hide = PropertyValuesHolder.ofFloat("translationX", 0f, 500f);
        ObjectAnimator animator_hide = ObjectAnimator.ofPropertyValuesHolder(this, alpha_hide, scaleY_hide,translationX_hide);
        animatorTrans.setAnimator(LayoutTransition.DISAPPEARING, animator_hide);

        setLayoutTransition(animatorTrans);
    }

    private final Runnable task = new Runnable() {
        public void run() {
            if(shownCount<=viewList.size()){
                // Later sendView calls insert at index 0 and shift everything right, so the
                // size-based index still lands on the next unshown view: [C, B, A] with shownCount
                // 2 picks B.
                showView(viewList.get(viewList.size()-shownCount));
                shownCount++;
                mHandler.postDelayed(this, 2000);
            }else{
                if(getChildCount()==0){
                    MyAnimLayout.this.setVisibility(View.GONE);
                    // Clears any pending task or delayed addView before resetting.
                    mHandler.removeCallbacksAndMessages(null);
                    shownCount=1;
                    viewList.clear();
                    MyAnimLayout.this.removeAllViews();
                }else{
                    MyAnimLayout.this.removeView(getChildAt(0));
                    mHandler.postDelayed(this, 2000);
                }
            }

        }

    };

    //收到新的视图View，放入列表中，并显示
    public void sendView(final View view){
        if(viewList==null){
            viewList=new ArrayList<>();
        }
        viewList.add(0,view);
        // While a cycle runs the layout is visible, so further views are only queued and the
        // running task picks them up.
        if(getVisibility()==View.GONE){
            setVisibility(View.VISIBLE);
            mHandler.postDelayed(task, 2000);
        }
    }

    //把一个View加入到MyAnimLayout中
    private void showView(final View view){
        // Removes the current child first and adds the new one 1 s later, so the disappearing
        // animation starts before the appearing one.
        if (getChildCount() > 0) {
            //首先要从MyAnimLayout中将View移除，移除的时候会有DISAPPEARING动画出现
            removeView(getChildAt(0));

            //紧接着把当前的View添加到MyAnimLayout中，有APPEARING的动画出现
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addView(view);
                }
            }, 1000);
        } else {
            addView(view);
        }
    }
}

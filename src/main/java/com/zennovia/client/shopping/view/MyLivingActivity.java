/*
 * Navigation screen where the back view closes it and the shopping, order and address views each
 * open their own activity. initView binds the views. The generated binder sends all four clicks to
 * onClick, which switches on the view id.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.BaseActivity;

/**
 * 我的生活馆
 */

public class MyLivingActivity extends BaseActivity {

    @BindView(R.id.activity_living_back_view)
    View mBackView;
    @BindView(R.id.activity_living_shopping_view)
    RelativeLayout mShoppingView;
    @BindView(R.id.activity_living_order_view)
    RelativeLayout mLivingOrderView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_living;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * The binder sends clicks for each id listed here to this method; an id without a case below
     * falls to default and does nothing.
     */
    @OnClick({R.id.activity_living_back_view, R.id.activity_living_shopping_view, R.id
            .activity_living_order_view, R.id.activity_living_address_view})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_living_back_view:
                finish();
                break;
            case R.id.activity_living_shopping_view:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.activity_living_order_view:
                startActivity(new Intent(this, OrderListActivity.class));
                break;
            case R.id.activity_living_address_view:
                // Falls through to default, which only breaks, so the effect is the same as ending
                // this case with a break.
                startActivity(new Intent(this, AddressActivity.class));
            default:
                break;
        }
    }
}

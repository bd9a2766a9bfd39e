/*
 * Hosts the login screen: a tab strip over a pager holding a phone login page and an email login
 * page. A receiver registered in progressLogic closes the screen when a user_login_complete
 * broadcast arrives. onActivityResult passes results to the social SDK's SSO handler so
 * third-party logins can finish.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zennovia.client.R;
import com.zennovia.client.adapter.LoginFragmentPagerAdapter;
import com.zennovia.client.ui.fragment.LoginByEmailFragment;
import com.zennovia.client.ui.fragment.LoginByPhoneFragment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

  private static final String TAG = LoginActivity.class.getSimpleName();

  private ArrayList<Fragment> fragmentArrayList;
  /**
   * Social service obtained under the login descriptor; it is used only to find the SSO handler
   * for an activity result.
   */
  private UMSocialService mController;

  private TabLayout tabLayout;

  private ViewPager viewPager;
  private LoginFragmentPagerAdapter pagerAdapter;

  private MyReceiver receiver;
  private View backView;

  @Override
  protected int getLayoutResource() {

    return R.layout.activity_login;
  }


  /**
   * 必须实现的方法
   */
  @Override
  protected void initView() {
    // Created here, but registered in progressLogic and unregistered in onDestroy.
    receiver = new MyReceiver();

    mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    tabLayout = (TabLayout) findViewById(R.id.login_tab);
    viewPager = (ViewPager) findViewById(R.id.login_viewpager);
    backView = findViewById(R.id.title_bar_back_view);
  }

  @Override
  protected void setListener() {
    backView.setOnClickListener(this);
  }

  @Override
  protected void progressLogic() {
    // The fragments must exist before initViewPager hands the list to the adapter.
    registerBroadcast();

    initFragment();

    initViewPager();
  }

  @Override
  protected void onClickEvent(View v) {
    switch (v.getId()) {
      case R.id.title_bar_back_view: {
        finish();
        break;
      }

      default: {
        break;
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
  }

  /**
   * Finishes the activity when the login-complete action arrives, which is the only action in its
   * filter.
   */
  private class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("user_login_complete")) {
        // 登录成功，退出界面
        finish();
      }
    }
  }

  /**
   * 注册广播
   */
  private void registerBroadcast() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("user_login_complete");

    registerReceiver(receiver, filter);
  }


  /**
   * The phone page is added before the email page, and the adapter receives them in that order.
   */
  private void initFragment() {
    fragmentArrayList = new ArrayList<>();

    LoginByPhoneFragment loginByTelFragment = new LoginByPhoneFragment();
    LoginByEmailFragment loginByEmailFragment = new LoginByEmailFragment();

    fragmentArrayList.add(loginByTelFragment);
    fragmentArrayList.add(loginByEmailFragment);
  }

  private void initViewPager() {
    pagerAdapter = new LoginFragmentPagerAdapter(getSupportFragmentManager(), fragmentArrayList);
    viewPager.setAdapter(pagerAdapter);
    // setupWithViewPager makes the tabs follow the pager's pages and selection.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // SSO授权回调
    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
    // The handler is looked up by request code; a result with no matching handler goes only to the
    // base class.
    if (ssoHandler != null) {
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }
}

/*
 * Robolectric tests that drive the app's account, settings, push, night-mode, sleep-timer and
 * location screens the way a user would. They click views, open each started intent as the next
 * screen, and then check both the UI and the records in the server's store. Most tests enter
 * through settings(), which passes the splash, opens MainActivity and taps the settings icon, then
 * go on through login() or loginByPhone(). Each test makes its own users and phone numbers through
 * user() and phone(), so tests don't share accounts. captcha() reads the code the server issued
 * for a number instead of an SMS. Waits on replies or background work go through AppRun.until with
 * a condition.
 */
package com.zennovia.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.common.PushReceiver;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.BindPhoneActivity;
import com.zennovia.client.ui.activity.CaptchaActivity;
import com.zennovia.client.ui.activity.DayNightActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyWebViewActivity;
import com.zennovia.client.ui.activity.PushNoticeActivity;
import com.zennovia.client.ui.activity.RegisterActivity;
import com.zennovia.client.ui.activity.ResetPwdActivity;
import com.zennovia.client.ui.activity.SetActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.ui.activity.TimingActivity;
import com.zennovia.client.ui.activity.UserBasicInfoActivity;
import com.zennovia.client.ui.activity.WriteTimeLineActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Account, settings, push and night mode: each job from the app's start, against the stand-in.
 * Conscrypt off: with Robolectric's Conscrypt the app's HTTPS requests to the stand-in hang in the handshake.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Example: if nanoTime % 1000000 is 123456, the base is 13900000000 + 12345600 = 13912345600,
     * and the first phone() returns 13912345601. Numbers stay distinct within a run, and the clock
     * term shifts the starting point between runs in steps of 100.
     */
    private static final AtomicLong phones = new AtomicLong(13900000000L + System.nanoTime() % 1000000 * 100);
    private Store store;

    @Before
    public void server() {
        // Taken fresh before each test. user(), find() and captcha() read and write this store.
        store = AppRun.server().store;
    }

    // ---- push and deep link ----

    @Test
    public void pushNotificationOpensItsArticle() {
        // Sets the new-version flag to false before the app starts, as settings() and pushToMain()
        // also do.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The extra carries type 1 and id 777, which the assertions below expect to open
        // FeedDetailActivity with type "article".
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"id\":\"777\"}");
        new PushReceiver().onReceive(app(), opened);
        // The receiver starts SplashActivity rather than the article itself.
        Intent splashIntent = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Tapping the splash timer moves on to MainActivity.
        splash.findViewById(R.id.splash_time_tx).performClick();
        MainActivity main = AppRun.open(AppRun.nextStarted(splash));
        // The article intent is started by MainActivity after it opens, not by the receiver.
        Intent article = AppRun.nextStarted(main);
        assertEquals(FeedDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("777", article.getStringExtra("extra_id"));
        assertEquals("article", article.getStringExtra("extra_type"));
    }

    @Test
    public void deepLinkPushIsRoutedBySchemeRouter() {
        // With type 100 the id holds a URI; the path's last segment, 31, is expected to become the
        // essays screen's extra_id.
        MainActivity main = pushToMain("{\"type\":100,\"id\":\"zennovia://collection/31\"}");
        Intent essays = AppRun.nextStarted(main);
        assertEquals(EssaysActivity.class.getName(), essays.getComponent().getClassName());
        assertEquals("31", essays.getStringExtra("extra_id"));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensMyTab() {
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "message");
        // Two messages are sent. The count must reach 2, while both share
        // PushReceiver.NOTIFICATION_ID and leave one notification under that id.
        new PushReceiver().onReceive(app(), message);
        new PushReceiver().onReceive(app(), message);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(nm).getNotification(PushReceiver.NOTIFICATION_ID));
        assertEquals(2, PreferenceUtils.getInt("com.zennovia.client.new.message.count"));
        assertTrue(PreferenceUtils.getBoolean("com.zennovia.client.new.message"));

        // The shadow of the notification's PendingIntent yields the intent a tap would start.
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(PushReceiver.NOTIFICATION_ID).contentIntent).getSavedIntent();
        MainActivity main = AppRun.open(tap);
        // Opening from the notification selects the "my" tab and resets the message count to 0.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main_my_rb)).isChecked());
        assertEquals(0, PreferenceUtils.getInt("com.zennovia.client.new.message.count"));
    }

    @Test
    public void messagesOffMeansNoNotification() {
        // With message push switched off, nothing is posted, but the new-message flag is still
        // recorded.
        PreferenceUtils.putBoolean("com.zennovia.client.message.push", false);
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "message");
        new PushReceiver().onReceive(app(), message);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
        assertTrue(PreferenceUtils.getBoolean("com.zennovia.client.new.message"));
    }

    // ---- night/day ----

    @Test
    public void clockSwitchesNightModeAndPlaysTheClip() {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        // Reads the current mode, so the test holds whether the run starts in night or day.
        boolean night = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
        main.findViewById(R.id.main_clock_view).performClick();
        assertEquals(!night, PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode"));
        Intent clip = AppRun.nextStarted(main);
        assertEquals(DayNightActivity.class.getName(), clip.getComponent().getClassName());
        // The extra carries the mode from before the click. The default of !night makes a missing
        // extra fail the check.
        assertEquals(night, clip.getBooleanExtra("isNight", !night));

        List<DataSource> played = new ArrayList<>();
        // Records every data source the media player prepares and gives each one a 1500 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1500, 0);
        });
        DayNightActivity day = AppRun.open(clip);
        SurfaceView surface = day.findViewById(R.id.day_night_surface_view);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so the holder callbacks are called here by hand to
        // start playback.
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        // Two seconds of main-looper time runs past the 1.5 s clip, and the activity is then
        // expected to be finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, played.size());
        // the clip MainActivity downloaded when both are on disk, else the bundled one
        String day2 = PreferenceUtils.getString("com.zennovia.client.day.video");
        String night2 = PreferenceUtils.getString("com.zennovia.client.night.video");
        // The downloaded clips are expected only when both stored paths are non-empty and both
        // files exist; otherwise the raw resource for the mode is expected.
        boolean fetched = !day2.isEmpty() && !night2.isEmpty() && new File(day2).exists() && new File(night2).exists();
        DataSource expected = fetched ? DataSource.toDataSource(night ? night2 : day2) : DataSource.toDataSource(day,
                Uri.parse("android.resource://" + day.getPackageName() + "/" + (night ? R.raw.night_video : R.raw.day_video)));
        assertEquals(expected, played.get(0));
        assertTrue(day.isFinishing());
    }

    // ---- log in ----

    @Test
    public void loginWithPhoneAndPassword() {
        String phone = phone();
        Map<String, Object> user = user("ann", "secret1", phone, "");
        SetActivity set = settings();
        LoginActivity login = login(set);
        type(login, R.id.login_by_phone_number_edit, phone);
        type(login, R.id.login_by_phone_password_edit, "secret1");
        login.findViewById(R.id.login_by_phone_commit_view).performClick();
        // Login completes only after the server's reply, so the test waits on isLogin rather than
        // checking at once.
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        assertEquals(user.get("uid"), GlobalApp.mApp.getUserInfo().getUid());
        assertEquals("ann", GlobalApp.mApp.getUserInfo().getUname());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AppRun.until(login::isFinishing);
        // The push alias read from the jpush preferences must end up as the user's uid.
        AppRun.until(() -> user.get("uid").equals(alias()));
    }

    @Test
    public void loginWithEmailAndPassword() {
        // The phone() number makes the email address unique for this run.
        Map<String, Object> user = user("bo", "mailpw", "", "bo" + phone() + "@mail.example");
        LoginActivity login = login(settings());
        ViewPager pager = login.findViewById(R.id.login_viewpager);
        // Page 1 of the pager holds the email form, and its views exist only after the page is
        // created.
        pager.setCurrentItem(1);
        AppRun.until(() -> login.findViewById(R.id.login_by_email_edit) != null);
        type(login, R.id.login_by_email_edit, (String) user.get("email"));
        type(login, R.id.login_by_email_password_edit, "mailpw");
        login.findViewById(R.id.login_by_email_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        assertEquals(user.get("uid"), GlobalApp.mApp.getUserInfo().getUid());
        assertEquals(user.get("email"), GlobalApp.mApp.getUserInfo().getEmail());
    }

    @Test
    public void socialSignInGoesOnToBindAPhone() {
        LoginActivity login = login(settings());
        login.findViewById(R.id.login_by_phone_weixin_view).performClick();
        // The social button's flow starts the bind screen asynchronously, so the test waits for
        // any started activity.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent bindIntent = AppRun.nextStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        String ouid = bindIntent.getStringExtra(BindPhoneActivity.EXTRA_OUID);
        // Social sign-in alone does not log in; the phone still has to be bound.
        assertFalse(GlobalApp.mApp.isLogin());

        BindPhoneActivity bind = AppRun.open(bindIntent);
        String phone = phone();
        type(bind, R.id.bind_phone_number_edit, phone);
        bind.findViewById(R.id.bind_phone_captcha_view).performClick();
        // Waits for the captcha record the server stored for this phone.
        String code = captcha(phone);
        type(bind, R.id.bind_phone_captcha_edit, code);
        type(bind, R.id.bind_phone_password_edit, "newpw1");
        bind.findViewById(R.id.bind_phone_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        assertEquals(phone, GlobalApp.mApp.getUserInfo().getMobile());
        AppRun.until(login::isFinishing);
        // The oauth record ties the social ouid to a uid, and that user's mobile must be the bound
        // phone.
        Map<String, Object> linked = find("oauth", "ouid", ouid);
        assertEquals(phone, find("users", "uid", linked.get("uid")).get("mobile"));
        // the phone and the password set there now log in
        logout();
        loginByPhone(phone, "newpw1");
    }

    @Test
    public void socialSignInBindsAPhoneOfAnotherArea() {
        LoginActivity login = login(settings());
        login.findViewById(R.id.login_by_phone_qq_view).performClick();
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent bindIntent = AppRun.nextStarted(login);
        String ouid = bindIntent.getStringExtra(BindPhoneActivity.EXTRA_OUID);
        BindPhoneActivity bind = AppRun.open(bindIntent);
        String phone = phone();
        type(bind, R.id.bind_phone_number_edit, phone);
        // 中国澳门 first: the code goes out to 00853 and the phone
        areaCode(bind, "中国澳门 +853");
        bind.findViewById(R.id.bind_phone_captcha_view).performClick();
        TextView countdown = bind.findViewById(R.id.bind_phone_captcha_tx);
        AppRun.until(() -> countdown.getText().toString().startsWith("验证码已发送"));
        // The store records the number with the area digits in front and no plus sign.
        assertNotNull(find("captchas", "mobile", "853" + phone));
        // a minute on, 中国香港 instead: its code binds the 852 number
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        areaCode(bind, "中国香港 +852");
        bind.findViewById(R.id.bind_phone_captcha_view).performClick();
        // Only the code issued to the 852 number is used to bind.
        type(bind, R.id.bind_phone_captcha_edit, captcha("852" + phone));
        type(bind, R.id.bind_phone_password_edit, "newpw3");
        bind.findViewById(R.id.bind_phone_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        Map<String, Object> linked = find("oauth", "ouid", ouid);
        // The linked account holds the 852 number, not the 853 one requested first.
        assertEquals("852" + phone, find("users", "uid", linked.get("uid")).get("mobile"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        String phone = phone();
        user("cy", "right1", phone, "");
        LoginActivity login = login(settings());
        type(login, R.id.login_by_phone_number_edit, phone);
        type(login, R.id.login_by_phone_password_edit, "wrong1");
        login.findViewById(R.id.login_by_phone_commit_view).performClick();
        // The refusal comes from the server, so the test waits for the toast.
        AppRun.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalApp.mApp.isLogin());
        // The login screen stays open after a refusal.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = login(settings());
        type(login, R.id.login_by_phone_number_edit, phone());
        login.findViewById(R.id.login_by_phone_commit_view).performClick();
        // Checked without waiting: the empty field is caught on the click itself, before any
        // request.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalApp.mApp.isLogin());
    }

    // ---- register ----

    @Test
    public void registerWithSmsCaptcha() {
        String phone = phone();
        LoginActivity login = login(settings());
        // The register link opens CaptchaActivity. Its send button leads to RegisterActivity once
        // the server has answered.
        login.findViewById(R.id.login_by_phone_register_tx).performClick();
        CaptchaActivity captcha = AppRun.open(AppRun.nextStarted(login));
        type(captcha, R.id.captcha_phone_number_edit, phone);
        captcha.findViewById(R.id.captcha_send_captcha_btn).performClick();
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = AppRun.nextStarted(captcha);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = AppRun.open(next);
        type(register, R.id.register_name_edit, "dee");
        type(register, R.id.register_password_edit, "regpw1");
        type(register, R.id.register_captcha_edit, captcha(phone));
        register.findViewById(R.id.register_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        assertEquals("dee", GlobalApp.mApp.getUserInfo().getUname());
        assertEquals(phone, find("users", "uid", GlobalApp.mApp.getUserInfo().getUid()).get("mobile"));
        // A successful registration closes the register, captcha and login screens.
        AppRun.until(() -> register.isFinishing() && captcha.isFinishing() && login.isFinishing());
    }

    @Test
    public void takenPhoneCannotRegister() {
        String phone = phone();
        user("eve", "pw", phone, "");
        LoginActivity login = login(settings());
        login.findViewById(R.id.login_by_phone_register_tx).performClick();
        CaptchaActivity captcha = AppRun.open(AppRun.nextStarted(login));
        type(captcha, R.id.captcha_phone_number_edit, phone);
        captcha.findViewById(R.id.captcha_send_captcha_btn).performClick();
        AppRun.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A taken number produces a toast and starts no register screen.
        assertEquals(null, AppRun.nextStarted(captcha));
    }

    @Test
    public void wrongCaptchaIsRefused() {
        String phone = phone();
        LoginActivity login = login(settings());
        login.findViewById(R.id.login_by_phone_register_tx).performClick();
        CaptchaActivity captcha = AppRun.open(AppRun.nextStarted(login));
        type(captcha, R.id.captcha_phone_number_edit, phone);
        captcha.findViewById(R.id.captcha_send_captcha_btn).performClick();
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        RegisterActivity register = AppRun.open(AppRun.nextStarted(captcha));
        type(register, R.id.register_name_edit, "fay");
        type(register, R.id.register_password_edit, "pw");
        String code = captcha(phone);
        // Picks a code other than the issued one: 111111 if the server happened to issue 000000,
        // otherwise 000000.
        type(register, R.id.register_captcha_edit, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.register_commit_view).performClick();
        AppRun.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalApp.mApp.isLogin());
        // A refused code creates no user for that phone.
        assertEquals(null, find("users", "mobile", phone));
    }

    // ---- reset password ----

    @Test
    public void resetForgottenPassword() {
        String phone = phone();
        user("gus", "oldpw1", phone, "");
        LoginActivity login = login(settings());
        login.findViewById(R.id.login_by_phone_forgot_pwd_tx).performClick();
        CaptchaActivity captcha = AppRun.open(AppRun.nextStarted(login));
        // In forgot-password mode the agreement row is hidden.
        assertEquals(android.view.View.GONE, captcha.findViewById(R.id.captcha_agreement_view).getVisibility());
        type(captcha, R.id.captcha_phone_number_edit, phone);
        captcha.findViewById(R.id.captcha_send_captcha_btn).performClick();
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = AppRun.nextStarted(captcha);
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity reset = AppRun.open(next);
        type(reset, R.id.reset_pwd_captcha_edit, captcha(phone));
        type(reset, R.id.reset_pwd_new_edit, "newpw2");
        type(reset, R.id.reset_pwd_sure_edit, "newpw2");
        reset.findViewById(R.id.reset_pwd_commit_view).performClick();
        AppRun.until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The captcha screen closes after the reset, while the login screen stays open and is
        // reused below.
        AppRun.until(captcha::isFinishing);
        assertFalse(GlobalApp.mApp.isLogin());
        // the new password logs in on the same login screen
        type(login, R.id.login_by_phone_number_edit, phone);
        type(login, R.id.login_by_phone_password_edit, "newpw2");
        login.findViewById(R.id.login_by_phone_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
    }

    @Test
    public void resetNeedsMatchingPasswords() {
        // Opened directly with the extras the captcha screen would pass, so no server data is
        // needed.
        ResetPwdActivity reset = AppRun.open(new Intent(app(), ResetPwdActivity.class)
                .putExtra("extra_phone", phone()).putExtra("extra_area_code", "+86"));
        type(reset, R.id.reset_pwd_captcha_edit, "123456");
        type(reset, R.id.reset_pwd_new_edit, "abc");
        type(reset, R.id.reset_pwd_sure_edit, "abd");
        reset.findViewById(R.id.reset_pwd_commit_view).performClick();
        // The mismatch is caught locally, so the toast is checked without waiting.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
    }

    // ---- change phone ----

    @Test
    public void changePhoneNumber() {
        String oldPhone = phone();
        Map<String, Object> user = user("hal", "pw8", oldPhone, "");
        SetActivity set = loginByPhone(oldPhone, "pw8");
        UserBasicInfoActivity info = profile(set);
        info.findViewById(R.id.user_basic_info_phone_layout).performClick();
        Intent bindIntent = AppRun.nextStarted(info);
        // extra_type 2 puts the bind screen in change-phone mode.
        assertEquals(2, bindIntent.getIntExtra("extra_type", 0));
        BindPhoneActivity bind = AppRun.open(bindIntent);
        String phone = phone();
        type(bind, R.id.bind_phone_number_edit, phone);
        bind.findViewById(R.id.bind_phone_captcha_view).performClick();
        type(bind, R.id.bind_phone_captcha_edit, captcha(phone));
        type(bind, R.id.bind_phone_password_edit, "pw8");
        bind.findViewById(R.id.bind_phone_commit_view).performClick();
        AppRun.until(bind::isFinishing);
        // user is the map user() got back from the store, read here after the change.
        assertEquals(phone, user.get("mobile"));
        assertEquals(phone, GlobalApp.mApp.getUserInfo().getMobile());
        // The bind screen's result is handed to the profile by hand, as the framework would on
        // return.
        Shadows.shadowOf(info).receiveResult(bindIntent, Shadows.shadowOf(bind).getResultCode(), Shadows.shadowOf(bind).getResultIntent());
        assertEquals(phone, ((TextView) info.findViewById(R.id.user_basic_info_phone_tx)).getText().toString());
    }

    @Test
    public void phoneHeldByAnotherUserIsShownBeforeMoving() {
        String otherPhone = phone();
        user("ivy", "x", otherPhone, "");
        String phone = phone();
        user("jon", "pwj", phone, "");
        // Opened directly in change-phone mode with a logged-in user's info.
        BindPhoneActivity bind = AppRun.open(new Intent(app(), BindPhoneActivity.class)
                .putExtra("extra_type", 2).putExtra("extra_user_info", loginByPhoneInfo(phone, "pwj")));
        type(bind, R.id.bind_phone_number_edit, otherPhone);
        bind.findViewById(R.id.bind_phone_captcha_view).performClick();
        // The number belongs to another user, so a dialog naming that user appears before any code
        // is sent.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The replacement keeps only "ivy" from the dialog text. If the name is absent, the text
        // stays unchanged and the comparison fails.
        assertEquals("ivy", ((TextView) dialog.findViewById(R.id.dialog_unbind_phone_name_tx)).getText().toString().replaceAll(".*?(ivy).*", "$1"));
        dialog.findViewById(R.id.dialog_unbind_phone_sure_btn).performClick();
        type(bind, R.id.bind_phone_captcha_edit, captcha(otherPhone));
        type(bind, R.id.bind_phone_password_edit, "wrong");
        // The wrong password refuses the move, so jon keeps his number.
        bind.findViewById(R.id.bind_phone_commit_view).performClick();
        AppRun.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone, find("users", "uname", "jon").get("mobile"));
    }

    // ---- profile ----

    @Test
    public void editProfileAndUploadAvatar() throws Exception {
        String phone = phone();
        Map<String, Object> user = user("kim", "pw9", phone, "");
        SetActivity set = loginByPhone(phone, "pw9");
        UserBasicInfoActivity info = profile(set);

        info.findViewById(R.id.user_basic_info_name_layout).performClick();
        // Each profile row opens an edit dialog, and the server record changes once the reply
        // arrives.
        editDialog("kimmy");
        AppRun.until(() -> "kimmy".equals(user.get("uname")));
        AppRun.until(() -> "kimmy".equals(GlobalApp.mApp.getUserInfo().getUname()));

        info.findViewById(R.id.user_basic_info_desc_layout).performClick();
        editDialog("likes rain");
        AppRun.until(() -> "likes rain".equals(user.get("desc")));

        info.findViewById(R.id.user_basic_info_sex_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female_tx).performClick();
        // The female choice is stored as gender 2.
        AppRun.until(() -> Integer.valueOf(2).equals(user.get("gender")));

        info.findViewById(R.id.user_basic_info_space_name_layout).performClick();
        editDialog("kim's");
        AppRun.until(() -> "kim's".equals(find("spaces", "uid", user.get("uid")).get("name")));

        // avatar: gallery pick, crop, upload
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The head image opens a source dialog, and the gallery row starts a pick intent.
        info.findViewById(R.id.user_basic_info_head_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_pick_gallery_tx).performClick();
        Intent pick = AppRun.nextStarted(info);
        assertNotNull(pick);
        // The picked file is written to the cache and returned as the gallery result.
        File picked = new File(app().getCacheDir(), "picked.png");
        byte[] png = png();
        try (FileOutputStream out = new FileOutputStream(picked)) { out.write(png); }
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = AppRun.nextStarted(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request asks for a 500 px wide output.
        assertEquals(500, crop.getIntExtra("outputX", 0));
        // The test writes the crop output itself to the file under AppConstants.PIC_DIR that the
        // app reads after the crop.
        File head = new File(AppConstants.PIC_DIR + "icon_head");
        head.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(head)) { out.write(png); }
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is done once the stored icon URL carries the files prefix.
        AppRun.until(() -> String.valueOf(user.get("icon")).startsWith("http://api.example/files/icon_"));
        String icon = (String) user.get("icon");
        // The server keeps the upload under the URL's last path segment, and its bytes must equal
        // the PNG written above.
        assertArrayEquals(png, store.files.get(icon.substring(icon.lastIndexOf('/') + 1)));
        AppRun.until(() -> icon.equals(GlobalApp.mApp.getUserInfo().getIcon()));
    }

    // ---- settings rows ----

    @Test
    public void settingsRows() {
        String phone = phone();
        Map<String, Object> user = user("lu", "pw10", phone, "");
        SetActivity set = loginByPhone(phone, "pw10");
        assertEquals("设置", ((TextView) set.findViewById(R.id.title_bar_title_tx)).getText().toString());
        assertEquals("当前版本: V 5.2.3", ((TextView) set.findViewById(R.id.fragment_set_version_name_tx)).getText().toString());
        // The version code is stored in preferences when settings open.
        assertEquals(43, PreferenceUtils.getInt("com.zennovia.client.version.code"));

        // Wi-Fi play defaults to true when unset, and one click inverts it.
        boolean wifi = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi", true);
        set.findViewById(R.id.fragment_set_wifi_play_view).performClick();
        assertEquals(!wifi, PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi", true));
        set.findViewById(R.id.fragment_set_wifi_download_view).performClick();
        // Wi-Fi download defaults to false, so one click makes it true.
        assertTrue(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.wifi.download", false));

        set.findViewById(R.id.fragment_set_about_view).performClick();
        Intent about = AppRun.nextStarted(set);
        assertEquals(MyWebViewActivity.class.getName(), about.getComponent().getClassName());
        // The web screen takes extra_type 2 for "about" and 1 for Q&A.
        assertEquals(2, about.getIntExtra("extra_type", 0));
        set.findViewById(R.id.fragment_set_qa_view).performClick();
        assertEquals(1, AppRun.nextStarted(set).getIntExtra("extra_type", 0));
        set.findViewById(R.id.fragment_set_rate_view).performClick();
        assertEquals(Uri.parse("market://details?id=com.zennovia.client"), AppRun.nextStarted(set).getData());

        // the like-reply text, saved on the server for this user
        set.findViewById(R.id.fragment_set_like_hint_view).performClick();
        // The hint flag is recorded on the first open, before the dialog is filled in.
        assertTrue(PreferenceUtils.getBoolean("com.zennovia.client.setlike.hint"));
        editDialog("thanks!");
        AppRun.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("thanks!", user.get("likeReply"));

        // the cache row empties the picture folder
        new File(AppConstants.PIC_DIR).mkdirs();
        // A 4 KB file in the picture folder that the cache row must delete.
        try (FileOutputStream out = new FileOutputStream(AppConstants.PIC_DIR + "junk")) { out.write(new byte[4096]); } catch (Exception e) { throw new IllegalStateException(e); }
        set.findViewById(R.id.fragment_set_clear_cache_view).performClick();
        AppRun.until(() -> !new File(AppConstants.PIC_DIR + "junk").exists());
    }

    @Test
    public void likeReplyNeedsLogin() {
        SetActivity set = settings();
        set.findViewById(R.id.fragment_set_like_hint_view).performClick();
        // Logged out, the row answers with a toast at once and opens nothing.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- log out ----

    @Test
    public void logOut() {
        String phone = phone();
        user("max", "pw11", phone, "");
        SetActivity set = loginByPhone(phone, "pw11");
        set.findViewById(R.id.fragment_set_logout_view).performClick();
        // Logout takes effect immediately; only the alias change is waited for.
        assertFalse(GlobalApp.mApp.isLogin());
        assertEquals("已经成功退出", ShadowToast.getTextOfLatestToast());
        AppRun.until(() -> "".equals(alias()));
        // logged out, the same row opens the login screen
        set.findViewById(R.id.fragment_set_logout_view).performClick();
        // The same row opens the login screen once logged out.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(set).getComponent().getClassName());
    }

    // ---- push preferences ----

    @Test
    public void pushPreferences() {
        String phone = phone();
        Map<String, Object> user = user("ned", "pw12", phone, "");
        SetActivity set = loginByPhone(phone, "pw12");
        set.findViewById(R.id.fragment_set_push_view).performClick();
        PushNoticeActivity push = AppRun.open(AppRun.nextStarted(set));
        // Switching hot push off clears the push tags, and switching it on again sets one
        // broadcast tag.
        push.findViewById(R.id.push_notice_hot_img).performClick();
        assertFalse(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.push", true));
        AppRun.until(() -> jpush().getStringSet("tags", null) != null && jpush().getStringSet("tags", null).isEmpty());
        push.findViewById(R.id.push_notice_hot_img).performClick();
        AppRun.until(() -> Collections.singleton("zennovia_boardcast").equals(jpush().getStringSet("tags", null)));

        // Message push off clears the alias; on again restores the uid.
        push.findViewById(R.id.push_notice_message_img).performClick();
        assertFalse(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.message.push", true));
        AppRun.until(() -> "".equals(alias()));
        push.findViewById(R.id.push_notice_message_img).performClick();
        AppRun.until(() -> user.get("uid").equals(alias()));

        push.findViewById(R.id.push_notice_secret_img).performClick();
        assertFalse(PreferenceUtils.getBooleanOrDefault("com.zennovia.client.secret_timeline_feed", true));
    }

    // ---- sleep timer ----

    @Test
    public void sleepTimer() {
        SetActivity set = settings();
        set.findViewById(R.id.fragment_set_timing_view).performClick();
        TimingActivity timing = AppRun.open(AppRun.nextStarted(set));
        ListView list = timing.findViewById(R.id.timing_list);
        // The list shows five rows once filled. Row 1 sends 20 minutes, which is 1,200,000 ms.
        AppRun.until(() -> list.getChildCount() == 5);
        list.getChildAt(1).performClick();
        Intent command = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAYER_TIMING, command.getAction());
        assertEquals(20 * 60 * 1000L, command.getLongExtra(PlayerService.EXTRA_TIMING, 0));
        // Choosing a time closes the screen right away.
        assertTrue(timing.isFinishing());
        // the player takes the command; the screen shows it next time
        Robolectric.buildService(PlayerService.class, command).create().startCommand(0, 1);
        assertEquals(20 * 60 * 1000L, GlobalApp.mApp.getPlayerService().getTiming());
        set.findViewById(R.id.fragment_set_timing_view).performClick();
        TimingActivity again = AppRun.open(AppRun.nextStarted(set));
        ListView list2 = again.findViewById(R.id.timing_list);
        AppRun.until(() -> list2.getChildCount() == 5);
        // The row for the running timer shows its mark, and row 0 does not.
        assertEquals(android.view.View.VISIBLE, list2.getChildAt(1).findViewById(R.id.adapter_timing_img).getVisibility());
        // Accepts either hidden state for the unmarked row.
        assertEquals(android.view.View.GONE == list2.getChildAt(0).findViewById(R.id.adapter_timing_img).getVisibility()
                || android.view.View.INVISIBLE == list2.getChildAt(0).findViewById(R.id.adapter_timing_img).getVisibility(), true);
    }

    // ---- one-shot location ----

    @Test
    @Config(shadows = CommunityJobsTest.PlaceGeocoder.class)
    public void writingScreenGetsOneLocationFix() {
        String phone = phone();
        user("ola", "pw15", phone, "");
        loginByPhone(phone, "pw15");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The writing screen is reached from the main screen's public button and is expected to
        // start LocationService.
        MainActivity main = AppRun.open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.main_public_view).performClick();
        WriteTimeLineActivity write = AppRun.open(AppRun.nextStarted(main));
        Intent start = Shadows.shadowOf(app()).getNextStartedService();
        // Other services may start first, so started services are skipped until the location one
        // appears.
        while (start != null && !LocationService.class.getName().equals(start.getComponent().getClassName())) {
            start = Shadows.shadowOf(app()).getNextStartedService();
        }
        assertNotNull(start);
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // A GPS fix at 30.25, 120.15. The expected place text comes from the geocoder shadow named
        // in @Config.
        Shadows.shadowOf(lm).simulateLocation(fix);
        TextView where = write.findViewById(R.id.write_location_textView);
        AppRun.until(() -> "Hangzhou·Beishan Road".equals(where.getText().toString()));
        // After a single fix the service stops itself.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void locationWithoutPermissionIsReportedDisabled() {
        List<String> seen = new ArrayList<>();
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { seen.add(i.getAction()); }
        }, new android.content.IntentFilter(LocationService.LOCATION_DISABLE));
        // Started without location permission, and the broadcast is delivered once the main looper
        // idles.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast, the disable action, is expected.
        assertEquals(Collections.singletonList(LocationService.LOCATION_DISABLE), seen);
    }

    // ---- helpers: the user's path ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MainActivity pushToMain(String extra) {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        new PushReceiver().onReceive(app(), opened);
        // The same path as pushNotificationOpensItsArticle, without its checks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Shadows.shadowOf(app()).getNextStartedActivity()).setup().get();
        splash.findViewById(R.id.splash_time_tx).performClick();
        return AppRun.open(AppRun.nextStarted(splash));
    }

    /** The start, then the settings icon on the main screen. */
    private SetActivity settings() {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_set_view).performClick();
        SetActivity set = AppRun.open(AppRun.nextStarted(main));
        // Checks that the settings content has been created before the screen is used.
        assertNotNull(set.findViewById(R.id.fragment_set_my_view));
        return set;
    }

    /** Logged out: the settings "my" row opens the login screen. */
    private LoginActivity login(SetActivity set) {
        set.findViewById(R.id.fragment_set_my_view).performClick();
        LoginActivity login = AppRun.open(AppRun.nextStarted(set));
        // The phone form lives in a pager page, so the test waits for it to exist.
        AppRun.until(() -> login.findViewById(R.id.login_by_phone_number_edit) != null);
        return login;
    }

    private SetActivity loginByPhone(String phone, String password) {
        SetActivity set = settings();
        LoginActivity login = login(set);
        type(login, R.id.login_by_phone_number_edit, phone);
        type(login, R.id.login_by_phone_password_edit, password);
        login.findViewById(R.id.login_by_phone_commit_view).performClick();
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        // Waits both for the login state and for the login screen to close, so the returned
        // settings screen is back in front.
        AppRun.until(login::isFinishing);
        return set;
    }

    private com.zennovia.client.model.UserInfo loginByPhoneInfo(String phone, String password) {
        loginByPhone(phone, password);
        return GlobalApp.mApp.getUserInfo();
    }

    /** Logged in: the settings "my" row opens the profile, which loads the user's space. */
    private UserBasicInfoActivity profile(SetActivity set) {
        set.findViewById(R.id.fragment_set_my_view).performClick();
        UserBasicInfoActivity info = AppRun.open(AppRun.nextStarted(set));
        TextView space = info.findViewById(R.id.user_basic_info_space_name_tx);
        // The profile is ready once the space name has arrived from the server.
        AppRun.until(() -> space.getText().length() > 0);
        return info;
    }

    private void logout() {
        // Only the stored user info is cleared: no server call is made and the push alias is left
        // as it is.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void editDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(text);
        // Acts on the most recently created dialog, so it must follow the click that opened it.
        d.findViewById(R.id.dialog_edit_btn).performClick();
    }

    /** The area code row, then the row with that label in the dialog it opens. */
    private static void areaCode(BindPhoneActivity bind, String label) {
        bind.findViewById(R.id.bind_phone_area_code_view).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_area_code_list);
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row view is built for the click. If no row has the label, nothing is
            // clicked.
            if (label.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }

    private static String alias() {
        // Read from the preference file named jpush_standin, where the tests check push state;
        // null if no alias was ever written.
        return jpush().getString("alias", null);
    }

    private static android.content.SharedPreferences jpush() {
        return app().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    // ---- the stand-in's data ----

    private static String phone() {
        // Each call returns the next number from the shared counter.
        return String.valueOf(phones.incrementAndGet());
    }

    private Map<String, Object> user(String uname, String password, String phone, String email) {
        synchronized (store) {
            // The record is created and given its mobile and email inside the store lock, so code
            // that also locks the store sees all three changes together.
            Map<String, Object> user = UserRoutes.newUser(store, uname, password);
            user.put("mobile", phone);
            user.put("email", email);
            return user;
        }
    }

    /** The code the stand-in issued to a phone (what the SMS would carry). */
    private String captcha(String phone) {
        // The code appears once the app's request has reached the server.
        AppRun.until(() -> find("captchas", "mobile", phone) != null);
        return (String) find("captchas", "mobile", phone).get("code");
    }

    private Map<String, Object> find(String table, String field, Object value) {
        synchronized (store) {
            // Read under the same lock that user() writes under.
            return store.find(table, field, value);
        }
    }

    private static byte[] png() {
        // An 8x8 bitmap filled with one colour and compressed to PNG; the same bytes serve as both
        // the picked file and the crop output.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

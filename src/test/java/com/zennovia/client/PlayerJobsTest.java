/*
 * Robolectric tests of the radio player's extras and of a user's ting list, each starting from a
 * ting that MusicJobsTest pushes and plays. A screen's command to PlayerService is not run by
 * itself here: the tests take each started service intent with deliver() and pass it to the
 * running service's onStartCommand, then wait for isPlaying before reading the PlayList singleton.
 * Dialogs are read through ShadowDialog after the main looper is idled, and list rows are scrolled
 * into view with row() before they are clicked.
 */
package com.zennovia.client;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyTingActivity;
import com.zennovia.client.ui.activity.PlayListActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.ui.activity.TimingActivity;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The radio player's extras and a user's tings, from a pushed ting onwards. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Taken from AppRun.players(); tests look up rows in it and check what the screens stored.
     */
    private Store store;
    /**
     * The first content row of type ting; its tingid is pushed and its uid names the anchor.
     */
    private Map<String, Object> ting;

    @Before
    public void server() {
        store = AppRun.players();
        // PlayList is a singleton that outlives a test, and one test changes its mode, so every
        // test starts from mode 0.
        PlayList.getInstance().setMode(0);
        ting = store.find("contents", "typeName", "ting");
    }

    // ---- the player's "more" menu ----

    @Test
    public void playerExtrasModeCollectRecommendAndTimer() {
        Map<String, Object> me = AppRun.signIn("night owl");
        // The reviewer flag is set before the player loads user info, so the recommend entry
        // appears.
        store.find("users", "uid", me.get("uid")).put("reviewer", true);
        MainActivity main = MusicJobsTest.pushTing(String.valueOf(ting.get("tingid")));
        PlayerService service = MusicJobsTest.startPlayer(main);
        PlayerActivity player = openPlayer(main, service);

        // The about page's grid holds the anchor's other tings: a tap plays them as the new play list.
        AbsListView grid = player.findViewById(R.id.play_about_grid);
        // Clicks go to laid-out child views, so the wait also needs children, not only an adapter.
        AppRun.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // The first two titles tell later which track is playing.
        String first = title(grid.getAdapter().getItem(0)), second = title(grid.getAdapter().getItem(1));
        grid.getChildAt(0).findViewById(R.id.adapter_play_about_ting_cover_img).performClick();
        // The tap sends the service a command; deliver() hands it over before the wait on
        // isPlaying.
        deliver(service);
        AppRun.until(service::isPlaying);
        assertEquals(first, PlayList.getInstance().getCurrent().getTitle());

        // The playing ting's content id is expected on the collect intent, the recommends row and
        // the comment intent.
        String contentid = PlayList.getInstance().getCurrent().getContentid();

        // Collect: a new collection made on the collect screen receives the playing ting.
        more(player).findViewById(R.id.dialog_player_more_fav_view).performClick();
        Intent collect = AppRun.nextStarted(player);
        assertEquals(contentid, collect.getStringExtra("extra_id"));
        AddCollInfoActivity coll = AppRun.open(collect);
        AppRun.until(() -> coll.findViewById(R.id.add_collInfo_add_view) != null);
        coll.findViewById(R.id.add_collInfo_add_view).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_collInfo_edit)).setText("Late shows");
        create.findViewById(R.id.dialog_create_collInfo_btn).performClick();
        // The collect screen finishes once the new collection has been made and the ting added.
        AppRun.until(coll::isFinishing);
        Map<String, Object> made = store.find("collections", "name", "Late shows");
        assertEquals(String.valueOf(me.get("uid")), String.valueOf(made.get("uid")));
        Map<String, Object> contained = store.find("contains", "collid", made.get("id"));
        // The contains row ties the new collection to the playing ting.
        assertEquals(contentid, contained.get("contentid"));

        // Recommend: offered to a reviewer, confirmed, and stored for the home page.
        View recommend = more(player).findViewById(R.id.dialog_player_more_recommend_view);
        // The entry is visible only because the user row was marked reviewer.
        assertEquals(View.VISIBLE, recommend.getVisibility());
        recommend.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure_tx).performClick();
        // The store is polled until the confirmed recommendation is written.
        AppRun.until(() -> store.find("recommends", "contentid", contentid) != null);
        Map<String, Object> rec = store.find("recommends", "contentid", contentid);
        assertEquals("ting", rec.get("type"));
        assertEquals(String.valueOf(me.get("uid")), String.valueOf(rec.get("uid")));

        // Mode: single loop keeps the track on "next", sequential moves on to the next one.
        Dialog more = more(player);
        more.findViewById(R.id.dialog_player_more_cycle_view).performClick();
        // One tap switches to mode 1, single loop.
        assertEquals(1, PlayList.getInstance().getMode());
        assertEquals("单曲循环", ((TextView) more.findViewById(R.id.dialog_player_more_cycle_tx)).getText().toString());
        more.dismiss();
        player.findViewById(R.id.play_next_img).performClick();
        AppRun.until(service::isPlaying);
        // In mode 1, next keeps the first track.
        assertEquals(first, PlayList.getInstance().getCurrent().getTitle());
        more(player).findViewById(R.id.dialog_player_more_cycle_view).performClick();
        assertEquals(0, PlayList.getInstance().getMode());
        player.findViewById(R.id.play_next_img).performClick();
        AppRun.until(service::isPlaying);
        // Back in mode 0, next moves to the second title.
        assertEquals(second, PlayList.getInstance().getCurrent().getTitle());

        // The play list screen: a row plays that ting; share and comment act on the playing one.
        player.findViewById(R.id.play_list_view).performClick();
        PlayListActivity queue = AppRun.open(AppRun.nextStarted(player));
        ListView rows = queue.findViewById(R.id.play_list);
        // The queue screen shows every entry of the shared play list.
        assertEquals(PlayList.getInstance().getList().size(), rows.getCount());
        row(rows, 0).performClick();
        deliver(service);
        AppRun.until(service::isPlaying);
        // Row 0 plays the first title again, through a delivered command.
        assertEquals(first, PlayList.getInstance().getCurrent().getTitle());
        player.findViewById(R.id.play_share_img).performClick();
        // Share opens a SharePopupWindow on the application's shadow.
        assertTrue(Shadows.shadowOf(app()).getLatestPopupWindow() instanceof SharePopupWindow);
        player.findViewById(R.id.fragment_play_comment_layout).performClick();
        Intent comment = AppRun.nextStarted(player);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(contentid, comment.getStringExtra("extra_id"));

        // Timer: 30 minutes asked for on the timer screen; when it fires the service stops itself.
        more(player).findViewById(R.id.dialog_player_more_timing_view).performClick();
        TimingActivity timing = AppRun.open(AppRun.nextStarted(player));
        ListView times = timing.findViewById(R.id.timing_list);
        // The third row, index 2, must read the 30-minute option.
        assertEquals("30分钟", ((TextView) times.getChildAt(2).findViewById(R.id.adapter_timing_tx)).getText().toString());
        times.getChildAt(2).performClick();
        // A choice finishes the timer screen at once.
        assertTrue(timing.isFinishing());
        deliver(service);
        // 30 minutes is 30 × 60 × 1000 = 1,800,000 ms, the value the delivered command must set.
        assertEquals(30 * 60 * 1000L, service.getTiming());
        assertFalse(Shadows.shadowOf(service).isStoppedBySelf());
        // The task is run by hand; only then may the service have stopped itself.
        timerTask(service).run();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    // ---- a user's tings ----

    @Test
    public void anchorsTingsListedAndATapPlaysOne() {
        MainActivity main = MusicJobsTest.pushTing(String.valueOf(ting.get("tingid")));
        PlayerService service = MusicJobsTest.startPlayer(main);
        PlayerActivity player = openPlayer(main, service);

        player.findViewById(R.id.play_about_all_ting).performClick();
        Intent open = AppRun.nextStarted(player);
        // The all-tings entry passes the anchor's uid as the screen's id.
        assertEquals(String.valueOf(ting.get("uid")), open.getStringExtra(MyTingActivity.EXTRA_ID));
        MyTingActivity tings = AppRun.open(open);
        ListView list = tings.findViewById(R.id.paged_list);
        // At least three rows, footers not counted, because row 2 is tapped below.
        AppRun.until(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() >= 3);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) shown.add(((TextView) row(list, i).findViewById(R.id.adapter_common_ting_title_tx)).getText().toString());
        List<String> expected = new ArrayList<>();
        for (Map<String, Object> c : store.table("contents")) {
            // Each matching title is added at index 0, so expected runs in reverse store order,
            // newest inserted first.
            if ("ting".equals(c.get("typeName")) && String.valueOf(ting.get("uid")).equals(String.valueOf(c.get("uid")))) expected.add(0, String.valueOf(c.get("title")));
        }
        assertEquals(expected, shown);

        row(list, 2).findViewById(R.id.adapter_common_ting_cover_img).performClick();
        deliver(service);
        AppRun.until(service::isPlaying);
        assertEquals(shown.get(2), PlayList.getInstance().getCurrent().getTitle());
        // The whole shown list becomes the play list, not only the tapped ting.
        assertEquals(shown.size(), PlayList.getInstance().getList().size());
        // The tap also opens the player screen.
        Intent next = AppRun.nextStarted(tings);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- rules and error paths ----

    @Test
    public void collectingWhenLoggedOutAsksToLogIn() {
        // No sign-in here, so the listener is logged out.
        MainActivity main = MusicJobsTest.pushTing(String.valueOf(ting.get("tingid")));
        PlayerActivity player = openPlayer(main, MusicJobsTest.startPlayer(main));
        Dialog more = more(player);
        more.findViewById(R.id.dialog_player_more_fav_view).performClick();
        // The not-logged-in dialog is recognised by its close image.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_login_write_close_img));
        // Drains every started intent; none may open the collect screen.
        for (Intent i = AppRun.nextStarted(player); i != null; i = AppRun.nextStarted(player)) {
            assertFalse(AddCollInfoActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        // Nor is a logged-out listener offered the recommend entry.
        assertEquals(View.GONE, more.findViewById(R.id.dialog_player_more_recommend_view).getVisibility());
    }

    @Test
    public void recommendIsNotOfferedToAListenerWhoIsNoReviewer() {
        Map<String, Object> me = AppRun.signIn("plain listener");
        MainActivity main = MusicJobsTest.pushTing(String.valueOf(ting.get("tingid")));
        PlayerActivity player = openPlayer(main, MusicJobsTest.startPlayer(main));
        long end = System.currentTimeMillis() + 1500; // the user info reply comes meanwhile
        // The wait passes only once the deadline is past.
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, more(player).findViewById(R.id.dialog_player_more_recommend_view).getVisibility());
        // No recommends row may exist for this user.
        assertNull(store.find("recommends", "uid", me.get("uid")));
    }

    @Test
    public void collectingTheSameTingTwiceIntoOneCollectionIsRefused() {
        AppRun.signIn("collector");
        MainActivity main = MusicJobsTest.pushTing(String.valueOf(ting.get("tingid")));
        PlayerActivity player = openPlayer(main, MusicJobsTest.startPlayer(main));
        more(player).findViewById(R.id.dialog_player_more_fav_view).performClick();
        AddCollInfoActivity coll = AppRun.open(AppRun.nextStarted(player));
        AppRun.until(() -> coll.findViewById(R.id.add_collInfo_add_view) != null);
        coll.findViewById(R.id.add_collInfo_add_view).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_collInfo_edit)).setText("Keep");
        create.findViewById(R.id.dialog_create_collInfo_btn).performClick();
        AppRun.until(coll::isFinishing);
        Object collid = store.find("collections", "name", "Keep").get("id");

        // Again: the list marks the collection as already holding the ting, and a tap on it is refused.
        more(player).findViewById(R.id.dialog_player_more_fav_view).performClick();
        AddCollInfoActivity again = AppRun.open(AppRun.nextStarted(player));
        ListView list = again.findViewById(R.id.add_collInfo_list);
        // Row 1 is tapped, so the list must hold more than two rows first.
        AppRun.until(() -> list.getCount() > 2);
        row(list, 1).performClick();
        // A tap on a collection that already holds the ting shows this toast.
        assertEquals("已经收录过了", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(again.isFinishing());
        int n = 0;
        for (Map<String, Object> x : store.table("contains")) if (String.valueOf(collid).equals(String.valueOf(x.get("collid")))) n++;
        // The collection still holds the ting exactly once.
        assertEquals(1, n);
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity's global player icon opens the player screen. */
    private static PlayerActivity openPlayer(MainActivity main, PlayerService service) {
        // Waits for playback before the player screen is opened.
        AppRun.until(service::isPlaying);
        return MusicJobsTest.openPlayer(main);
    }

    /** The player's "more" button and the dialog it shows. */
    private static Dialog more(PlayerActivity player) {
        player.findViewById(R.id.play_more_img).performClick();
        // Idling the main looper lets the dialog show before ShadowDialog reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The next command the screens sent the running service, delivered as the system delivers it. */
    private static void deliver(PlayerService service) {
        // The screen's command may be started later, so the wait polls until one is queued on the
        // application's shadow.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        Intent command = Shadows.shadowOf(app()).getNextStartedService();
        // Only intents aimed at PlayerService are accepted; any other start fails the test.
        assertEquals(PlayerService.class.getName(), command.getComponent().getClassName());
        // Delivered with flags 0 and start id 2.
        service.onStartCommand(command, 0, 2);
    }

    /** The list's row at a position, scrolled into view. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After setSelection and idling, the child index is the position minus the first visible
        // position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(Object ting) {
        // Items are cast to TingInfo; other item types fail here.
        return ((com.zennovia.client.model.TingInfo) ting).getTitle();
    }

    /** The sleep timer's task, run here instead of waiting for java.util.Timer's thread. */
    private static TimerTask timerTask(PlayerService service) {
        // timerTask is a private field of the service.
        return read(service, "timerTask");
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Object o, String field) {
        try {
            // getDeclaredField looks only at the runtime class's own fields, not at inherited
            // ones.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an IllegalStateException, so a missing field fails the
            // test at once.
            throw new IllegalStateException(e);
        }
    }
}

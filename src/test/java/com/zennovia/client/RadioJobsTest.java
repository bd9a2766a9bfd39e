/*
 * Robolectric tests that drive the radio screens reached from MainActivity's channel panel by real
 * clicks, and check what each screen shows against the rows of the Store that AppRun.players()
 * returns before every test. The expected values are built from store tables and compared as sets
 * of titles, so order and repeats on screen do not matter. AppRun.until polls a condition while
 * loads finish in the background. ReflectionHelpers reads private activity fields (radioInfo,
 * radioAdapter, the subscription views) that the screens expose no other way. The path goes radio
 * home, then all radios, then one radio, and back to a category opened from the same home screen.
 */
package com.zennovia.client;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.adapter.RadioAdapter;
import com.zennovia.client.model.RadioInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.ui.activity.RadioCategoryActivity;
import com.zennovia.client.ui.activity.RadioListActivity;
import com.zennovia.client.ui.activity.ReadHomeActivity;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browse radio from MainActivity's channel panel: radio home, all radios, one radio, a category. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    /**
     * Set in server() before each test, and read by the tests and by the helpers radioTitles and
     * subscription.
     */
    private Store store;

    /**
     * JUnit makes a new instance for each test, so each test gets the store from this call and not
     * one left by another test.
     */
    @Before
    public void server() {
        store = AppRun.players();
    }

    // ---- browse radio ----

    @Test
    public void browseRadioSubscribeCategoryAndPlay() {
        // Kept as Object because subscription() compares it through String.valueOf, so a numeric
        // or a string uid both match.
        Object me = AppRun.signIn("radio fan").get("uid");
        ReadHomeActivity home = radioHome();
        GridView picks = home.findViewById(R.id.fragment_radio_grid);
        // The grid's adapter is set only when its request has answered, so reading it earlier
        // would see null.
        AppRun.until(() -> picks.getAdapter() != null);
        Set<String> flagged = new HashSet<>();
        // Expected set: titles of content rows whose recommend is exactly Boolean.TRUE; a null or
        // the string "true" does not count.
        for (Map<String, Object> c : store.table("contents")) if (Boolean.TRUE.equals(c.get("recommend"))) flagged.add((String) c.get("title"));
        // Set equality: an extra or a missing title fails, while order and repeated titles in the
        // grid are ignored.
        assertEquals(flagged, gridTitles(picks, R.id.adapter_radio_ting_grid_title_tx));
        GridView hot = home.findViewById(R.id.fragment_radio_hot_radio_grid);
        AppRun.until(() -> hot.getAdapter() != null);
        Set<String> hotTitles = gridTitles(hot, R.id.adapter_radio_grid_title_tx);
        // The hot grid holds at most four radios: with 3 radio rows the expected size is 3, with
        // 10 it is 4. The size is of a set, so two radios with the same title would count once.
        assertEquals(Math.min(4, store.table("radios").size()), hotTitles.size());
        assertTrue(radioTitles().containsAll(hotTitles));

        // "More radios", then one radio from that list.
        home.findViewById(R.id.fragment_radio_all_radio_view).performClick();
        // nextStarted takes the intent the click started from home; open builds and shows that
        // activity.
        RadioListActivity all = AppRun.open(AppRun.nextStarted(home));
        ListView radios = all.findViewById(R.id.radio_list_list);
        AppRun.until(() -> radios.getAdapter() != null);
        Map<String, Object> radio = store.find("radios", "title", "Letters at Dusk");
        // Items that are not RadioInfo are skipped. If the radio matches more than once, the last
        // match wins.
        int at = -1;
        for (int i = 0; i < radios.getAdapter().getCount(); i++) {
            Object item = radios.getAdapter().getItem(i);
            if (item instanceof RadioInfo && radio.get("id").equals(((RadioInfo) item).getId())) at = i;
        }
        // Clicks the row's own layout view, not the ListView item, so the listener that the
        // adapter sets on that view runs.
        radios.getAdapter().getView(at, null, radios).findViewById(R.id.adapter_radio_list_layout).performClick();
        RadioActivity one = AppRun.open(AppRun.nextStarted(all));
        TextView title = one.findViewById(R.id.title_bar_title_tx);
        // Both fields are filled when the radio's requests answer; the title is read only after
        // that.
        AppRun.until(() -> ReflectionHelpers.getField(one, "radioInfo") != null && ReflectionHelpers.getField(one, "radioAdapter") != null);
        assertEquals("Letters at Dusk", title.getText().toString());
        RadioAdapter programmes = ReflectionHelpers.getField(one, "radioAdapter");
        Set<String> shown = new HashSet<>(), ofRadio = new HashSet<>();
        // Each item is cast to TingInfo, so the adapter is expected to hold programmes only.
        for (int i = 0; i < programmes.getCount(); i++) shown.add(((TingInfo) programmes.getItem(i)).getTitle());
        // Uses equals on the raw values, so the radio id and the content's radioid must have the
        // same Java type to match.
        for (Map<String, Object> c : store.table("contents")) if (radio.get("id").equals(c.get("radioid"))) ofRadio.add((String) c.get("title"));
        assertEquals(ofRadio, shown);

        // Subscribe, then unsubscribe: the stand-in's subscriptions row comes and goes.
        ReflectionHelpers.<android.view.View>getField(one, "subscriptionView").performClick();
        // Polls the subscriptions table until the row for this user and radio appears, which
        // happens only once the subscribe request has reached the store.
        AppRun.until(() -> subscription(me, radio.get("id")) != null);
        android.view.View subscribed = ReflectionHelpers.getField(one, "subscriptionAlreadyImageView");
        // The subscribed image becomes visible after the subscribe succeeds, and clicking it sends
        // the unsubscribe.
        AppRun.until(() -> subscribed.getVisibility() == android.view.View.VISIBLE);
        subscribed.performClick();
        AppRun.until(() -> subscription(me, radio.get("id")) == null);

        // Tapping a programme row plays it.
        TingInfo second = (TingInfo) programmes.getItem(1);
        ListView list = one.findViewById(R.id.radio_listView);
        programmes.getView(1, null, list).performClick();
        // peek only looks at the queue; the get on the next line removes the intent so a later
        // peek sees only newer starts.
        AppRun.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and delivers one start command with startId 1.
        PlayerService service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1).get();
        AppRun.until(service::isPlaying);
        // PlayList is a process-wide singleton; its current item has to be the programme that was
        // tapped.
        assertEquals(second.getTingid(), PlayList.getInstance().getCurrent().getTingid());

        // A category lists only the programmes of its style.
        home.findViewById(R.id.fragment_radio_category_poems_view).performClick();
        // The radio home screen is still usable after the screens opened above, so the category is
        // opened from it.
        RadioCategoryActivity poems = AppRun.open(AppRun.nextStarted(home));
        AppRun.until(() -> ReflectionHelpers.getField(poems, "radioAdapter") != null);
        RadioAdapter styled = ReflectionHelpers.getField(poems, "radioAdapter");
        Set<String> listed = new HashSet<>(), ofStyle = new HashSet<>();
        for (int i = 0; i < styled.getCount(); i++) listed.add(((TingInfo) styled.getItem(i)).getTitle());
        // String.valueOf lets a numeric 6 and the string "6" in the style column both match.
        for (Map<String, Object> c : store.table("contents")) if ("6".equals(String.valueOf(c.get("style")))) ofStyle.add((String) c.get("title"));
        assertEquals(ofStyle, listed);
    }

    /**
     * Reuses ReadingJobsTest's strip check on the radio home's subject list, with this test's
     * store.
     */
    @Test
    public void theChannelsSubjectStripShowsTheRadioSubjects() {
        ReadingJobsTest.subjectStrip(radioHome(), R.id.fragment_radio_subject_list, store, 2);
    }

    // ---- rules and error paths ----

    @Test
    public void subscribingLoggedOutAsksToLogInAndStoresNothing() {
        // No one is signed in here, so the tap on subscribe has to stop at the login prompt.
        Map<String, Object> radio = store.find("radios", "title", "Long Road Radio");
        RadioActivity one = openRadio(String.valueOf(radio.get("id")));
        AppRun.until(() -> ReflectionHelpers.getField(one, "radioInfo") != null);
        ReflectionHelpers.<android.view.View>getField(one, "subscriptionView").performClick();
        // The latest dialog must be showing and must contain the login button, which marks it as
        // the login prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.fragment_login_btn));
        // Looks at every subscriptions row, for any user: none may name this radio.
        for (Map<String, Object> sub : store.table("subscriptions")) assertTrue(!radio.get("id").equals(sub.get("sid")));
    }

    /**
     * Signed in, then opens an id that matches no radio row.
     */
    @Test
    public void unknownRadioShowsNoInfoAndAFailedList() {
        AppRun.signIn("curious");
        RadioActivity one = openRadio("no-such-radio");
        TextView footer = one.findViewById(R.id.load_more_footer_tx);
        // Waits until the list footer shows its failed-load text; only then are the empty info and
        // the default title asserted.
        AppRun.until(() -> "加载失败，点击重试".equals(footer.getText().toString()));
        assertNull(ReflectionHelpers.getField(one, "radioInfo"));
        assertEquals("电台", ((TextView) one.findViewById(R.id.title_bar_title_tx)).getText().toString());
    }

    // ---- the way there ----

    /** MainActivity's channel panel, the radio channel. */
    private static ReadHomeActivity radioHome() {
        // The channel panel is hidden at first; showOtherChannel brings it up so the radio entry
        // can be clicked.
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.showOtherChannel();
        main.findViewById(R.id.home_channel_radio_layout).performClick();
        // The radio entry starts ReadHomeActivity, which holds the radio fragment's views.
        return AppRun.open(AppRun.nextStarted(main));
    }

    /** A radio opened as RadioGridAdapter / RadioListAdapter open it. */
    private static RadioActivity openRadio(String id) {
        // Builds the same intent the radio adapters build, carrying the radio id under
        // EXTRA_RADIO_ID.
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class).putExtra(RadioActivity.EXTRA_RADIO_ID, id));
    }

    /**
     * Inflates each position with no recycled view and reads the title TextView found by titleId,
     * so every row is built fresh from the adapter's data.
     */
    private static Set<String> gridTitles(GridView grid, int titleId) {
        Set<String> titles = new HashSet<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) titles.add(((TextView) a.getView(i, null, grid).findViewById(titleId)).getText().toString());
        return titles;
    }

    /**
     * All radio titles in the store; the hot grid's titles must be a subset of these.
     */
    private Set<String> radioTitles() {
        Set<String> titles = new HashSet<>();
        for (Map<String, Object> r : store.table("radios")) titles.add((String) r.get("title"));
        return titles;
    }

    private Map<String, Object> subscription(Object uid, Object sid) {
        // Iterates while holding the store's monitor, so any code that synchronizes on the same
        // store cannot change the table during the loop.
        synchronized (store) {
            for (Map<String, Object> sub : store.table("subscriptions")) {
                // Matches on the string forms of uid and sid, and only rows whose type reads "1"
                // count as this kind of subscription.
                if (String.valueOf(uid).equals(String.valueOf(sub.get("uid"))) && String.valueOf(sid).equals(String.valueOf(sub.get("sid")))
                        && "1".equals(String.valueOf(sub.get("type")))) return sub;
            }
            // null means no such row, which is what the unsubscribe wait above polls for.
            return null;
        }
    }
}

package com.zennovia.client;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.linearlistview.LinearListView;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.SearchRecommendInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.SearchActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search from MainActivity's search button by hot word, suggestion and typed words, and follow a user found. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private Store store;
    private MainActivity main;
    /**
     * Set in start before each test, and replaced when a test opens the search screen again so
     * that it loads anew.
     */
    private SearchActivity search;

    @Before
    public void start() {
        store = AppRun.server().store;
        // Set before MainActivity is started, so main opens with this preference value already
        // stored.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        main = AppRun.open(AppStartTest.skipSplash());
        search = openSearch();
    }

    @Test
    public void hotWordsLeadWithTheMostReadContent() {
        Map<String, Object> topic = store.find("contents", "title", "What book changed your mind?");
        // Adds 100000 to the views, read through String.valueOf so that a stored number and a
        // stored string both parse; the change is made under the store's lock, like every store
        // write in these tests.
        synchronized (store) { topic.put("views", Long.parseLong(String.valueOf(topic.get("views"))) + 100000); }
        // The search screen opened in start has already asked for its hot words, so it is opened
        // again to fetch a list that sees the raised count.
        search = openSearch();
        ListView hot = search.findViewById(R.id.search_recommend_list);
        AppRun.until(() -> hot.getAdapter() != null);
        SearchRecommendInfo top = (SearchRecommendInfo) hot.getAdapter().getItem(0);
        assertEquals("What book changed your mind?", top.getTitle());
        // The row's type value is checked as the server sends it; the click below is what turns
        // the row into a FeedDetailActivity start.
        assertEquals(24, top.getType());
        // getView builds the row outside the list, and clicking it starts the next screen, which
        // nextStarted reads back.
        hot.getAdapter().getView(0, null, hot).performClick();
        Intent next = AppRun.nextStarted(search);
        assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(topic.get("id"), next.getStringExtra("extra_id"));
    }

    @Test
    public void typingSuggestsWordsAndTappingOneSearchesIt() {
        type("night");
        ListView keys = search.findViewById(R.id.search_key_list);
        // The list needs both an adapter and VISIBLE, since suggestions arrive after the typing
        // and the list is shown only then.
        AppRun.until(() -> keys.getAdapter() != null && keys.getVisibility() == View.VISIBLE);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) words.add((String) keys.getAdapter().getItem(i));
        assertTrue(words.toString(), words.contains("Night radio: letters"));
        // Every suggestion must contain the typed word in any case, e.g. "Night radio: letters"
        // contains "night".
        for (String w : words) assertTrue(w, w.toLowerCase().contains("night"));
        // Tapping the first suggestion runs a search with it. The Ting label gains its "\n" count
        // line only when results arrive, which is what the wait below watches.
        keys.performItemClick(keys.getAdapter().getView(0, null, keys), 0, 0);
        RadioButton tings = search.findViewById(R.id.search_radio_ting);
        AppRun.until(() -> tings.getText().toString().startsWith("Ting\n"));
        // After a search the suggestion list is hidden again.
        assertEquals(View.GONE, keys.getVisibility());
    }

    @Test
    public void searchAllCountsEachKind() {
        // One user and two contents, all matching "quokka", are added under the lock, so each
        // kind's count is known: 1 user + 1 article + 1 topic gives the all count of 3.
        synchronized (store) {
            UserRoutes.newUser(store, "Quokka Fan", "pw");
            content("article", "Quokka island", "A day among the quokkas.");
            content("topic", "Best quokka photo?", "Post yours.");
        }
        submit("quokka");
        RadioButton all = search.findViewById(R.id.search_radio_all);
        // The all label gets its "\n" count line only when the counts arrive, so the prefix marks
        // the end of the search.
        AppRun.until(() -> all.getText().toString().startsWith("全部\n"));
        assertEquals("全部\n3", all.getText().toString());
        assertEquals("用户\n1", text(R.id.search_radio_user));
        assertEquals("故事\n1", text(R.id.search_radio_article));
        assertEquals("话题\n1", text(R.id.search_radio_topic));
        assertEquals("片刊\n0", text(R.id.search_radio_essays));
        assertEquals("Ting\n0", text(R.id.search_radio_ting));
        assertEquals("音乐\n0", text(R.id.search_radio_music));
        LinearListView users = search.findViewById(R.id.fragment_search_all_user_list);
        assertEquals("Quokka Fan", ((UserInfo) users.getAdapter().getItem(0)).getUname());
        // The user count row shows the same 1 as the user radio label, in its own format.
        assertEquals("1人", text(R.id.fragment_search_all_user_count_tx));
        assertEquals(View.GONE, search.findViewById(R.id.fragment_search_all_more_music_view).getVisibility());

        // A new key that finds no one empties the user list, and the count row goes with it.
        submit("zzqx nothing");
        // The second search runs on the same screen, so the wait is for its all count of 0, not
        // just for any count.
        AppRun.until(() -> "全部\n0".equals(all.getText().toString()));
        assertEquals(0, users.getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.fragment_search_all_more_user_view).getVisibility());
    }

    @Test
    public void articlesByType() {
        List<Object> rows = byType("tea farm", R.id.search_radio_article);
        ContentInfo tea = (ContentInfo) rows.get(0);
        assertEquals("Notes from a tea farm", tea.getTitle());
        assertEquals(1, rows.size());
        // Page 4 of the pager is the one holding the article list here, the page that byType read
        // after the article radio button was clicked.
        ListView list = shownList(4);
        // The title text view inside the built row takes the click and starts the detail screen
        // for that content's id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_search_article_title_tx).performClick();
        Intent next = AppRun.nextStarted(search);
        assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tea.getId(), next.getStringExtra("extra_id"));
    }

    @Test
    public void collectionsByType() {
        CollInfo coll = (CollInfo) byType("habits", R.id.search_radio_essays).get(0);
        assertEquals("Small habits", coll.getName());
        assertEquals("Lin Qiu", coll.getUserinfo().getUname());
    }

    @Test
    public void tingsByType() {
        List<String> titles = new ArrayList<>();
        for (Object t : byType("night radio", R.id.search_radio_ting)) titles.add(((TingInfo) t).getTitle());
        assertTrue(titles.toString(), titles.contains("Night radio: letters"));
    }

    @Test
    public void topicsByType() {
        assertEquals("What book changed your mind?", ((ContentInfo) byType("book", R.id.search_radio_topic).get(0)).getTitle());
    }

    @Test
    public void musicByType() {
        ContentInfo song = (ContentInfo) byType("harbor lights", R.id.search_radio_music).get(0);
        assertEquals("Slow Tide", song.getTitle());
        // The song id comes through on the ContentInfo as a string.
        assertEquals("1770409", song.getSongid());
    }

    @Test
    public void findAUserAndFollowThem() {
        Map<String, Object> me = signIn();
        // Status 0 is what search reports for a user the signed-in user does not follow.
        UserInfo mo = (UserInfo) byType("night radio host", R.id.search_radio_user).get(0);
        assertEquals("Mo Bai", mo.getUname());
        assertEquals(0, mo.getStatus());
        tapFollow(0);
        // mo is the same object the adapter holds, so the wait polls the status that the follow
        // tap sets to 1.
        AppRun.until(() -> mo.getStatus() == 1);
        assertTrue(follows(me.get("uid"), mo.getUid()));
    }

    @Test
    public void someoneWhoFollowsYouBackIsUnfollowedToOneWay() {
        Map<String, Object> me = signIn();
        Object su = store.find("users", "uname", "Su Yu").get("uid");
        synchronized (store) {
            // Follow rows in both directions make the pair mutual; search then reports status 2,
            // and tapping follow removes only the row from me to Su Yu, leaving status 3.
            store.insert("follows", new JSONObject().fluentPut("uid", me.get("uid")).fluentPut("touid", su));
            store.insert("follows", new JSONObject().fluentPut("uid", su).fluentPut("touid", me.get("uid")));
        }
        UserInfo user = (UserInfo) byType("Su Yu", R.id.search_radio_user).get(0);
        assertEquals(2, user.getStatus());
        tapFollow(0);
        AppRun.until(() -> user.getStatus() == 3);
        assertFalse(follows(me.get("uid"), su));
        assertTrue(follows(su, me.get("uid")));
    }

    @Test
    public void followWithoutSigningInIsRefused() {
        UserInfo user = (UserInfo) byType("Lin Qiu", R.id.search_radio_user).get(0);
        tapFollow(0);
        // Signed out, the tap only shows the sign-in toast, and the row's status stays 0.
        AppRun.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.getStatus());
    }

    @Test
    public void wordsThatMatchNothingGiveTheEmptyState() {
        type("zzqx");
        // Typing words that match nothing shows the empty-state image instead of suggestions.
        AppRun.until(() -> search.findViewById(R.id.search_null_imageView).getVisibility() == View.VISIBLE);
        submit("zzqx nothing");
        AppRun.until(() -> text(R.id.search_radio_all).startsWith("全部\n"));
        assertEquals("全部\n0", text(R.id.search_radio_all));
        assertEquals(View.GONE, search.findViewById(R.id.fragment_search_all_more_article_view).getVisibility());
        ((RadioButton) search.findViewById(R.id.search_radio_article)).performClick();
        // Waits about 1.5 s of wall-clock time while AppRun.until keeps the app running, so a late
        // list load has time to land before the adapter is checked.
        long end = System.currentTimeMillis() + 1500;
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertNull(shownList(4).getAdapter());
    }

    @Test
    public void anEmptyQueryIsNotSearched() {
        // With empty text, submit does not wait for suggestions, because its until condition is
        // already true.
        submit("");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // No search ran, so the pager never got an adapter and the suggestion list stays hidden.
        assertNull(((ViewPager) search.findViewById(R.id.search_viewpager)).getAdapter());
        assertEquals(View.GONE, search.findViewById(R.id.search_key_list).getVisibility());
    }

    // ---- the user's steps ----

    private SearchActivity openSearch() {
        main.findViewById(R.id.main_search_img).performClick();
        // Whatever screen the button started is opened; no class check is made here.
        return AppRun.open(AppRun.nextStarted(main));
    }

    /** A user registered with the stand-in, kept by the app as its sign-in screens keep one. */
    private Map<String, Object> signIn() {
        return AppRun.signIn("searcher");
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
    }

    /** Types the words, lets their suggestions come as they do while a user types, and presses the keyboard's search key. */
    private void submit(String text) {
        type(text);
        // Either suggestions or the empty-state image shows that the typing was handled; an empty
        // text skips the wait.
        AppRun.until(() -> search.findViewById(R.id.search_key_list).getVisibility() == View.VISIBLE
                || search.findViewById(R.id.search_null_imageView).getVisibility() == View.VISIBLE || text.isEmpty());
        ((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Searches, waits for the all page, taps the kind's radio button and returns the rows its page lists. */
    private List<Object> byType(String query, int radio) {
        submit(query);
        // The all label's "\n" prefix marks the arrival of results, which must come before a
        // kind's radio button is tapped.
        AppRun.until(() -> text(R.id.search_radio_all).startsWith("全部\n"));
        ((RadioButton) search.findViewById(radio)).performClick();
        // The current item is read after the radio click, so it is the page for that kind.
        int page = ((ViewPager) search.findViewById(R.id.search_viewpager)).getCurrentItem();
        // Waits until that page's fragment has a view, its list an adapter, and the adapter more
        // than one item; shownList returns null until the fragment's view exists.
        AppRun.until(() -> shownList(page) != null && shownList(page).getAdapter() != null && shownList(page).getAdapter().getCount() > 1);
        ListAdapter a = shownList(page).getAdapter();
        List<Object> rows = new ArrayList<>();
        // The last adapter item is left out, so an adapter of n items yields n - 1 rows; e.g. a
        // count of 2 returns one row.
        for (int i = 0; i < a.getCount() - 1; i++) rows.add(a.getItem(i));
        return rows;
    }

    private void tapFollow(int row) {
        // Page 1 holds the user list, where the follow button lives.
        ListView list = shownList(1);
        list.getAdapter().getView(row, null, list).findViewById(R.id.adapter_search_user_follow_state_img).performClick();
    }

    private ListView shownList(int page) {
        ViewPager pager = search.findViewById(R.id.search_viewpager);
        View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        // Returns null while the page's fragment has no view yet, so callers must check before
        // reading the list.
        return root == null ? null : (ListView) root.findViewById(R.id.fragment_search_list);
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private void content(String type, String title, String desc) {
        // Every content added here is written by Lin Qiu, whose user row must already be in the
        // store.
        Object author = store.find("users", "uname", "Lin Qiu").get("uid");
        // The time is stored in seconds and the views start at 0, so new content never outranks
        // the seeded items by reads.
        store.insert("contents", new JSONObject().fluentPut("id", store.nextId()).fluentPut("typeName", type).fluentPut("uid", author)
                .fluentPut("title", title).fluentPut("desc", desc).fluentPut("time", System.currentTimeMillis() / 1000).fluentPut("views", 0));
    }

    private boolean follows(Object uid, Object touid) {
        for (Map<String, Object> f : store.table("follows")) {
            // Ids are compared as strings, so a stored 42L matches a given "42".
            if (String.valueOf(f.get("uid")).equals(String.valueOf(uid)) && String.valueOf(f.get("touid")).equals(String.valueOf(touid))) return true;
        }
        return false;
    }
}

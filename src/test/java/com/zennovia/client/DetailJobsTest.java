/*
 * Opens article, timeline, list and contribution screens, either through the message centre or by
 * Intent directly, and checks them against the Store of AppRun's server. Each test signs in with
 * AppRun.signIn, keeps that user in me, seeds rows with store.insert and the PersonalJobsTest
 * helpers row and content, then opens screens with AppRun.open and waits with until. collectedPost
 * and tapCollected go together: the first puts one of my posts into a curator's "Keepers"
 * collection with one like and one comment, and the second walks from MainActivity to that entry
 * and returns the Intent it starts. Failure paths wrap requests in AppRun.failing inside
 * try-with-resources, so only the code inside each block meets the failing paths.
 */
package com.zennovia.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ContributeInfo;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.ContributeDetailActivity;
import com.zennovia.client.ui.activity.EssaysListActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MessageActivity;
import com.zennovia.client.ui.activity.MessageFavActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.SelectTagActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.WordCardActivity;
import com.zennovia.client.ui.fragment.CafeFragment;
import com.zennovia.client.ui.fragment.CafeTimeFlowFragment;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.ui.fragment.MyContentFragment;
import com.zennovia.client.ui.fragment.PersonalFragment;
import com.zennovia.client.ui.fragment.ShopFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.zennovia.client.AppRun.until;
import static com.zennovia.client.PersonalJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The article and timeline pages (from the message centre's 收录 list), and the list screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Fetched before each test; tests seed it and read back what the screens sent.
     */
    private Store store;
    /**
     * Set by each test's own sign-in; the helpers use it as the author of seeded posts.
     */
    private Map<String, Object> me;

    @Before
    public void server() {
        // The version preference is written here, before any test opens a screen.
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
    }

    // ---- the jobs ----

    @Test
    public void myCollectedArticleShowsItsBodyAuthorCountsAndTwoOthersAndIDeleteIt() {
        // Signing in comes first because collectedPost makes me the author of the post.
        me = AppRun.signIn("essayist");
        Object a = collectedPost("article", "On small rivers");
        // The body is set on the stored row after seeding, so the page's request returns it.
        store.find("contents", "id", a).put("body", "<p>Water finds its way.</p>");
        ArticleActivity page = AppRun.open(tapCollected());
        WebView web = page.findViewById(R.id.article_web);
        until(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The loaded HTML must hold the title as an h1 directly followed by the body.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>On small rivers</h1><p>Water finds its way.</p>"));
        assertEquals("essayist", text(page, R.id.include_detail_top_title_bar_author_textView));
        // Waits for the second recommendation; both titles must be other articles in the store and
        // differ from each other.
        until(() -> !text(page, R.id.article_recommend_second_title_tx).isEmpty());
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> c : store.table("contents")) if ("article".equals(c.get("typeName")) && !a.equals(c.get("id"))) others.add(c.get("title"));
        assertTrue(others.contains(text(page, R.id.article_recommend_first_title_tx)));
        assertTrue(others.contains(text(page, R.id.article_recommend_second_title_tx)));
        assertNotEquals(text(page, R.id.article_recommend_first_title_tx), text(page, R.id.article_recommend_second_title_tx));

        // Once the web view has loaded the page, the bottom shows the counts; a like adds mine.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // After the load finished, one second of main-looper time runs the page's delayed work
        // before the counts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The counts come from collectedPost: the curator's single like and single comment; the
        // collection name is shown as well.
        assertEquals("1", text(page, R.id.article_heart_count_tx));
        assertEquals("评论( 1 )", text(page, R.id.article_comment_count_tx));
        assertEquals("Keepers", text(page, R.id.article_fav_name_tx));
        // My like raises the title bar's count from 1 to 2 and adds a likes row.
        page.findViewById(R.id.article_heart_view).performClick();
        until(() -> "2".equals(text(page, R.id.title_bar_like_count_tx)));
        assertNotNull(find("likes", "contentid", a, "uid", me.get("uid")));

        delete(page);
        // Deletion marks the row with deleted = 1 rather than removing it.
        assertEquals(1, store.find("contents", "id", a).get("deleted"));
    }

    @Test
    public void myCollectedTimelineShowsItsTextAuthorCountsTakesACommentAndIDeleteIt() {
        me = AppRun.signIn("diarist");
        Object t = collectedPost("timeline", "Rain on the tiles");
        TimeLineActivity page = AppRun.open(tapCollected());
        // The text views are private fields read by reflection.
        TextView content = ReflectionHelpers.getField(page, "content_tx");
        until(() -> "Rain on the tiles".equals(content.getText().toString()));
        assertEquals("diarist", text(page, R.id.include_detail_top_title_bar_author_textView));
        assertEquals("by:  diarist", ((TextView) ReflectionHelpers.getField(page, "by_tx")).getText().toString());
        assertEquals("Keepers", ((TextView) ReflectionHelpers.getField(page, "special_tx")).getText().toString());
        // Both counts are 1, from the curator's like and comment seeded by collectedPost.
        assertEquals("1", text(page, R.id.title_bar_like_count_tx));
        assertEquals("1", text(page, R.id.title_bar_comment_count_tx));

        ((EditText) page.findViewById(R.id.timeline_comment_edit)).setText("Heard it too");
        page.findViewById(R.id.timeline_comment_send_layout).performClick();
        // The comment counts as sent once a comments row with this text exists for the post, under
        // my uid.
        until(() -> find("comments", "contentid", t, "content", "Heard it too") != null);
        assertEquals(me.get("uid"), find("comments", "contentid", t, "content", "Heard it too").get("uid"));

        delete(page);
        assertEquals(1, store.find("contents", "id", t).get("deleted"));
    }

    /** Every list screen and fragment that nothing starts or hosts shows its list when opened or hosted as its code expects. */
    @Test
    public void theUnstartedListScreensAndFragmentsShowWhatTheStoreHolds() {
        me = AppRun.signIn("browser");
        // Two collections with the same tag; only road gets a subscription row for me.
        Object quiet = collection("Quiet songs", "音乐"), road = collection("Road songs", "音乐");
        store.insert("subscriptions", row("id", store.nextId(), "uid", me.get("uid"), "sid", road, "type", 2, "time", 1L, "seen", 1L));
        EssaysListActivity essays = AppRun.open(new Intent(context(), EssaysListActivity.class).putExtra(EssaysListActivity.EXTRA_TYPE, 5));
        ListView colls = essays.findViewById(R.id.essays_list);
        until(() -> colls.getAdapter() != null && colls.getAdapter().getCount() > 1);
        View first = colls.getAdapter().getView(0, null, colls);
        assertEquals("Road songs", ((TextView) first.findViewById(R.id.adapter_cafe_essays_title_tx_left)).getText().toString());
        assertEquals("Quiet songs", ((TextView) first.findViewById(R.id.adapter_cafe_essays_title_tx_right)).getText().toString());
        // One adapter row holds two collections, so the count without the footer is 1 when no
        // other tag exists.
        assertEquals(1, colls.getAdapter().getCount() - colls.getFooterViewsCount()); // one row of two: no other tag

        // A music tag: the hot slot shows the music posts' tag, and typing finds it (not a topic tag).
        SelectTagActivity tags = AppRun.open(new Intent(context(), SelectTagActivity.class).putExtra(SelectTagActivity.EXTRA_TYPE, SelectTagActivity.EXTRA_VALUE_MUSIC));
        // "Slow songs" is not inserted by this test, so it comes from rows the store already
        // holds.
        until(() -> "Slow songs".equals(text(tags, R.id.select_tag_hot_first_tx)));
        ((EditText) tags.findViewById(R.id.select_tag_edit)).setText("slow");
        ListView found = tags.findViewById(R.id.select_tag_list);
        until(() -> found.getAdapter() != null);
        // Typing a part of the name lists the full tag first.
        assertEquals("Slow songs", found.getAdapter().getItem(0));

        WordCardActivity card = AppRun.open(new Intent(context(), WordCardActivity.class));
        until(() -> text(card, R.id.word_card_number_tx).startsWith("Vol."));
        long latest = 0;
        // The expected volume is the highest number in wordcards; numbers 3 and 7 would give
        // "Vol.7".
        for (Map<String, Object> w : store.table("wordcards")) latest = Math.max(latest, ((Number) w.get("number")).longValue());
        assertEquals("Vol." + latest, text(card, R.id.word_card_number_tx));

        ShopFragment shop = new ShopFragment();
        // The fragment is hosted in a bare activity's content view; commitNow makes its view exist
        // right away.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        RecyclerView goods = shop.getView().findViewById(R.id.fragment_shop_recyclerView);
        until(() -> goods.getAdapter() != null);
        // The first holder is created and bound by hand, since the RecyclerView is not laid out.
        RecyclerView.ViewHolder h = goods.getAdapter().createViewHolder(goods, goods.getAdapter().getItemViewType(0));
        goods.getAdapter().bindViewHolder(h, 0);
        // The first item must show the title of the content whose buy link is that shop URL.
        assertEquals(store.find("contents", "buyurl", "https://shop.example/#/proInfo/2").get("title"),
                ((TextView) h.itemView.findViewById(R.id.adapter_shop_title_tx)).getText().toString());

        // The cafe's fragments, in the cafe screen they report their scrolling to: my posts, newest first.
        PersonalJobsTest.content(store, "article", me, "First essay");
        // Added after the article, so this note is the newer post.
        PersonalJobsTest.content(store, "timeline", me, "Latest note");
        MyCafeActivity cafe = AppRun.open(new Intent(context(), MyCafeActivity.class).putExtra("extra_id", (String) me.get("uid")));
        // The cafe info is loaded asynchronously; it is copied into the fragments' arguments
        // below.
        until(() -> ReflectionHelpers.getField(cafe, "cafeInfo") != null);
        Bundle args = new Bundle();
        args.putString("extra_id", (String) me.get("uid"));
        args.putSerializable("extra_cafe", (CafeInfo) ReflectionHelpers.getField(cafe, "cafeInfo"));
        // Both fragments get the same arguments and are hosted in the cafe activity.
        for (Fragment f : new Fragment[]{new CafeTimeFlowFragment(), new PersonalFragment()}) {
            f.setArguments(args);
            cafe.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            ListView posts = f.getView().findViewById(R.id.fragment_cafe_time_flow_list);
            // Four items are a header, the two posts and a footer; position 1 is the newer note
            // and position 2 the older essay.
            until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 4); // header, two posts, footer
            View latestPost = posts.getAdapter().getView(1, null, posts), firstPost = posts.getAdapter().getView(2, null, posts);
            assertEquals("Latest note", ((TextView) latestPost.findViewById(R.id.adapter_common_timeline_desc_tx)).getText().toString());
            assertEquals("First essay", ((TextView) firstPost.findViewById(R.id.adapter_common_article_title_tx)).getText().toString());
        }

        // The content picker's page of my articles, its view made again (swiped away and back): each article once.
        MyContentFragment picker = new MyContentFragment(1);
        cafe.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView mine = picker.getView().findViewById(R.id.fragment_select_content_recyclerView);
        // The picker starts with my one article; a second is added before its view is made again.
        until(() -> mine.getAdapter().getItemCount() == 1);
        PersonalJobsTest.content(store, "article", me, "Second essay");
        cafe.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        // Detaching and attaching again destroys and recreates the fragment's view while the
        // fragment stays.
        cafe.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        RecyclerView again = picker.getView().findViewById(R.id.fragment_select_content_recyclerView);
        until(() -> again.getAdapter().getItemCount() != 1);
        // With two articles a reload appended onto the old list would give 3; exactly 2 shows each
        // appears once.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    /** 我的来稿, which nothing starts: with the options of two waiting contributions opened, passing the first passes that one. */
    @Test
    public void passingOneOfTwoOpenedContributionsPassesThatOne() {
        me = AppRun.signIn("keeper");
        // The sender's two posts are offered to my collection as manuscripts in the delivered
        // state.
        Map<String, Object> sender = UserRoutes.newUser(store, "sender", "secret");
        Object coll = collection("Gathered", "文章");
        for (String title : new String[]{"First offer", "Second offer"}) {
            store.insert("manuscripts", row("id", store.nextId(), "collid", coll, "contentid", PersonalJobsTest.content(store, "article", sender, title),
                    "uid", sender.get("uid"), "status", "delivered", "time", 1L, "senderSeen", false));
        }
        ContributeDetailActivity box = AppRun.open(new Intent(context(), ContributeDetailActivity.class).putExtra(ContributeDetailActivity.EXTRA_TYPE, true));
        ListView list = box.findViewById(R.id.contribute_detail_list);
        // The count excludes footers, so both manuscripts must be listed.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.detail_result_wait_to_check).performClick();
        second.findViewById(R.id.detail_result_wait_to_check).performClick();
        // Both rows have their options open, and only the first row's pass button is pressed.
        first.findViewById(R.id.detail_result_pass).performClick();
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each item's sort id is its manuscript id: the first becomes passed, the second stays
        // delivered.
        assertEquals("passed", store.find("manuscripts", "id", ((ContributeInfo) list.getAdapter().getItem(0)).getSortId()).get("status"));
        assertEquals("delivered", store.find("manuscripts", "id", ((ContributeInfo) list.getAdapter().getItem(1)).getSortId()).get("status"));
    }

    // ---- rules and error paths ----

    /**
     * Another user's article offers report, not delete, and follow and report reach the store; my own timeline's delete,
     * sent after another account signed in, is refused and the post stays.
     */
    @Test
    public void onlyTheAuthorDeletesAPost() {
        Map<String, Object> author = UserRoutes.newUser(store, "other", "secret");
        me = AppRun.signIn("reader");
        Object theirs = PersonalJobsTest.content(store, "article", author, "Their essay");
        ArticleActivity page = AppRun.open(new Intent(context(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ID, (String) theirs));
        until(() -> "other".equals(text(page, R.id.include_detail_top_title_bar_author_textView)));
        page.findViewById(R.id.detail_follow_img).performClick();
        // Following is checked by a follows row from my uid to the author's uid.
        until(() -> find("follows", "uid", me.get("uid"), "touid", author.get("uid")) != null);
        View menu = menu(page);
        // For another user's post the menu's delete entry is hidden, while report goes through a
        // confirm dialog to a reports row.
        assertEquals(View.GONE, menu.findViewById(R.id.popup_more_delete_view).getVisibility());
        menu.findViewById(R.id.popup_more_report_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> find("reports", "contentid", theirs, "uid", me.get("uid")) != null);

        Object mine = PersonalJobsTest.content(store, "timeline", me, "Mine alone");
        TimeLineActivity own = AppRun.open(new Intent(context(), TimeLineActivity.class).putExtra(TimeLineActivity.CONTENTID, (String) mine));
        until(() -> "reader".equals(text(own, R.id.include_detail_top_title_bar_author_textView)));
        View ownMenu = menu(own);
        AppRun.signIn("intruder");
        ownMenu.findViewById(R.id.popup_more_delete_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "只能删除自己发布的内容".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, the post's deleted field is still absent.
        assertEquals(null, store.find("contents", "id", mine).get("deleted"));
    }

    /** A timeline page and a cafe's two lists whose request fails say so: the page shows its failed load, each list a toast. */
    @Test
    public void pagesThatFailToLoadSaySo() throws Exception {
        me = AppRun.signIn("unlucky");
        Object mine = PersonalJobsTest.content(store, "timeline", me, "Lost on the way");
        // The info request fails only inside this block; the page then shows its failed-load view.
        try (AutoCloseable down = AppRun.failing("/newTimeLine/info.php")) {
            TimeLineActivity page = AppRun.open(new Intent(context(), TimeLineActivity.class).putExtra(TimeLineActivity.CONTENTID, (String) mine));
            until(() -> page.findViewById(R.id.loading_text).getVisibility() == View.VISIBLE);
        }
        // The cafe is opened after that block, so its own request works.
        MyCafeActivity cafe = AppRun.open(new Intent(context(), MyCafeActivity.class).putExtra("extra_id", (String) me.get("uid")));
        until(() -> ReflectionHelpers.getField(cafe, "cafeInfo") != null);
        Bundle args = new Bundle();
        args.putString("extra_id", (String) me.get("uid"));
        try (AutoCloseable posts = AppRun.failing("/space/listOfUserPost.php"); AutoCloseable colls = AppRun.failing("/collection/listByUid.php")) {
            for (Fragment f : new Fragment[]{new CafeTimeFlowFragment(), new CafeFragment()}) {
                // Clearing toasts first makes each fragment wait for its own failure toast, not
                // the one the previous fragment left.
                ShadowToast.reset();
                f.setArguments(args);
                cafe.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
                until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    /** A programme's page opened as its link opens it, before the programme is in the play list: its comments still load. */
    @Test
    public void aTingPageOpenedWithNothingPlayingLoadsItsComments() {
        me = AppRun.signIn("listener");
        // Nothing is current in the play list when the page opens.
        AppRun.players(); // nothing current in the play list
        Object t = PersonalJobsTest.content(store, "ting", me, "Late letters");
        store.insert("comments", row("id", store.nextId(), "contentid", t, "uid", me.get("uid"), "content", "Read them again", "reid", "", "addtime", 1L));
        // The page gets the ting id from the seeded content row, not the content id, together with
        // the "ting" type.
        FeedDetailActivity page = AppRun.open(new Intent(context(), FeedDetailActivity.class)
                .putExtra("extra_id", String.valueOf(store.find("contents", "id", t).get("tingid"))).putExtra("extra_type", "ting"));
        ListView comments = page.findViewById(R.id.activity_feed_comment_listView);
        // Waits until the list holds more than its headers and footers; the first row after the
        // headers is the seeded comment.
        until(() -> comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        assertEquals("Read them again", ((CommentInfo) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent());
    }

    // ---- helpers ----

    /** A post of mine that a curator put into their collection "Keepers", with the curator's like and comment. */
    private Object collectedPost(String type, String title) {
        // A separate curator owns the collection, so the like and comment come from someone other
        // than me.
        Map<String, Object> curator = UserRoutes.newUser(store, "curator", "secret");
        Object id = PersonalJobsTest.content(store, type, me, title);
        String coll = store.nextId();
        // The seeded rows give the post one like and one comment, which the detail tests expect as
        // counts of 1.
        store.insert("collections", row("id", coll, "name", "Keepers", "desc", "", "uid", curator.get("uid"), "password", "", "time", 1L));
        store.insert("contains", row("id", store.nextId(), "collid", coll, "contentid", id, "time", 2L));
        store.insert("likes", row("id", store.nextId(), "contentid", id, "uid", curator.get("uid")));
        store.insert("comments", row("id", store.nextId(), "contentid", id, "uid", curator.get("uid"), "content", "Kept it", "reid", "", "addtime", 3L));
        return id;
    }

    private Object collection(String name, String tag) {
        String id = store.nextId();
        // The collection's time is its id read as a number, so ids must be numeric or
        // Long.parseLong throws.
        store.insert("collections", row("id", id, "name", name, "desc", "", "tag", tag, "uid", me.get("uid"), "password", "", "time", Long.parseLong(id)));
        return id;
    }

    /** From the app's start: the "me" tab, its messages entry, the 收录 row, and the first item there tapped. */
    private static Intent tapCollected() {
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_my_rb).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("Feed") instanceof FeedFragment
                && main.getSupportFragmentManager().findFragmentByTag("Feed").getView() != null);
        ListView feed = main.getSupportFragmentManager().findFragmentByTag("Feed").getView().findViewById(R.id.fragment_feed_list);
        // The message entry sits in the feed list's first adapter position, built through the
        // adapter because the list is not laid out.
        feed.getAdapter().getView(0, null, feed).findViewById(R.id.header_feed_message_view).performClick();
        MessageActivity box = AppRun.open(AppRun.nextStarted(main));
        ListView kinds = box.findViewById(R.id.message_list);
        until(() -> kinds.getAdapter() != null);
        // Position 2 of the message kinds is the row that opens the collected list.
        kinds.getAdapter().getView(2, null, kinds).performClick();
        MessageFavActivity fav = AppRun.open(AppRun.nextStarted(box));
        ListView list = fav.findViewById(R.id.message_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        // Tapping the first collected item starts the detail page, whose Intent is returned
        // unopened.
        list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_message_fav_content_view).performClick();
        return AppRun.nextStarted(fav);
    }

    /** The page's more menu, opened. */
    private static View menu(android.app.Activity page) {
        page.findViewById(R.id.title_bar_more_view).performClick();
        // The menu is a popup window, found as the application's latest one.
        return Shadows.shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Deletes the page's post through its more menu; the page closes. */
    private static void delete(android.app.Activity page) {
        menu(page).findViewById(R.id.popup_more_delete_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button sends the delete, and the page finishing marks its end.
        until(page::isFinishing);
    }

    /**
     * Returns the first row whose two fields both match by String.valueOf, or null when none does.
     */
    private Map<String, Object> find(String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> r : store.table(table)) {
            if (String.valueOf(v1).equals(String.valueOf(r.get(f1))) && String.valueOf(v2).equals(String.valueOf(r.get(f2)))) return r;
        }
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}

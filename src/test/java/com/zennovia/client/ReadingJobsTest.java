/*
 * Robolectric tests that walk the app's reading screens against a local server, and check what
 * each screen shows against the rows in that server's Store, or check the Store after a click.
 * Each test opens a screen, clicks a view, takes the Intent the activity started with
 * AppRun.nextStarted and launches it with AppRun.open, so the screens are reached the way a user
 * reaches them. AppRun.until waits for lists, texts and toasts that only appear once data has
 * loaded. The helpers near the end build the recurring paths: main screen, Reading channel, a
 * collection opened from a push, and the contribute screen. The row and rows helpers look up Store
 * rows and unwrap list adapters.
 */
package com.zennovia.client;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ReadCategoryInfo;
import com.zennovia.client.model.SubjectInfo;
import com.zennovia.client.model.SubscriptionInfo;
import com.zennovia.client.model.MessageSubscriptionInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.AddEssaysActivity;
import com.zennovia.client.ui.activity.ContributeClassifyActivity;
import com.zennovia.client.ui.activity.ContributeClassifyDetailActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.EssaysManageActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MessageActivity;
import com.zennovia.client.ui.activity.MoreAuthorActivity;
import com.zennovia.client.ui.activity.ReadHomeActivity;
import com.zennovia.client.ui.activity.ReadListActivity;
import com.zennovia.client.ui.activity.SubjectActivity;
import com.zennovia.client.ui.activity.SubjectCoverActivity;
import com.zennovia.client.ui.activity.SubjectListActivity;
import com.zennovia.client.ui.activity.SubscriptionActivity;
import com.zennovia.client.ui.activity.SubscriptionMessageActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The Reading channel, subjects, authors, a collection and subscriptions. */
// The stand-in's HTTPS side runs on the JDK's own TLS, which Robolectric's Conscrypt provider can't reach.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    /**
     * Store of the server behind AppRun; tests read its tables by name, find and insert rows, and
     * compare them with what the screens show.
     */
    private Store store;

    /**
     * Runs before every test, so store always refers to what AppRun.server() returns at that
     * moment.
     */
    @Before
    public void server() {
        store = AppRun.server().store;
    }

    // ---- the jobs ----

    @Test
    public void readingChannelShowsCategoriesAndRecommendedArticles() {
        // The channel is reached from the main screen's channel panel; see readingChannel.
        ReadHomeActivity read = readingChannel();
        AdapterView<?> grid = read.findViewById(R.id.fragment_read_grid);
        // The grid has no adapter until its categories arrive, so reading it any earlier would
        // fail on null.
        AppRun.until(() -> grid.getAdapter() != null);
        // One grid cell for each row of the readTypes table.
        assertEquals(store.table("readTypes").size(), grid.getAdapter().getCount());
        // The first cell must be the Essays category, so this rests on the order of readTypes.
        assertEquals("Essays", ((ReadCategoryInfo) grid.getAdapter().getItem(0)).getTypeName());
        LinearListView hot = read.findViewById(R.id.fragment_read_hot_list);
        AppRun.until(() -> hot.getAdapter() != null);
        // The recommended list holds exactly three articles, whatever the size of the contents
        // table.
        assertEquals(3, hot.getAdapter().getCount());
    }

    @Test
    public void categoryListsItsHotAndNewArticles() {
        ReadHomeActivity read = readingChannel();
        AdapterView<?> grid = read.findViewById(R.id.fragment_read_grid);
        AppRun.until(() -> grid.getAdapter() != null);
        // getView builds a fresh view for the cell at position 1; clicking it starts the
        // category's list activity, and the title check below relies on that cell being Fiction.
        grid.getAdapter().getView(1, null, grid).performClick(); // "Fiction"
        ReadListActivity list = AppRun.open(AppRun.nextStarted(read));
        assertEquals("Fiction", ((TextView) list.findViewById(R.id.title_bar_title_tx)).getText().toString());
        ViewPager pager = list.findViewById(R.id.article_list_viewpager);
        // Two pages are checked, page 0 and page 1, one after the other.
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            // Assumes the fragment manager lists the pager's fragments in page order, so index
            // page is that page's fragment.
            Fragment f = list.getSupportFragmentManager().getFragments().get(page);
            // Both the fragment's view and its list adapter must exist before the rows can be
            // read.
            AppRun.until(() -> f.getView() != null && rows(f.getView().findViewById(R.id.fragment_article_list)) != null);
            Adapter rows = rows(f.getView().findViewById(R.id.fragment_article_list));
            // Each page is expected to hold exactly two articles.
            assertEquals(2, rows.getCount());
            for (int i = 0; i < rows.getCount(); i++) {
                String id = ((NewFeedItemInfo) rows.getItem(i)).getContent().getContentId();
                // Each listed article's content id is looked up in contents, and that row must
                // carry the Fiction tag.
                assertEquals("Fiction", store.find("contents", "id", id).get("tag"));
            }
        }
    }

    @Test
    public void subjectOpensItsArticlesAsAStack() {
        ReadHomeActivity read = readingChannel();
        // This view opens the list of all subjects.
        read.findViewById(R.id.fragment_read_all_subject_view).performClick();
        SubjectListActivity subjects = AppRun.open(AppRun.nextStarted(read));
        ListView list = subjects.findViewById(R.id.subject_list);
        AppRun.until(() -> rows(list) != null);
        SubjectInfo first = (SubjectInfo) rows(list).getItem(0);
        assertEquals("Short fiction", store.find("subjects", "id", first.getId()).get("title")); // newest first
        // Clicking the cover image inside row 0 starts the cover screen, not a click on the row as
        // a whole.
        rows(list).getView(0, null, list).findViewById(R.id.adapter_subject_list_cover_img).performClick();
        SubjectCoverActivity cover = AppRun.open(AppRun.nextStarted(subjects));
        cover.findViewById(R.id.subject_cover_contents_img).performClick();
        SubjectActivity subject = AppRun.open(AppRun.nextStarted(cover));
        TextView total = subject.findViewById(R.id.subject_total_page_tx);
        // No assertion follows: the check is that the page-count text comes to read 2.
        AppRun.until(() -> "2".equals(total.getText().toString()));
    }

    @Test
    public void theChannelsSubjectStripShowsTheNewestSubjects() {
        // Kind 1 is the kind of subjects this channel's strip shows; subjectStrip does the
        // comparison.
        subjectStrip(readingChannel(), R.id.fragment_read_subject_list, store, 1);
    }

    @Test
    public void radioSubjectPlaysItsProgrammes() {
        // The radio subjects list is reached from the radio channel; opened here as it opens it.
        Map<String, Object> radio = store.find("subjects", "kind", 2);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubjectActivity.class);
        intent.putExtra("extra_type", 2);
        // The id goes in as a String whatever type the Store keeps it as, since the activity reads
        // extra_id as text.
        intent.putExtra("extra_id", String.valueOf(radio.get("id")));
        SubjectActivity subject = AppRun.open(intent);
        ViewPager stack = subject.findViewById(R.id.subject_stack);
        // Waits until the pager has an adapter and has added at least one page view.
        AppRun.until(() -> stack.getAdapter() != null && stack.getChildCount() > 0);
        // Uses the last child view the pager has added.
        View page = stack.getChildAt(stack.getChildCount() - 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.adapter_subject_play_img).getVisibility());
        // Clicking the cover fills the PlayList singleton; the wait ends once it holds two
        // programmes.
        page.findViewById(R.id.adapter_subject_cover_img).performClick();
        AppRun.until(() -> com.zennovia.client.player.PlayList.getInstance().getList() != null
                && com.zennovia.client.player.PlayList.getInstance().getList().size() == 2);
    }

    @Test
    public void moreAuthorsListsAuthorsAndFollowsOne() {
        // signIn returns the signed-in user's row, whose uid the follows check uses.
        Map<String, Object> me = AppRun.signIn("reader");
        ReadHomeActivity read = readingChannel();
        read.findViewById(R.id.fragment_read_home_all_popular_view).performClick();
        MoreAuthorActivity authors = AppRun.open(AppRun.nextStarted(read));
        ListView list = authors.findViewById(R.id.message_list);
        AppRun.until(() -> rows(list) != null);
        OtherUser first = (OtherUser) rows(list).getItem(0);
        // Status 0 before the click. The same OtherUser object is polled afterwards, so the
        // adapter must update it in place for the wait to end.
        assertEquals(0, first.getStatus());
        rows(list).getView(0, null, list).findViewById(R.id.adapter_user_info_follow_state_img).performClick();
        AppRun.until(() -> first.getStatus() == 1);
        // A follows row from the reader to the first author must now exist in the Store.
        assertNotNull(row("follows", "uid", me.get("uid"), "touid", first.getUid()));
    }

    @Test
    public void collectionFromAPushSubscribesAndUnsubscribes() {
        Map<String, Object> me = AppRun.signIn("reader");
        // The first collections row serves as the collection throughout this test.
        Map<String, Object> coll = store.table("collections").get(0);
        EssaysActivity essays = collectionFromPush(coll.get("id"));
        View subscribe = essays.findViewById(R.id.title_bar_subscription);
        AppRun.until(() -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        // The toast text is compared literally with the latest toast, so a changed string in the
        // app breaks this wait.
        AppRun.until(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        // row compares as strings, so an id held as a number in one table and as text in another
        // still matches.
        assertNotNull(row("subscriptions", "uid", me.get("uid"), "sid", coll.get("id")));
        // A second click on the same view undoes the subscription, and the row must be gone.
        subscribe.performClick();
        AppRun.until(() -> "取消订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row("subscriptions", "uid", me.get("uid"), "sid", coll.get("id")));
    }

    @Test
    public void mySubscriptionsListsTheSubscribedCollection() {
        AppRun.signIn("reader");
        Map<String, Object> coll = store.table("collections").get(0);
        EssaysActivity essays = collectionFromPush(coll.get("id"));
        View subscribe = essays.findViewById(R.id.title_bar_subscription);
        AppRun.until(() -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        AppRun.until(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing in the program starts the subscriptions screen; it is opened here directly.
        SubscriptionActivity mine = AppRun.open(new Intent(essays, SubscriptionActivity.class));
        ListView list = mine.findViewById(R.id.fragment_subscription_list);
        AppRun.until(() -> rows(list) != null);
        SubscriptionInfo info = (SubscriptionInfo) rows(list).getItem(0);
        // The fresh subscription must be the only one this user has.
        assertEquals(1, rows(list).getCount());
        assertEquals(coll.get("name"), info.getContent().getTitle());
        int subscribers = 0;
        // Counts every subscription to this collection, from any user, comparing ids as strings;
        // the screen's subscriber count must equal it.
        for (Map<String, Object> sub : store.table("subscriptions")) if (String.valueOf(coll.get("id")).equals(String.valueOf(sub.get("sid")))) subscribers++;
        assertEquals(subscribers, info.getSubscribes());
        rows(list).getView(0, null, list).performClick();
        // Clicking the row starts an activity whose extra_id is the collection's id as text.
        assertEquals(String.valueOf(coll.get("id")), AppRun.nextStarted(mine).getStringExtra("extra_id"));
    }

    @Test
    public void ownerReadsWhoSubscribedFromTheMessageBox() {
        Map<String, Object> coll = store.table("collections").get(0);
        // newUser creates the subscriber whose name the owner's message must show.
        Map<String, Object> fan = UserRoutes.newUser(store, "fan", "secret");
        // The subscription is written straight into the Store with the same fields the
        // subscriptions rows use, so the message box has one entry without going through the UI.
        store.insert("subscriptions", new com.alibaba.fastjson.JSONObject(new java.util.LinkedHashMap<String, Object>() {{
            put("id", store.nextId()); put("uid", fan.get("uid")); put("sid", coll.get("id")); put("type", 2);
            put("time", System.currentTimeMillis() / 1000); put("seen", 0);
        }}));
        // Writing the owner's user row as JSON into this preference makes the app treat the
        // collection's owner as signed in.
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(store.find("users", "uid", coll.get("uid"))));
        MainActivity main = mainScreen();
        // This tab shows the fragment tagged Feed; the wait below needs both its type and its
        // view.
        main.findViewById(R.id.main_my_rb).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Feed") instanceof FeedFragment
                && main.getSupportFragmentManager().findFragmentByTag("Feed").getView() != null);
        View me = main.getSupportFragmentManager().findFragmentByTag("Feed").getView();
        me.findViewById(R.id.header_feed_message_view).performClick();
        MessageActivity box = AppRun.open(AppRun.nextStarted(main));
        ListView boxList = box.findViewById(R.id.message_list);
        AppRun.until(() -> boxList.getAdapter() != null);
        // The message box row at position 4 is the one whose click starts the subscription
        // messages screen opened next.
        boxList.getAdapter().getView(4, null, boxList).performClick();
        SubscriptionMessageActivity messages = AppRun.open(AppRun.nextStarted(box));
        ListView list = messages.findViewById(R.id.message_list);
        AppRun.until(() -> rows(list) != null);
        MessageSubscriptionInfo m = (MessageSubscriptionInfo) rows(list).getItem(0);
        // The first message names the subscriber created above and the collection it subscribed
        // to.
        assertEquals("fan", m.getSubscriber().getUname());
        assertEquals(coll.get("name"), m.getCollInfo().getName());
    }

    @Test
    public void contributeMyArticleToAnotherUsersCollection() {
        Map<String, Object> me = AppRun.signIn("contributor");
        // content inserts an article owned by me and returns its id, used later to find the
        // manuscript.
        Object article = PersonalJobsTest.content(store, "article", me, "River notes");
        Map<String, Object> coll = store.table("collections").get(0);
        // 1 is the article count the kinds screen must show before the article list is opened.
        ContributeClassifyDetailActivity pick = contributeScreen(coll.get("id"), 1);
        ListView list = pick.findViewById(R.id.search_result_list);
        AppRun.until(() -> rows(list) != null && rows(list).getCount() == 1);
        assertEquals("River notes", ((ContentInfo) rows(list).getItem(0)).getTitle());
        // performItemClick selects row 0 as a tap on it would.
        list.performItemClick(rows(list).getView(0, null, list), 0, 0);
        pick.findViewById(R.id.title_bar_sure).performClick();
        AppRun.until(() -> "投稿成功".equals(ShadowToast.getTextOfLatestToast()));
        // The manuscript row links the collection and the article, and records the sender and the
        // status shown.
        Map<String, Object> sent = row("manuscripts", "collid", coll.get("id"), "contentid", article);
        assertNotNull(sent);
        assertEquals(me.get("uid"), sent.get("uid"));
        assertEquals("delivered", sent.get("status"));
    }

    @Test
    public void ownerRenamesTakesOutAnItemAndDissolvesTheCollection() {
        Map<String, Object> me = AppRun.signIn("curator");
        Object article = PersonalJobsTest.content(store, "article", me, "Kept essay");
        // A new collection owned by the signed-in curator, with one article in it, so the owner's
        // controls appear.
        String coll = store.nextId();
        store.insert("collections", PersonalJobsTest.row("id", coll, "name", "Old name", "desc", "", "uid", me.get("uid"), "password", "", "time", 1L));
        // contains rows link an article to a collection; this one is what the manage screen lists.
        store.insert("contains", PersonalJobsTest.row("id", store.nextId(), "collid", coll, "contentid", article, "time", 2L));
        EssaysActivity essays = collectionFromPush(coll);
        // The settings view is shown only for the owner, so this wait also confirms the owner is
        // recognised.
        AppRun.until(() -> essays.findViewById(R.id.title_bar_set_view).getVisibility() == View.VISIBLE);
        essays.findViewById(R.id.title_bar_set_view).performClick();
        // The class filter picks the AddEssaysActivity Intent among what essays started.
        AddEssaysActivity edit = AppRun.open(AppRun.nextStarted(essays, AddEssaysActivity.class));
        TextView name = edit.findViewById(R.id.add_essays_name_tx);
        // Waits until the edit screen has loaded the collection's current name.
        AppRun.until(() -> "Old name".equals(name.getText().toString()));

        // its contents: the article is taken out
        edit.findViewById(R.id.add_essays_manage_view).performClick();
        // The manage screen lists the collection's contents; exactly one row is expected.
        EssaysManageActivity manage = AppRun.open(AppRun.nextStarted(edit));
        ListView contents = manage.findViewById(R.id.essays_manage_list);
        AppRun.until(() -> rows(contents) != null && rows(contents).getCount() == 1);
        rows(contents).getView(0, null, contents).findViewById(R.id.adapter_add_essays_delete_tx).performClick();
        // button1 is the dialog's positive button, which confirms taking the article out.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.until(() -> rows(contents).getCount() == 0);
        // The contains row linking the article to the collection must be gone from the Store.
        assertNull(row("contains", "collid", coll, "contentid", article));

        // renamed
        name.setText("New name");
        // Saving finishes the edit screen, so the wait on isFinishing marks the moment the name is
        // stored.
        edit.findViewById(R.id.title_bar_right_tx).performClick();
        AppRun.until(edit::isFinishing);
        assertEquals("New name", store.find("collections", "id", coll).get("name"));

        // dissolved
        AddEssaysActivity again = AppRun.open(new Intent(essays, AddEssaysActivity.class).putExtra(AddEssaysActivity.EXTRA_COLL_INFO,
                JSON.parseObject(JSON.toJSONString(store.find("collections", "id", coll)), com.zennovia.client.model.CollInfo.class)));
        // Waits until the delete view is visible before clicking it.
        AppRun.until(() -> again.findViewById(R.id.add_essays_delete_tx).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.add_essays_delete_tx).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.until(again::isFinishing);
        // The collection row itself is gone once the screen finishes.
        assertNull(store.find("collections", "id", coll));
    }

    // ---- rules and error paths ----

    @Test
    public void contributeSearchFindsOnlyMineAndASecondContributionWaits() {
        // Two articles are mine and a third, Tea for two, belongs to another user.
        Map<String, Object> me = AppRun.signIn("repeater");
        Object tea = PersonalJobsTest.content(store, "article", me, "Tea at dawn");
        PersonalJobsTest.content(store, "article", me, "Rain at night");
        PersonalJobsTest.content(store, "article", UserRoutes.newUser(store, "other", "secret"), "Tea for two");
        Map<String, Object> coll = store.table("collections").get(0);
        ContributeClassifyDetailActivity pick = contributeScreen(coll.get("id"), 2);
        ListView list = pick.findViewById(R.id.search_result_list);
        // Only my two articles are listed; the other user's article never shows.
        AppRun.until(() -> rows(list) != null && rows(list).getCount() == 2);
        TextView search = pick.findViewById(R.id.search_edit);
        search.setText("tea");
        // Fires the search the way the keyboard's search key does; setText alone does not start
        // it.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Lowercase tea must find only Tea at dawn: Rain at night lacks the word and Tea for two
        // is not mine.
        AppRun.until(() -> rows(list).getCount() == 1);
        assertEquals(tea, ((ContentInfo) rows(list).getItem(0)).getId());
        list.performItemClick(rows(list).getView(0, null, list), 0, 0);
        pick.findViewById(R.id.title_bar_sure).performClick();
        // Waits until the first submit has written its manuscript row.
        AppRun.until(() -> row("manuscripts", "collid", coll.get("id"), "contentid", tea) != null);
        // Submitting the same article a second time must be refused with this toast.
        pick.findViewById(R.id.title_bar_sure).performClick();
        AppRun.until(() -> "已经投过稿了，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // Still exactly one manuscript row for that article.
        assertEquals(1, store.table("manuscripts").stream().filter(m -> tea.equals(m.get("contentid"))).count());
    }

    @Test
    public void contributeAfterTypingAndClearingTheSearchBox() {
        Map<String, Object> me = AppRun.signIn("clearer");
        Object article = PersonalJobsTest.content(store, "article", me, "Tide notes");
        Map<String, Object> coll = store.table("collections").get(0);
        ContributeClassifyDetailActivity pick = contributeScreen(coll.get("id"), 1);
        ListView list = pick.findViewById(R.id.search_result_list);
        AppRun.until(() -> rows(list) != null && rows(list).getCount() == 1);
        TextView search = pick.findViewById(R.id.search_edit);
        // Typing and then clearing the search box must leave the list usable, so the contribution
        // below still goes through.
        search.setText("t");
        search.setText("");
        list.performItemClick(rows(list).getView(0, null, list), 0, 0);
        pick.findViewById(R.id.title_bar_sure).performClick();
        AppRun.until(() -> "投稿成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row("manuscripts", "collid", coll.get("id"), "contentid", article));
    }

    @Test
    public void subscribingWithoutLoginAsksToLogInAndSendsNothing() {
        // An empty user info preference leaves no one signed in.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        int before = store.table("subscriptions").size();
        EssaysActivity essays = collectionFromPush(store.table("collections").get(0).get("id"));
        View subscribe = essays.findViewById(R.id.title_bar_subscription);
        AppRun.until(() -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        // Clicking subscribe opens a dialog, and the subscriptions table keeps its size.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(before, store.table("subscriptions").size());
    }

    @Test
    public void lockedCollectionWithoutPasswordIsRefused() {
        AppRun.signIn("reader");
        Map<String, Object> coll = store.table("collections").get(0);
        // Changes the shared collections row in place; the finally block puts the password back
        // even if the wait fails.
        coll.put("password", "1234");
        try {
            collectionFromPush(coll.get("id"));
            // Opening the locked collection must end with this toast.
            AppRun.until(() -> "该片刊需要密码".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            coll.put("password", "");
        }
    }

    @Test
    public void ownerSeesEditInsteadOfSubscribe() {
        Map<String, Object> coll = store.table("collections").get(0);
        // Signs in as the collection's owner, as the message box test does.
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(store.find("users", "uid", coll.get("uid"))));
        EssaysActivity essays = collectionFromPush(coll.get("id"));
        // For the owner the subscribe view is gone and the settings view is shown instead.
        AppRun.until(() -> essays.findViewById(R.id.title_bar_subscription).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, essays.findViewById(R.id.title_bar_set_view).getVisibility());
    }

    @Test
    public void emptySubscriptionsShowTheEmptyView() {
        // A new user with no subscriptions, so the list must fall back to its empty view.
        AppRun.signIn("nobody");
        SubscriptionActivity mine = AppRun.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
        AppRun.until(() -> mine.findViewById(R.id.fragment_cafe_no_content_other).getVisibility() == View.VISIBLE);
    }

    // ---- the way there ----

    /** The app's start, then the Reading channel in the channel panel of the home tab. */
    private ReadHomeActivity readingChannel() {
        // The main screen is started first, as on a normal launch.
        MainActivity main = mainScreen();
        // Opens the channel panel, where the Reading channel's layout is clicked.
        main.showOtherChannel();
        main.findViewById(R.id.home_channel_read_layout).performClick();
        Intent next = AppRun.nextStarted(main);
        // Checks that the click started ReadHomeActivity before opening it.
        assertEquals(ReadHomeActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private MainActivity mainScreen() {
        // Set to false before the start, as collectionFromPush also does.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        // skipSplash gives the Intent that starts MainActivity directly.
        return AppRun.open(AppStartTest.skipSplash());
    }

    /** MainActivity opened by a push of type 4 (a collection), as the push receiver opens it. */
    private EssaysActivity collectionFromPush(Object collId) {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        Intent start = AppStartTest.skipSplash();
        // Push payload of type 4 carrying the collection id, put under MainActivity.EXTRA.
        start.putExtra(MainActivity.EXTRA, "{\"type\":4,\"id\":\"" + collId + "\"}");
        MainActivity main = AppRun.open(start);
        // MainActivity is expected to start EssaysActivity on its own when it reads this payload.
        Intent next = AppRun.nextStarted(main, EssaysActivity.class);
        return AppRun.open(next);
    }

    /** A collection's 我要投稿, the article kind picked: the screen listing my articles (count of them on the kinds' screen). */
    private ContributeClassifyDetailActivity contributeScreen(Object collId, int articles) {
        EssaysActivity essays = collectionFromPush(collId);
        // The subscribe view shows only once the collection has loaded and the viewer is not its
        // owner, so callers must sign in as someone else.
        AppRun.until(() -> essays.findViewById(R.id.title_bar_subscription).getVisibility() == View.VISIBLE);
        essays.findViewById(R.id.title_bar_contribute).performClick();
        Intent kinds = AppRun.nextStarted(essays, ContributeClassifyActivity.class);
        // The kinds screen receives the collection's id as text.
        assertEquals(String.valueOf(collId), kinds.getStringExtra("extra_id"));
        ContributeClassifyActivity classify = AppRun.open(kinds);
        TextView count = classify.findViewById(R.id.classify_article_count);
        // Waits until the article count text equals articles, e.g. 2 after two articles of mine
        // were inserted.
        AppRun.until(() -> String.valueOf(articles).equals(count.getText().toString()));
        // Choosing the article kind starts the list of my articles, which is returned opened.
        classify.findViewById(R.id.classify_article_view).performClick();
        return AppRun.open(AppRun.nextStarted(classify));
    }

    /** The channel's subject strip, once loaded, holds the stand-in's subjects of that kind, newest first. */
    static void subjectStrip(android.app.Activity channel, int id, Store store, int kind) {
        LinearListView strip = channel.findViewById(id);
        AppRun.until(() -> strip.getAdapter() != null);
        List<Map<String, Object>> subjects = new ArrayList<>();
        // Inserting each match at the front reverses table order: rows A, B, C of the kind become
        // C, B, A, so newest first assumes later rows are newer.
        for (Map<String, Object> sub : store.table("subjects")) if (Integer.valueOf(kind).equals(sub.get("kind"))) subjects.add(0, sub);
        // The strip must hold every subject of the kind, and its first item must be the last such
        // row in the table.
        assertEquals(subjects.size(), strip.getAdapter().getCount());
        assertEquals(subjects.get(0).get("id"), ((SubjectInfo) strip.getAdapter().getItem(0)).getId());
    }

    /**
     * Returns the first row of the table where both fields match by string value, or null; e.g. v1
     * = 7 as a Long matches a stored "7".
     */
    private Map<String, Object> row(String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> r : store.table(table)) {
            if (String.valueOf(v1).equals(String.valueOf(r.get(f1))) && String.valueOf(v2).equals(String.valueOf(r.get(f2)))) return r;
        }
        return null;
    }

    /** The list's own adapter (without its load-more footer), or null before one is set. */
    private static Adapter rows(ListView list) {
        // A list with a load-more footer wraps its adapter in a HeaderViewListAdapter; unwrapping
        // it gives the real rows, with no footer counted.
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}

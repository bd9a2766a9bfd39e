/*
 * Drives the app's writing flows under Robolectric and checks what they leave behind. The flows
 * covered are article drafts, publishing, topics with votes, and collections. Each test signs in
 * through start() or topicTag(), reaches screens by clicking views, then follows
 * AppRun.nextStarted and AppRun.open to the activity each click starts. Afterwards it reads the
 * server's Store tables (contents, feed, collections, contains) and the local draft database.
 * Reads of the store go through rows() and mine() and hold the store's lock. mine() also needs me,
 * so start() must run before it.
 */
package com.zennovia.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.linearlistview.LinearListView;
import com.zennovia.client.db.DraftDbManager;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.EssaysManageActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyDraftActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.WriteActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.GraphicListView;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Writing jobs from MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WritingJobsTest {

    /**
     * The server's tables, shared with the app under test; every access here holds its lock.
     */
    private Store store;
    /**
     * The signed-in user's map, set only by start(). The points checks read it directly, so they
     * rely on it being the map the server updates.
     */
    private Map<String, Object> me;

    @Before
    public void server() {
        // Taken per test from AppRun.server(), so helpers and assertions see the same store the
        // app writes to.
        store = AppRun.server().store;
    }

    /** The draft store and OrmLite's helper are process-wide singletons; each test's app gets its own database. */
    @Before
    public void freshDrafts() {
        // The draft-count checks (exactly 1 draft, or none after publishing) depend on this.
        // Without it, drafts kept by an earlier test's database would be counted.
        DraftDbManager.getInstance(RuntimeEnvironment.getApplication()).release();
        OpenHelperManager.setHelper(null);
    }

    /** The app's start, signed in as a new user. */
    private MainActivity start() {
        // Both flags are written before the activity is opened, so the launch reads these values.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
        // Sets me; mine() and any lookup by uid need this call first.
        me = AppRun.signIn("Writer");
        return AppRun.open(AppStartTest.skipSplash());
    }

    /**
     * A topic tag's page, reached as the app reaches it: the stand-in's splash promo links to the tag; the first
     * launch stores that link, and on the next launch a tap on the splash picture opens MainActivity with it.
     */
    private TagDetailActivity topicTag(String tag) {
        // Only the first splash row is changed. Its old url is kept so the finally block can put
        // it back for later tests.
        Map<String, Object> splash = store.table("splash").get(0);
        Object before = splash.get("url");
        synchronized (store) { splash.put("url", "zennovia://topic/tag/" + tag); }
        try {
            // A connected Wi-Fi network and the storage permission are in place before start(), so
            // the first launch can store the splash link that the wait below polls for.
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            start();
            AppRun.until(() -> ("zennovia://topic/tag/" + tag).equals(PreferenceUtils.getString("com.zennovia.client.splash.url")));
        } finally {
            // Runs even if the wait fails, so no later test sees the tag link as the promo.
            synchronized (store) { splash.put("url", before); }
        }
        // A second launch, built through create, start and resume, which now shows the stored
        // link.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.findViewById(R.id.splash_img).performClick();
        again.findViewById(R.id.splash_time_tx).performClick();
        // The first activity the splash starts is opened as MainActivity; the loop below then
        // skips any further MainActivity starts.
        MainActivity main = AppRun.open(AppRun.nextStarted(again));
        // The splash's own timer may hand on to MainActivity once more; the tag page is what MainActivity opens.
        Intent next = AppRun.nextStarted(main);
        while (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) next = AppRun.nextStarted(main);
        // Whatever MainActivity starts after those repeats must be the tag page.
        assertEquals(TagDetailActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    /** Long-press on the centre button, then the article choice of the write dialog. */
    private static WriteActivity newArticle(MainActivity main) {
        // The write dialog appears only on a long press of the centre view.
        main.findViewById(R.id.main_public_view).performLongClick();
        Dialog write = latestDialog();
        write.findViewById(R.id.dialog_write_article_imageView).performClick();
        Intent next = AppRun.nextStarted(main);
        // 1 marks the article editor; the topic editor arrives with 2.
        assertEquals(1, next.getIntExtra("extra_type", 0));
        return AppRun.open(next);
    }

    private static Dialog latestDialog() {
        // Any dialog that is still showing satisfies this. So a caller must have closed the
        // previous dialog first, as the vote test checks with assertFalse before it waits for the
        // confirm dialog.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The editor's row at index (0 = title) as the user sees it. */
    private static EditText row(WriteActivity write, int index) {
        GraphicListView list = write.findViewById(R.id.write_list);
        // getChildAt counts laid-out child views, so index works only while the wanted row is
        // among them.
        View item = list.getChildAt(index);
        // Row 0 holds the title field; every later row holds a body field.
        return item.findViewById(index == 0 ? R.id.item_graphic_title : R.id.item_graphic_ed);
    }

    private static void type(WriteActivity write, String title, String body) {
        // Empty strings are passed as they are, which the refusal tests use.
        row(write, 0).setText(title);
        row(write, 1).setText(body);
    }

    private List<Map<String, Object>> rows(String table, String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (store) {
            // String.valueOf on both sides lets a number match its text, e.g. value "7" matches a
            // field holding 7L. A missing field compares as "null".
            for (Map<String, Object> r : store.table(table)) if (String.valueOf(value).equals(String.valueOf(r.get(field)))) found.add(r);
        }
        // The list holds the store's own row maps, so later server changes show through it, as the
        // move check relies on.
        return found;
    }

    private Map<String, Object> mine(String type) {
        // Returns the first of my rows with that typeName, in table order, or null when there is
        // none.
        for (Map<String, Object> c : rows("contents", "uid", me.get("uid"))) if (type.equals(c.get("typeName"))) return c;
        return null;
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps a header-wrapped adapter so counts and positions cover only data rows, not the
        // header views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Publishes an article through the editor and returns the collection screen it opens. */
    private static View addCollection(AddCollInfoActivity coll) {
        ListView list = coll.findViewById(R.id.add_collInfo_list);
        // The add view is found only after the list has an adapter.
        AppRun.until(() -> list.getAdapter() != null);
        return CommunityJobsTest.find(list, R.id.add_collInfo_add_view);
    }

    private AddCollInfoActivity publish(MainActivity main, String title, String body) {
        WriteActivity write = newArticle(main);
        type(write, title, body);
        write.findViewById(R.id.write_publish_tx).performClick();
        // Publishing closes the editor before the next screen is read; the next started intent
        // must then be the collection chooser.
        AppRun.until(write::isFinishing);
        Intent next = AppRun.nextStarted(write);
        assertEquals(AddCollInfoActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    // Write, save as a draft, close; reopen it from the drafts of the "my" tab, then publish it.
    @Test
    public void articleDraftIsSavedReopenedAndPublished() {
        MainActivity main = start();
        WriteActivity write = newArticle(main);
        type(write, "River notes", "Fog at six.");
        write.findViewById(R.id.write_save_tx).performClick();
        // The toast text is compared exactly.
        assertEquals("草稿保存成功", ShadowToast.getTextOfLatestToast());
        // Finishing the editor returns the test to MainActivity.
        write.finish();

        main.findViewById(R.id.main_my_rb).performClick();
        // Waits until the fragment tagged "Feed" is a FeedFragment with a view, since the tab
        // switch does not attach it at once.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Feed") instanceof FeedFragment
                && main.getSupportFragmentManager().findFragmentByTag("Feed").getView() != null);
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("Feed");
        ListView header = my.getView().findViewById(R.id.fragment_feed_list);
        // The drafts entry is looked up through the list, where CommunityJobsTest.find searches
        // it.
        CommunityJobsTest.find(header, R.id.header_feed_draft_view).performClick();
        // The drafts screen is started from the fragment's activity, so that activity's started
        // intents are read.
        MyDraftActivity drafts = AppRun.open(AppRun.nextStarted(my.getActivity()));
        ListView list = drafts.findViewById(R.id.my_draft_list);
        // The failure message is the JSON of every stored draft, so a wrong count shows what was
        // saved.
        assertEquals(JSON.toJSONString(DraftDbManager.getInstance(drafts).getAll()), 1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 0.
        View draftRow = list.getAdapter().getView(0, null, list);
        assertEquals("River notes", ((TextView) draftRow.findViewById(R.id.adapter_draft_title_tx)).getText().toString());
        assertEquals("Fog at six.", ((TextView) draftRow.findViewById(R.id.adapter_draft_desc_tx)).getText().toString());
        draftRow.findViewById(R.id.adapter_draft_edit_img).performClick();

        WriteActivity reopened = AppRun.open(AppRun.nextStarted(drafts));
        assertEquals("River notes", row(reopened, 0).getText().toString());
        assertEquals("Fog at six.", row(reopened, 1).getText().toString());
        // The body is changed before publishing, so the desc check proves the edited text was sent
        // rather than the saved draft.
        row(reopened, 1).setText("Fog at six. Boats at seven.");
        reopened.findViewById(R.id.write_publish_tx).performClick();
        AppRun.until(reopened::isFinishing);

        Map<String, Object> article = mine("article");
        assertEquals("River notes", article.get("title"));
        assertEquals("Fog at six. Boats at seven.", article.get("desc"));
        // Exactly one feed row points at the new article's id.
        assertEquals(1, rows("feed", "contentid", article.get("id")).size());
        assertEquals(AddCollInfoActivity.class.getName(), AppRun.nextStarted(reopened).getComponent().getClassName());
        // Publishing a reopened draft removes it from the draft store.
        assertTrue(DraftDbManager.getInstance(reopened).getAll().isEmpty());
    }

    // A topic tag's "write" opens the topic editor; two text options make a vote, which costs 20 points.
    @Test
    public void topicWithAVoteIsStartedFromATopicTag() {
        // Reaches the tag page via the splash link, as topicTag describes.
        TagDetailActivity tag = topicTag("Books");
        tag.findViewById(R.id.tag_detail_write_img).performClick();
        Intent next = AppRun.nextStarted(tag);
        // 2 selects the topic editor, against 1 for articles.
        assertEquals(2, next.getIntExtra("extra_type", 0));
        WriteActivity write = AppRun.open(next);
        // The topic editor hides the draft-save action.
        assertEquals(View.GONE, write.findViewById(R.id.write_save_tx).getVisibility());
        type(write, "Which book changed your mind?", "Pick one.");

        write.findViewById(R.id.write_vote_img).performClick();
        Dialog vote = latestDialog();
        // The option list inside the dialog may appear after the dialog shows, so its presence is
        // awaited.
        AppRun.until(() -> vote.findViewById(R.id.view_dialog_vote) != null);
        LinearListView options = vote.findViewById(R.id.view_dialog_vote);
        ((EditText) options.getChildAt(0).findViewById(R.id.vote_item_edit)).setText("A novel");
        ((EditText) options.getChildAt(1).findViewById(R.id.vote_item_edit)).setText("An essay");
        // Both options are filled, so completing closes the dialog.
        vote.findViewById(R.id.edit_vote_complete).performClick();
        assertFalse(vote.isShowing());

        write.findViewById(R.id.write_publish_tx).performClick();
        Dialog confirm = latestDialog();
        // With a vote attached, publishing asks to confirm the 20-point cost first.
        assertEquals("花费20积分发布投票话题?", ((TextView) confirm.findViewById(R.id.dialog_confirm_content_tx)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_sure_tx).performClick();
        AppRun.until(() -> "话题发布成功".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> topic = mine("topic");
        assertEquals("Which book changed your mind?", topic.get("title"));
        List<?> votes = (List<?>) topic.get("votes");
        // Both typed options reach the topic's votes list.
        assertEquals(2, votes.size());
        assertTrue(JSON.toJSONString(votes).contains("A novel") && JSON.toJSONString(votes).contains("An essay"));
        // 80 is read from me after the charge.
        assertEquals(80L, ((Number) me.get("points")).longValue());
    }

    // A published article goes into a collection made on the spot, then moves to another of mine.
    @Test
    public void articleIsSavedIntoANewCollectionThenMoved() {
        MainActivity main = start();
        AddCollInfoActivity coll = publish(main, "Tea farm", "Picked before sunrise.");
        // Opens the create dialog from the chooser's add view.
        addCollection(coll).performClick();
        Dialog create = latestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_collInfo_edit)).setText("Walks");
        create.findViewById(R.id.dialog_create_collInfo_btn).performClick();
        // Creating the collection finishes the chooser, which shows the article was filed.
        AppRun.until(coll::isFinishing);

        Map<String, Object> article = mine("article");
        // The first collection row named "Walks".
        Map<String, Object> walks = rows("collections", "name", "Walks").get(0);
        assertEquals(me.get("uid"), walks.get("uid"));
        List<Map<String, Object>> held = rows("contains", "contentid", article.get("id"));
        assertEquals(1, held.size());
        // The contains row links the article to the new collection's id.
        assertEquals(walks.get("id"), held.get(0).get("collid"));

        // Another collection of mine; the manage screen of "Walks" moves the article there.
        String later;
        synchronized (store) {
            // A second collection is written straight into the store with nextId, shaped like the
            // app's rows.
            later = store.nextId();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", later); c.put("name", "Later"); c.put("uid", me.get("uid")); c.put("password", ""); c.put("time", 0L);
            store.insert("collections", c);
        }
        // The manage screen is opened directly with the collection id as text.
        EssaysManageActivity manage = AppRun.open(new Intent(main, EssaysManageActivity.class).putExtra("collId", String.valueOf(walks.get("id"))));
        ListView contents = manage.findViewById(R.id.essays_manage_list);
        // Waits until the adapter exists and lists the one article.
        AppRun.until(() -> contents.getAdapter() != null && adapter(contents).getCount() == 1);
        adapter(contents).getView(0, null, contents).findViewById(R.id.adapter_add_essays_move_tx).performClick();
        AddCollInfoActivity move = AppRun.open(AppRun.nextStarted(manage));
        ListView choices = move.findViewById(R.id.add_collInfo_list);
        // Two choices are awaited: "Walks" and "Later".
        AppRun.until(() -> choices.getAdapter() != null && adapter(choices).getCount() == 2);
        // Their order is not fixed, so the position is picked by name: "Later" at 0 gives 0,
        // otherwise 1.
        int at = "Later".equals(((com.zennovia.client.model.CollInfo) adapter(choices).getItem(0)).getName()) ? 0 : 1;
        adapter(choices).getView(at, null, choices).performClick();
        AppRun.until(move::isFinishing);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        // held still refers to the same contains row, now pointing at "Later".
        assertEquals(later, held.get(0).get("collid"));
    }

    // Rule: an article without a title is not sent.
    @Test
    public void articleWithoutATitleIsRefused() {
        MainActivity main = start();
        WriteActivity write = newArticle(main);
        type(write, "", "Only a body.");
        write.findViewById(R.id.write_publish_tx).performClick();
        // An empty title is refused with a toast.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // The editor stays open after the refusal.
        assertFalse(write.isFinishing());
        // No article row exists for me.
        assertNull(mine("article"));
    }

    // Rule: an empty body is no draft; an untitled one is saved as "无题".
    @Test
    public void emptyDraftIsNotSavedAndUntitledOneIsNamed() {
        MainActivity main = start();
        WriteActivity write = newArticle(main);
        // Saving with an empty body is refused with a toast.
        write.findViewById(R.id.write_save_tx).performClick();
        assertEquals("请输入内容,草稿保存失败", ShadowToast.getTextOfLatestToast());
        // The refused save stores no draft.
        assertTrue(DraftDbManager.getInstance(write).getAll().isEmpty());
        row(write, 1).setText("Half a thought.");
        write.findViewById(R.id.write_save_tx).performClick();
        // With a body but no title, the draft is stored titled "无题".
        assertEquals("无题", DraftDbManager.getInstance(write).getAll().get(0).getTitle());
    }

    // Rule: a vote with a blank option is not accepted, and the topic then goes out without a vote (no points spent).
    @Test
    public void voteWithABlankOptionIsRefused() {
        TagDetailActivity tag = topicTag("Drinks");
        tag.findViewById(R.id.tag_detail_write_img).performClick();
        WriteActivity write = AppRun.open(AppRun.nextStarted(tag));
        // The body is empty, yet the topic still publishes below.
        type(write, "Tea or coffee?", "");
        write.findViewById(R.id.write_vote_img).performClick();
        Dialog vote = latestDialog();
        AppRun.until(() -> vote.findViewById(R.id.view_dialog_vote) != null);
        LinearListView options = vote.findViewById(R.id.view_dialog_vote);
        ((EditText) options.getChildAt(0).findViewById(R.id.vote_item_edit)).setText("Tea");
        vote.findViewById(R.id.edit_vote_complete).performClick();
        // A blank option is refused with a toast, and the dialog is not closed.
        assertEquals("你有选项未填哟~", ShadowToast.getTextOfLatestToast());
        // Closes the still-open vote dialog by hand, so publishing goes ahead without a vote.
        vote.dismiss();
        write.findViewById(R.id.write_publish_tx).performClick();
        // No confirm dialog comes up, since no vote is attached.
        AppRun.until(() -> "话题发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((List<?>) mine("topic").get("votes")).isEmpty());
        // points stays unset, so nothing was charged.
        assertNull(me.get("points"));
    }

    // Rules: a collection already holding the content can't be chosen again; a collection needs a name.
    @Test
    public void collectionHoldingTheContentOrWithoutANameIsRefused() {
        MainActivity main = start();
        AddCollInfoActivity coll = publish(main, "Night market", "Lanterns and noodles.");
        addCollection(coll).performClick();
        Dialog create = latestDialog();
        // Pressing create with an empty name is refused with a toast.
        create.findViewById(R.id.dialog_create_collInfo_btn).performClick();
        assertEquals("请输入片刊名称", ShadowToast.getTextOfLatestToast());
        // The dialog stays up after the refusal.
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.dialog_create_collInfo_edit)).setText("Food");
        create.findViewById(R.id.dialog_create_collInfo_btn).performClick();
        AppRun.until(coll::isFinishing);

        // Reopens the chooser for the same article by its id.
        AddCollInfoActivity again = AppRun.open(new Intent(main, AddCollInfoActivity.class).putExtra("extra_id", String.valueOf(mine("article").get("id"))));
        ListView choices = again.findViewById(R.id.add_collInfo_list);
        // Only "Food" exists, so the list holds one choice.
        AppRun.until(() -> choices.getAdapter() != null && adapter(choices).getCount() == 1);
        adapter(choices).getView(0, null, choices).performClick();
        // Picking a collection that already holds the article gives this toast.
        assertEquals("已经收录过了", ShadowToast.getTextOfLatestToast());
        // The article still has only the one contains row.
        assertEquals(1, rows("contains", "contentid", mine("article").get("id")).size());
    }
}

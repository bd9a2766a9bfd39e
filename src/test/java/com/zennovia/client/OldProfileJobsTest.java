/*
 * Robolectric tests of the older profile, article, timeline and comment screens, each opened with
 * the extra its caller gives. The tests drive views and check both what is shown and what the
 * store holds afterwards. List contents are read by walking each row's visible TextViews into one
 * string (rows, row, shown). The local until advances the main looper by 50 ms on each poll, so
 * delayed posts run while waiting. loaded waits for a web view's HTML and then reports the page
 * finished, which some screens need before they fill the rest. Store rows are compared through
 * String.valueOf, so ids stored as numbers or as strings both match.
 */
package com.zennovia.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennovia.client.ui.activity.ArticleInfoActivity;
import com.zennovia.client.ui.activity.ArticleInfoCommentActivity;
import com.zennovia.client.ui.activity.MyHomePageActivity;
import com.zennovia.client.ui.activity.MyPageHomeItemActivity;
import com.zennovia.client.ui.activity.TimeLineInfoActivity;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profile and details: the older profile, detail and comment screens, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileJobsTest {
    private Store store;

    @Before
    public void server() {
        store = AppRun.server().store;
    }

    /** A user's old profile: who they are, their contents (all, then one kind), follow, and their circle's fans and groups. */
    @Test
    public void profileShowsAUserTheirContentsAndCircle() {
        // nextId makes the visitor's name unique within the store.
        Map<String, Object> me = AppRun.signIn("Visitor" + store.nextId());
        Object su = store.find("users", "uname", "Su Yu").get("uid");
        String gid = store.nextId();
        // Su Yu owns and is the only member of one group, which gives the circle's group count of
        // one.
        store.insert("groups", row("id", gid, "title", "Tea drinkers", "desc", "Cups and leaves", "uid", su));
        store.insert("groupMembers", row("groupid", gid, "uid", su));

        MyHomePageActivity page = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class)
                .putExtra(MyHomePageActivity.EXTRA_UID, String.valueOf(su)));
        until(() -> "Su Yu".equals(text(page, R.id.myhomepage_myself_name_tx)));
        assertEquals("Photos and short notes", text(page, R.id.myhomepage_myself_desc_tx));
        ListView list = page.findViewById(R.id.list);
        // First all of Su Yu's contents: an article title and a timeline text.
        String all = rows(list);
        assertTrue(all, all.contains("Notes from a tea farm") && all.contains("Rain on the roof all afternoon."));

        ((Spinner) page.findViewById(R.id.mypianke_spinner)).setSelection(3); // articles
        // The wait lasts until the list is refilled with no timeline text left.
        until(() -> !rows(list).isEmpty() && !rows(list).contains("Rain on the roof"));
        assertTrue(rows(list).contains("Notes from a tea farm"));

        // The same button follows here and unfollows at the end; its label tells which state it is
        // in.
        page.findViewById(R.id.myhomepage_click_btn).performClick();
        until(() -> "已关注".equals(text(page, R.id.myhomepage_interest_btn)));
        assertNotNull(follow(me.get("uid"), su));

        page.findViewById(R.id.mypage_circle_button).performClick();
        until(() -> rows(list).contains("Tea drinkers"));
        View circle = adapter(list).getView(0, null, list);
        // One fan, the visitor who has just followed.
        assertEquals("1人", ((TextView) circle.findViewById(R.id.mycircle_fanscount_tx)).getText().toString());
        assertEquals("1个", ((TextView) circle.findViewById(R.id.mycircle_groupcount_tx)).getText().toString());
        circle.findViewById(R.id.mycircle_intrest_btn).performClick();
        MyPageHomeItemActivity fans = AppRun.open(AppRun.nextStarted(page, MyPageHomeItemActivity.class));
        // The fans list has the visitor's name, and the action bar counts one fan.
        until(() -> rows(fans.findViewById(R.id.list)).contains(String.valueOf(me.get("uname"))));
        assertEquals("粉丝 · 1人", fans.getSupportActionBar().getTitle());
        circle.findViewById(R.id.mycircle_join_btn).performClick();
        MyPageHomeItemActivity groups = AppRun.open(AppRun.nextStarted(page, MyPageHomeItemActivity.class));
        until(() -> rows(groups.findViewById(R.id.list)).contains("Tea drinkers"));
        // The groups list shows the group with its single member.
        assertTrue(rows(groups.findViewById(R.id.list)).contains("1人"));

        page.findViewById(R.id.myhomepage_click_btn).performClick();
        until(() -> "+ 关注".equals(text(page, R.id.myhomepage_interest_btn)));
        // Unfollowing deletes the follow row.
        assertNull(follow(me.get("uid"), su));
    }

    /** Rule: a profile that fails to load says so, and the page's back button still leaves. */
    @Test
    public void failedProfileSaysSoAndBackLeaves() throws Exception {
        Object su = store.find("users", "uname", "Su Yu").get("uid");
        MyHomePageActivity page;
        // The route fails only inside this block; closing the handle ends that, and the
        // back-button check runs after it.
        try (AutoCloseable down = AppRun.failing("/profile/info")) {
            page = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class)
                    .putExtra(MyHomePageActivity.EXTRA_UID, String.valueOf(su)));
            until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        page.findViewById(R.id.myhomepage_back_btn).performClick();
        // Back still finishes the page, though its data never loaded.
        assertTrue(page.isFinishing());
    }

    /** An article's and a timeline item's old pages: the item, like, follow, favourite, report, the comments and a reply, delete. */
    @Test
    public void detailsAndComments() {
        Map<String, Object> me = AppRun.signIn("Reader" + store.nextId());
        Map<String, Object> walk = content("article", "A walk by the river");
        ArticleInfoActivity article = article(walk.get("id"));
        assertEquals("Lin Qiu", text(article, R.id.article_author_name_tx));
        // The comment count comes from the seeded comments on this article.
        assertEquals("3", text(article, R.id.article_actionbar_comment_count_tx));
        article.findViewById(R.id.article_actionbar_like_view).performClick();
        // The like count goes to 2 and a like row for this user exists.
        until(() -> "2".equals(text(article, R.id.article_actionbar_like_count_tx)));
        assertNotNull(mine("likes", walk.get("id"), me));
        article.findViewById(R.id.article_follow_img).performClick();
        // Following the author hides the follow icon.
        until(() -> article.findViewById(R.id.article_follow_img).getVisibility() == View.GONE);
        assertNotNull(follow(me.get("uid"), walk.get("uid")));
        article.findViewById(R.id.article_actionbar_more_btn).performClick();
        // popup() is asked again each time, because it returns the app's latest popup window.
        popup().getContentView().findViewById(R.id.share_dialog_fav_btn).performClick();
        until(() -> mine("favs", walk.get("id"), me) != null);
        popup().getContentView().findViewById(R.id.share_dialog_report_tx).performClick();
        until(() -> mine("reports", walk.get("id"), me) != null);

        // The comments: the thread as it stands, a new comment, and a reply to the first comment.
        article.findViewById(R.id.article_actionbar_comment_view).performClick();
        ArticleInfoCommentActivity comments = AppRun.open(AppRun.nextStarted(article, ArticleInfoCommentActivity.class));
        ListView list = comments.findViewById(R.id.article_info_comment_list);
        // The thread as seeded, before anything is added.
        until(() -> rows(list).contains("I walked there last spring.") && rows(list).contains("Go early, before the boats."));
        // The write menu item opens the input box that send waits for.
        Shadows.shadowOf(comments).clickMenuItem(R.id.action_write);
        send(comments, R.id.article_info_comment_edit, R.id.article_info_comment_send_img, "Foggy here too.");
        // A new comment shows as the first row.
        until(() -> shown(adapter(list).getView(0, null, list), new StringBuilder()).toString().contains("Foggy here too."));
        // The input box closes 200 ms after a send; the reply below opens it again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Map<String, Object> first = store.find("comments", "content", "I walked there last spring.");
        // The row is found by its text, since positions shift as comments are added.
        View row = row(list, "I walked there last spring.");
        row.performClick();
        // Reply mode makes the next send point at this comment.
        popup().getContentView().findViewById(R.id.popup_comment_util_reply_tx).performClick();
        send(comments, R.id.article_info_comment_edit, R.id.article_info_comment_send_img, "Which path did you take?");
        until(() -> rows(list).contains("Which path did you take?"));
        // The reply's reid is the id of the comment that was tapped.
        assertEquals(first.get("id"), store.find("comments", "content", "Which path did you take?").get("reid"));

        // A timeline item: its text and author; a comment from its bar, listed under it, and a like.
        Map<String, Object> rain = content("timeline", "Rain on the roof all afternoon.");
        TimeLineInfoActivity timeline = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TimeLineInfoActivity.class)
                .putExtra(TimeLineInfoActivity.EXTRA_CONTENT_ID, String.valueOf(rain.get("id"))));
        // The timeline's text arrives as HTML in the web view, not in a TextView.
        assertTrue(loaded(timeline.findViewById(R.id.timeLine_info_webView)).contains("Rain on the roof all afternoon."));
        until(() -> "Su Yu".equals(text(timeline, R.id.timeline_info_name_tx)));
        timeline.findViewById(R.id.article_actionbar_comment_view).performClick();
        send(timeline, R.id.timeline_info_comment_edit, R.id.timeline_info_comment_send_img, "Same rain here.");
        ListView thread = timeline.findViewById(R.id.timeline_info_list);
        until(() -> rows(thread).contains("Same rain here."));
        // A comment sent from the timeline screen belongs to the timeline item.
        assertEquals(rain.get("id"), store.find("comments", "content", "Same rain here.").get("contentid"));
        timeline.findViewById(R.id.article_actionbar_like_view).performClick();
        until(() -> mine("likes", rain.get("id"), me) != null);

        // My own article: its menu deletes it.
        Map<String, Object> own = store.insert("contents", row("id", store.nextId(), "typeName", "article", "uid", me.get("uid"),
                "title", "My notes", "desc", "A first try.", "time", System.currentTimeMillis() / 1000));
        ArticleInfoActivity mine = article(own.get("id"));
        mine.findViewById(R.id.article_actionbar_more_btn).performClick();
        popup().getContentView().findViewById(R.id.share_dialog_delete_tx).performClick();
        // Delete asks for confirmation; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(mine::isFinishing);
        // Deleting marks the row with deleted set to 1 rather than removing it.
        assertEquals(1, own.get("deleted"));
    }

    /** The font menu of the next article starts at the size set on the one before: two steps up there, one more here. */
    @Test
    public void theFontMenuGoesOnFromTheSizeSetBefore() {
        // Both pages open the same article; the size carries over from one page to the next.
        Object walk = content("article", "A walk by the river").get("id");
        ArticleInfoActivity first = article(walk);
        first.findViewById(R.id.article_actionbar_font_view).performClick();
        popup().getContentView().findViewById(R.id.popup_font_increase_img).performClick();
        popup().getContentView().findViewById(R.id.popup_font_increase_img).performClick();
        ArticleInfoActivity next = article(walk);
        WebView web = next.findViewById(R.id.article_info_webview);
        // 19px after two steps, and 21px below after a third, which makes each step 2px.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size:19px"));
        next.findViewById(R.id.article_actionbar_font_view).performClick();
        popup().getContentView().findViewById(R.id.popup_font_increase_img).performClick();
        // On the open page the size changes through JavaScript, not through a reload.
        assertTrue(Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("'21px'"));
    }

    /** Only its author deletes an item: a page left open by its author, used after another user signed in, is refused. */
    @Test
    public void onlyTheAuthorDeletes() {
        Map<String, Object> me = AppRun.signIn("Author" + store.nextId());
        // The article belongs to the author, who is still the one signed in when the page opens.
        Map<String, Object> own = store.insert("contents", row("id", store.nextId(), "typeName", "article", "uid", me.get("uid"),
                "title", "Kept", "desc", "Not yours to delete.", "time", System.currentTimeMillis() / 1000));
        ArticleInfoActivity page = article(own.get("id"));
        // Another user signs in while the author's page stays open.
        AppRun.signIn("Other" + store.nextId());
        page.findViewById(R.id.article_actionbar_more_btn).performClick();
        popup().getContentView().findViewById(R.id.share_dialog_delete_tx).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "只能删除自己发布的内容".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves no deleted key on the row.
        assertNull(own.get("deleted"));
    }

    // ---- helpers ----

    /** ArticleInfoActivity opened on a content, its page loaded in the web view and the views under it filled. */
    private static ArticleInfoActivity article(Object id) {
        // The id goes in as a string, whatever type the store holds it as.
        ArticleInfoActivity page = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ArticleInfoActivity.class)
                .putExtra(ArticleInfoActivity.CONTENT_ID_KEY, String.valueOf(id)));
        loaded(page.findViewById(R.id.article_info_webview));
        // The author name fills only after the page has reported it finished, which loaded does.
        until(() -> !text(page, R.id.article_author_name_tx).isEmpty());
        return page;
    }

    /** The HTML a web view was given, once it has it; the page then finishes loading, as the browser reports it. */
    private static String loaded(WebView web) {
        // Waits for the HTML first, since reporting the page finished before it arrives would have
        // no effect.
        until(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void send(Activity screen, int edit, int sendButton, String text) {
        // The input box may be closed, for 200 ms after a send, so the text is set only once it
        // shows again.
        until(() -> screen.findViewById(edit).isShown());
        ((EditText) screen.findViewById(edit)).setText(text);
        screen.findViewById(sendButton).performClick();
    }

    private Map<String, Object> content(String type, String text) {
        for (Map<String, Object> c : store.table("contents")) {
            // Matches a row of that type whose title or desc is the text; the first match wins.
            if (type.equals(c.get("typeName")) && (text.equals(c.get("title")) || text.equals(c.get("desc")))) return c;
        }
        // A missing seed row fails the test here rather than with a null later.
        throw new AssertionError("no " + type + " " + text);
    }

    private Map<String, Object> follow(Object uid, Object touid) {
        for (Map<String, Object> f : store.table("follows")) {
            // Returns null when this user does not follow touid.
            if (String.valueOf(uid).equals(String.valueOf(f.get("uid"))) && String.valueOf(touid).equals(String.valueOf(f.get("touid")))) return f;
        }
        return null;
    }

    private Map<String, Object> mine(String table, Object contentid, Map<String, Object> me) {
        for (Map<String, Object> x : store.table(table)) {
            // The row of the given table that this user made for this content, or null.
            if (String.valueOf(contentid).equals(String.valueOf(x.get("contentid"))) && String.valueOf(me.get("uid")).equals(String.valueOf(x.get("uid")))) return x;
        }
        return null;
    }

    /** The texts a list's rows show, row after row (headers and footers aside). */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Each row is built fresh from the adapter and ends with a newline; no adapter counts as
        // zero rows.
        for (int i = 0; i < count(list); i++) shown(adapter(list).getView(i, null, list), b).append("\n");
        return b.toString();
    }

    /** The row of a list that shows the text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < count(list); i++) {
            View row = adapter(list).getView(i, null, list);
            // The first row whose shown text contains the text.
            if (shown(row, new StringBuilder()).toString().contains(text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps the header wrapper so positions match the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView list) {
        // Zero when no adapter is set yet, so polling before a load gives an empty string.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    private static StringBuilder shown(View v, StringBuilder b) {
        // Views that are not VISIBLE, INVISIBLE or GONE, are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) return b;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        // Depth first, so texts come in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), b);
        return b;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate; an odd count throws, and the LinkedHashMap keeps the key
        // order.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static PopupWindow popup() {
        // The latest popup window across the whole app, whichever screen showed it.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Gives an empty string when the view is missing, so a wait on a later-inflated view just
        // keeps polling.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** AppRun.until, with the app's clock moving on as well. */
    private static void until(java.util.function.BooleanSupplier condition) {
        AppRun.until(() -> {
            // Each poll moves the main looper's clock on by 50 ms, so tasks posted with a delay
            // also run while the wait lasts.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}

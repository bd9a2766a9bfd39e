/*
 * Robolectric tests, run with Conscrypt off, for the screens reached from an article and from the
 * me tab: saving to collections and favourites, tag pages, the Jing card, full-screen images and
 * saving them, campaign pages, and the settings pages. Most of them start from rainyArticle(),
 * which opens the recommended article "A week of rain" and waits until its HTML is in the WebView.
 * link() then finds an href in that HTML and tap() hands it to the page's WebViewClient, as a tap
 * on the link would. Results are checked in the Store of the server that AppRun.server() returns,
 * through row2(); rows for setup are built with row(). Gallery stands in the media provider so
 * that a saved picture can be checked.
 */
package com.zennovia.client;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.AddEssaysActivity;
import com.zennovia.client.ui.activity.CampaignActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FavActivity;
import com.zennovia.client.ui.activity.FavoritesActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.JingActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyFavActivity;
import com.zennovia.client.ui.activity.MyWebViewActivity;
import com.zennovia.client.ui.activity.ReadHomeActivity;
import com.zennovia.client.ui.activity.SetActivity;
import com.zennovia.client.ui.activity.TagActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.WriteTimeLineActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Favourites, collections, tags, the Jing card, images, campaigns, web pages. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class Reading2JobsTest {
    /**
     * The store of the server for the current test; tests insert rows into it before they open
     * screens and read it afterwards.
     */
    private Store store;

    @Before
    public void server() {
        store = AppRun.server().store;
        // The flag is written before any screen opens, so each test starts with it false.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        // ShadowMediaPlayer looks up each data source through this provider; without it the
        // players in these tests could not prepare.
        ShadowMediaPlayer.setMediaInfoProvider(AppRun::mediaInfo);
    }

    // ---- the jobs ----

    @Test
    public void articleSavedIntoMyCollectionShowsInMyFavourites() {
        // A signed-in user, who gets one collection of their own before the article is opened.
        Map<String, Object> me = AppRun.signIn("keeper");
        String coll = store.nextId();
        // The collection gets empty password and tag fields.
        store.insert("collections", row("id", coll, "name", "Rainy days", "uid", me.get("uid"), "password", "", "tag", "", "time", 1L));
        FeedDetailActivity detail = rainyArticle();
        detail.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        // Opens the article's more menu, then taps the collect entry in its popup window.
        Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_more_collect_view).performClick();
        // next() also checks starts through the application context, in case the screen is not
        // started from the activity.
        Activity pick = AppRun.open(next(detail));
        ListView colls = pick.findViewById(R.id.add_collInfo_list);
        // The picker has to list exactly one collection, the one inserted above.
        AppRun.until(() -> rows(colls) != null && rows(colls).getCount() == 1);
        rows(colls).getView(0, null, colls).performClick();
        AppRun.until(pick::isFinishing);
        // Saving leaves a contains row that links the collection to the article.
        assertNotNull(row2("contains", "collid", coll, "contentid", rainyId()));
        // The me tab's favourites count it and list it.
        MyFavActivity fav = meTab(R.id.header_feed_fav_view);
        RecyclerView rv = fav.findViewById(R.id.fav_recyclerView);
        AppRun.until(() -> rv.getAdapter() != null);
        // The adapter's item type is not known here, so it is cast to a raw ViewHolder adapter to
        // create and bind a row directly.
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        // Binds adapter position 1, the row whose count and click this test checks.
        a.bindViewHolder(h, 1);
        assertEquals("1", ((TextView) h.itemView.findViewById(R.id.adapter_my_fav_count_tx)).getText().toString());
        h.itemView.findViewById(R.id.adapter_my_fav_root_view).performClick();
        FavActivity articles = AppRun.open(AppRun.nextStarted(fav));
        ListView list = articles.findViewById(R.id.fav_list);
        AppRun.until(() -> rows(list) != null);
        // The favourites list opens with the saved article as its first row.
        assertEquals(rainyId(), ((NewFeedItemInfo) rows(list).getItem(0)).getContent().getContentId());
    }

    @Test
    public void myCollectionsAndCreatingOne() {
        Map<String, Object> me = AppRun.signIn("maker");
        // One existing collection, so the list shows one row before a new one is created.
        store.insert("collections", row("id", store.nextId(), "name", "Old notes", "uid", me.get("uid"), "password", "", "tag", "", "time", 1L));
        MyCafeActivity cafe = meTab(R.id.header_feed_user_view);
        // The header holding the essays entry is a private field of the screen.
        View head = ReflectionHelpers.getField(cafe, "listViewHead");
        head.findViewById(R.id.fragment_persional_essays_view).performClick();
        FavoritesActivity mine = AppRun.open(AppRun.nextStarted(cafe));
        ListView list = mine.findViewById(R.id.essays_list);
        AppRun.until(() -> rows(list) != null);
        assertEquals(1, rows(list).getCount());
        assertEquals("Old notes", ((CollInfo) rows(list).getItem(0)).getName());
        mine.findViewById(R.id.include_other_title_add_essay).performClick();
        AddEssaysActivity add = AppRun.open(AppRun.nextStarted(mine));
        add.findViewById(R.id.add_essays_name_tx).performClick();
        // The name is typed into the latest dialog, which is the one opened by tapping the name
        // field.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("Walks");
        edit.findViewById(R.id.dialog_edit_btn).performClick();
        // The title bar's right button sends the new collection and closes the screen.
        add.findViewById(R.id.title_bar_right_tx).performClick();
        AppRun.until(add::isFinishing);
        assertNotNull(row2("collections", "uid", me.get("uid"), "name", "Walks"));
        // Reloads the list by hand so the new collection shows without reopening the screen.
        mine.onRefresh();
        AppRun.until(() -> rows(list) != null && rows(list).getCount() == 2);
        // Row 0 has to be the new collection for the id check below to pass, so the list shows it
        // ahead of "Old notes".
        rows(list).getView(0, null, list).findViewById(R.id.adapter_favorites_view).performClick();
        Intent open = AppRun.nextStarted(mine);
        assertEquals(EssaysActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(row2("collections", "uid", me.get("uid"), "name", "Walks").get("id"), open.getStringExtra("extra_id"));
    }

    @Test
    public void tagLinkInAnArticleListsTheTaggedPosts() {
        FeedDetailActivity detail = rainyArticle();
        // Taps the first link to a timeline tag in the article, and opens the screen that the tap
        // started.
        TagDetailActivity tag = AppRun.open(tap(detail, link(detail, "zennovia://timeline/tag/")));
        assertEquals("Rain", ((TextView) tag.findViewById(R.id.title_bar_title_tx)).getText().toString());
        List<ContentInfo> shown = ReflectionHelpers.getField(tag, "allData");
        // allData is filled when the tag's request answers; it is read again after that wait.
        AppRun.until(() -> ReflectionHelpers.getField(tag, "allData") != null);
        shown = ReflectionHelpers.getField(tag, "allData");
        // The first post listed has to be the content row tagged "Rain".
        assertEquals(String.valueOf(store.find("contents", "tag", "Rain").get("id")), shown.get(0).getId());
        // The tag list of music (reached from the music channel, which nothing hosts): opened as it opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("extra_type", 3);
        TagActivity tags = AppRun.open(intent);
        RecyclerView rv = tags.findViewById(R.id.tag_recyclerView);
        AppRun.until(() -> rv.getAdapter() != null);
        List<TagInfo> data = ReflectionHelpers.getField(tags, "data");
        assertEquals("Slow songs", data.get(0).getTag());
        // The first tag is "Slow songs" with a count of 1.
        assertEquals(1, data.get(0).getCount());
    }

    @Test
    public void writeOnATimelineTagOpensTheWriterAndPublishes() {
        Map<String, Object> me = AppRun.signIn("tagwriter");
        FeedDetailActivity detail = rainyArticle();
        TagDetailActivity tag = AppRun.open(tap(detail, link(detail, "zennovia://timeline/tag/")));
        tag.findViewById(R.id.tag_detail_write_img).performClick();
        WriteTimeLineActivity write = AppRun.open(next(tag));
        // The writer shows its publish label on the right button when opened from a tag.
        assertEquals("发布", ((TextView) write.findViewById(R.id.title_bar_right_tx)).getText().toString());
        ((TextView) write.findViewById(R.id.write_timeline_edit)).setText("Rain again after dark");
        write.findViewById(R.id.title_bar_right_tx).performClick();
        AppRun.until(write::isFinishing);
        // The new contents row, found by user and text, has typeName "timeline".
        assertEquals("timeline", row2("contents", "uid", me.get("uid"), "desc", "Rain again after dark").get("typeName"));
    }

    @Test
    public void jingCardShowsAndPlaysTodaysCard() {
        // The permission and the device ID are set before the activity starts, so anything it
        // reads of them at start is there.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-7");
        // Reached only from the old "Today" page (out of the build): opened as its card opens it.
        JingActivity jing = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), JingActivity.class));
        AppRun.until(() -> ReflectionHelpers.getField(jing, "jingInfo") != null);
        com.zennovia.client.model.JingInfo info = ReflectionHelpers.getField(jing, "jingInfo");
        List<Map<String, Object>> cards = store.table("jing");
        // The expected card is picked by whole days since the epoch modulo the number of cards:
        // with a day count of 19000 and 3 cards, 19000 % 3 = 1 gives the second card.
        assertEquals(cards.get((int) (System.currentTimeMillis() / 1000 / 86400 % cards.size())).get("title"), info.getTitle());
        assertTrue(info.getToday_count() >= 1);
        android.media.MediaPlayer player = ReflectionHelpers.getField(jing, "player");
        // Each poll advances the main looper by 100 ms, so the media player's prepare and start
        // callbacks run before isPlaying is checked.
        AppRun.until(() -> { Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return player.isPlaying(); });
    }

    @Test
    public void imageFromAnArticleFullScreenAndSaved() throws Exception {
        FeedDetailActivity detail = rainyArticle();
        // An image link in the article's HTML carries the #ZennoViaPic marker; tapping it opens
        // the image viewer.
        ImageActivity image = AppRun.open(tap(detail, link(detail, "#ZennoViaPic")));
        // The article has one picture, so the counter reads 1/1.
        assertEquals("1/1", ((TextView) image.findViewById(R.id.image_count_tx)).getText().toString());
        Shadows.shadowOf(image.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store as the app (written for older Androids) knows it: it takes a picture's file path.
        List<android.content.ContentValues> gallery = new ArrayList<>();
        // Registered under the "media" authority, so the app's MediaStore inserts reach Gallery
        // and are recorded in gallery.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new Gallery(gallery));
        image.findViewById(R.id.image_download_img).performClick();
        // Waits for the toast that reports the picture was saved.
        AppRun.until(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The file path comes from the DATA column of the first row the app inserted.
        File saved = new File(gallery.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));
        assertTrue(saved.getPath().startsWith(com.zennovia.client.common.AppConstants.IMAGE_DIR));
        // The saved file must be as long as the cover file that the store serves for this article.
        assertEquals(store.files.get("cover_" + rainyId() + ".png").length, saved.length());
    }

    @Test
    public void campaignLinkOpensTheCampaignPageAndItsLinks() {
        AppRun.signIn("joiner");
        FeedDetailActivity detail = rainyArticle();
        CampaignActivity campaign = AppRun.open(tap(detail, link(detail, "zennovia://activity/")));
        WebView web = campaign.findViewById(R.id.activity_campaign_share_content_webView);
        // The campaign page URL carries a uid parameter, here the signed-in user's.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("/h5/activity.php?uid="));
        Map<String, Object> c = store.table("campaigns").get(0);
        AppRun.until(() -> ReflectionHelpers.getField(campaign, "mShareInfo") != null);
        assertEquals(c.get("title"), ((com.zennovia.client.model.ShareInfo) ReflectionHelpers.getField(campaign, "mShareInfo")).getTitle());
        // A link to a collection inside the campaign page has to open EssaysActivity for that
        // collid.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.example/collection/" + c.get("collid"));
        Intent next = AppRun.nextStarted(campaign);
        assertEquals(EssaysActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(c.get("collid")), next.getStringExtra("extra_id"));
    }

    @Test
    public void settingsOpenTheAboutAndQuestionPages() {
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_set_view).performClick();
        SetActivity set = AppRun.open(AppRun.nextStarted(main));
        set.findViewById(R.id.fragment_set_about_view).performClick();
        MyWebViewActivity about = AppRun.open(AppRun.nextStarted(set));
        // The about page loads a bundled asset; the next line checks that the file exists in the
        // source tree, relative to the test's working directory.
        assertEquals("file:///android_asset/about.html", Shadows.shadowOf((WebView) about.findViewById(R.id.my_webview)).getLastLoadedUrl());
        assertTrue(new File("src/main/assets/about.html").isFile());
        set.findViewById(R.id.fragment_set_qa_view).performClick();
        MyWebViewActivity qa = AppRun.open(AppRun.nextStarted(set));
        // The question page is the same web activity, told apart by its title text.
        assertEquals("常见问题", ((TextView) qa.findViewById(R.id.title_bar_title_tx)).getText().toString());
    }

    // ---- rules and error paths ----

    /** An article's pictures are all in its page's list: the second of two opens as 2/2. */
    @Test
    public void theSecondOfTwoPicturesOpensAsTwoOfTwo() {
        // Changes the article's store row in place: graphic gets a JSON list with two image
        // entries around one text entry, and the body gets a marked link to the second image.
        Map<String, Object> rainy = store.find("contents", "id", rainyId());
        String first = String.valueOf(rainy.get("img")), second = "http://api.example/files/splash.png";
        Object body = rainy.get("body");
        rainy.put("graphic", "[{\"imageUrl\":\"" + first + "\"},{\"content\":\"Grey.\"},{\"imageUrl\":\"" + second + "\"}]");
        rainy.put("body", body + "<p><a href=\"" + second + "#ZennoViaPic\"><img src=\"" + second + "\"/></a></p>");
        // The finally block puts the row back, since rainyArticle() and later tests read the same
        // row.
        try {
            FeedDetailActivity detail = rainyArticle();
            ImageActivity image = AppRun.open(tap(detail, link(detail, second + "#ZennoViaPic")));
            // Both pictures come from the page's list, so the second opens as 2 of 2.
            assertEquals("2/2", ((TextView) image.findViewById(R.id.image_count_tx)).getText().toString());
        } finally {
            rainy.remove("graphic");
            rainy.put("body", body);
        }
    }

    @Test
    public void savingWithoutLoginAsksToLogInAndOpensNothing() {
        // An empty stored user info means no one is signed in.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        FeedDetailActivity detail = rainyArticle();
        detail.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_more_collect_view).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // Only a dialog is shown; no screen is started.
        assertNull(AppRun.nextStarted(detail));
    }

    @Test
    public void aCollectionWithoutANameIsNotSent() {
        Map<String, Object> me = AppRun.signIn("noname");
        // Counts the collections before the tap, so an added row of any name would show up.
        int before = store.table("collections").size();
        AddEssaysActivity add = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AddEssaysActivity.class));
        add.findViewById(R.id.title_bar_right_tx).performClick();
        // With no name typed, the screen shows its name prompt as a toast and does not finish.
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, store.table("collections").size());
        assertNull(row2("collections", "uid", me.get("uid"), "name", ""));
    }

    @Test
    public void anUnknownTagShowsNothingAndAMissingTagClosesTheScreen() {
        // A tag that no content has, with extra_type 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class).putExtra("extra_tag", "Nowhere").putExtra("extra_type", 1);
        TagDetailActivity none = AppRun.open(intent);
        // Waits until loading is over, so the null allData checked next is the result and not a
        // load still in progress.
        AppRun.until(() -> !(Boolean) ReflectionHelpers.getField(none, "isLoading"));
        assertNull(ReflectionHelpers.getField(none, "allData"));
        // The same intent with no extra_tag: the screen finishes at once and shows its data error
        // toast.
        TagDetailActivity bad = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class).putExtra("extra_type", 1));
        assertTrue(bad.isFinishing());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    // ---- the way there ----

    /** The Reading channel from MainActivity, then the recommended article "A week of rain". */
    private FeedDetailActivity rainyArticle() {
        // Opens MainActivity past the splash and brings up the channel panel before clicking the
        // reading channel.
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.showOtherChannel();
        main.findViewById(R.id.home_channel_read_layout).performClick();
        ReadHomeActivity read = AppRun.open(AppRun.nextStarted(main));
        LinearListView hot = read.findViewById(R.id.fragment_read_hot_list);
        AppRun.until(() -> hot.getAdapter() != null);
        int at = -1;
        // Looks for the article by id among the hot items; the assertion below fails if it is not
        // listed.
        for (int i = 0; i < hot.getAdapter().getCount(); i++) if (rainyId().equals(((ContentInfo) hot.getAdapter().getItem(i)).getId())) at = i;
        assertTrue("the article is recommended", at >= 0);
        // Clicks the row's root view, which the adapter wires to open the article.
        hot.getAdapter().getView(at, null, hot).findViewById(R.id.adapter_read_hot_root_view).performClick();
        FeedDetailActivity detail = AppRun.open(next(read));
        // The article's HTML is passed to the WebView through loadDataWithBaseURL; waiting for it
        // means link() has HTML to search.
        AppRun.until(() -> Shadows.shadowOf((WebView) ReflectionHelpers.getField(detail, "mWebView")).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    /**
     * Looks up the article's id each time, as a string, so it matches ContentInfo ids.
     */
    private String rainyId() { return String.valueOf(store.find("contents", "title", "A week of rain").get("id")); }

    /** The first link in the article's page that contains the text. */
    private static String link(FeedDetailActivity detail, String part) {
        // Searches the HTML last given to the WebView, in document order, for href values.
        String html = Shadows.shadowOf((WebView) ReflectionHelpers.getField(detail, "mWebView")).getLastLoadDataWithBaseURL().data;
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) if (m.group(1).contains(part)) return m.group(1);
        // No matching link fails the test with the part that was looked for.
        throw new AssertionError("no link " + part);
    }

    /** A tap on a link of the article's page: the page's web client handles it. */
    private static Intent tap(FeedDetailActivity detail, String href) {
        WebView web = ReflectionHelpers.getField(detail, "mWebView");
        // Runs the page's own WebViewClient on the href, the same path a real link tap takes, then
        // returns the screen that it started.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        return next(detail);
    }

    /** The next screen started from the activity (or through the application context). */
    private static Intent next(Activity from) {
        // First the start recorded on the activity, then the one recorded on the application.
        Intent next = AppRun.nextStarted(from);
        return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The cast to T is unchecked; the caller's type has to match the screen that the clicked view
     * opens.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T meTab(int id) {
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_my_rb).performClick();
        // Waits until the me tab's fragment under the tag "Feed" exists and has a view, since the
        // click above only switches tabs.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Feed") instanceof FeedFragment
                && main.getSupportFragmentManager().findFragmentByTag("Feed").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("Feed").getView().findViewById(id).performClick();
        return AppRun.open(AppRun.nextStarted(main));
    }

    /**
     * The first row where both fields match in string form, or null; store row values can be
     * numbers or strings.
     */
    private Map<String, Object> row2(String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> r : store.table(table)) {
            if (String.valueOf(v1).equals(String.valueOf(r.get(f1))) && String.valueOf(v2).equals(String.valueOf(r.get(f2)))) return r;
        }
        return null;
    }

    /**
     * Takes keys and values in turn, so an odd count fails on kv[i + 1]. LinkedHashMap keeps the
     * insertion order of the fields.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A media store that records the pictures added to it. */
    private static class Gallery extends android.content.ContentProvider {
        /**
         * The list of the test that registered this provider; every insert is appended to it.
         */
        private final List<android.content.ContentValues> rows;
        Gallery(List<android.content.ContentValues> rows) { this.rows = rows; }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return "image/jpeg"; }
        /**
         * Returns the given URI with the new row count appended: the first insert returns u/1.
         */
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { rows.add(v); return android.net.Uri.withAppendedPath(u, String.valueOf(rows.size())); }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A ListView with headers or footers wraps its adapter, so this returns the inner one, whose
     * positions and count skip those extra rows.
     */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}

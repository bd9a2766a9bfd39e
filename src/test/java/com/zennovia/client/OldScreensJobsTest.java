/*
 * Robolectric tests that drive the older activities against an in-memory store and check both what
 * the screens show and which rows they write back. Each test gets the store from AppRun.players()
 * in the @Before method. It then seeds rows through the letter and tag helpers or by direct
 * inserts, opens activities with intents, and waits on conditions before reading adapter rows. The
 * player test moves intents by hand from the old ZennoviaPlayerService to the current
 * PlayerService, building both services itself. The helpers at the end unwrap list adapters and
 * read TextView text, so assertions compare plain strings.
 */
package com.zennovia.client;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.PlayInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.service.ZennoviaPlayerService;
import com.zennovia.client.ui.activity.AddTagActivity;
import com.zennovia.client.ui.activity.ChatActivity;
import com.zennovia.client.ui.activity.ContactActivity;
import com.zennovia.client.ui.activity.FMDetailActivity;
import com.zennovia.client.ui.activity.PlayActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.QuietActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.TimeLineTagActivity;
import com.zennovia.client.ui.activity.WriteStyleActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older screens' letters, radio page, tags and writing guide, and the old player chain. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensJobsTest {
    /**
     * Reassigned before every test and shared with the letter and tag helpers, which insert into
     * it.
     */
    private Store store;

    @Before
    public void server() {
        store = AppRun.players();
    }

    // ---- the jobs ----

    @Test
    public void lettersListedByContactReadAndAnswered() {
        // The signed-in user's uid is what the contact list, the chat and the read flags are
        // matched against.
        Map<String, Object> me = AppRun.signIn("letter writer");
        Map<String, Object> friend = UserRoutes.newUser(store, "pen friend", "secret");
        Map<String, Object> other = UserRoutes.newUser(store, "stranger", "secret");
        letter(friend, me, "Are you coming on Sunday?");
        letter(me, friend, "Yes, by train.");
        // This letter involves neither side of the conversation, so the contact list must still
        // hold exactly one row and the chat exactly three letters.
        letter(other, friend, "A letter between two others");
        letter(friend, me, "I will meet you there.");

        ContactActivity contacts = AppRun.open(new Intent(app(), ContactActivity.class));
        ListView people = contacts.findViewById(R.id.message_contact_list);
        AppRun.until(() -> rows(people) != null && rows(people).getCount() == 1);
        View row = rows(people).getView(0, null, people);
        assertEquals("pen friend", text(row, R.id.adapter_contact_name_tx));
        // The row shows the newest letter of the conversation, here the last one the friend sent.
        assertEquals("I will meet you there.", text(row, R.id.adapter_contact_content_tx));
        // Only the two letters from the friend to me were inserted with read=false and addressed
        // to me; my own reply is not counted.
        assertEquals("2", text(row, R.id.adapter_contact_unread_tx));

        // Clicking the contact row starts ChatActivity, whose intent is taken from the contacts
        // screen and opened here.
        people.performItemClick(row, 0, 0);
        ChatActivity chat = AppRun.open(AppRun.nextStarted(contacts, ChatActivity.class));
        assertEquals("pen friend", chat.getSupportActionBar().getTitle().toString());
        ListView letters = chat.findViewById(R.id.chat_list);
        AppRun.until(() -> letters.getAdapter() != null && letters.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("them: Are you coming on Sunday?", "me: Yes, by train.", "them: I will meet you there."), letters(letters));
        // Opening the chat must flip read to true on every stored letter addressed to me.
        for (Map<String, Object> l : store.table("letters")) if (me.get("uid").equals(l.get("touid"))) assertEquals(true, l.get("read"));

        ((EditText) chat.findViewById(R.id.chat_edt)).setText("See you at noon.");
        chat.findViewById(R.id.chat_send_tx).performClick();
        // Sending appends the new letter to the list, taking it from three rows to four.
        AppRun.until(() -> letters.getAdapter().getCount() == 4);
        assertEquals("me: See you at noon.", letters(letters).get(3));
        // Looking the row up by its content confirms that it was stored from me to the friend.
        Map<String, Object> sent = store.find("letters", "content", "See you at noon.");
        assertEquals(me.get("uid"), sent.get("uid"));
        assertEquals(friend.get("uid"), sent.get("touid"));
    }

    @Test
    public void radioPageShowsTheRadioAndItsProgrammesAndARowPlays() {
        // The radio row is found by title, and its id is passed as a String extra under "radioId".
        Map<String, Object> radio = store.find("radios", "title", "Film and Verse");
        Intent open = new Intent(app(), FMDetailActivity.class);
        open.putExtra("radioId", String.valueOf(radio.get("id")));
        FMDetailActivity page = AppRun.open(open);
        ListView list = page.findViewById(R.id.fm_list);
        // rows() strips header and footer, so this waits until at least one programme is listed.
        AppRun.until(() -> rows(list) != null && rows(list).getCount() > 0);
        page.loadMore(); // scrolled to the end, the list asks for the next page: none follows, and the list ends
        // The footer is the last position of the outer adapter, so it is read through
        // list.getAdapter() rather than rows().
        AppRun.until(() -> "没有更多了".equals(text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.load_more_footer_tx)));
        // Position 0 of the outer adapter is the header, which shows the radio's author, play
        // count and description.
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("Film and Verse", page.getSupportActionBar().getTitle().toString());
        assertEquals("Wen Jing", text(head, R.id.adapter_fmdetail_author_name_tx));
        assertEquals("140", text(head, R.id.adapter_fmdetail_play_count_tx));
        assertEquals("Old films and short poems.", text(head, R.id.adapter_fmdetail_fm_desc_tx));
        List<String> titles = new ArrayList<>();
        // Titles come from the inner adapter in display order, and that order is asserted.
        for (int i = 0; i < rows(list).getCount(); i++) titles.add(text(rows(list).getView(i, null, list), R.id.adapter_radio_title_tx));
        assertEquals(Arrays.asList("Old cinema evenings", "Poems for the harbour", "A poem about rain"), titles);

        // Clicking the second programme makes it the current PlayList item, with all three
        // programmes in the list.
        rows(list).getView(1, null, list).performClick();
        // The intent is peeked first because getNextStartedService consumes it.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        assertEquals(PlayerService.class.getName(), Shadows.shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("Poems for the harbour", PlayList.getInstance().getCurrent().getTitle());
        assertEquals(3, PlayList.getInstance().getList().size());
        AppRun.until(() -> AppRun.nextStarted(page, PlayerActivity.class) != null);
    }

    @Test
    public void tagsListedSearchedAndPickedAndTheWritingGuideShown() {
        Map<String, Object> me = AppRun.signIn("tagger");
        // Drizzle is put on two timeline posts and Teahouse on one; Drizzle also goes on a topic
        // post and Drizzly only on a music post.
        tag("timeline", me, "Drizzle");
        tag("timeline", me, "Drizzle");
        tag("timeline", me, "Teahouse");
        tag("topic", me, "Drizzle");
        tag("music", me, "Drizzly");

        TimeLineTagActivity grid = AppRun.open(new Intent(app(), TimeLineTagActivity.class));
        AdapterView<?> cells = grid.findViewById(R.id.timeline_tag_grid);
        AppRun.until(() -> cells.getAdapter() != null);
        List<String> shown = texts(cells, R.id.adapter_tag_list_name_tx);
        // Drizzle must be listed, and before Teahouse.
        assertTrue(shown.indexOf("Drizzle") >= 0 && shown.indexOf("Drizzle") < shown.indexOf("Teahouse"));
        // Drizzly was only put on a music post, and the timeline grid must not show it.
        assertFalse(shown.contains("Drizzly"));
        int tea = shown.indexOf("Teahouse");
        // Position and id are both passed as the cell index.
        cells.performItemClick(cells.getAdapter().getView(tea, null, cells), tea, tea);
        // Picking a cell opens TimeLineActivity with the tag as its "tag" extra.
        assertEquals("Teahouse", AppRun.nextStarted(grid, TimeLineActivity.class).getStringExtra("tag"));

        AddTagActivity pick = AppRun.open(new Intent(app(), AddTagActivity.class));
        ((EditText) pick.findViewById(R.id.add_tag_edit)).setText("drizz");
        ListView found = pick.findViewById(R.id.add_tag_list);
        AppRun.until(() -> found.getAdapter() != null);
        assertEquals(Arrays.asList("Drizzle", "Drizzly"), texts(found, R.id.adapter_tag_list_name_tx));
        // Picking the second find copies its text into the edit field.
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        assertEquals("Drizzly", text(pick.findViewById(R.id.add_tag_edit)));
        // Tapping the complete image in the custom action bar finishes with result code 3, returns
        // the tag as an extra and saves it under "tag_list" in preferences.
        pick.getSupportActionBar().getCustomView().findViewById(R.id.add_tag_actionbar_complete_img).performClick();
        assertEquals(3, Shadows.shadowOf(pick).getResultCode());
        assertEquals("Drizzly", Shadows.shadowOf(pick).getResultIntent().getStringExtra("tag"));
        assertTrue(PreferenceUtils.getStringOrDefault("tag_list", "").contains("Drizzly"));

        // Two word cards with times 1 and 2; the guide's first row shows the fixed title asserted
        // below and the number of the later card, "12".
        store.insert("wordcards", PersonalJobsTest.row("id", store.nextId(), "number", "11", "pic", "", "time", 1L));
        store.insert("wordcards", PersonalJobsTest.row("id", store.nextId(), "number", "12", "pic", "", "time", 2L));
        // The feeling's title and content make up the guide's second row.
        store.insert("feelings", PersonalJobsTest.row("id", store.nextId(), "title", "A feeling", "content", "One small thing you noticed today.",
                "number", 3, "banner_pic", "", "time", 2L));
        WriteStyleActivity guide = AppRun.open(new Intent(app(), WriteStyleActivity.class));
        ListView styles = guide.findViewById(R.id.write_style_list);
        AppRun.until(() -> styles.getAdapter() != null);
        assertEquals(Arrays.asList("词卡", "A feeling"), texts(styles, R.id.item_write_title_tx));
        assertEquals(Arrays.asList("12", "One small thing you noticed today."), texts(styles, R.id.item_write_content_tx));
    }

    // A search that finds nothing leaves the earlier finds listed; picking one of them still fills it in.
    @Test
    public void aTagFoundEarlierIsPickedAfterASearchFindsNothing() {
        Map<String, Object> me = AppRun.signIn("tagger");
        tag("timeline", me, "Drizzle");
        tag("music", me, "Drizzly");
        AddTagActivity pick = AppRun.open(new Intent(app(), AddTagActivity.class));
        EditText edit = pick.findViewById(R.id.add_tag_edit);
        edit.setText("drizz");
        ListView found = pick.findViewById(R.id.add_tag_list);
        AppRun.until(() -> found.getAdapter() != null);
        // The cast lets the test read completed and active task counts; it throws
        // ClassCastException if the client's pool is another executor type.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiClient.getClient().getThreadPool();
        // Snapshot taken before the second search so its completion can be told apart from the
        // first.
        long done = requests.getCompletedTaskCount();
        edit.setText("drizzq");
        // Waits until at least one more request has finished and none is running, so the search
        // for "drizzq" has come back.
        AppRun.until(() -> requests.getCompletedTaskCount() > done && requests.getActiveCount() == 0);
        // Runs any UI work posted to the main looper by that response before the list is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Drizzle", "Drizzly"), texts(found, R.id.adapter_tag_list_name_tx));
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        assertEquals("Drizzly", text(pick.findViewById(R.id.add_tag_edit)));
    }

    @Test
    public void oldPlayerPlaysAListOnTheCurrentPlayerFavouritesItsItemAndQuietStopsIt() {
        Map<String, Object> me = AppRun.signIn("old listener");
        Map<String, Object> radio = store.find("radios", "title", "Letters at Dusk");
        ArrayList<PlayInfo> list = new ArrayList<>();
        // The list holds every content row of this radio, converted to the old player's PlayInfo
        // shape.
        for (Map<String, Object> c : store.table("contents")) if (radio.get("id").equals(c.get("radioid"))) list.add(playInfo(c));
        String contentid = list.get(1).getTing_contentid();
        // Favouriting the second item beforehand is what should make the player show the checked
        // star.
        store.insert("favs", PersonalJobsTest.row("id", store.nextId(), "contentid", contentid, "uid", me.get("uid"), "time", 1L));
        Bundle extras = new Bundle(); // as NavigationDrawerFragment opens it with the last list
        extras.putSerializable(PlayActivity.PLAY_LIST_EXTRA, list);
        extras.putInt(PlayActivity.PLAY_POSITION_EXTRA, 1);
        PlayActivity player = AppRun.open(new Intent(app(), PlayActivity.class).putExtras(extras));

        // Robolectric keeps the intent itself, which PlayActivity reuses for each command (the system copies it on each
        // call): the two commands, bind the list then play at the position, are delivered as they were sent.
        List<Intent> sent = new ArrayList<>();
        // Collects only intents aimed at ZennoviaPlayerService, skipping others, until both
        // commands have been seen.
        AppRun.until(() -> {
            Intent i = Shadows.shadowOf(app()).getNextStartedService();
            if (i != null && ZennoviaPlayerService.class.getName().equals(i.getComponent().getClassName())) sent.add(i);
            return sent.size() == 2;
        });
        // The old service is built by hand and fed copies of the two intents with their actions
        // set explicitly: bind first, then play, with start ids 1 and 2.
        ZennoviaPlayerService old = Robolectric.buildService(ZennoviaPlayerService.class).create().get();
        old.onStartCommand(new Intent(sent.get(0)).setAction(ZennoviaPlayerService.ACTION_BIND_LIST), 0, 1);
        old.onStartCommand(new Intent(sent.get(1)).setAction(ZennoviaPlayerService.ACTION_PLAY_INDEX), 0, 2);
        // The old service's play command starts the current PlayerService, which startPlayer
        // builds from that intent.
        PlayerService service = startPlayer();
        AppRun.until(service::isPlaying);
        // The current item is the one at position 1, the position passed to PlayActivity.
        assertEquals(list.get(1).getTitle(), PlayList.getInstance().getCurrent().getTitle());

        // The old service's detail (/ting/info) marks the item as my favourite; the star takes it out, then adds it again.
        ImageView fav = player.getSupportActionBar().getCustomView().findViewById(R.id.play_fav_img);
        // Waits for the checked drawable, which shows that the detail reported the favourite.
        AppRun.until(() -> fav.getDrawable() != null && Shadows.shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_checked);
        // The first click removes the favourite row and the second adds it back under my uid; each
        // is confirmed by its toast text.
        fav.performClick();
        AppRun.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.find("favs", "contentid", contentid));
        fav.performClick();
        AppRun.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.get("uid"), store.find("favs", "contentid", contentid).get("uid"));
        assertEquals(R.drawable.ic_fav_checked, Shadows.shadowOf(fav.getDrawable()).getCreatedFromResId());

        // QuietActivity stops the player and shows today's card, once the first-time tip is tapped.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-26");
        QuietActivity quiet = AppRun.open(new Intent(app(), QuietActivity.class));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // watch off Wi-Fi
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] stopped = new Intent[1];
        AppRun.until(() -> (stopped[0] = Shadows.shadowOf(app()).getNextStoppedService()) != null);
        // Opening QuietActivity and confirming the dialog stops PlayerService.
        assertEquals(PlayerService.class.getName(), stopped[0].getComponent().getClassName());
        View tips = quiet.findViewById(R.id.quiet_tips_img);
        AppRun.until(() -> tips.getVisibility() == View.VISIBLE);
        tips.performClick();
        // The card shown is looked up by its displayed title, and its stored text must match the
        // displayed content.
        Map<String, Object> card = store.find("jing", "title", text(quiet.findViewById(R.id.quiet_title_tx)));
        assertNotNull(card);
        assertEquals(card.get("text"), text(quiet.findViewById(R.id.quiet_content_tx)));
        assertNotNull(store.find("jingViews", "did", "device-26"));
    }

    // ---- rules and error paths ----

    @Test
    public void anEmptyLetterAndAGuestsLetterAreRefused() {
        // No sign-in happens before this, so the chat opens as a guest, and loading the letters
        // alone shows one toast.
        Map<String, Object> friend = UserRoutes.newUser(store, "busy friend", "secret");
        Intent open = new Intent(app(), ChatActivity.class).putExtra(ChatActivity.EXTRA_UID, String.valueOf(friend.get("uid")))
                .putExtra(ChatActivity.EXTRA_NAME, "busy friend");
        ChatActivity guest = AppRun.open(open);
        AppRun.until(() -> ShadowToast.shownToastCount() == 1); // the letters are refused too
        ((EditText) guest.findViewById(R.id.chat_edt)).setText("Hello?");
        guest.findViewById(R.id.chat_send_tx).performClick();
        // Sending as a guest shows a second toast with the sign-in message asserted below.
        AppRun.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        AppRun.signIn("shy writer");
        // The same intent is reused after sign-in; the edit field is left empty, so sending must
        // be refused with the empty-content toast.
        ChatActivity chat = AppRun.open(open);
        chat.findViewById(R.id.chat_send_tx).performClick();
        AppRun.until(() -> "私信内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt may have stored a letter to the friend.
        assertNull(store.find("letters", "touid", friend.get("uid")));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void letter(Map<String, Object> from, Map<String, Object> to, String content) {
        // The time is parsed from the new id, so nextId must return a numeric string or parseLong
        // throws NumberFormatException.
        String id = store.nextId();
        store.insert("letters", PersonalJobsTest.row("id", id, "uid", from.get("uid"), "touid", to.get("uid"), "content", content,
                "time", Long.parseLong(id), "read", false));
    }

    private void tag(String type, Map<String, Object> author, String tag) {
        // PersonalJobsTest.content creates a post of the given type and returns its id; the
        // matching row then gets its "tag" set, and a null find would throw.
        store.find("contents", "id", PersonalJobsTest.content(store, type, author, tag + " post")).put("tag", tag);
    }

    /** A programme as the old player's list holds it (PlayInfo, the shape of /ting/info). */
    private static PlayInfo playInfo(Map<String, Object> c) {
        // String.valueOf turns a missing key into the text "null" rather than failing; both
        // content id fields get the row's id, and the host's name is fixed.
        PlayInfo p = new PlayInfo();
        p.setTingid(String.valueOf(c.get("tingid")));
        p.setTing_contentid(String.valueOf(c.get("id")));
        p.setContentid(String.valueOf(c.get("id")));
        p.setTitle(String.valueOf(c.get("title")));
        p.setMusicUrl(String.valueOf(c.get("audio")));
        p.setImgUrl(String.valueOf(c.get("img")));
        UserInfo host = new UserInfo();
        host.setUid(String.valueOf(c.get("uid")));
        host.setUname("host");
        p.setUserinfo(host);
        return p;
    }

    /** The current player's service, started as the system starts it on the controller's command. */
    private static PlayerService startPlayer() {
        // Consumes the next started service, which must be PlayerService, then builds it from that
        // same intent and runs create and one startCommand.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1).get();
    }

    /** A list's own adapter (without header and footer), or null before one is set. */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A null adapter fails the instanceof test and is returned as null, which the callers'
        // waits rely on.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The letters shown, oldest first, each marked as the user's own (right) or the other's (left). */
    private static List<String> letters(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only rows for my own letters have the right-hand text view, so a null lookup marks
            // the other person's letter.
            TextView mine = row.findViewById(R.id.adapter_chat_message_right_message_textView);
            out.add(mine != null ? "me: " + mine.getText() : "them: " + text(row, R.id.adapter_living_message_message_textView));
        }
        return out;
    }

    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        // Reads through the adapter as set, without unwrapping, so any header or footer rows are
        // included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list), id));
        return out;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // findViewById found nothing.
        return ((TextView) v).getText().toString();
    }
}

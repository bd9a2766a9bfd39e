/*
 * Drives the community, nearby, writer and chat-room screens from MainActivity under Robolectric
 * and checks what the app sent against the Store tables of AppRun's server. Each test starts with
 * start(), which writes two preference flags, optionally signs in as "Poster" (kept in me) and
 * opens MainActivity past the splash. Screens are reached by clicks and AppRun.nextStarted/open,
 * and every asynchronous result is awaited by polling with AppRun.until. Location comes from two
 * parts working together: the PlaceGeocoder shadow turns a latitude into a place, and fix() runs
 * the started LocationService and simulates a GPS reading for it.
 */
package com.zennovia.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zennovia.client.common.LocationService;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;
import com.zennovia.client.ui.activity.WriteTimeLineActivity;
import com.zennovia.client.ui.fragment.CommunityFragment;
import com.zennovia.client.ui.fragment.NearByFragment;
import com.zennovia.client.ui.fragment.NewFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Community jobs from MainActivity, against the backend stand-in and the in-process LeanCloud IM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityJobsTest.PlaceGeocoder.class)
public class CommunityJobsTest {

    /** The device's geocoder, which Robolectric lacks: south of 31N is Hangzhou, north of it Suzhou. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Reporting a geocoder as present lets app code that checks Geocoder.isPresent() go on to
         * call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns exactly one address whose locality, sub-locality and street depend only on
         * latitude; longitude and maxResults are ignored. For example 30.25 gives Hangzhou, Xihu,
         * Beishan Road, while 31.0 or more gives Suzhou, Gusu, Pingjiang Road.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.getDefault());
            a.setLocality(latitude < 31 ? "Hangzhou" : "Suzhou");
            a.setSubLocality(latitude < 31 ? "Xihu" : "Gusu");
            a.setThoroughfare(latitude < 31 ? "Beishan Road" : "Pingjiang Road");
            return Collections.singletonList(a);
        }
    }

    /**
     * Set before each test by server(); the helpers read its tables to see the rows the app's
     * requests created.
     */
    private Store store;
    /**
     * The signed-in user's row, filled only by start(true); it stays null in tests that start
     * signed out, so they must not read it.
     */
    private Map<String, Object> me;

    /**
     * JUnit makes a new instance per test, so the store reference is fetched again before every
     * test.
     */
    @Before
    public void server() {
        store = AppRun.server().store;
    }

    /**
     * The preference flags and the optional sign-in are written before AppRun.open, so they are
     * already in place when MainActivity starts.
     */
    private MainActivity start(boolean loggedIn) {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
        if (loggedIn) {
            me = AppRun.signIn("Poster");
        }
        return AppRun.open(AppStartTest.skipSplash());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants on the application shadow; tests call this before start() so the screens find the
     * permissions when they first check them.
     */
    private static void grant(String... permissions) {
        Shadows.shadowOf(app()).grantPermissions(permissions);
    }

    /** A view by id, also inside list headers (not laid out here). */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, int id) {
        // Depth-first and first match wins: the view itself is checked, then each list header
        // built through the adapter, then the ordinary children; null when nothing has the id.
        if (v.getId() == id) return (T) v;
        // Headers of an unlaid-out ListView are not among its children, so they are reached by
        // asking the HeaderViewListAdapter for each header position below getHeaderViewsCount().
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getHeaderViewsCount(); i++) {
                T f = find(l.getAdapter().getView(i, null, l), id);
                if (f != null) return f;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The community tab's page of this type once it lists rows. */
    private static ListView communityList(MainActivity main, Class<? extends Fragment> page) {
        // Clicking the community tab, then waiting until the fragment tagged "Community" exists
        // and has a view, since the child pages only exist after that.
        main.findViewById(R.id.main_community_rb).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Community") instanceof CommunityFragment
                && main.getSupportFragmentManager().findFragmentByTag("Community").getView() != null);
        CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("Community");
        // Only NearByFragment moves the pager, to item 1; any other page class is looked for at
        // the pager's current item.
        if (page == NearByFragment.class) ((ViewPager) community.getView().findViewById(R.id.fragment_community_viewpager)).setCurrentItem(1);
        // A one-element array because the lambda cannot assign a local; it keeps the last matching
        // child fragment that already has a view.
        Fragment[] shown = new Fragment[1];
        AppRun.until(() -> {
            for (Fragment f : community.getChildFragmentManager().getFragments()) if (page.isInstance(f) && f.getView() != null) shown[0] = f;
            return shown[0] != null;
        });
        return shown[0].getView().findViewById(R.id.swipe_target);
    }

    /**
     * Keeps only NewFeedItemInfo items, so headers, footers and other row kinds are skipped; a
     * list with no adapter yet gives an empty list, which lets until() poll it safely before
     * loading ends.
     */
    private static List<NewFeedItemInfo> rows(ListView list) {
        List<NewFeedItemInfo> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NewFeedItemInfo) rows.add((NewFeedItemInfo) list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Runs the LocationService the screen started and lets the device report a fix. */
    private static void fix(double latitude, double longitude) {
        // Takes started services off the queue until the LocationService one, discarding any
        // others; the assertion fails the test when the screen never started it.
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        while (started != null && !LocationService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(app()).getNextStartedService();
        }
        assertNotNull("location service not started", started);
        // Runs the service's create and start path by hand (flags 0, start id 1), since
        // Robolectric records the start but does not run the service.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both timestamps are taken from the current clocks, and simulateLocation hands the
        // reading to the location manager's registered listeners.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(location);
    }

    /**
     * Compares String.valueOf of both sides, so a Long 12 in the row matches the value "12" and an
     * absent field matches only "null"; the scan holds the store's lock.
     */
    private List<Map<String, Object>> rowsOf(String table, String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> r : store.table(table)) if (String.valueOf(value).equals(String.valueOf(r.get(field)))) found.add(r);
        }
        return found;
    }

    /** The newest posts the NEW feed can list (no ads, strips or chat rooms), as the store holds them. */
    private String newestPostId() {
        // Starts at 0, so with no qualifying post the result is "0"; a non-numeric id would make
        // Long.parseLong throw.
        long max = 0;
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) {
                String t = String.valueOf(c.get("typeName"));
                // Excludes typeNames starting with "row_" or "adv", the chat-room type and deleted
                // rows; a missing typeName becomes "null" and is counted.
                if (!t.startsWith("row_") && !t.startsWith("adv") && !t.equals("chatroom") && c.get("deleted") == null) {
                    max = Math.max(max, Long.parseLong(String.valueOf(c.get("id"))));
                }
            }
        }
        return String.valueOf(max);
    }

    // The NEW feed lists posts newest first; liking a row is kept by the server.
    @Test
    public void newFeedListsPostsAndLikeIsKept() {
        MainActivity main = start(true);
        ListView list = communityList(main, NewFragment.class);
        // Waits for loading: the adapter fills asynchronously from the server.
        AppRun.until(() -> rows(list).size() > 0);
        NewFeedItemInfo first = rows(list).get(0);
        // Newest first means the first feed row must carry the highest qualifying post id in the
        // store.
        assertEquals(newestPostId(), first.getContent().getContentId());
        // Adapter positions include header rows, so the row's position is found by identity rather
        // than taken from its index in rows().
        int row = 0;
        while (list.getItemAtPosition(row) != first) row++;
        // A fresh view for that position is built through the adapter because the list is not laid
        // out; clicking its thumb triggers the like request.
        View view = list.getAdapter().getView(row, null, list);
        view.findViewById(R.id.adapter_home_feed_list_thumb_up_view).performClick();
        // The like counts as kept only once the likes table holds a row for this content with my
        // uid.
        AppRun.until(() -> rowsOf("likes", "contentid", first.getContent().getContentId()).stream().anyMatch(l -> me.get("uid").equals(l.get("uid"))));
        // Accepts either the bound view's count reading "1" or the model's like flag being set,
        // whichever the screen updates.
        AppRun.until(() -> "1".equals(((TextView) view.findViewById(R.id.adapter_home_feed_list_thumb_up_textView)).getText().toString())
                || first.getStatistics().getIsLike() > 0);
    }

    // With location allowed, the NEARBY page shows only the posts of the city the device is in.
    @Test
    public void nearbyShowsPostsOfMyCity() {
        // Granted before start(), so the NEARBY page finds location allowed; compare
        // nearbyWithoutPermissionAsksForIt, which grants nothing.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start(true);
        ListView list = communityList(main, NearByFragment.class);
        // Latitude 30.25 is below 31, so the geocoder shadow reports Hangzhou.
        fix(30.25, 120.16);
        AppRun.until(() -> rows(list).size() > 0);
        // The expected count is every Hangzhou row in contents except chat rooms.
        int hangzhou = 0;
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) if ("Hangzhou".equals(c.get("city")) && !"chatroom".equals(c.get("typeName"))) hangzhou++;
        }
        assertEquals(hangzhou, rows(list).size());
        for (NewFeedItemInfo it : rows(list)) assertEquals("Hangzhou", it.getContent().getLocation().getCity());

        // A later fix from the location service loads page 1 again in place of the list, not after it.
        android.widget.ListAdapter shown = list.getAdapter();
        int before = rows(list).size();
        // Sends the same coordinates through the "location_action" broadcast; the wait ends when
        // the adapter is replaced or the row count changes.
        app().sendBroadcast(new Intent("location_action").putExtra("location_latitude", 30.25).putExtra("location_longitude", 120.16));
        AppRun.until(() -> list.getAdapter() != shown || rows(list).size() != before);
        // With, say, 3 Hangzhou posts, a reload appended after the list would show 6; equality
        // with the count shows page 1 replaced the rows.
        assertEquals(hangzhou, rows(list).size());

        // The next page is empty: the footer ends the list.
        TextView footer = list.findViewById(R.id.load_more_footer_tx);
        // Loads the next page by calling loadMore directly on the NearByFragment rather than by
        // scrolling the unlaid-out list.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("Community").getChildFragmentManager().getFragments()) {
            if (f instanceof NearByFragment) ((NearByFragment) f).loadMore();
        }
        // The footer's end-of-list text appears once the server answers with an empty page, and
        // the row count stays the same.
        AppRun.until(() -> "没有更多了".equals(footer.getText().toString()));
        assertEquals(hangzhou, rows(list).size());
    }

    // The write button opens the timeline writer; text, a picked photo, a recorded voice and the place are posted.
    @Test
    public void postTextPhotoVoiceAndLocation() throws Exception {
        // Location, recording and storage are all granted up front, since the writer uses each of
        // them during this test.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = start(true);
        main.findViewById(R.id.main_public_view).performClick();
        Intent next = AppRun.nextStarted(main);
        // The write button must open the writer in timeline mode, as its extra shows.
        assertEquals(WriteTimeLineActivity.EXTRA_TYPE_TIMELINE, next.getStringExtra(WriteTimeLineActivity.EXTRA_TYPE));
        WriteTimeLineActivity write = AppRun.open(next);

        fix(30.25, 120.16);
        TextView place = write.findViewById(R.id.write_location_textView);
        // The label joins locality and street from the geocoder shadow with a middle dot, so the
        // Hangzhou reading gives "Hangzhou·Beishan Road".
        AppRun.until(() -> place.getText().toString().equals("Hangzhou·Beishan Road"));

        TextView text = write.findViewById(R.id.write_timeline_edit);
        text.setText("Evening light over the lake");

        // photo from the gallery
        File png = new File(app().getFilesDir(), "lake.png");
        // A real 64x48 PNG is written to the files directory so the gallery result below points at
        // a file the writer can read and upload.
        ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        write.findViewById(R.id.write_timeline_image_layout).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.dialog_pic_pick_gallery_tx).performClick();
        // Choosing the gallery in the picker dialog starts an ACTION_PICK activity for result,
        // which the shadow hands back with the PNG's file Uri.
        ShadowActivity.IntentForResult picking = Shadows.shadowOf(write).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picking.intent.getAction());
        Shadows.shadowOf(write).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Once a photo is set, the add-image placeholder is hidden.
        assertEquals(View.GONE, write.findViewById(R.id.write_timeline_add_image_view).getVisibility());

        // a three-second voice: press and hold, release, then "done"
        text.requestFocus();
        // Focus is set on both the view and the activity shadow before the recorder opens.
        Shadows.shadowOf(write).setCurrentFocus(text);
        write.findViewById(R.id.write_timeline_recoding_img).performClick();
        PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
        View hold = popup.getContentView().findViewById(R.id.popup_recoding_recoding_img);
        // A long press starts recording, and advancing the main looper by 3100 ms lets three
        // seconds of recording elapse before the finger is lifted.
        hold.performLongClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        popup.getContentView().findViewById(R.id.popup_recoding_complete_tx).performClick();
        // The length is shown in whole seconds, so 3100 ms reads as 3''.
        assertEquals("3''", ((TextView) write.findViewById(R.id.write_timeline_voice_time_tx)).getText().toString());

        // publish: a voice post asks for confirmation first
        write.findViewById(R.id.title_bar_right_tx).performClick();
        // A post with a voice asks for confirmation, so publishing goes through the dialog's
        // confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure_tx).performClick();
        AppRun.until(write::isFinishing);

        List<Map<String, Object>> mine = rowsOf("contents", "uid", me.get("uid"));
        // Exactly one content row with my uid proves the post was sent once.
        assertEquals(1, mine.size());
        Map<String, Object> post = mine.get(0);
        assertEquals("timeline", post.get("typeName"));
        assertEquals("Evening light over the lake", post.get("desc"));
        assertEquals("Hangzhou", post.get("city"));
        assertEquals("Beishan Road", post.get("detail"));
        // The stored voice name ends with the recorded length, _3.mp3 for three seconds.
        assertTrue(String.valueOf(post.get("voice")).endsWith("_3.mp3"));
        assertNotNull(post.get("img"));
        // The image URL is cut down to the part after "/files/" to get its key in store.files, and
        // the stored bytes must not be empty.
        assertTrue(store.files.get(String.valueOf(post.get("img")).replaceFirst(".*/files/", "")).length > 0);
        assertEquals(newestPostId(), post.get("id"));
    }

    /** The home tab's chat-room strip, once loaded. */
    private static RecyclerView chatStrip(MainActivity main) {
        // The strip lives in a header of the home list, so find(), which walks list headers, is
        // needed; the wait also requires its adapter to be set.
        RecyclerView[] strip = new RecyclerView[1];
        AppRun.until(() -> (strip[0] = find(main.getWindow().getDecorView(), R.id.header_home_chat_room_recyclerView)) != null
                && strip[0].getAdapter() != null);
        return strip[0];
    }

    /**
     * Creates and binds a holder directly because the RecyclerView is not laid out; the returned
     * view is not attached to the strip.
     */
    private static View bindRow(RecyclerView strip, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = strip.getAdapter();
        RecyclerView.ViewHolder h = a.onCreateViewHolder(strip, a.getItemViewType(position));
        a.onBindViewHolder(h, position);
        return h.itemView;
    }

    // The home strip's first entry opens the writer in chat-room mode; creating opens the new room, open for a day.
    @Test
    public void createTimedChatRoom() {
        MainActivity main = start(true);
        RecyclerView strip = chatStrip(main);
        // Position 0 of the strip is the create entry, which opens the writer in chat-room mode.
        bindRow(strip, 0).findViewById(R.id.adapter_create_home_chat_room_view).performClick();
        WriteTimeLineActivity write = AppRun.open(AppRun.nextStarted(main));
        assertEquals("创建", ((TextView) write.findViewById(R.id.title_bar_right_tx)).getText().toString());
        ((TextView) write.findViewById(R.id.write_timeline_edit)).setText("Who is up for a night walk?");
        write.findViewById(R.id.title_bar_right_tx).performClick();
        AppRun.until(write::isFinishing);
        // After finishing, the writer starts the new room's activity, whose extra_id must be the
        // new content id.
        Intent room = AppRun.nextStarted(write);
        assertEquals(TimelineChatRoomActivity.class.getName(), room.getComponent().getClassName());
        List<Map<String, Object>> mine = rowsOf("contents", "uid", me.get("uid"));
        assertEquals(1, mine.size());
        assertEquals("chatroom", mine.get(0).get("typeName"));
        assertEquals("Who is up for a night walk?", mine.get(0).get("desc"));
        assertEquals(mine.get(0).get("id"), room.getStringExtra("extra_id"));
        // talkEndTime is in seconds, so the remaining time is compared with the current time in
        // seconds; an end of now plus 86400 gives 86400, inside the required range above 23 hours
        // and up to 24.
        long left = Long.parseLong(String.valueOf(mine.get(0).get("talkEndTime"))) - System.currentTimeMillis() / 1000;
        assertTrue(left > 23 * 3600 && left <= 24 * 3600);
    }

    // A room from the home strip: another user's message shows, and mine reaches the other user.
    @Test
    public void enterChatRoomAndChat() {
        MainActivity main = start(true);
        RecyclerView strip = chatStrip(main);
        // More than one item means at least one room beyond the create entry, which is then bound
        // at position 1.
        AppRun.until(() -> strip.getAdapter().getItemCount() > 1);
        bindRow(strip, 1).findViewById(R.id.adapter_home_chat_room_view).performClick();
        Intent next = AppRun.nextStarted(main);
        assertEquals(TimelineChatRoomActivity.class.getName(), next.getComponent().getClassName());
        String contentId = next.getStringExtra("extra_id");
        // The conversation id the other client joins is "room" followed by the content id.
        String talkId = "room" + contentId;
        TimelineChatRoomActivity room = AppRun.open(next);
        TextView online = room.findViewById(R.id.timeline_secret_online_sum_textView);
        AppRun.until(() -> online.getText().toString().equals("在线人数：1"));

        // the other user, on another client
        AVIMClient other = AVIMClient.getInstance("other-" + contentId);
        boolean[] joined = new boolean[1];
        other.open(new com.avos.avoscloud.im.v2.callback.AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, com.avos.avoscloud.im.v2.AVIMException e) {
                c.getConversation(talkId).join(new com.avos.avoscloud.im.v2.callback.AVIMConversationCallback() {
                    @Override
                    public void done(com.avos.avoscloud.im.v2.AVIMException e) {
                        joined[0] = e == null;
                    }
                });
            }
        });
        AppRun.until(() -> joined[0]);
        AVIMTextMessage hello = new AVIMTextMessage();
        hello.setText("hi, anyone reading tonight?");
        // The attributes give the message a sender uid of "other", a name and a status alongside
        // its text.
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uid", "other");
        attrs.put("name", "Other");
        attrs.put("status", 1);
        hello.setAttrs(attrs);
        AVIMConversation theirs = other.getConversation(talkId);
        // The send result is ignored; arrival is checked instead by the room's message count
        // growing by one.
        theirs.sendMessage(hello, new com.avos.avoscloud.im.v2.callback.AVIMConversationCallback() {
            @Override
            public void done(com.avos.avoscloud.im.v2.AVIMException e) {
            }
        });
        RecyclerView messages = room.findViewById(R.id.activity_timeline_chat_im_recylerView);
        int before = messages.getAdapter().getItemCount();
        AppRun.until(() -> messages.getAdapter().getItemCount() == before + 1);

        room.findViewById(R.id.activity_timeline_chat_comment_open_view).performClick();
        // Idling the main looper lets the comment box open before its text is set.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((TextView) room.findViewById(R.id.activity_timeline_chat_comment_editText)).setText("me, a short story");
        room.findViewById(R.id.activity_timeline_chat_send_textView).performClick();
        AppRun.until(() -> messages.getAdapter().getItemCount() == before + 2);
        List<AVIMMessage> seen = new ArrayList<>();
        // The other client queries up to 18 recent messages; the last one must be the text sent
        // from the room, carrying my uid in its attributes.
        theirs.queryMessages(18, new com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, com.avos.avoscloud.im.v2.AVIMException e) {
                seen.addAll(list);
            }
        });
        AppRun.until(() -> seen.size() >= 2);
        AVIMTextMessage mine = (AVIMTextMessage) seen.get(seen.size() - 1);
        assertEquals("me, a short story", mine.getText());
        assertEquals(me.get("uid"), mine.getAttrs().get("uid"));
    }

    // A room's post with a voice: the voice plays in the post's dialog and stops when the dialog closes.
    @Test
    public void roomPostVoiceStopsWhenItsDialogCloses() {
        MainActivity main = start(true);
        // Every open chat room (end time not in the past) gets the voice URL, and open keeps the
        // id of the last one found.
        String url = "https://api.example/files/room_12.mp3", open = null;
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) {
                if (!"chatroom".equals(c.get("typeName")) || Long.parseLong(String.valueOf(c.get("talkEndTime"))) < System.currentTimeMillis() / 1000) continue;
                c.put("voice", url);
                open = (String) c.get("id");
            }
        }
        // Registers a 12000 ms media entry for that URL so ShadowMediaPlayer can prepare and play
        // the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        TimelineChatRoomActivity room = AppRun.open(new Intent(main, TimelineChatRoomActivity.class).putExtra("extra_id", open));
        // The room's dialog field is read by reflection; it is non-null once the room has loaded
        // its post.
        AppRun.until(() -> ReflectionHelpers.getField(room, "timelineDailog") != null);
        room.findViewById(R.id.header_timeline_secret_to_see_content_textView).performClick();
        Dialog post = ShadowDialog.getLatestDialog();
        post.findViewById(R.id.layout_voice_view_voice_state_img).performClick();
        AppRun.until(() -> VoicePlayerUtil.getInstance().isPlaying());
        // Closing the dialog must both hide it and stop the shared VoicePlayerUtil player, checked
        // after the looper is idle.
        post.findViewById(R.id.dialog_timeline_chat_content_close_imageView).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isShowing());
        assertFalse(VoicePlayerUtil.getInstance().isPlaying());
    }

    // Rule: a post needs text or a voice; an empty one is refused on the screen and nothing is sent.
    @Test
    public void emptyPostIsRefused() {
        MainActivity main = start(true);
        main.findViewById(R.id.main_public_view).performClick();
        WriteTimeLineActivity write = AppRun.open(AppRun.nextStarted(main));
        ((TextView) write.findViewById(R.id.write_timeline_edit)).setText("   ");
        write.findViewById(R.id.title_bar_right_tx).performClick();
        // Text made only of spaces counts as empty: the screen shows its toast, stays open and
        // sends nothing.
        AppRun.until(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(write.isFinishing());
        assertTrue(rowsOf("contents", "uid", me.get("uid")).isEmpty());
    }

    // Rule: writing needs a login; a guest gets the login prompt instead of the writer.
    @Test
    public void guestCannotWrite() {
        // An empty stored user info makes the app start as a guest; start(false) also skips
        // signing in.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        MainActivity main = start(false);
        main.findViewById(R.id.main_public_view).performClick();
        // No activity is started; the latest dialog is the one holding the login button.
        assertNull(AppRun.nextStarted(main));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn));
    }

    // Rule: without location permission the NEARBY page asks for it and shows its empty view.
    @Test
    public void nearbyWithoutPermissionAsksForIt() {
        MainActivity main = start(true);
        ListView list = communityList(main, NearByFragment.class);
        // The empty view sits outside the list, so it is looked up from the root of the list's
        // grandparent.
        View empty = ((View) list.getParent().getParent()).getRootView().findViewById(R.id.fragment_nearby_null_view);
        AppRun.until(() -> empty.getVisibility() == View.VISIBLE);
        // A showing dialog is taken as the permission request, and the list has no rows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rows(list).isEmpty());
    }

    // Rule: a blank chat message is not sent; a room whose time is over takes no messages.
    @Test
    public void blankMessageAndClosedRoom() {
        MainActivity main = start(true);
        String open = null, closed = null;
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) {
                if (!"chatroom".equals(c.get("typeName")) || c.get("uid").equals(me.get("uid"))) continue;
                if (Long.parseLong(String.valueOf(c.get("talkEndTime"))) > System.currentTimeMillis() / 1000) open = (String) c.get("id");
                else closed = (String) c.get("id");
            }
        }
        TimelineChatRoomActivity room = AppRun.open(new Intent(main, TimelineChatRoomActivity.class).putExtra("extra_id", open));
        TextView online = room.findViewById(R.id.timeline_secret_online_sum_textView);
        // Waiting for the online label shows the room has loaded before the comment box is used.
        AppRun.until(() -> online.getText().toString().startsWith("在线人数"));
        room.findViewById(R.id.activity_timeline_chat_comment_open_view).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((TextView) room.findViewById(R.id.activity_timeline_chat_comment_editText)).setText("  ");
        room.findViewById(R.id.activity_timeline_chat_send_textView).performClick();
        // The toast is checked right after the click, so the refusal happens synchronously.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        RecyclerView messages = room.findViewById(R.id.activity_timeline_chat_im_recylerView);
        int before = messages.getAdapter().getItemCount();
        // Idling once more gives any send a chance to add a row; the count must stay the same.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, messages.getAdapter().getItemCount());

        TimelineChatRoomActivity over = AppRun.open(new Intent(main, TimelineChatRoomActivity.class).putExtra("extra_id", closed));
        TextView clock = over.findViewById(R.id.header_timeline_secret_chat_close_time_TextView);
        // An ended room's clock label shows its ended text; after idling, opening the comment box
        // gives the closed-room toast instead.
        AppRun.until(() -> "已结束".equals(clock.getText().toString()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        over.findViewById(R.id.activity_timeline_chat_comment_open_view).performClick();
        assertEquals("聊天室已关闭", ShadowToast.getTextOfLatestToast());
    }
}

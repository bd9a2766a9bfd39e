/*
 * Robolectric tests of the older group screens (post detail, group page, group info, admin pages)
 * and of the older avatar and cover editor. Each screen is opened with the extras its caller
 * gives. Before each test the store comes from AppRun.server(), and the new.version preference is
 * set to false. Rows are seeded straight into the store by the group and post helpers. The
 * signed-in user is switched by writing a user map as JSON into the userinfo preference. A
 * screen's next screen is followed through AppRun.nextStarted, then opened. Lists are read through
 * rows(), which unwraps header adapters, and head(), which fetches the first header view by
 * reflection. Assertions check both on-screen text and store rows.
 */
package com.zennovia.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.ui.activity.ChangeMyCoverActivity;
import com.zennovia.client.ui.activity.GroupDetailActivity;
import com.zennovia.client.ui.activity.GroupInfoActivity;
import com.zennovia.client.ui.activity.GroupManagerActivity;
import com.zennovia.client.ui.activity.GroupMemberManagerActivity;
import com.zennovia.client.ui.activity.GroupTalkManagerActivity;
import com.zennovia.client.ui.activity.SetPhotoActivity;
import com.zennovia.client.ui.activity.TalkInfoActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static com.zennovia.client.PersonalJobsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older group screens and the older avatar and cover screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class OldGroupJobsTest {
    private Store store;

    @Before
    public void server() {
        store = AppRun.server().store;
        // Written before any screen opens, so every screen in a test reads the same value.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
    }

    // ---- the jobs ----

    @Test
    public void aGroupPostItsGroupAndTheAdminsPages() throws IOException {
        Map<String, Object> leader = UserRoutes.newUser(store, "leader", "secret");
        Map<String, Object> other = UserRoutes.newUser(store, "other", "secret");
        // The group has two members, leader first and then other; reader joins later.
        String group = group(leader, other);
        String post = post(group, leader, "First brew");
        String welcome = store.nextId();
        // An empty reid makes this a top-level comment; the reply test below checks that replies
        // carry the parent comment's id instead.
        store.insert("comments", row("id", welcome, "contentid", post, "uid", leader.get("uid"), "content", "Welcome", "reid", "", "addtime", 1L));
        // The reader is the user who likes, replies and joins below.
        Map<String, Object> me = AppRun.signIn("reader");

        // The post, as MyHomePageActivity and AboutActivity open it: its text, group, author and comment.
        TalkInfoActivity talk = AppRun.open(new Intent(app(), TalkInfoActivity.class).putExtra(TalkInfoActivity.CONTENT_ID_EXTRA, post));
        ListView comments = talk.findViewById(R.id.talk_info_list);
        // The post's text, author and group label live in the list's first header, not in a row.
        View head = head(comments);
        AppRun.until(() -> text(head, R.id.talk_info_title_tx).equals("First brew"));
        WebView web = head.findViewById(R.id.talk_info_webView);
        ShadowWebView page = Shadows.shadowOf(web);
        // post() gives every post the content "Green tea at dawn.", which the page wraps in a
        // paragraph.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<p>Green tea at dawn.</p>"));
        page.getWebViewClient().onPageFinished(web, null); // the page is shown; the comments follow 300 ms later
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Comments only load after the delay, so reading row 0 earlier would find an empty list.
        assertEquals("Welcome", ((CommentInfo) rows(comments).getItem(0)).getContent());
        // The label joins a full-width colon to the group's title.
        assertEquals("from：Tea lovers", text(head, R.id.talk_info_from_tx));
        assertEquals("leader", text(head, R.id.talk_info_user_name_tx));

        talk.findViewById(R.id.talk_actionbar_like_view).performClick();
        AppRun.until(() -> text(talk.getWindow().getDecorView(), R.id.talk_actionbar_like_count_tx).equals("1"));
        // A like row records the signed-in reader as its uid.
        assertEquals(me.get("uid"), store.find("likes", "contentid", post).get("uid"));

        // A reply to the comment, with a picture from the gallery.
        rows(comments).getView(0, null, comments).performClick();
        PopupWindow popup = ReflectionHelpers.getField(rows(comments), "popupWindow");
        // Reply mode makes the next send point at this comment.
        popup.getContentView().findViewById(R.id.popup_comment_util_reply_tx).performClick();
        talk.findViewById(R.id.talk_info_comment_photo_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_pick_gallery_tx).performClick();
        File png = png("tea.png");
        // The gallery result is delivered against the intent the screen started for a result,
        // carrying the file's Uri as data.
        Shadows.shadowOf(talk).receiveResult(Shadows.shadowOf(talk).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        LinearLayout pictures = talk.findViewById(R.id.talk_info_comment_img_list_view);
        // One thumbnail shows, one for each picture picked.
        AppRun.until(() -> pictures.getChildCount() == 1);
        ((EditText) talk.findViewById(R.id.talk_info_comment_edit)).setText("Thanks");
        talk.findViewById(R.id.talk_info_comment_send_img).performClick();
        AppRun.until(() -> ((CommentInfo) rows(comments).getItem(0)).getReplyList().size() == 1);
        Map<String, Object> reply = store.find("comments", "content", "Thanks");
        // The reply's reid is the welcome comment's id, as reply mode chose.
        assertEquals(welcome, reply.get("reid"));
        assertEquals(post, reply.get("contentid"));
        String picture = ((CommentInfo) rows(comments).getItem(0)).getReplyList().get(0).getImages().get(0);
        // The picture URL ends with the stored file's name, so the upload must have kept the bytes
        // unchanged.
        assertArrayEquals(java.nio.file.Files.readAllBytes(png.toPath()), store.files.get(picture.substring(picture.lastIndexOf('/') + 1)));

        // Favourite and report from its menu.
        talk.findViewById(R.id.talk_actionbar_more_btn).performClick();
        // The "more" button shows a popup window; its content holds both the favourite and the
        // report buttons.
        View menu = Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.share_dialog_fav_btn).performClick();
        AppRun.until(() -> store.find("favs", "contentid", post) != null);
        menu.findViewById(R.id.share_dialog_report_tx).performClick();
        AppRun.until(() -> store.find("reports", "contentid", post) != null);

        // Its group: join there, leave from the group's page.
        head.findViewById(R.id.talk_info_from_tx).performClick();
        GroupDetailActivity detail = AppRun.open(AppRun.nextStarted(talk, GroupDetailActivity.class));
        ListView posts = detail.findViewById(R.id.list);
        View top = head(posts);
        AppRun.until(() -> rows(posts) != null && rows(posts).getCount() == 1);
        // Two members, because reader has not joined yet.
        assertEquals("成员: 2人", text(top, R.id.include_groupdetail_members_tx));
        assertEquals("话题: 1个", text(top, R.id.include_groupdetail_talks_tx));
        assertEquals("First brew", text(rows(posts).getView(0, null, posts), R.id.adapter_talk_title_tx));
        top.findViewById(R.id.include_groupdetail_join_btn).performClick();
        AppRun.until(() -> text(top, R.id.include_groupdetail_join_btn).equals("已加入"));
        // Joining writes a membership row for the signed-in user.
        assertNotNull(member(group, me));
        top.findViewById(R.id.include_groupdetail_img).performClick();
        GroupInfoActivity info = AppRun.open(AppRun.nextStarted(detail, GroupInfoActivity.class));
        AppRun.until(() -> text(info.getWindow().getDecorView(), R.id.group_info_action_btn).equals("退出小组"));
        // Three now: leader, other and the reader who just joined.
        assertEquals("3", text(info.getWindow().getDecorView(), R.id.group_info_user_count_tx));
        info.findViewById(R.id.group_info_action_btn).performClick();
        AppRun.until(() -> text(info.getWindow().getDecorView(), R.id.group_info_action_btn).equals("加入小组"));
        // Leaving from GroupInfoActivity removes the row added on GroupDetailActivity.
        assertNull(member(group, me));

        // The admin: the group's settings, its members and its posts.
        signInAs(leader);
        GroupInfoActivity own = AppRun.open(new Intent(app(), GroupInfoActivity.class).putExtra(GroupInfoActivity.EXTRA_GROUP_ID, group));
        AppRun.until(() -> text(own.getWindow().getDecorView(), R.id.group_info_action_btn).equals("管理小组"));
        own.findViewById(R.id.group_info_action_btn).performClick();
        GroupManagerActivity manager = AppRun.open(AppRun.nextStarted(own, GroupManagerActivity.class));
        EditText desc = manager.findViewById(R.id.group_manager_desc_edit);
        AppRun.until(() -> desc.getText().toString().equals("Tea and talk"));
        // The tags list [tea, talk] is shown joined by a full-width comma.
        assertEquals("tea，talk", ((EditText) manager.findViewById(R.id.group_manager_tag_edit)).getText().toString());
        desc.setText("Only tea");
        manager.findViewById(R.id.group_actionbar_save_img).performClick();
        // Saving writes the edited description to the group's row.
        AppRun.until(() -> "Only tea".equals(store.find("groups", "id", group).get("desc")));

        manager.findViewById(R.id.group_manager_member_view).performClick();
        GroupMemberManagerActivity members = AppRun.open(AppRun.nextStarted(manager, GroupMemberManagerActivity.class));
        ListView memberList = members.findViewById(R.id.group_member_manager_list);
        // One row though the group has two members: the admin is not listed, only other.
        AppRun.until(() -> rows(memberList) != null && rows(memberList).getCount() == 1);
        View otherRow = rows(memberList).getView(0, null, memberList);
        assertEquals("other", text(otherRow, R.id.adapter_group_member_name_tx));
        otherRow.findViewById(R.id.adapter_group_member_del_tx).performClick();
        AppRun.until(() -> rows(memberList).getCount() == 0);
        // Removing the row deletes the membership itself.
        assertNull(member(group, other));

        manager.findViewById(R.id.group_manager_talk_view).performClick();
        GroupTalkManagerActivity talks = AppRun.open(AppRun.nextStarted(manager, GroupTalkManagerActivity.class));
        ListView talkList = talks.findViewById(R.id.group_talk_manager_list);
        AppRun.until(() -> rows(talkList) != null && rows(talkList).getCount() == 1);
        rows(talkList).getView(0, null, talkList).findViewById(R.id.adapter_group_talk_del_tx).performClick();
        AppRun.until(() -> rows(talkList).getCount() == 0);
        // Deleting from the admin's post list removes the groupPosts row.
        assertNull(store.find("groupPosts", "id", post));
    }

    @Test
    public void anAvatarFromTheCameraAndACoverFromThoseOffered() throws IOException {
        Map<String, Object> me = AppRun.signIn("painter");

        // The avatar, as MyHomePageActivity opens the editor: camera, crop, save.
        SetPhotoActivity icon = AppRun.open(new Intent(app(), SetPhotoActivity.class).putExtra("url", "").putExtra("type", 0));
        assertEquals("更换头像", text(icon.getWindow().getDecorView(), R.id.btn_set));
        icon.findViewById(R.id.btn_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_pick_camera_tx).performClick();
        File shot = png("icon_head.jpg");
        // A png written under a .jpg name is copied to where the screen reads the camera's shot,
        // before the camera result arrives.
        java.nio.file.Files.copy(shot.toPath(), new File(AppConstants.FILE_DIR + "icon_head.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ShadowActivity photo = Shadows.shadowOf(icon);
        // Two results in turn: the first answers the camera request and the second the crop that
        // follows it. Each answers the next started-for-result intent.
        photo.receiveResult(photo.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        photo.receiveResult(photo.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        icon.findViewById(R.id.btn_save).performClick();
        AppRun.until(icon::isFinishing);
        // me is read after the save; the test expects the save to have set its icon to the
        // uploaded file's URL.
        String url = String.valueOf(me.get("icon"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(shot.toPath()), store.files.get(url.substring(url.lastIndexOf('/') + 1)));
        // The editor returns the new URL to its caller under iconurl.
        assertEquals(url, photo.getResultIntent().getStringExtra("iconurl"));

        // The cover: one of the offered pictures, then save.
        SetPhotoActivity cover = AppRun.open(new Intent(app(), SetPhotoActivity.class).putExtra("url", "").putExtra("type", 1));
        assertEquals("更换封面", text(cover.getWindow().getDecorView(), R.id.btn_set));
        cover.findViewById(R.id.btn_set).performClick();
        Intent choose = AppRun.nextStarted(cover, ChangeMyCoverActivity.class);
        ChangeMyCoverActivity covers = AppRun.open(choose);
        GridView grid = covers.findViewById(R.id.custom_grid_photo);
        // The wait lasts until the grid lists every row of the covers table.
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == store.table("covers").size());
        // Taps the third cover, at position 2 with id 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Choosing a cover finishes the chooser at once.
        assertTrue(covers.isFinishing());
        // The chooser's result is handed back to SetPhotoActivity by hand against the intent that
        // started it.
        Shadows.shadowOf(cover).receiveResult(choose, Activity.RESULT_OK, Shadows.shadowOf(covers).getResultIntent());
        cover.findViewById(R.id.btn_save).performClick();
        AppRun.until(cover::isFinishing);
        // The saved cover is the picked row's picurl, both in me and in GlobalApp's user info.
        assertEquals(store.table("covers").get(2).get("picurl"), me.get("coverimg"));
        assertEquals(me.get("coverimg"), com.zennovia.client.app.GlobalApp.mApp.getUserInfo().getCoverimg());
    }

    // ---- rules ----

    @Test
    public void onlyTheAdminRemovesAMemberOrAnothersPostAndAGuestCannotJoin() {
        Map<String, Object> leader = AppRun.signIn("admin");
        Map<String, Object> other = UserRoutes.newUser(store, "member", "secret");
        Map<String, Object> third = UserRoutes.newUser(store, "third", "secret");
        // Three memberships: the admin first, then member and third.
        String group = group(leader, other, third);
        String post = post(group, leader, "Rules");

        // A member asks for the admin's page: refused.
        signInAs(other);
        AppRun.open(new Intent(app(), GroupMemberManagerActivity.class).putExtra(GroupMemberManagerActivity.GROUP_ID_EXTRA, group));
        AppRun.until(() -> ShadowToast.showedToast("只有组长才能管理小组"));

        // The admin's pages, left open while the member signs in, remove nobody and delete nothing.
        signInAs(leader);
        GroupMemberManagerActivity members = AppRun.open(new Intent(app(), GroupMemberManagerActivity.class).putExtra(GroupMemberManagerActivity.GROUP_ID_EXTRA, group));
        GroupTalkManagerActivity talks = AppRun.open(new Intent(app(), GroupTalkManagerActivity.class).putExtra(GroupTalkManagerActivity.GROUP_ID_EXTRA, group));
        ListView memberList = members.findViewById(R.id.group_member_manager_list);
        ListView talkList = talks.findViewById(R.id.group_talk_manager_list);
        // Two listed members (member and third, the admin left out) and a loaded post list, before
        // the user switches.
        AppRun.until(() -> rows(memberList) != null && rows(memberList).getCount() == 2 && rows(talkList) != null);
        // The pages stay open under the other user, so the refusals below have to come from checks
        // made when each button is tapped.
        signInAs(other);
        View thirdRow = rows(memberList).getView(0, null, memberList);
        assertEquals("third", text(thirdRow, R.id.adapter_group_member_name_tx));
        thirdRow.findViewById(R.id.adapter_group_member_del_tx).performClick();
        AppRun.until(() -> ShadowToast.showedToast("只有组长才能移除成员"));
        rows(talkList).getView(0, null, talkList).findViewById(R.id.adapter_group_talk_del_tx).performClick();
        AppRun.until(() -> ShadowToast.showedToast("只能删除自己的话题"));
        // Neither the membership nor the post changed.
        assertNotNull(member(group, third));
        assertNotNull(store.find("groupPosts", "id", post));

        // A guest taps "join": refused.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        GroupDetailActivity detail = AppRun.open(new Intent(app(), GroupDetailActivity.class).putExtra("groupid", group));
        ListView posts = detail.findViewById(R.id.list);
        View top = head(posts);
        // The join button shows the label for a user who is not a member.
        AppRun.until(() -> text(top, R.id.include_groupdetail_join_btn).equals("加入"));
        top.findViewById(R.id.include_groupdetail_join_btn).performClick();
        AppRun.until(() -> ShadowToast.showedToast("请先登录"));
        // Still three memberships: the guest's tap added none.
        assertEquals(3, store.table("groupMembers").stream().filter(m -> group.equals(m.get("groupid"))).count());
    }

    @Test
    public void aCommentAfterAReplyIsNotAReply() {
        Map<String, Object> leader = UserRoutes.newUser(store, "leader", "secret");
        // A group with only its admin, and one post in it.
        String post = post(group(leader), leader, "First brew");
        String welcome = store.nextId();
        store.insert("comments", row("id", welcome, "contentid", post, "uid", leader.get("uid"), "content", "Welcome", "reid", "", "addtime", 1L));
        AppRun.signIn("reader");
        TalkInfoActivity talk = AppRun.open(new Intent(app(), TalkInfoActivity.class).putExtra(TalkInfoActivity.CONTENT_ID_EXTRA, post));
        ListView comments = talk.findViewById(R.id.talk_info_list);
        View head = head(comments);
        AppRun.until(() -> text(head, R.id.talk_info_title_tx).equals("First brew"));
        WebView web = head.findViewById(R.id.talk_info_webView);
        // The comments only load once the page reports it has finished, plus 300 ms.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // A reply to the comment, then a plain comment from the action bar.
        rows(comments).getView(0, null, comments).performClick();
        PopupWindow popup = ReflectionHelpers.getField(rows(comments), "popupWindow");
        popup.getContentView().findViewById(R.id.popup_comment_util_reply_tx).performClick();
        EditText edit = talk.findViewById(R.id.talk_info_comment_edit);
        edit.setText("x");
        talk.findViewById(R.id.talk_info_comment_send_img).performClick();
        AppRun.until(() -> store.find("comments", "content", "x") != null);
        // In reply mode the comment points at the welcome comment.
        assertEquals(welcome, store.find("comments", "content", "x").get("reid"));
        // The action bar's comment button leaves reply mode, so the next comment is top-level with
        // an empty reid.
        talk.findViewById(R.id.talk_actionbar_comment_view).performClick();
        edit.setText("y");
        talk.findViewById(R.id.talk_info_comment_send_img).performClick();
        AppRun.until(() -> store.find("comments", "content", "y") != null);
        assertEquals("", store.find("comments", "content", "y").get("reid"));
    }

    @Test
    public void savingTheAvatarEditorWithoutANewPhotoLeavesTheCover() throws Exception {
        Map<String, Object> me = AppRun.signIn("keeper");
        // The user already has an icon, and a cover taken from the first covers row.
        me.put("icon", store.putFile("icon_keeper.png", java.nio.file.Files.readAllBytes(png("keeper.png").toPath())));
        Object cover = store.table("covers").get(0).get("picurl");
        me.put("coverimg", cover);

        // The avatar editor as MyHomePageActivity opens it, with the current icon; save is tapped at once.
        SetPhotoActivity icon = AppRun.open(new Intent(app(), SetPhotoActivity.class).putExtra("url", String.valueOf(me.get("icon"))).putExtra("type", 0));
        // Save is tapped without a new photo having been taken.
        icon.findViewById(R.id.btn_save).performClick();
        // Up to 50 rounds of 20 ms of real time, about a second, for work off the main thread to
        // post back. It stops early once the screen finishes.
        for (int i = 0; i < 50 && !icon.isFinishing(); i++) { // a second for a request on its way to land
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The cover stays as it was, though the avatar editor saved.
        assertEquals(cover, me.get("coverimg"));
    }

    // ---- helpers ----

    /** A group "Tea lovers" kept by the admin, who is its first member, with the other members. */
    @SafeVarargs
    private final String group(Map<String, Object> admin, Map<String, Object>... members) {
        String id = store.nextId();
        store.insert("groups", row("id", id, "uid", admin.get("uid"), "title", "Tea lovers", "desc", "Tea and talk", "tags", Arrays.asList("tea", "talk"),
                "coverimg", "", "bannerimg", "", "time", 1L));
        store.insert("groupMembers", row("id", store.nextId(), "groupid", id, "uid", admin.get("uid"), "time", 1L));
        for (Map<String, Object> m : members) store.insert("groupMembers", row("id", store.nextId(), "groupid", id, "uid", m.get("uid"), "time", 2L));
        return id;
    }

    /**
     * Every post has the same content and time 3; the tests tell posts apart by title and id.
     */
    private String post(String group, Map<String, Object> author, String title) {
        String id = store.nextId();
        store.insert("groupPosts", row("id", id, "groupid", group, "uid", author.get("uid"), "title", title, "content", "Green tea at dawn.", "time", 3L));
        return id;
    }

    private Map<String, Object> member(String group, Map<String, Object> user) {
        // Matches on groupid and uid with equals, so the uid types must be the same; returns null
        // when there is no membership.
        return store.table("groupMembers").stream().filter(m -> group.equals(m.get("groupid")) && user.get("uid").equals(m.get("uid"))).findFirst().orElse(null);
    }

    private static void signInAs(Map<String, Object> user) {
        // Signs in only on the device side by writing the user map as JSON; nothing reaches the
        // store.
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(user));
    }

    private static File png(String name) throws IOException {
        // The image is a 32 by 32 black RGB png in the app's cache dir; a name used twice is
        // overwritten.
        File f = new File(app().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View head(ListView list) {
        // Reads ListView's private header list by reflection; throws if the list has no header.
        return ReflectionHelpers.<java.util.List<ListView.FixedViewInfo>>getField(list, "mHeaderViewInfos").get(0).view;
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // With headers the adapter is a wrapper, so row positions are those of the wrapped
        // adapter. Gives null before any adapter is set, hence the null checks in the waits.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}

// Part of the backend stand-in (see BackendStandIn): the older profile, detail and comment screens' routes (paths
// without .php, old parameters, start/limit paging) on the current rows: a user's profile and their own contents as
// today items (DownloadRoutes.today), their fans and followed users ("follows"), the groups they joined (GroupRoutes'
// "groups" and "groupMembers");
// follow and unfollow through the current routes (staruids: comma-separated uids); an article's or a timeline
// item's detail as ArticleInfo (from the current detail), its deletion by its author; the old comment list, where a
// comment's contentid is the comment's own id: the old screens answer a comment by sending it back as recid
// (OldRoutes' /comment/add takes recid as the answered comment).
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Reply;
import com.zennovia.standin.BackendStandIn.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.OldRoutes.slice;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;
import static com.zennovia.standin.PersonalRoutes.follows;

class OldProfileRoutes {
    private static final int PAGE = 10;
    /** The old profile's kind filter (type): 1 articles, 17 tings, 2 timeline items, 24 topics; 0 all. */
    private static final Map<String, String> KINDS = o("1", "article", "17", "ting", "2", "timeline", "24", "topic").toJavaObject(Map.class);

    static void register(BackendStandIn s) {
        Store st = s.store;

        // MyHomePageActivity: ProfileInfo with the first page of the user's contents; then pages of one kind.
        s.route("/profile/info", r -> {
            String uid = r.get("uid");
            if (st.find("users", "uid", uid) == null) return fail("用户不存在");
            List<Map<String, Object>> rows = contents(st, uid, "0");
            return ok(o("userinfo", userinfo(st, uid, r.uid), "isstar", follows(st, r.uid, uid), "isfans", follows(st, uid, r.uid),
                    "is_myself", r.uid.equals(uid), "total", rows.size(), "list", today(st, slice(rows, 0, PAGE), r.uid)));
        });
        s.route("/profile/feed", r -> ok(today(st, slice(contents(st, r.get("uid"), r.get("type")), r.getInt("start", 0), r.getInt("limit", PAGE)), r.uid)));

        // The circle tab: the user's fans, the users they follow and the groups they joined, a page of each with its count.
        s.route("/profile/relation", r -> {
            String uid = r.get("uid");
            if (st.find("users", "uid", uid) == null) return fail("用户不存在");
            List<Map<String, Object>> fans = relations(st, "touid", uid), stars = relations(st, "uid", uid), groups = joined(st, uid);
            return ok(o("flist", users(st, slice(fans, 0, PAGE), "uid", r.uid), "ftotal", fans.size(),
                    "slist", users(st, slice(stars, 0, PAGE), "touid", r.uid), "stotal", stars.size(),
                    "glist", groups(st, slice(groups, 0, PAGE), r.uid), "gtotal", groups.size()));
        });
        // MyPageHomeItemActivity: one page of them, the count as the reply's total.
        s.route("/profile/fans", r -> {
            List<Map<String, Object>> rows = relations(st, "touid", r.get("uid"));
            return counted(users(st, slice(rows, r), "uid", r.uid), rows.size());
        });
        s.route("/profile/follow", r -> {
            List<Map<String, Object>> rows = relations(st, "uid", r.get("uid"));
            return counted(users(st, slice(rows, r), "touid", r.uid), rows.size());
        });
        s.route("/profile/group_join", r -> {
            List<Map<String, Object>> rows = joined(st, r.get("uid"));
            return counted(groups(st, slice(rows, r), r.uid), rows.size());
        });

        // Follow or unfollow each of staruids, as the current routes do for one uid.
        BackendStandIn.Route follow = s.route("/attention/follow.php"), unfollow = s.route("/attention/unfollow.php");
        s.route("/attention/follow", r -> each(r, follow));
        s.route("/attention/unfollow", r -> each(r, unfollow));

        // ArticleInfoActivity / TimeLineInfoActivity: the item, and its deletion by its author.
        BackendStandIn.Route detail = s.route("/detail/info.php");
        s.route("/article/info", r -> info(st, detail, r, "article"));
        s.route("/timeline/info", r -> info(st, detail, r, "timeline"));
        s.route("/article/del", r -> DetailRoutes.del(st, r, r.get("contentid"), "article"));
        s.route("/timeline/del", r -> DetailRoutes.del(st, r, r.get("contentid"), "timeline"));

        // ArticleInfoCommentActivity / TimeLineInfoActivity: a page of the top-level comments, newest first, each with its thread.
        s.route("/comment/get", r -> ok(comments(st, r.get("contentid"), r.getInt("start", 0), r.getInt("limit", PAGE), r.uid)));
    }

    // ---- replies ----

    private static Reply each(Request r, BackendStandIn.Route route) throws Exception {
        Reply reply = fail("请选择用户");
        for (String uid : r.get("staruids").split(",")) {
            if (uid.trim().isEmpty()) continue;
            r.params.put("uid", uid.trim());
            reply = route.handle(r);
            if (!answer(reply).getBooleanValue("success")) return reply;
        }
        return reply;
    }

    /** ArticleInfo of a live content of that kind, built on the current detail (which counts the view). */
    private static Reply info(Store st, BackendStandIn.Route detail, Request r, String kind) throws Exception {
        Map<String, Object> c = live(st, r.get("contentid"));
        if (c == null || !kind.equals(c.get("typeName"))) return fail("内容不存在或已被删除");
        JSONObject d = answer(detail.handle(r)).getJSONObject("data"), stats = d.getJSONObject("statistics");
        JSONArray images = new JSONArray();
        for (Object url : d.getJSONArray("images")) images.add(o("imgurl", url, "img", url));
        String tag = str(c.get("tag"));
        Map<String, Object> category = st.find("readTypes", "typeName", tag);
        int tagged = 0;
        for (Map<String, Object> x : st.table("contents")) if (kind.equals(x.get("typeName")) && tag.equals(str(x.get("tag"))) && live(st, x.get("id")) != null) tagged++;
        return ok(o("contentid", c.get("id"), "userinfo", userinfo(st, c.get("uid"), r.uid),
                "addtime_f", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(c.get("time")) * 1000)),
                "html", "<div class=\"container\">" + d.getString("body") + "</div>", "songid", str(c.get("songid")),
                "typeid", category == null ? 0 : category.get("type"), "typename", category == null ? "" : tag,
                "tag_info", tag.isEmpty() ? null : o("tag", tag, "count", tagged, "offical", false),
                "islike", stats.getIntValue("isLike") == 1, "isfav", OldRoutes.faved(st, c.get("id"), r.uid),
                "tingInfo", d.get("tingInfo"), "imglist", images, "shareinfo", d.get("shareInfo"),
                "counterList", o("like", stats.get("like"), "comment", stats.get("comments")),
                "commentlist", comments(st, c.get("id"), 0, PAGE, r.uid)));
    }

    private static JSONArray comments(Store st, Object contentid, int start, int limit, String viewer) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : desc(st.table("comments"))) if (str(contentid).equals(str(x.get("contentid"))) && str(x.get("reid")).isEmpty()) rows.add(x);
        JSONArray list = new JSONArray();
        for (Map<String, Object> x : slice(rows, start, limit)) list.add(old(st, HomeRoutes.comment(st, x, viewer, false, true)));
        return list;
    }

    /** A CommentInfo as the old list gives it: contentid = the comment itself, images = its pictures; so its thread. */
    private static JSONObject old(Store st, JSONObject comment) {
        Map<String, Object> row = st.find("comments", "id", comment.get("id"));
        JSONArray images = new JSONArray();
        for (String url : str(row == null ? null : row.get("imglist")).split(",")) if (!url.trim().isEmpty()) images.add(url.trim());
        comment.put("contentid", comment.get("id"));
        comment.put("images", images);
        JSONArray replies = comment.getJSONArray("replyList");
        for (int i = 0; replies != null && i < replies.size(); i++) old(st, replies.getJSONObject(i));
        return comment;
    }

    private static Reply counted(JSONArray list, int total) {
        return BackendStandIn.json(o("success", true, "data", list, "errorMsg", "", "total", total));
    }

    // ---- rows ----

    /** The user's own live contents of the kinds a today list shows (or of one kind), the latest published first. */
    private static List<Map<String, Object>> contents(Store st, String uid, String type) {
        String kind = KINDS.get(type);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            String t = str(c.get("typeName"));
            if (uid.equals(str(c.get("uid"))) && live(st, c.get("id")) != null && (kind == null ? DownloadRoutes.TYPES.containsKey(t) : kind.equals(t))) rows.add(c);
        }
        rows.sort(Comparator.comparingLong(c -> -num(c.get("time"))));
        return rows;
    }

    /** Follow rows whose field equals uid (touid: the user's fans; uid: whom the user follows), latest first. */
    private static List<Map<String, Object>> relations(Store st, String field, String uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : st.table("follows")) if (uid.equals(str(f.get(field)))) rows.add(0, f);
        return rows;
    }

    /** The groups the user joined, the latest joined first. */
    private static List<Map<String, Object>> joined(Store st, String uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : st.table("groupMembers")) {
            Map<String, Object> g = st.find("groups", "id", m.get("groupid"));
            if (g != null && uid.equals(str(m.get("uid"))) && !rows.contains(g)) rows.add(0, g);
        }
        return rows;
    }

    private static JSONArray today(Store st, List<Map<String, Object>> rows, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : rows) list.add(DownloadRoutes.today(st, c, viewer));
        return list;
    }

    /** UserInfo of the other side (who) of each follow row, with the viewer's follow status. */
    private static JSONArray users(Store st, List<Map<String, Object>> rows, String who, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> f : rows) list.add(PersonalRoutes.other(st, f.get("id"), f.get(who), viewer));
        return list;
    }

    /** GroupInfo of each group row (GroupRoutes.group: counts and the viewer's role). */
    private static JSONArray groups(Store st, List<Map<String, Object>> rows, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> g : rows) list.add(GroupRoutes.group(st, g, viewer));
        return list;
    }

    /** UserInfo with the profile's cover and gender, and whether the viewer follows them (isfollow). */
    private static JSONObject userinfo(Store st, Object uid, String viewer) {
        Map<String, Object> u = st.find("users", "uid", uid);
        JSONObject info = HomeRoutes.user(st, uid, viewer);
        info.putAll(o("coverimg", u == null ? null : u.get("coverimg"), "gender", u == null ? 0 : num(u.get("gender")), "isfollow", follows(st, viewer, uid)));
        return info;
    }

    private static JSONObject answer(Reply reply) {
        return JSON.parseObject(new String(reply.bytes, StandardCharsets.UTF_8));
    }
}

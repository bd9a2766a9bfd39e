// Part of the backend stand-in (see BackendStandIn): the personal pages:
// the "me" feed and a user's posts, followers and followed users, a space's visitors, a user's contents of
// one type, likes, collected items and topics. Uses the HomeRoutes tables (contents, feed, likes, comments,
// follows {id, uid, touid, time}), the ReadRoutes ones (collections, contains) and UserRoutes' users and
// spaces; visits {id, spaceid, uid, time} are recorded by /space/info.php (see visit()).
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class PersonalRoutes {
    private static final int PAGE = 10;
    /** A collected item's type as the app asks for it (extra_type 1..4). */
    private static final String[] CONTAIN_TYPES = {"", "article", "timeline", "ting", "music"};

    static void register(BackendStandIn s) {
        Store st = s.store;

        // The "me" tab's list and a space's list: what the user posted or forwarded, newest first (minId = sortId).
        s.route("/user/feed.php", r -> out(r) ? fail("请先登录") : posts(st, r.uid, r));
        s.route("/feed/getMyPost.php", r -> {
            String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
            return out(r) && r.get("uid").isEmpty() ? fail("请先登录") : posts(st, uid, r);
        });

        // A user's followers and the users they follow (uid, else the viewer), latest first.
        s.route("/attention/fans.php", r -> follows(st, r, "touid", "uid"));
        s.route("/attention/stars.php", r -> follows(st, r, "uid", "touid"));

        // Who visited a space, the latest visit first.
        s.route("/space/listOfVisitor.php", r -> {
            if (st.find("spaces", "spaceid", r.get("spaceid")) == null) return fail("空间不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : desc(st.table("visits"))) if (r.get("spaceid").equals(str(v.get("spaceid")))) rows.add(v);
            JSONArray list = new JSONArray();
            for (Map<String, Object> v : after(rows, x -> str(x.get("id")), r)) list.add(other(st, v.get("id"), v.get("uid"), r.uid));
            return ok(list);
        });

        // A user's own contents of one type, newest first (minId = a content id).
        s.route("/article/listByUid.php", r -> contents(st, r, "article"));
        s.route("/timeline/listByUid.php", r -> contents(st, r, "timeline"));
        s.route("/music/listByUid.php", r -> contents(st, r, "music"));
        s.route("/ting/listByNJ.php", r -> contents(st, r, "ting"));
        s.route("/topic/listByUid.php", r -> contents(st, r, "topic"));

        // What a user (uid, else the viewer) liked, the latest like first; the cursor is the like (sortId).
        s.route("/like/listByUid.php", r -> {
            String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
            if (uid.isEmpty() || "0".equals(uid)) return fail("请先登录");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> l : desc(st.table("likes"))) if (uid.equals(str(l.get("uid"))) && live(st, l.get("contentid")) != null) rows.add(l);
            JSONArray list = new JSONArray();
            for (Map<String, Object> l : after(rows, x -> str(x.get("id")), r)) {
                JSONObject it = HomeRoutes.item(st, null, live(st, l.get("contentid")), r.uid);
                it.getJSONObject("content").put("sortId", str(l.get("id")));
                list.add(it);
            }
            return ok(list);
        });

        // What a user put in their collections: counts by type, and the items of one type (latest first).
        s.route("/contain/countsByUid.php", r -> {
            if (st.find("users", "uid", r.get("uid")) == null) return fail("用户不存在");
            int[] n = new int[CONTAIN_TYPES.length];
            for (Map<String, Object> c : collected(st, r.get("uid"))) {
                for (int t = 1; t < n.length; t++) if (CONTAIN_TYPES[t].equals(c.get("typeName"))) n[t]++;
            }
            return ok(o("total", n[1] + n[2] + n[3] + n[4], "article", n[1], "timeline", n[2], "ting", n[3], "music", n[4]));
        });
        s.route("/contain/listByUid.php", r -> {
            int type = r.getInt("type", 0);
            if (type < 1 || type >= CONTAIN_TYPES.length) return fail("参数错误");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : collected(st, r.get("uid"))) if (CONTAIN_TYPES[type].equals(c.get("typeName"))) rows.add(c);
            return ok(items(st, after(rows, x -> str(x.get("id")), r), r.uid));
        });

        // The points page a space's ring opens (a web page): the user's points and the vote topics they were spent on.
        s.route("/h5/points.php", r -> {
            Map<String, Object> u = st.find("users", "uid", r.get("uid"));
            if (u == null) return Read2Routes.html("<p>用户不存在</p>");
            StringBuilder b = new StringBuilder("<h1>" + Read2Routes.esc(u.get("uname")) + "</h1><p class=\"points\">积分: " + WriteRoutes.points(u) + "</p><ul>");
            for (Map<String, Object> c : desc(st.table("contents"))) {
                if ("topic".equals(c.get("typeName")) && str(u.get("uid")).equals(str(c.get("uid"))) && c.get("votes") instanceof List && !((List<?>) c.get("votes")).isEmpty()) {
                    b.append("<li>发起投票 ").append(Read2Routes.esc(c.get("title"))).append(" -").append(WriteRoutes.VOTE_COST).append("</li>");
                }
            }
            return Read2Routes.html(b.append("</ul>").toString());
        });

        // The topics a user joined: their comments under topics, latest first (minId = the comment).
        s.route("/topic/listOfMyJoin.php", r -> {
            String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> x : desc(st.table("comments"))) {
                Map<String, Object> c = live(st, x.get("contentid"));
                if (c != null && "topic".equals(c.get("typeName")) && uid.equals(str(x.get("uid")))) rows.add(x);
            }
            JSONArray list = new JSONArray();
            for (Map<String, Object> x : after(rows, y -> str(y.get("id")), r)) {
                Map<String, Object> c = live(st, x.get("contentid"));
                list.add(o("id", x.get("id"), "topicid", c.get("id"), "topicTitle", c.get("title"), "content", x.get("content"), "addtime", x.get("addtime")));
            }
            return ok(list);
        });
    }

    // ---- used by UserRoutes' /space/info.php ----

    /** CountInfo of a user: own contents by type, likes made, items collected, followers, followed, visitors. */
    static JSONObject counts(Store st, Object uid) {
        JSONObject n = o("articles", 0, "timelines", 0, "topics", 0, "musics", 0, "tings", 0);
        for (Map<String, Object> c : st.table("contents")) {
            String key = str(c.get("typeName")) + "s";
            if (str(uid).equals(str(c.get("uid"))) && n.containsKey(key) && live(st, c.get("id")) != null) n.put(key, n.getIntValue(key) + 1);
        }
        int likes = 0, fans = 0, stars = 0, visitors = 0;
        for (Map<String, Object> l : st.table("likes")) if (str(uid).equals(str(l.get("uid")))) likes++;
        for (Map<String, Object> f : st.table("follows")) {
            if (str(uid).equals(str(f.get("touid")))) fans++;
            if (str(uid).equals(str(f.get("uid")))) stars++;
        }
        Map<String, Object> space = st.find("spaces", "uid", uid);
        for (Map<String, Object> v : st.table("visits")) if (space != null && str(space.get("spaceid")).equals(str(v.get("spaceid")))) visitors++;
        n.putAll(o("likes", likes, "contains", collected(st, uid).size(), "fans", fans, "stars", stars, "visitors", visitors));
        return n;
    }

    /** A logged-in viewer opening someone else's space is its latest visitor (one row per visitor). */
    static void visit(Store st, Map<String, Object> space, String viewer) {
        if (viewer.isEmpty() || "0".equals(viewer) || viewer.equals(str(space.get("uid")))) return;
        st.table("visits").removeIf(v -> viewer.equals(str(v.get("uid"))) && str(space.get("spaceid")).equals(str(v.get("spaceid"))));
        st.insert("visits", o("id", st.nextId(), "spaceid", space.get("spaceid"), "uid", viewer, "time", now()));
    }

    static boolean follows(Store st, Object uid, Object touid) {
        for (Map<String, Object> f : st.table("follows")) if (str(uid).equals(str(f.get("uid"))) && str(touid).equals(str(f.get("touid")))) return true;
        return false;
    }

    // ---- replies ----

    private static BackendStandIn.Reply posts(Store st, String uid, Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : desc(st.table("feed"))) {
            Map<String, Object> c = live(st, f.get("contentid"));
            if (uid.equals(str(f.get("uid"))) && c != null && !str(c.get("typeName")).startsWith("row_") && !str(c.get("typeName")).startsWith("adv")) rows.add(f);
        }
        JSONArray list = new JSONArray();
        for (Map<String, Object> f : after(rows, x -> str(x.get("id")), r)) list.add(HomeRoutes.item(st, f, live(st, f.get("contentid")), r.uid));
        return ok(list);
    }

    /** Followers (of = "touid", who = "uid") or followed users (of = "uid", who = "touid"), as OtherUser. */
    static BackendStandIn.Reply follows(Store st, Request r, String of, String who) {
        String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
        if (uid.isEmpty() || "0".equals(uid)) return fail("请先登录");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : st.table("follows")) if (uid.equals(str(f.get(of)))) rows.add(0, f);
        JSONArray list = new JSONArray();
        for (Map<String, Object> f : after(rows, x -> str(x.get("id")), r)) list.add(other(st, f.get("id"), f.get(who), r.uid));
        return ok(list);
    }

    private static BackendStandIn.Reply contents(Store st, Request r, String type) {
        String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            if (type.equals(c.get("typeName")) && uid.equals(str(c.get("uid"))) && live(st, c.get("id")) != null
                    && (r.get("notinId").isEmpty() || !r.get("notinId").equals(str(c.get("tingid"))))) rows.add(c);
        }
        JSONArray list = items(st, after(rows, x -> str(x.get("id")), r), r.uid);
        // The older lists (version4.0: my music, articles and fragments, and the contribute picker) read the same items
        // as ContentInfo: each music, article and timeline item carries both.
        if (type.equals("music") || type.equals("article") || type.equals("timeline")) for (int i = 0; i < list.size(); i++) MusicBrowseRoutes.asContent(st, list.getJSONObject(i), r.uid);
        // A ting list is read both as feed items and as TingInfo (the anchor's ting list): each item carries both.
        if (type.equals("ting")) {
            for (int i = 0; i < list.size(); i++) {
                for (Map.Entry<String, Object> e : HomeRoutes.ting(st, byId(st, list.getJSONObject(i)), r.uid).entrySet()) {
                    list.getJSONObject(i).putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return ok(list);
    }

    private static Map<String, Object> byId(Store st, JSONObject item) {
        return live(st, item.getJSONObject("content").get("contentId"));
    }

    private static JSONArray items(Store st, List<Map<String, Object>> rows, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : rows) list.add(HomeRoutes.item(st, null, c, viewer));
        return list;
    }

    /** OtherUser: id = the row it comes from (the paging cursor); status = 0 none, 1 viewer follows, 2 each other, 3 follows viewer. */
    static JSONObject other(Store st, Object id, Object uid, String viewer) {
        JSONObject u = HomeRoutes.user(st, uid, viewer);
        boolean mine = follows(st, viewer, uid), theirs = follows(st, uid, viewer);
        u.put("id", str(id));
        u.put("status", mine ? (theirs ? 2 : 1) : (theirs ? 3 : 0));
        return u;
    }

    // ---- queries ----

    /** Live contents in a user's collections, the latest added first, each once. */
    private static List<Map<String, Object>> collected(Store st, Object uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : desc(st.table("contains"))) {
            Map<String, Object> coll = st.find("collections", "id", x.get("collid"));
            Map<String, Object> c = live(st, x.get("contentid"));
            if (coll != null && c != null && str(uid).equals(str(coll.get("uid"))) && !rows.contains(c)) rows.add(c);
        }
        return rows;
    }

    /** One page of rows: those after the row whose key is minId, else page pageNum (from 1). */
    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, Function<Map<String, Object>, String> key, Request r) {
        int from = Math.max(0, (r.getInt("pageNum", 1) - 1) * PAGE);
        for (int i = 0; i < rows.size() && !r.get("minId").isEmpty(); i++) if (r.get("minId").equals(key.apply(rows.get(i)))) from = i + 1;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
    }
}

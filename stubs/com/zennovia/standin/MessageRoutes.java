// Part of the backend stand-in (see BackendStandIn): the message centre: who liked,
// commented on or collected the viewer's contents, computed from HomeRoutes' likes and comments and ReadRoutes'
// contains, and who followed the viewer (HomeRoutes' follows); messageSeen {uid, kind, id} holds the newest row of
// each kind the viewer has read (its unread count).
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class MessageRoutes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;
        // The messages of one kind, newest first (minId = the last row shown); reading them clears the count.
        for (String kind : new String[]{"like", "comment", "contain"}) {
            s.route("/messagebox/" + kind + ".php", r -> {
                if (out(r)) return fail("请先登录");
                List<Map<String, Object>> rows = rows(st, r.uid, kind);
                if (!rows.isEmpty()) seen(st, r.uid, kind).put("id", rows.get(0).get("id"));
                JSONArray list = new JSONArray();
                for (Map<String, Object> x : HomeRoutes.page(rows, r.get("minId"), 1, PAGE, true)) list.add(message(st, x, kind, r.uid));
                return ok(list);
            });
        }
        // The new-fans entry: the viewer's followers, the latest first, as OtherUser; reading them clears the count.
        s.route("/messagebox/fans.php", r -> {
            if (out(r)) return fail("请先登录");
            List<Map<String, Object>> rows = rows(st, r.uid, "fans");
            if (!rows.isEmpty()) seen(st, r.uid, "fans").put("id", rows.get(0).get("id"));
            return PersonalRoutes.follows(st, r, "touid", "uid");
        });
    }

    /** MessageInfo of one kind for the counts: all messages, and those newer than the last read (not the viewer's own). */
    static JSONObject box(Store st, String uid, String kind) {
        List<Map<String, Object>> rows = rows(st, uid, kind);
        int unread = 0;
        for (Map<String, Object> x : rows) if (!uid.equals(str(who(st, x, kind))) && num(x.get("id")) > num(seen(st, uid, kind).get("id"))) unread++;
        return o("total", rows.size(), "unread", unread);
    }

    /**
     * Rows of a kind about the viewer's live contents, newest first: likes and collectings by others; comments on
     * them (the viewer's own replies too, so they can be deleted here) and others' replies to the viewer's comments;
     * for "fans", who followed the viewer.
     */
    private static List<Map<String, Object>> rows(Store st, String uid, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kind.equals("fans")) {
            for (Map<String, Object> f : desc(st.table("follows"))) if (uid.equals(str(f.get("touid")))) rows.add(f);
            return rows;
        }
        for (Map<String, Object> x : desc(st.table(kind.equals("contain") ? "contains" : kind + "s"))) {
            Map<String, Object> c = live(st, x.get("contentid"));
            if (c == null) continue;
            boolean mine = uid.equals(str(c.get("uid"))), byMe = uid.equals(str(who(st, x, kind)));
            if (kind.equals("comment")) {
                Map<String, Object> parent = st.find("comments", "id", x.get("reid"));
                if (mine || !byMe && parent != null && uid.equals(str(parent.get("uid")))) rows.add(x);
            } else if (mine && !byMe) {
                rows.add(x);
            }
        }
        return rows;
    }

    /** FeedItemInfo: the row's id, who did it, what it says, and the content it is about. */
    private static JSONObject message(Store st, Map<String, Object> x, String kind, String viewer) {
        Map<String, Object> c = live(st, x.get("contentid"));
        String t = str(c.get("typeName"));
        // A topic is type 3 in the like and comment lists, 24 in the collected list (MessageFavAdapter opens it there).
        int type = t.equals("article") ? 1 : t.equals("timeline") ? 2 : t.equals("topic") ? (kind.equals("contain") ? 24 : 3)
                : t.equals("ting") ? 17 : t.equals("music") ? 25 : 0;
        Map<String, Object> coll = kind.equals("contain") ? st.find("collections", "id", x.get("collid")) : null;
        Object who = who(st, x, kind);
        Map<String, Object> parent = kind.equals("comment") ? st.find("comments", "id", x.get("reid")) : null;
        JSONObject m = o("id", x.get("id"), "type", type, "addtime", num(x.get(kind.equals("comment") ? "addtime" : "time")),
                "desc", kind.equals("like") ? "喜欢了" : kind.equals("comment") ? "评论了" : "收录了", "userinfo", HomeRoutes.user(st, who, viewer),
                "content", o("id", c.get("id"), "type", type, "title", c.get("title"), "text", c.get("desc"), "coverimg", c.get("img")),
                "comment", x.get("content"), "voice", x.get("voice"), "isReply", parent != null && viewer.equals(str(parent.get("uid"))) && !viewer.equals(str(who)) ? 1 : 0);
        if (c.get("tingid") != null) m.put("tingInfo", HomeRoutes.ting(st, c, viewer));
        if (coll != null) m.put("collInfo", o("id", coll.get("id"), "name", coll.get("name"), "collName", coll.get("name")));
        return m;
    }

    /** Who liked or commented, or whose collection took the content in. */
    private static Object who(Store st, Map<String, Object> x, String kind) {
        if (!kind.equals("contain")) return x.get("uid");
        Map<String, Object> coll = st.find("collections", "id", x.get("collid"));
        return coll == null ? null : coll.get("uid");
    }

    static Map<String, Object> seen(Store st, String uid, String kind) {
        for (Map<String, Object> row : st.table("messageSeen")) if (uid.equals(str(row.get("uid"))) && kind.equals(row.get("kind"))) return row;
        return st.insert("messageSeen", o("uid", uid, "kind", kind, "id", 0));
    }
}

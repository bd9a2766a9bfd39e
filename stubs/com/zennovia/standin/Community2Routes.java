// Part of the backend stand-in (see BackendStandIn): reading a topic: the topic itself,
// its vote (each user votes once; counts are kept on the topic's "votes" list that /topic/add.php made),
// whether the reader follows its author, and deleting one's own topic. Likes, comments, follows, reports
// and recommending are HomeRoutes' endpoints. Votes cast are rows of "votings" {id, cid, uid, item}.
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.item;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;
import static com.zennovia.standin.HomeRoutes.user;

class Community2Routes {

    static void register(BackendStandIn s) {
        Store st = s.store;

        // A topic as the app's ContentInfo, with its vote options and their counts.
        s.route("/topic/info.php", r -> {
            Map<String, Object> c = live(st, r.get("contentid"));
            if (c == null || !"topic".equals(c.get("typeName"))) return fail("话题不存在或已被删除");
            JSONObject stats = item(st, null, c, r.uid).getJSONObject("statistics");
            JSONObject author = user(st, c.get("uid"), r.uid);
            String url = "http://web.example/gtopic/" + c.get("id");
            return ok(o("id", c.get("id"), "title", c.get("title"), "text", c.get("desc"),
                    "html", "<p>" + str(c.get("desc")) + "</p>" + str(c.get("body")), "userinfo", author, "addtime", c.get("time"),
                    "comments", stats.get("comments"), "likes", stats.get("like"), "isLike", stats.get("isLike"), "tag", str(c.get("tag")),
                    "images", c.get("img") == null ? new JSONArray() : new JSONArray(Collections.singletonList(c.get("img"))),
                    "vote", votes(c), "shareInfo", o("title", c.get("title"), "text", c.get("desc"), "url", url, "pic", c.get("img"), "shareId", c.get("id"))));
        });

        // Whether the asker voted on a topic: the vote's id and the items chosen, or an empty id.
        s.route("/vote/checkVote.php", r -> {
            Map<String, Object> v = voted(st, r.get("cid"), r.uid);
            return ok(v == null ? o("id", "", "item", new JSONArray()) : o("id", v.get("id"), "item", v.get("item")));
        });

        // One vote per user and topic; item_id is a JSON list of 1-based options.
        s.route("/vote/voting.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = live(st, r.get("cid"));
            JSONArray options = c == null ? new JSONArray() : votes(c);
            if (options.isEmpty()) return fail("投票不存在");
            if (voted(st, r.get("cid"), r.uid) != null) return fail("你已经投过票了");
            List<Integer> items;
            try {
                items = JSON.parseArray(r.get("item_id"), Integer.class);
            } catch (RuntimeException e) {
                items = null;
            }
            if (items == null || items.isEmpty()) return fail("请选择一项");
            for (int i : items) if (i < 1 || i > options.size()) return fail("选项不存在");
            for (int i : items) {
                JSONObject option = options.getJSONObject(i - 1);
                option.put("count", option.getIntValue("count") + 1);
            }
            st.insert("votings", o("id", st.nextId(), "cid", c.get("id"), "uid", r.uid, "item", new JSONArray(new ArrayList<Object>(items))));
            return ok("");
        });

        // The asker's follow state with each uid: 0 none, 1 I follow, 2 both ways, 3 they follow me.
        s.route("/attention/isFollowed.php", r -> {
            if (out(r)) return fail("请先登录");
            JSONObject states = new JSONObject();
            for (String uid : r.get("uid").split(",")) {
                if (uid.trim().isEmpty()) continue;
                boolean mine = PersonalRoutes.follows(st, r.uid, uid.trim()), theirs = PersonalRoutes.follows(st, uid.trim(), r.uid);
                states.put(uid.trim(), mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0);
            }
            return ok(states);
        });

        // Only the author deletes a topic.
        s.route("/topic/del.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = live(st, r.get("id"));
            if (c == null || !"topic".equals(c.get("typeName"))) return fail("话题不存在或已被删除");
            if (!r.uid.equals(str(c.get("uid")))) return fail("只能删除自己的话题");
            c.put("deleted", 1);
            return ok("");
        });
    }

    /** The topic's vote options (kept on the row, so counts persist). */
    static JSONArray votes(Map<String, Object> c) {
        Object v = c.get("votes");
        if (!(v instanceof JSONArray)) {
            v = v == null ? new JSONArray() : JSON.parseArray(JSON.toJSONString(v));
            c.put("votes", v);
        }
        return (JSONArray) v;
    }

    private static Map<String, Object> voted(Store st, String cid, String uid) {
        for (Map<String, Object> v : st.table("votings")) if (cid.equals(str(v.get("cid"))) && uid.equals(str(v.get("uid")))) return v;
        return null;
    }
}

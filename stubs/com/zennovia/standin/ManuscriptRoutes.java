// Part of the backend stand-in (see BackendStandIn): contributions ("manuscripts"): a user offers one of their own
// contents to another user's collection (ContributeClassify*), the collection's owner passes or rejects it, and both
// review them (ContributeDetailActivity). Table manuscripts {id, collid, contentid, uid (the sender), status
// delivered | passed | rejected, time, senderSeen}; a passed one goes into the collection (ReadRoutes' contains).
// The message box counts (ReadRoutes' /messagebox/counts.php) read box(): sent ones decided since the sender last
// looked, received ones newer than the owner last looked (MessageRoutes' messageSeen, kind "manuscriptReceived").
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.page;
import static com.zennovia.standin.HomeRoutes.str;

class ManuscriptRoutes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;

        s.route("/manuscript/add.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> coll = st.find("collections", "id", r.get("collid"));
            Map<String, Object> c = live(st, r.get("contentid"));
            if (coll == null) return fail("片刊不存在");
            if (c == null) return fail("内容不存在或已被删除");
            if (!r.uid.equals(str(c.get("uid")))) return fail("只能投稿自己的内容");
            if (r.uid.equals(str(coll.get("uid")))) return fail("不能向自己的片刊投稿");
            for (Map<String, Object> x : st.table("contains")) {
                if (str(coll.get("id")).equals(str(x.get("collid"))) && str(c.get("id")).equals(str(x.get("contentid")))) return fail("已经收录过了");
            }
            for (Map<String, Object> m : st.table("manuscripts")) {
                if (str(coll.get("id")).equals(str(m.get("collid"))) && str(c.get("id")).equals(str(m.get("contentid")))
                        && "delivered".equals(m.get("status"))) return fail("已经投过稿了，请等待审核");
            }
            st.insert("manuscripts", o("id", st.nextId(), "collid", coll.get("id"), "contentid", c.get("id"), "uid", r.uid,
                    "status", "delivered", "time", now(), "senderSeen", false));
            return ok("");
        });

        // The asker's own contents of one kind (cate) whose title or text holds the keyword: ContentInfo, or TingInfo.
        s.route("/manuscript/search.php", r -> {
            if (out(r)) return fail("请先登录");
            String word = r.get("keyword").trim().toLowerCase();
            if (word.isEmpty()) return fail("请输入关键字");
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : desc(st.table("contents"))) {
                if (!r.get("cate").equals(c.get("typeName")) || !r.uid.equals(str(c.get("uid"))) || live(st, c.get("id")) == null) continue;
                if (!(str(c.get("title")) + "\n" + str(c.get("desc")) + "\n" + str(c.get("song"))).toLowerCase().contains(word)) continue;
                list.add(c.get("tingid") != null ? HomeRoutes.ting(st, c, r.uid) : ReadRoutes.content(st, c, r.uid));
            }
            return ok(list);
        });

        // Sent (direction from) or received (to: into the asker's collections), of one collection, newest first.
        s.route("/manuscript/listByUid.php", r -> {
            if (out(r)) return fail("请先登录");
            boolean to = "to".equals(r.get("direction"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : desc(st.table("manuscripts"))) {
                Map<String, Object> coll = st.find("collections", "id", m.get("collid"));
                if (coll != null && r.uid.equals(str(to ? coll.get("uid") : m.get("uid")))) rows.add(m);
            }
            if (to) seen(st, r.uid, rows);
            else for (Map<String, Object> m : rows) if (!"delivered".equals(m.get("status"))) m.put("senderSeen", true);
            return list(st, r, rows);
        });
        s.route("/manuscript/listByCollid.php", r -> {
            Map<String, Object> coll = st.find("collections", "id", r.get("collid"));
            if (coll == null) return fail("片刊不存在");
            if (out(r) || !r.uid.equals(str(coll.get("uid")))) return fail("只能查看自己片刊的投稿");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : desc(st.table("manuscripts"))) if (str(coll.get("id")).equals(str(m.get("collid")))) rows.add(m);
            seen(st, r.uid, rows);
            return list(st, r, rows);
        });

        // The owner passes (the content goes into the collection) or rejects a waiting one (id = its sortId).
        s.route("/manuscript/track.php", r -> {
            Map<String, Object> m = st.find("manuscripts", "id", r.get("id"));
            Map<String, Object> coll = m == null ? null : st.find("collections", "id", m.get("collid"));
            if (coll == null) return fail("投稿不存在");
            if (out(r) || !r.uid.equals(str(coll.get("uid")))) return fail("只能审核自己片刊的投稿");
            if (!r.get("action").equals("pass") && !r.get("action").equals("reject")) return fail("参数错误");
            if (!"delivered".equals(m.get("status"))) return fail("该投稿已经审核过了");
            m.put("status", r.get("action").equals("pass") ? "passed" : "rejected");
            boolean held = false;
            for (Map<String, Object> x : st.table("contains")) {
                held |= str(m.get("collid")).equals(str(x.get("collid"))) && str(m.get("contentid")).equals(str(x.get("contentid")));
            }
            if (m.get("status").equals("passed") && !held) {
                st.insert("contains", o("id", st.nextId(), "collid", m.get("collid"), "contentid", m.get("contentid"), "time", now()));
            }
            return ok("");
        });
    }

    /** MessageInfo of the asker's sent (decided, not yet looked at = unread) or received (waiting, newer than last looked) ones. */
    static JSONObject box(Store st, String uid, boolean received) {
        int total = 0, unread = 0;
        long seen = num(MessageRoutes.seen(st, uid, "manuscriptReceived").get("id"));
        for (Map<String, Object> m : st.table("manuscripts")) {
            Map<String, Object> coll = st.find("collections", "id", m.get("collid"));
            if (coll == null || !uid.equals(str(received ? coll.get("uid") : m.get("uid")))) continue;
            total++;
            if (received ? "delivered".equals(m.get("status")) && num(m.get("id")) > seen
                    : !"delivered".equals(m.get("status")) && !Boolean.TRUE.equals(m.get("senderSeen"))) unread++;
        }
        return o("total", total, "unread", unread);
    }

    private static void seen(Store st, String uid, List<Map<String, Object>> rows) {
        if (!rows.isEmpty()) MessageRoutes.seen(st, uid, "manuscriptReceived").put("id", rows.get(0).get("id"));
    }

    /** One page of ContributeInfo after minId, of the kind the filter names (all, processed or pending). */
    private static BackendStandIn.Reply list(Store st, Request r, List<Map<String, Object>> rows) {
        String filter = r.get("filter");
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            boolean waiting = "delivered".equals(m.get("status"));
            if (live(st, m.get("contentid")) != null && (!filter.equals("processed") || !waiting) && (!filter.equals("pending") || waiting)) kept.add(m);
        }
        JSONArray list = new JSONArray();
        for (Map<String, Object> m : page(kept, r.get("minId"), 1, r.getInt("pageSize", PAGE), true)) {
            Map<String, Object> c = live(st, m.get("contentid"));
            Map<String, Object> coll = st.find("collections", "id", m.get("collid"));
            String t = str(c.get("typeName"));
            JSONObject info = o("id", c.get("id"), "name", str(c.get("title")).isEmpty() ? c.get("song") : c.get("title"), "desc", c.get("desc"),
                    "addTime", m.get("time"), "type", t.equals("timeline") ? 2 : t.equals("ting") ? 17 : t.equals("music") ? 25 : 1,
                    "sortId", m.get("id"), "status", m.get("status"), "collInfo", o("id", coll.get("id"), "name", coll.get("name")));
            if (c.get("tingid") != null) info.put("tingInfo", HomeRoutes.ting(st, c, r.uid));
            list.add(info);
        }
        return ok(list);
    }
}

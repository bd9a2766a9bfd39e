// Part of the backend stand-in (see BackendStandIn): the older screens' letters, radio page, tags, writing guide and
// old player routes (the paths as the app calls them, without .php). Letters between two users are rows of their own,
// letters {id, uid (the sender), touid, content, time, read}; the contact list is computed from them. The radio page is
// RadioRoutes' radios and their programmes (HomeRoutes "contents" rows with tingid); tags are the contents' "tag"
// fields (Read2Routes.tags); the writing guide shows the newest rows of wordcards {id, number, pic, time} and feelings
// {id, title, content, number, banner_pic, time}; the old player's programme is HomeRoutes' ting with the viewer's
// favourite (OldRoutes "favs"); the old /pub/jing is Read2Routes' /pub/jing.php.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.OldRoutes.slice;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;
import static com.zennovia.standin.HomeRoutes.user;

class OldScreenRoutes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;

        // Letters: the two users' letters, newest first; mod history = older than contentid (else from start),
        // mod latest = newer than contentid. The letters to the viewer that are shown are read.
        s.route("/messagebox/message_history", r -> {
            if (out(r)) return fail("请先登录");
            List<Map<String, Object>> rows = new ArrayList<>();
            long cursor = num(r.get("contentid"));
            boolean latest = "latest".equals(r.get("mod"));
            for (Map<String, Object> l : desc(st.table("letters"))) {
                if (!pair(l, r.uid, r.get("withuid")) || cursor > 0 && (latest ? num(l.get("id")) <= cursor : num(l.get("id")) >= cursor)) continue;
                rows.add(l);
            }
            JSONArray list = new JSONArray();
            for (Map<String, Object> l : latest ? rows : slice(rows, cursor > 0 ? 0 : r.getInt("start", 0), r.getInt("limit", PAGE))) {
                if (r.uid.equals(str(l.get("touid")))) l.put("read", true);
                list.add(letter(st, l, r.uid));
            }
            return ok(list);
        });
        s.route("/message/add", r -> {
            if (out(r)) return fail("请先登录");
            if (st.find("users", "uid", r.get("withuid")) == null) return fail("用户不存在");
            if (r.uid.equals(r.get("withuid"))) return fail("不能给自己发私信");
            if (r.get("content").trim().isEmpty()) return fail("私信内容不能为空");
            Map<String, Object> l = st.insert("letters", o("id", st.nextId(), "uid", r.uid, "touid", r.get("withuid"), "content", r.get("content"),
                    "time", now(), "read", false));
            return ok(letter(st, l, r.uid));
        });
        // The people the viewer has letters with, the latest letter first: that letter, the count and the unread count.
        s.route("/messagebox/message_contact", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, List<Map<String, Object>>> byUser = new LinkedHashMap<>();
            for (Map<String, Object> l : desc(st.table("letters"))) {
                String with = r.uid.equals(str(l.get("uid"))) ? str(l.get("touid")) : r.uid.equals(str(l.get("touid"))) ? str(l.get("uid")) : null;
                if (with != null) byUser.computeIfAbsent(with, k -> new ArrayList<>()).add(l);
            }
            List<Map<String, Object>> contacts = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byUser.entrySet()) {
                Map<String, Object> last = e.getValue().get(0);
                int unread = 0;
                for (Map<String, Object> l : e.getValue()) if (r.uid.equals(str(l.get("touid"))) && !Boolean.TRUE.equals(l.get("read"))) unread++;
                contacts.add(o("withuserinfo", user(st, e.getKey(), r.uid), "content", last.get("content"), "addtime_f", time(last.get("time")),
                        "nums", String.valueOf(e.getValue().size()), "unreadnums", String.valueOf(unread)));
            }
            return ok(new JSONArray(new ArrayList<>(slice(contacts, r.getInt("start", 0), r.getInt("limit", PAGE)))));
        });

        // The radio page: the radio (plays as musicvisitnum), its programme count and a page of its programmes, newest first.
        s.route("/ting/radio_detail", r -> {
            Map<String, Object> radio = st.find("radios", "id", r.get("radioid"));
            if (radio == null) return fail("电台不存在");
            JSONObject info = RadioRoutes.radio(st, radio, r.uid);
            info.put("musicvisitnum", info.get("plays"));
            List<Map<String, Object>> tings = RadioRoutes.ofRadio(st, radio, 1);
            return ok(o("radioInfo", info, "total", tings.size(), "list", tings(st, r, tings)));
        });
        s.route("/ting/radio_detail_list", r -> {
            Map<String, Object> radio = st.find("radios", "id", r.get("radioid"));
            return radio == null ? fail("电台不存在") : ok(tings(st, r, RadioRoutes.ofRadio(st, radio, 1)));
        });

        // Tags: the timeline's, most used first; a search looks through the tags of timeline posts, topics and music
        // posts for the keyword (counts of one tag added up).
        s.route("/timeline/tags", r -> ok(Read2Routes.tags(st, "timeline", 90)));
        s.route("/search/tag", r -> {
            String keyword = r.get("keyword").trim().toLowerCase();
            Map<String, JSONObject> found = new LinkedHashMap<>();
            for (String type : new String[]{"timeline", "topic", "music"}) {
                for (Object t : Read2Routes.tags(st, type, Integer.MAX_VALUE)) {
                    JSONObject tag = (JSONObject) t;
                    if (keyword.isEmpty() || !tag.getString("tag").toLowerCase().contains(keyword)) continue;
                    JSONObject seen = found.putIfAbsent(tag.getString("tag"), tag);
                    if (seen != null) seen.put("count", seen.getIntValue("count") + tag.getIntValue("count"));
                }
            }
            List<JSONObject> tags = new ArrayList<>(found.values());
            tags.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
            return ok(new JSONArray(new ArrayList<>(tags)));
        });

        // The writing guide: the newest word card and the newest feeling post guide.
        s.route("/pub/write", r -> {
            List<Map<String, Object>> cards = desc(st.table("wordcards")), feelings = desc(st.table("feelings"));
            JSONObject d = o();
            if (!cards.isEmpty()) d.put("wordcard", o("id", cards.get(0).get("id"), "number", str(cards.get(0).get("number")), "pic", cards.get(0).get("pic")));
            if (!feelings.isEmpty()) {
                Map<String, Object> f = feelings.get(0);
                d.put("feeling", o("title", f.get("title"), "content", f.get("content"), "number", num(f.get("number")), "banner_pic", f.get("banner_pic")));
            }
            return ok(d);
        });

        // The old player's programme (PlayInfo): the current ting with its content id, the viewer's favourite and like,
        // the counts, its radio, the share fields and the host's other programmes.
        s.route("/ting/info", r -> {
            Map<String, Object> c = HomeRoutes.byTing(st, r.get("tingid"));
            if (c == null) return fail("节目不存在");
            JSONObject t = HomeRoutes.ting(st, c, r.uid);
            JSONObject share = t.getJSONObject("shareinfo");
            Map<String, Object> radio = st.find("radios", "id", c.get("radioid"));
            JSONArray more = new JSONArray();
            for (Map<String, Object> x : desc(st.table("contents"))) {
                if (x != c && x.get("tingid") != null && str(x.get("uid")).equals(str(c.get("uid"))) && HomeRoutes.live(st, x.get("id")) != null) {
                    more.add(HomeRoutes.ting(st, x, r.uid));
                }
            }
            t.putAll(o("ting_contentid", c.get("id"), "isfav", OldRoutes.faved(st, c.get("id"), r.uid), "islike", num(t.get("isLike")) == 1,
                    "like", t.get("likes"), "comment", t.get("comments"), "goodnum", str(t.get("likes")), "musicvisitnum", str(t.get("plays")),
                    "radioid", c.get("radioid"), "radioname", radio == null ? null : radio.get("title"), "webview_url", share.get("url"),
                    "sharepic", share.get("pic"), "sharetext", share.get("text"), "shareurl", share.get("url"), "moreting", more));
            return ok(t);
        });
        s.route("/pub/jing", s.route("/pub/jing.php"));
    }

    private static boolean pair(Map<String, Object> letter, String a, String b) {
        String from = str(letter.get("uid")), to = str(letter.get("touid"));
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    /** ChatInfo: the letter, whether the viewer wrote it, and its sender. */
    private static JSONObject letter(Store st, Map<String, Object> l, String viewer) {
        return o("contentid", l.get("id"), "content", l.get("content"), "myself", viewer.equals(str(l.get("uid"))) ? 1 : 0,
                "userinfo", user(st, l.get("uid"), viewer), "addtime", l.get("time"), "addtime_f", time(l.get("time")));
    }

    private static JSONArray tings(Store st, BackendStandIn.Request r, List<Map<String, Object>> tings) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : slice(tings, r.getInt("start", 0), r.getInt("limit", PAGE))) list.add(HomeRoutes.ting(st, c, r.uid));
        return list;
    }

    private static String time(Object seconds) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(num(seconds) * 1000));
    }
}

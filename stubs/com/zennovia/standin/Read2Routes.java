// Part of the backend stand-in (see BackendStandIn): tags and tagged content, the daily "Jing" card, campaign
// pages and a user's "about" page. A content's tag is its "tag" field (HomeRoutes
// "contents" rows); further tables: jing {id, title, text, author, img, audio} (one card a day, in turn),
// jingViews {did, day} (devices that opened today's card), campaigns {id, title, desc, img, collid, uid}.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.str;

class Read2Routes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // The tags of one kind of content, most used first, each with its count and latest picture.
        s.route("/newTimeLine/tagList.php", r -> ok(tags(st, "timeline", r.getInt("pageSize", r.getInt("num", 90)))));
        s.route("/topic/listOfTopTag.php", r -> ok(tags(st, "topic", r.getInt("pageSize", 90))));
        s.route("/music/listOfTopTag.php", r -> ok(tags(st, "music", r.getInt("pageSize", 90))));
        // The contents under a tag, newest first, after minId (the last shown content id).
        s.route("/newTimeLine/listByTag.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : tagged(st, "timeline", r.get("tag"), r.get("minId"))) list.add(ReadRoutes.content(st, c, r.uid));
            return ok(list);
        });
        s.route("/topic/listByTag.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : tagged(st, "topic", r.get("tag"), r.get("minId"))) list.add(ReadRoutes.content(st, c, r.uid));
            return ok(list);
        });
        s.route("/music/listByTag.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : tagged(st, "music", r.get("tag"), r.get("minId"))) list.add(HomeRoutes.item(st, null, c, r.uid));
            return ok(list);
        });

        // Today's card (the cards take turns by day); today_count = devices that opened it today.
        s.route("/pub/jing.php", r -> {
            if (r.get("did").isEmpty()) return fail("参数错误");
            List<Map<String, Object>> cards = st.table("jing");
            long day = HomeRoutes.now() / 86400;
            Map<String, Object> card = cards.get((int) (day % cards.size()));
            boolean seen = false;
            int today = 0;
            for (Map<String, Object> v : st.table("jingViews")) {
                if (num(v.get("day")) != day) continue;
                today++;
                seen |= r.get("did").equals(v.get("did"));
            }
            if (!seen) { st.insert("jingViews", o("did", r.get("did"), "day", day)); today++; }
            String url = "http://web.example/jing/" + card.get("id");
            return ok(o("title", card.get("title"), "text", card.get("text"), "author", card.get("author"), "img", card.get("img"),
                    "audio", card.get("audio"), "video", str(card.get("video")), "today_count", today,
                    "shareinfo", o("title", card.get("title"), "text", card.get("text"), "url", url, "pic", card.get("img"))));
        });

        // The campaign page (a viewer's page: each running campaign, with links to its collection and its host),
        // and a campaign's share text, found by its zennovia://activity/ID link.
        s.route("/h5/activity.php", r -> {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> a : desc(st.table("campaigns"))) {
                b.append("<h1>").append(esc(a.get("title"))).append("</h1><p>").append(esc(a.get("desc"))).append("</p>")
                        .append("<a href=\"http://web.example/collection/").append(a.get("collid")).append("\">").append(esc(collName(st, a))).append("</a> ")
                        .append("<a href=\"http://web.example/user/").append(a.get("uid")).append("\">")
                        .append(esc(HomeRoutes.user(st, a.get("uid"), r.get("uid")).get("uname"))).append("</a>");
            }
            return html(b.toString());
        });
        s.route("/pub/activityshare.php", r -> {
            String url = r.get("url");
            Map<String, Object> a = st.find("campaigns", "id", url.substring(url.lastIndexOf('/') + 1));
            if (a == null) return fail("活动不存在");
            return ok(o("title", a.get("title"), "text", a.get("desc"), "url", "http://web.example/activity/" + a.get("id"), "pic", a.get("img"), "shareId", a.get("id")));
        });

        // A user's "about" page.
        s.route("/profile/*/about", r -> {
            String[] parts = r.path.split("/");
            Map<String, Object> u = st.find("users", "uid", parts[parts.length - 2]);
            if (u == null) return html("<p>用户不存在</p>");
            return html("<h1>" + esc(u.get("uname")) + "</h1><p>" + esc(u.get("desc")) + "</p>");
        });
    }

    // ---- queries ----

    static JSONArray tags(Store st, String type, int size) {
        Map<String, JSONObject> byTag = new LinkedHashMap<>();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            if (!type.equals(c.get("typeName")) || str(c.get("tag")).isEmpty() || live(st, c.get("id")) == null) continue;
            JSONObject t = byTag.computeIfAbsent(str(c.get("tag")), k -> o("tag", k, "img", c.get("img"), "cover", c.get("img"), "desc", "", "count", 0));
            t.put("count", t.getIntValue("count") + 1);
        }
        List<JSONObject> rows = new ArrayList<>(byTag.values());
        rows.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
        return new JSONArray(new ArrayList<>(rows.subList(0, Math.min(Math.max(size, 0), rows.size()))));
    }

    private static List<Map<String, Object>> tagged(Store st, String type, String tag, String minId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            if (!type.equals(c.get("typeName")) || !tag.equals(str(c.get("tag"))) || live(st, c.get("id")) == null) continue;
            if (num(minId) > 0 && num(c.get("id")) >= num(minId)) continue;
            if (rows.size() < PAGE) rows.add(c);
        }
        return rows;
    }

    private static String collName(Store st, Map<String, Object> a) {
        Map<String, Object> coll = st.find("collections", "id", a.get("collid"));
        return coll == null ? "" : str(coll.get("name"));
    }

    static String esc(Object v) { return str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static BackendStandIn.Reply html(String body) {
        return BackendStandIn.bytes(("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- seed: tags on the home timeline and music posts, a rainy-week article, Jing cards, a campaign ----

    private static void seed(Store st) {
        long now = HomeRoutes.now();
        Map<String, Object> timeline = st.find("contents", "typeName", "timeline"), music = st.find("contents", "typeName", "music");
        timeline.put("tag", "Rain");
        music.put("tag", "Slow songs");
        Map<String, Object> coll = st.table("collections").get(0);
        String campaign = st.nextId();
        st.insert("campaigns", o("id", campaign, "title", "Spring reading week", "desc", "Seven days of new essays.", "collid", coll.get("id"),
                "uid", coll.get("uid"), "img", st.putFile("campaign_" + campaign + ".png", Routes.solidPng(360, 200, 0x8050A0))));
        // An article linking to a tag and to the campaign (not on the home feed; listed in the Reading channel).
        String id = st.nextId();
        st.insert("contents", o("id", id, "typeName", "article", "tag", "Travel", "uid", timeline.get("uid"), "title", "A week of rain",
                "desc", "Seven grey days and what they were good for.", "time", now - 300, "views", 0, "city", "", "detail", "",
                "body", "<p>More <a href=\"zennovia://timeline/tag/Rain\">#Rain</a> notes, and the "
                        + "<a href=\"zennovia://activity/" + campaign + "\">Spring reading week</a>.</p>",
                "detailUrl", "zennovia://article/" + id, "img", st.putFile("cover_" + id + ".png", Routes.solidPng(360, 240, 0x406080))));
        String[][] cards = {{"Still water", "Sit for one minute and listen.", "Lin"}, {"Morning bell", "Begin slowly.", "Mo"}};
        Object audio = st.find("contents", "typeName", "ting").get("audio");
        for (int i = 0; i < cards.length; i++) {
            String j = st.nextId();
            // the second card comes with a video: the stand-in's own clip
            st.insert("jing", o("id", j, "title", cards[i][0], "text", cards[i][1], "author", cards[i][2], "audio", audio,
                    "video", i == 1 ? "http://api.example/files/night_day.mp4" : null,
                    "img", st.putFile("jing_" + j + ".png", Routes.solidPng(360, 640, 0x204060 + i * 0x202020))));
        }
    }
}

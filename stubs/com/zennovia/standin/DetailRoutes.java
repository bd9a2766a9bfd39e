// Part of the backend stand-in (see BackendStandIn): the article and timeline pages (ArticleActivity,
// TimeLineActivity: a post with its author, counts, collection, category and share text; random other articles;
// deleting one's own post), a user's posts (the cafe fragments), the hot collections, tag suggestions, the shop's
// posts and the latest word card. Posts are HomeRoutes "contents" rows (a shop post is one with a "buyurl"), with
// HomeRoutes' users, likes and comments and ReadRoutes' collections, contains, subscriptions and readTypes;
// wordcards {id, number, pic, time} are the writing cards.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import static com.zennovia.standin.HomeRoutes.str;

class DetailRoutes {
    private static final int PAGE = 10;
    /** The type code a post carries in the app's lists (FeedItemInfo, ContentInfo). */
    private static final String[][] CODES = {{"article", "1"}, {"timeline", "2"}, {"ting", "17"}, {"topic", "24"}, {"music", "25"}};

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // The article and timeline pages: one post of that kind, its reading counted.
        s.route("/article/info.php", r -> info(st, r, "article", "文章不存在或已被删除"));
        s.route("/newTimeLine/info.php", r -> info(st, r, "timeline", "内容不存在或已被删除"));
        // Other articles, in random order, without the one being read.
        s.route("/article/randomRecommend.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : of(st, "article")) if (!r.get("notinId").equals(str(c.get("id")))) rows.add(c);
            Collections.shuffle(rows);
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : rows.subList(0, Math.min(Math.max(r.getInt("pageSize", 2), 0), rows.size()))) list.add(post(st, c, r.uid));
            return ok(list);
        });
        // Only the author deletes a post.
        s.route("/article/del.php", r -> del(st, r, r.get("id"), "article"));
        s.route("/timeline/del.php", r -> del(st, r, r.get("id"), "timeline"));

        // A user's posts, newest first (minId = the last shown post), as FeedItemInfo.
        s.route("/space/listOfUserPost.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : desc(st.table("contents"))) {
                if (r.get("uid").equals(str(c.get("uid"))) && code(c) > 0 && live(st, c.get("id")) != null) rows.add(c);
            }
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : after(rows, r)) {
                JSONObject it = o("id", c.get("id"), "type", code(c), "addtime", c.get("time"), "userinfo", HomeRoutes.user(st, c.get("uid"), r.uid),
                        "content", post(st, c, r.uid));
                if (c.get("tingid") != null) it.put("tingInfo", HomeRoutes.ting(st, c, r.uid));
                list.add(it);
            }
            return ok(list);
        });

        // Public collections (of one tag, if asked), most subscribed first (minId = the last shown sortid).
        s.route("/collection/listByHot.php", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Map<String, Object> coll : desc(st.table("collections"))) {
                if (!str(coll.get("password")).isEmpty() || !r.get("tag").isEmpty() && !r.get("tag").equals(str(coll.get("tag")))) continue;
                JSONObject c = ReadRoutes.coll(st, coll, r.uid);
                c.put("sortid", c.get("id"));
                rows.add(c);
            }
            rows.sort(Comparator.comparingLong(c -> -c.getLongValue("subscribes")));
            List<Map<String, Object>> list = new ArrayList<>(rows);
            return ok(new JSONArray(new ArrayList<>(after(list, r))));
        });

        // Tags of one kind of post that hold the keyword, most used first.
        String[][] kinds = {{"tagOfTimeline", "timeline"}, {"tagOfMusic", "music"}, {"tagOfTopic", "topic"}};
        for (String[] k : kinds) {
            s.route("/search/" + k[0] + ".php", r -> {
                JSONArray list = new JSONArray();
                for (Object t : Read2Routes.tags(st, k[1], Integer.MAX_VALUE)) {
                    String tag = str(((JSONObject) t).get("tag"));
                    if (!r.get("keyword").trim().isEmpty() && tag.toLowerCase().contains(r.get("keyword").trim().toLowerCase())) list.add(tag);
                }
                return ok(list);
            });
        }

        // The shop's posts: contents with a buy link, newest first, page pageNum.
        s.route("/pub/shop.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : desc(st.table("contents"))) if (!str(c.get("buyurl")).isEmpty() && live(st, c.get("id")) != null) rows.add(c);
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : HomeRoutes.page(rows, "", r.getInt("pageNum", 1), PAGE, true)) list.add(post(st, c, r.uid));
            return ok(list);
        });

        // The newest word card (the one with the highest number).
        s.route("/wordcard/latest.php", r -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> w : st.table("wordcards")) if (latest == null || num(w.get("number")) > num(latest.get("number"))) latest = w;
            return latest == null ? fail("暂无词卡") : ok(o("id", latest.get("id"), "number", str(latest.get("number")), "pic", latest.get("pic")));
        });
    }

    // ---- replies ----

    /** A post of the kind asked for, as ContentInfo with its body (html), pictures and the collection it was last put in. */
    private static BackendStandIn.Reply info(Store st, Request r, String type, String gone) {
        Map<String, Object> c = live(st, r.get("contentid"));
        if (c == null || !type.equals(c.get("typeName"))) return fail(gone);
        c.put("views", num(c.get("views")) + 1);
        JSONObject p = post(st, c, r.uid);
        p.put("html", "<div class=\"container\"><h1>" + Read2Routes.esc(c.get("title")) + "</h1>" + str(c.get("body")) + "</div>");
        p.put("images", HomeRoutes.images(c));
        if (c.get("img") != null) p.putAll(o("width", 360, "height", 240));
        for (Map<String, Object> x : desc(st.table("contains"))) {
            Map<String, Object> coll = str(c.get("id")).equals(str(x.get("contentid"))) ? st.find("collections", "id", x.get("collid")) : null;
            if (coll != null) {
                p.put("collInfo", o("id", coll.get("id"), "name", coll.get("name"), "collName", coll.get("name")));
                break;
            }
        }
        Map<String, Object> category = st.find("readTypes", "typeName", c.get("tag"));
        if (type.equals("article") && category != null) p.put("todayInfo", o("type", category.get("type"), "typeName", category.get("typeName")));
        return ok(p);
    }

    /** Marks the post deleted, for its author only (also the older screens' /article/del and /timeline/del). */
    static BackendStandIn.Reply del(Store st, Request r, String id, String type) {
        if (out(r)) return fail("请先登录");
        Map<String, Object> c = live(st, id);
        if (c == null || !type.equals(c.get("typeName"))) return fail("内容不存在或已被删除");
        if (!r.uid.equals(str(c.get("uid")))) return fail("只能删除自己发布的内容");
        c.put("deleted", 1);
        return ok("");
    }

    /** ReadRoutes' ContentInfo with the post's type code, reading time, tag count, buy link and share text. */
    private static JSONObject post(Store st, Map<String, Object> c, String viewer) {
        JSONObject p = ReadRoutes.content(st, c, viewer);
        int tagged = 0;
        for (Map<String, Object> x : st.table("contents")) {
            if (!str(c.get("tag")).isEmpty() && c.get("typeName").equals(x.get("typeName")) && str(c.get("tag")).equals(str(x.get("tag"))) && live(st, x.get("id")) != null) tagged++;
        }
        String url = "http://web.example/" + c.get("typeName") + "/" + c.get("id");
        p.putAll(o("type", code(c), "minutes", Math.max(1, (str(c.get("body")).replaceAll("<[^>]*>", "").length() + 399) / 400), "tagCount", tagged,
                "buyurl", c.get("buyurl"), "shareInfo", o("title", c.get("title"), "text", c.get("desc"), "url", url, "pic", c.get("img"), "shareId", c.get("id"))));
        return p;
    }

    // ---- queries ----

    private static int code(Map<String, Object> c) {
        for (String[] t : CODES) if (t[0].equals(c.get("typeName"))) return Integer.parseInt(t[1]);
        return 0;
    }

    /** Live posts of one kind, newest first. */
    private static List<Map<String, Object>> of(Store st, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) if (type.equals(c.get("typeName")) && live(st, c.get("id")) != null) rows.add(c);
        return rows;
    }

    /** One page of rows: those after the row whose id is minId, else from the first. */
    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, Request r) {
        int from = 0;
        for (int i = 0; i < rows.size(); i++) if (!r.get("minId").isEmpty() && r.get("minId").equals(str(rows.get(i).get("id")))) from = i + 1;
        return rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    // ---- seed: two word cards, and the tea-farm article's link to the shop's tea cup; made once at start ----

    private static void seed(Store st) {
        long now = now();
        for (int i = 1; i <= 2; i++) {
            String id = st.nextId();
            st.insert("wordcards", o("id", id, "number", i, "time", now - 86400L * (3 - i),
                    "pic", st.putFile("wordcard_" + id + ".png", Routes.solidPng(360, 480, 0x507050 + i * 0x101010))));
        }
        for (Map<String, Object> c : st.table("contents")) {
            if ("Notes from a tea farm".equals(c.get("title")) && st.find("products", "id", "2") != null) c.put("buyurl", "https://shop.example/#/proInfo/2");
        }
    }
}

// Part of the backend stand-in (see BackendStandIn): the Reading channel, subjects, suggested authors,
// collections and subscriptions. Articles and tings are HomeRoutes "contents" rows
// (an article's category is its "tag"); further tables: readTypes {type, typeName, typeEnName, img},
// subjects {id, kind 1 reading / 2 radio, title, desc, img, uid, time, items [contentid]}, collections
// {id, name, desc, coverimg, uid, tag, password, time}, contains {id, collid, contentid, time},
// subscriptions {id, uid, sid, type 1 radio / 2 collection, time, seen}, subscribeMsgSeen {uid, id}.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.o;

class ReadRoutes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // The categories with how many articles each holds.
        s.route("/read/typeInfos.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> t : st.table("readTypes")) {
                JSONObject c = o("type", t.get("type"), "typeName", t.get("typeName"), "typeEnName", t.get("typeEnName"), "img", t.get("img"));
                c.put("total", articles(st, str(t.get("typeName"))).size());
                list.add(c);
            }
            return ok(list);
        });
        // Most liked articles first (then newest), as ContentInfo.
        s.route("/read/listOfRecommendArticle.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(hot(st, articles(st, null)), r.getInt("pageNum", 1), r.getInt("pageSize", PAGE))) list.add(content(st, c, r.uid));
            return ok(list);
        });
        // Hot = most liked; new = newest after minId (the last shown content id); of all articles or of one tag.
        s.route("/article/listByHot.php", r -> feed(st, page(hot(st, articles(st, null)), r.getInt("pageNum", 1), PAGE), r.uid));
        s.route("/hotcontent/list.php", r -> feed(st, page(hot(st, "article".equals(r.get("type")) ? articles(st, r.get("tag")) : new ArrayList<>()),
                r.getInt("pageNum", 1), PAGE), r.uid));
        s.route("/article/listByNew.php", r -> feed(st, after(articles(st, null), r.get("minId")), r.uid));
        s.route("/article/listByNewOfTag.php", r -> feed(st, after(articles(st, r.get("tag")), r.get("minId")), r.uid));

        // Subjects, newest first, and what one holds (articles as ContentInfo, radio programmes as TingInfo).
        s.route("/article/listOfSubject.php", r -> subjects(st, 1, r));
        s.route("/ting/listOfRadioSubject.php", r -> subjects(st, 2, r));
        s.route("/article/listBySubject.php", r -> {
            Map<String, Object> sub = st.find("subjects", "id", r.get("subjectid"));
            if (sub == null || num(sub.get("kind")) != 1) return fail("专题不存在");
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(items(st, sub), r.getInt("pageNum", 1), PAGE)) list.add(content(st, c, r.uid));
            return ok(list);
        });
        s.route("/ting/listByRadio.php", r -> {
            Map<String, Object> sub = st.find("subjects", "id", r.get("radioid"));
            if (sub == null || num(sub.get("kind")) != 2) return RadioRoutes.byRadio(st, r);
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(items(st, sub), r.getInt("pageNum", 1), PAGE)) list.add(HomeRoutes.ting(st, c, r.uid));
            return ok(list);
        });

        // Users of a role (1 author, 2 musician, 17 radio host), with the viewer's follow status
        // (0 none, 1 following, 2 each other, 3 followed by them). A caller asking a fixed pageSize wants a
        // sample: a page past the end starts over from the first.
        s.route("/pub/interested.php", r -> {
            String role = r.getInt("type", 1) == 2 ? "musician" : r.getInt("type", 1) == 17 ? "nj" : "author";
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : st.table("users")) if (Boolean.TRUE.equals(u.get(role)) && !r.uid.equals(str(u.get("uid")))) users.add(u);
            int size = r.getInt("pageSize", PAGE), pageNum = r.getInt("pageNum", 1);
            if (!r.get("pageSize").isEmpty() && size > 0 && !users.isEmpty()) pageNum = (pageNum - 1) % ((users.size() + size - 1) / size) + 1;
            JSONArray list = new JSONArray();
            for (Map<String, Object> u : page(users, pageNum, size)) {
                JSONObject o = HomeRoutes.user(st, u.get("uid"), r.uid);
                boolean mine = follows(st, r.uid, u.get("uid")), theirs = follows(st, u.get("uid"), r.uid);
                o.put("id", u.get("uid"));
                o.put("status", mine ? (theirs ? 2 : 1) : (theirs ? 3 : 0));
                // A musician comes with their latest programmes (the Music channel plays them).
                if (role.equals("musician")) o.put("tings", MusicBrowseRoutes.tings(st, u.get("uid"), r.uid));
                list.add(o);
            }
            return ok(list);
        });

        // A collection, its programmes and songs, its web page; a locked one needs its password.
        s.route("/collection/info.php", r -> {
            Map<String, Object> coll = st.find("collections", "id", r.get("id"));
            if (coll == null) return fail("片刊不存在");
            if (!str(coll.get("password")).isEmpty() && !r.uid.equals(str(coll.get("uid"))) && !r.get("password").equals(coll.get("password"))) {
                return fail(r.get("password").isEmpty() ? "该片刊需要密码" : "密码错误");
            }
            Map<String, Object> sub = subscription(st, r.uid, coll.get("id"), 2);
            if (sub != null) sub.put("seen", now());
            return ok(coll(st, coll, r.uid));
        });
        s.route("/contain/listTingByCollid.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : contained(st, r.get("collid"))) if (c.get("tingid") != null) list.add(content(st, c, r.uid));
            return ok(list);
        });
        s.route("/contain/listMusicByCollid.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : contained(st, r.get("collid"))) if (c.get("songid") != null) list.add(content(st, c, r.uid));
            return ok(list);
        });
        s.route("/h5/collection.php", r -> {
            Map<String, Object> coll = st.find("collections", "id", r.get("id"));
            if (coll == null) return html("<p>片刊不存在</p>");
            StringBuilder b = new StringBuilder("<h1>" + esc(coll.get("name")) + "</h1><p>" + esc(coll.get("desc")) + "</p><ul>");
            for (Map<String, Object> c : contained(st, coll.get("id"))) {
                String type = str(c.get("typeName")), id = str(c.get(type.equals("ting") ? "tingid" : "id"));
                b.append("<li><a href=\"http://web.example/").append(type).append('/').append(id).append("\">")
                        .append(esc(str(c.get("title")).isEmpty() ? c.get("desc") : c.get("title"))).append("</a></li>");
            }
            return html(b.append("</ul>").toString());
        });

        // Subscribe to a collection (type 2) or a radio (type 1), and my subscriptions, newest first.
        s.route("/subscribe/add.php", r -> {
            if (out(r)) return fail("请先登录");
            int type = r.getInt("type", 2);
            Map<String, Object> target = target(st, r.get("sid"), type);
            if (target == null) return fail(type == 1 ? "电台不存在" : "片刊不存在");
            if (r.uid.equals(str(target.get("uid")))) return fail("不能订阅自己的片刊");
            if (subscription(st, r.uid, r.get("sid"), type) != null) return fail("已经订阅过了");
            st.insert("subscriptions", o("id", st.nextId(), "uid", r.uid, "sid", r.get("sid"), "type", type, "time", now(), "seen", now()));
            return ok("");
        });
        s.route("/subscribe/del.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> sub = subscription(st, r.uid, r.get("sid"), r.getInt("type", 2));
            if (sub == null) return fail("还没有订阅");
            st.table("subscriptions").remove(sub);
            return ok("");
        });
        s.route("/subscribe/list.php", r -> {
            if (out(r)) return fail("请先登录");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> sub : st.table("subscriptions")) if (r.uid.equals(str(sub.get("uid")))) mine.add(sub);
            JSONArray list = new JSONArray();
            for (Map<String, Object> sub : after(mine, r.get("minId"))) {
                Map<String, Object> t = target(st, sub.get("sid"), (int) num(sub.get("type")));
                if (t == null) continue;
                JSONArray updates = new JSONArray();
                long updated = num(t.get("time")), news = 0;
                for (Map<String, Object> c : num(sub.get("type")) == 1 ? items(st, t) : contained(st, t.get("id"))) {
                    long added = num(c.get(num(sub.get("type")) == 1 ? "time" : "addedTime"));
                    if (updates.size() < 3) updates.add(str(c.get("title")).isEmpty() ? c.get("desc") : c.get("title"));
                    updated = Math.max(updated, added);
                    if (added > num(sub.get("seen"))) news++;
                }
                list.add(o("id", sub.get("id"), "sid", sub.get("sid"), "type", sub.get("type"), "subscribes", subscribers(st, sub.get("sid"), sub.get("type")).size(),
                        "newsNum", news, "content", o("title", t.containsKey("name") ? t.get("name") : t.get("title"), "coverimg", t.containsKey("coverimg") ? t.get("coverimg") : t.get("img"),
                                "updatetimeStr", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(updated * 1000)), "updates", updates)));
            }
            return ok(list);
        });

        // Who subscribed to my collections and radios, newest first; reading them clears the unread count.
        s.route("/subscribe/getSubscribeMsgByUid.php", r -> {
            if (out(r)) return fail("请先登录");
            List<Map<String, Object>> msgs = subscribeMsgs(st, r.uid);
            if (!msgs.isEmpty()) seen(st, r.uid).put("id", msgs.get(msgs.size() - 1).get("id"));
            JSONArray list = new JSONArray();
            for (Map<String, Object> sub : after(msgs, r.get("minId"))) {
                Map<String, Object> t = target(st, sub.get("sid"), (int) num(sub.get("type")));
                JSONObject m = o("id", sub.get("id"), "type", sub.get("type"), "addtime", sub.get("time"),
                        "subscriber", HomeRoutes.user(st, sub.get("uid"), r.uid), "author", HomeRoutes.user(st, t.get("uid"), r.uid));
                if (num(sub.get("type")) > 1) m.put("collInfo", o("id", t.get("id"), "name", t.get("name")));
                else m.put("radioInfo", o("id", t.get("id"), "title", t.get("title")));
                list.add(m);
            }
            return ok(list);
        });
        // The message box counts (the way in to the subscription notifications): what others did to the viewer's things.
        s.route("/messagebox/counts.php", r -> {
            if (out(r)) return fail("请先登录");
            List<Map<String, Object>> msgs = subscribeMsgs(st, r.uid);
            int unread = 0;
            for (Map<String, Object> m : msgs) if (num(m.get("id")) > num(seen(st, r.uid).get("id"))) unread++;
            return ok(o("like", MessageRoutes.box(st, r.uid, "like"), "comment", MessageRoutes.box(st, r.uid, "comment"),
                    "contain", MessageRoutes.box(st, r.uid, "contain"), "fans", MessageRoutes.box(st, r.uid, "fans"),
                    "subscribers", box(msgs.size(), unread), "manuscriptSent", ManuscriptRoutes.box(st, r.uid, false),
                    "manuscriptReceived", ManuscriptRoutes.box(st, r.uid, true)));
        });
        // A user's profile (the collection screen asks for the viewer's, to know if they may recommend).
        s.route("/user/info.php", r -> {
            Map<String, Object> u = st.find("users", "uid", r.get("uid").isEmpty() ? r.uid : r.get("uid"));
            if (u == null) return fail("用户不存在");
            JSONObject o = new JSONObject(true);
            o.putAll(u);
            o.remove("password");
            o.put("isfollow", follows(st, r.uid, u.get("uid")));
            return ok(o);
        });
    }

    // ---- replies ----

    private static BackendStandIn.Reply feed(Store st, List<Map<String, Object>> rows, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : rows) list.add(HomeRoutes.item(st, null, c, viewer));
        return ok(list);
    }

    private static BackendStandIn.Reply subjects(Store st, int kind, Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sub : st.table("subjects")) if (num(sub.get("kind")) == kind) rows.add(0, sub);
        JSONArray list = new JSONArray();
        for (Map<String, Object> sub : page(rows, r.getInt("pageNum", 1), r.getInt("pageSize", PAGE))) {
            list.add(o("id", sub.get("id"), "title", sub.get("title"), "desc", sub.get("desc"), "baseimg", sub.get("img"), "coverimg", sub.get("img"),
                    "userimg", sub.get("img"), "addtime", sub.get("time"), "plays", items(st, sub).size(), "userInfo", HomeRoutes.user(st, sub.get("uid"), r.uid)));
        }
        return ok(list);
    }

    /** A content row as the app's ContentInfo. */
    static JSONObject content(Store st, Map<String, Object> c, String viewer) {
        int likes = 0, comments = 0;
        boolean liked = false;
        for (Map<String, Object> l : st.table("likes")) {
            if (str(c.get("id")).equals(str(l.get("contentid")))) { likes++; liked |= viewer.equals(str(l.get("uid"))); }
        }
        for (Map<String, Object> x : st.table("comments")) if (str(c.get("id")).equals(str(x.get("contentid")))) comments++;
        JSONObject o = o("id", c.get("id"), "sortid", c.get("id"), "title", c.get("title"), "text", c.get("desc"), "coverimg", c.get("img"), "img", c.get("img"),
                "tag", c.get("tag"), "addtime", c.get("time"), "views", num(c.get("views")), "likes", likes, "comments", comments, "isLike", liked ? 1 : 0,
                "songid", c.get("songid"), "voice", c.get("voice"), "userinfo", HomeRoutes.user(st, c.get("uid"), viewer));
        if (c.get("tingid") != null) o.put("tingInfo", HomeRoutes.ting(st, c, viewer));
        return o;
    }

    static JSONObject coll(Store st, Map<String, Object> coll, String viewer) {
        int comments = 0;
        for (Map<String, Object> x : st.table("comments")) if (str(coll.get("id")).equals(str(x.get("contentid")))) comments++;
        String url = "http://web.example/collection/" + coll.get("id");
        return o("id", coll.get("id"), "name", coll.get("name"), "desc", coll.get("desc"), "coverimg", coll.get("coverimg"), "tag", coll.get("tag"), "customTag", coll.get("customTag"),
                "isPrivate", str(coll.get("password")).isEmpty() ? 0 : 1, "contains", contained(st, coll.get("id")).size(),
                "subscribes", subscribers(st, coll.get("id"), 2).size(), "isSubscribed", subscription(st, viewer, coll.get("id"), 2) == null ? 0 : 1,
                "addtime", coll.get("time"), "comments", comments, "url", url, "userinfo", HomeRoutes.user(st, coll.get("uid"), viewer),
                "shareInfo", o("title", coll.get("name"), "text", coll.get("desc"), "url", url, "pic", coll.get("coverimg"), "shareId", coll.get("id")));
    }

    private static JSONObject box(int total, int unread) { return o("total", total, "unread", unread); }

    private static BackendStandIn.Reply html(String body) {
        return BackendStandIn.bytes(("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- queries ----

    /** Live articles, newest first; of one category when tag is given. */
    private static List<Map<String, Object>> articles(Store st, String tag) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.table("contents")) {
            if ("article".equals(c.get("typeName")) && num(c.get("deleted")) != 1 && (tag == null || tag.equals(str(c.get("tag"))))) rows.add(c);
        }
        rows.sort(Comparator.comparingLong(c -> -num(c.get("id"))));
        return rows;
    }

    /** Most liked first; the sort is stable, so equal ones stay newest first. */
    private static List<Map<String, Object>> hot(Store st, List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingInt(c -> {
            int n = 0;
            for (Map<String, Object> l : st.table("likes")) if (str(c.get("id")).equals(str(l.get("contentid")))) n++;
            return -n;
        }));
        return copy;
    }

    private static List<Map<String, Object>> items(Store st, Map<String, Object> sub) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : (List<?>) sub.get("items")) {
            Map<String, Object> c = st.find("contents", "id", id);
            if (c != null && num(c.get("deleted")) != 1) rows.add(c);
        }
        return rows;
    }

    /** The contents of a collection, latest added first (copies, with addedTime = when added). */
    private static List<Map<String, Object>> contained(Store st, Object collid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : st.table("contains")) {
            Map<String, Object> c = str(collid).equals(str(x.get("collid"))) ? st.find("contents", "id", x.get("contentid")) : null;
            if (c == null || num(c.get("deleted")) == 1) continue;
            JSONObject row = new JSONObject(true);
            row.putAll(c);
            row.put("addedTime", x.get("time"));
            rows.add(0, row);
        }
        return rows;
    }

    private static Map<String, Object> target(Store st, Object sid, int type) {
        return type == 1 ? firstNonNull(st.find("radios", "id", sid), subjectOfKind(st, sid, 2)) : st.find("collections", "id", sid);
    }

    private static Map<String, Object> subjectOfKind(Store st, Object id, int kind) {
        Map<String, Object> sub = st.find("subjects", "id", id);
        return sub != null && num(sub.get("kind")) == kind ? sub : null;
    }

    private static Map<String, Object> firstNonNull(Map<String, Object> a, Map<String, Object> b) { return a != null ? a : b; }

    private static Map<String, Object> subscription(Store st, Object uid, Object sid, int type) {
        for (Map<String, Object> sub : st.table("subscriptions")) {
            if (str(uid).equals(str(sub.get("uid"))) && str(sid).equals(str(sub.get("sid"))) && num(sub.get("type")) == type) return sub;
        }
        return null;
    }

    private static List<Map<String, Object>> subscribers(Store st, Object sid, Object type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sub : st.table("subscriptions")) if (str(sid).equals(str(sub.get("sid"))) && num(type) == num(sub.get("type"))) rows.add(sub);
        return rows;
    }

    /** Subscriptions by others to the viewer's collections and radios, oldest first. */
    private static List<Map<String, Object>> subscribeMsgs(Store st, String uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sub : st.table("subscriptions")) {
            Map<String, Object> t = target(st, sub.get("sid"), (int) num(sub.get("type")));
            if (t != null && uid.equals(str(t.get("uid")))) rows.add(sub);
        }
        return rows;
    }

    private static Map<String, Object> seen(Store st, String uid) {
        Map<String, Object> row = st.find("subscribeMsgSeen", "uid", uid);
        return row != null ? row : st.insert("subscribeMsgSeen", o("uid", uid, "id", 0));
    }

    private static boolean follows(Store st, Object uid, Object touid) {
        for (Map<String, Object> f : st.table("follows")) if (str(uid).equals(str(f.get("uid"))) && str(touid).equals(str(f.get("touid")))) return true;
        return false;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int pageNum, int size) {
        int from = Math.max(0, (pageNum - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + Math.max(size, 0), rows.size()));
    }

    /** Newest first, the rows after the cursor (an id; none = from the start), one page. */
    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String minId) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingLong(c -> -num(c.get("id"))));
        if (num(minId) > 0) copy.removeIf(c -> num(c.get("id")) >= num(minId));
        return page(copy, 1, PAGE);
    }

    // ---- seed: categories, more articles, subjects, a collection; made once at start ----

    private static void seed(Store st) {
        long now = now();
        List<Object> authors = new ArrayList<>();
        for (Map<String, Object> u : st.table("users")) if (Boolean.TRUE.equals(u.get("author"))) authors.add(u.get("uid"));
        st.find("users", "uid", authors.get(2)).put("musician", true);
        String[][] types = {{"1", "Essays", "ESSAY"}, {"2", "Fiction", "FICTION"}, {"3", "Travel", "TRAVEL"}};
        for (String[] t : types) {
            st.insert("readTypes", o("type", Integer.parseInt(t[0]), "typeName", t[1], "typeEnName", t[2],
                    "img", st.putFile("read_type_" + t[0] + ".png", Routes.solidPng(160, 100, 0x507090 + Integer.parseInt(t[0]) * 0x202020))));
        }
        // HomeRoutes' two articles join Travel; four more, one a day back.
        for (Map<String, Object> c : articles(st, null)) c.put("tag", "Travel");
        String[][] more = {{"Essays", "0", "On keeping a notebook", "Why a small notebook beats an app."},
                {"Fiction", "1", "The last ferry", "A short story about a night crossing."},
                {"Essays", "2", "Slow mornings", "Tea, light and nothing to do."},
                {"Fiction", "0", "Paper lanterns", "Chapter one: the lantern maker's daughter."}};
        List<Object> made = new ArrayList<>();
        for (int i = 0; i < more.length; i++) {
            String id = st.nextId();
            st.insert("contents", o("id", id, "typeName", "article", "tag", more[i][0], "uid", authors.get(Integer.parseInt(more[i][1])), "title", more[i][2],
                    "desc", more[i][3], "body", "<p>" + more[i][3] + "</p>", "city", "", "detail", "", "time", now - 86400L * (more.length - i), "views", 0,
                    "detailUrl", "zennovia://article/" + id, "img", st.putFile("cover_" + id + ".png", Routes.solidPng(360, 240, 0x604030 + i * 0x101010))));
            made.add(id);
        }
        Object ting = null;
        for (Map<String, Object> c : st.table("contents")) if (c.get("tingid") != null) ting = c.get("id");
        // A second programme for the radio subject.
        String tingContent = st.nextId(), tingid = st.nextId();
        st.insert("contents", o("id", tingContent, "typeName", "ting", "uid", authors.get(1), "title", "Night radio: rain", "desc", "Sounds of a rainy street.",
                "time", now - 600, "views", 0, "tingid", tingid, "detailUrl", "zennovia://ting/" + tingid,
                "img", st.putFile("cover_" + tingContent + ".png", Routes.solidPng(360, 240, 0x203040)), "audio", st.find("contents", "id", ting).get("audio")));
        st.insert("subjects", o("id", st.nextId(), "kind", 1, "title", "Notebooks and mornings", "desc", "Two essays on small habits.", "uid", authors.get(0),
                "time", now - 7200, "items", new ArrayList<>(Arrays.asList(made.get(0), made.get(2))), "img", st.putFile("subject_1.png", Routes.solidPng(360, 480, 0x705030))));
        st.insert("subjects", o("id", st.nextId(), "kind", 1, "title", "Short fiction", "desc", "Stories to read on the way home.", "uid", authors.get(1),
                "time", now - 3600, "items", new ArrayList<>(Arrays.asList(made.get(1), made.get(3))), "img", st.putFile("subject_2.png", Routes.solidPng(360, 480, 0x307050))));
        st.insert("subjects", o("id", st.nextId(), "kind", 2, "title", "Night radio", "desc", "Programmes for late hours.", "uid", authors.get(1),
                "time", now - 1800, "items", new ArrayList<>(Arrays.asList(ting, tingContent)), "img", st.putFile("subject_3.png", Routes.solidPng(360, 480, 0x303070))));
        // A collection by the first author holding an article and a programme.
        String coll = st.nextId();
        st.insert("collections", o("id", coll, "name", "Small habits", "desc", "Notes on everyday things.", "uid", authors.get(0), "tag", "Essays",
                "password", "", "time", now - 86400L * 5, "coverimg", st.putFile("coll_" + coll + ".png", Routes.solidPng(360, 240, 0x806040))));
        st.insert("contains", o("id", st.nextId(), "collid", coll, "contentid", made.get(0), "time", now - 86400L * 4));
        st.insert("contains", o("id", st.nextId(), "collid", coll, "contentid", ting, "time", now - 86400L * 3));
    }

    // ---- helpers ----

    private static boolean out(Request r) { return r.uid.isEmpty() || "0".equals(r.uid); }

    private static String str(Object v) { return v == null ? "" : String.valueOf(v); }

    private static String esc(Object v) { return str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static long num(Object v) {
        try { return Long.parseLong(str(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }
}

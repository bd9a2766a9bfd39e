// Part of the backend stand-in (see BackendStandIn): the home feed, content detail and comment endpoints.
// State lives in the Store's tables: contents (feed items, chat rooms, ads, strips),
// feed (one row per post or forward: id = sortId, contentid, uid, action, time), likes {contentid, uid},
// comments {id, contentid, uid, content, voice, mp3Time, reid, addtime, goodBy}, follows {uid, touid},
// reports, recommends, closedAdv, secretSeen. Authors are UserRoutes users ("users": uid, uname, icon, desc).
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;

class HomeRoutes {
    private static final int FEED_PAGE = 5, COMMENT_PAGE = 20;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // Newest feed rows first; minId is the last shown sortId, else pageNum pages. adv/row ask for ads and strips.
        s.route("/feed/list.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : desc(st.table("feed"))) {
                String t = str(get(live(st, f.get("contentid")), "typeName"));
                if (t.isEmpty() || t.startsWith("row_") && !"1".equals(r.get("row"))
                        || t.startsWith("adv") && (!"1".equals(r.get("adv")) || t.equals("adv") && has(st, "closedAdv", "uid", r.uid, null, null))) continue;
                rows.add(f);
            }
            JSONArray list = new JSONArray();
            for (Map<String, Object> f : page(rows, r.get("minId"), r.getInt("pageNum", 1), FEED_PAGE, true)) {
                list.add(item(st, f, live(st, f.get("contentid")), r.uid));
            }
            return ok(o("hasFollow", where(st, "follows", "uid", r.uid).isEmpty() ? 0 : 1, "list", list));
        });
        s.route("/feed/closeAdv.php", r -> {
            if (out(r)) return fail("请先登录");
            if (!has(st, "closedAdv", "uid", r.uid, null, null)) st.insert("closedAdv", o("uid", r.uid));
            return ok("");
        });
        s.route("/feed/del.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = live(st, r.get("contentid"));
            if (c == null) return fail("内容不存在或已被删除");
            if (r.uid.equals(str(c.get("uid")))) {
                c.put("deleted", 1);
                return ok("");
            }
            for (Map<String, Object> f : where(st, "feed", "contentid", c.get("id"))) {
                if (r.uid.equals(str(f.get("uid"))) && r.get("addtime").equals(str(f.get("time")))) {
                    st.table("feed").remove(f);
                    return ok("");
                }
            }
            return fail("只能删除自己发布的内容");
        });

        // Chat rooms still open (talkEndTime, seconds, in the future), all chat rooms by minId, and the secret pick.
        s.route("/chatroom/recommendList.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : chatRooms(st)) if (num(c.get("talkEndTime")) > now()) list.add(item(st, null, c, r.uid));
            return ok(list);
        });
        s.route("/chatroom/listOfAll.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(chatRooms(st), r.get("minId"), 1, FEED_PAGE, true)) list.add(item(st, null, c, r.uid));
            return ok(list);
        });
        s.route("/newTimeLine/secret.php", r -> {
            for (Map<String, Object> c : chatRooms(st)) {
                if (num(c.get("talkEndTime")) > now() && !has(st, "secretSeen", "uid", r.uid, "contentid", c.get("id"))) {
                    st.insert("secretSeen", o("uid", r.uid, "contentid", c.get("id")));
                    JSONObject it = item(st, null, c, r.uid);
                    it.put("text", it.getJSONObject("userInfo").get("uname")); // the popup's title: the room's host
                    return ok(it);
                }
            }
            return ok(null);
        });

        // What reviewers recommended, newest first; time = last shown updatetime, else pageNum (from 1).
        s.route("/userRecommend/list.php", r -> {
            Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> rec : desc(st.table("recommends"))) {
                if (recommended(st, rec) != null && (num(r.get("time")) <= 0 || num(rec.get("time")) < num(r.get("time")))) {
                    latest.putIfAbsent(rec.get("contentid"), rec);
                }
            }
            List<Map<String, Object>> recs = new ArrayList<>(latest.values());
            int from = num(r.get("time")) > 0 ? 0 : (r.getInt("pageNum", 1) - 1) * FEED_PAGE;
            JSONArray list = new JSONArray();
            for (Map<String, Object> rec : recs.subList(Math.min(Math.max(from, 0), recs.size()), Math.min(Math.max(from, 0) + FEED_PAGE, recs.size()))) {
                JSONObject it = item(st, null, recommended(st, rec), r.uid);
                it.put("updatetime", rec.get("time"));
                list.add(it);
            }
            return ok(list);
        });
        s.route("/userRecommend/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("contentid").isEmpty()) return fail("推荐的内容不存在");
            st.insert("recommends", o("id", st.nextId(), "type", r.get("type"), "contentid", r.get("contentid"), "uid", r.uid, "time", now()));
            return ok("");
        });

        // One content item (a ting is looked up by its tingid; its comments go under tingInfo.contentid).
        s.route("/detail/info.php", r -> {
            Map<String, Object> c = "ting".equals(r.get("type")) ? byTing(st, r.get("contentid")) : live(st, r.get("contentid"));
            if (c == null) return fail("内容不存在或已被删除");
            c.put("views", num(c.get("views")) + 1);
            JSONObject author = user(st, c.get("uid"), r.uid);
            author.put("time", c.get("time"));
            JSONArray liked = new JSONArray();
            for (Map<String, Object> l : desc(where(st, "likes", "contentid", c.get("id")))) liked.add(user(st, l.get("uid"), r.uid));
            String url = "http://web.example/" + c.get("typeName") + "/" + c.get("id");
            JSONObject d = o("contentid", c.get("id"), "url", url, "userInfo", author, "liked", liked,
                    "body", "<h2>" + str(c.get("title")) + "</h2><p>" + str(c.get("desc")) + "</p>" + str(c.get("body"))
                            + (c.get("img") == null ? "" : "<p><a href=\"" + c.get("img") + "#ZennoViaPic\"><img src=\"" + c.get("img") + "\"/></a></p>"),
                    "images", images(c),
                    "statistics", stats(st, c, r.uid), "voice", c.get("voice"), "location", o("city", c.get("city"), "detail", c.get("detail")),
                    "song", o("name", c.get("song"), "singer", c.get("singer"), "songid", c.get("songid"), "albumcover", c.get("img")),
                    "shareInfo", o("title", c.get("title"), "text", c.get("desc"), "url", url, "pic", c.get("img"), "shareId", c.get("id")));
            if (c.get("tingid") != null) d.put("tingInfo", ting(st, c, r.uid));
            return ok(d);
        });
        s.route("/ting/info.php", r -> {
            Map<String, Object> c = byTing(st, r.get("tingid"));
            return c == null ? fail("节目不存在") : ok(ting(st, c, r.uid));
        });

        // Like, forward, follow, report.
        s.route("/like/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("contentid").isEmpty()) return fail("内容不存在");
            if (has(st, "likes", "contentid", r.get("contentid"), "uid", r.uid)) return fail("已经赞过了");
            st.insert("likes", o("id", st.nextId(), "contentid", r.get("contentid"), "uid", r.uid));
            return ok("");
        });
        s.route("/like/del.php", r -> {
            if (out(r)) return fail("请先登录");
            return st.table("likes").removeIf(l -> r.get("contentid").equals(str(l.get("contentid"))) && r.uid.equals(str(l.get("uid"))))
                    ? ok("") : fail("还没有赞过");
        });
        s.route("/forward/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (live(st, r.get("contentid")) == null) return fail("内容不存在或已被删除");
            st.insert("feed", o("id", st.nextId(), "contentid", r.get("contentid"), "uid", r.uid, "action", "转发", "time", now()));
            return ok("");
        });
        s.route("/attention/follow.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("uid").isEmpty() || r.get("uid").equals(r.uid)) return fail("不能关注自己");
            if (!has(st, "follows", "uid", r.uid, "touid", r.get("uid"))) st.insert("follows", o("id", st.nextId(), "uid", r.uid, "touid", r.get("uid"), "time", now()));
            return ok("");
        });
        s.route("/attention/unfollow.php", r -> {
            if (out(r)) return fail("请先登录");
            st.table("follows").removeIf(f -> r.uid.equals(str(f.get("uid"))) && r.get("uid").equals(str(f.get("touid"))));
            return ok("");
        });
        s.route("/pub/report.php", r -> {
            if (r.get("contentid").isEmpty()) return fail("举报的内容不存在");
            st.insert("reports", o("id", st.nextId(), "contentid", r.get("contentid"), "type", r.get("type"), "uid", r.uid, "time", now()));
            return ok("");
        });

        // Comments. list = top-level comments with their thread as replyList; listNew = every comment
        // (isAll=1) with replyTo; both newest first after minId. Hot = liked comments, most goods first.
        s.route("/comment/list.php", r -> comments(st, r, false));
        s.route("/comment/listNew.php", r -> comments(st, r, true));
        BackendStandIn.Route hot = r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : desc(where(st, "comments", "contentid", r.get("contentid")))) {
                if (goods(c).size() > 0 && ("1".equals(r.get("isAll")) || str(c.get("reid")).isEmpty())) rows.add(c);
            }
            rows.sort(Comparator.comparingInt(c -> -goods(c).size()));
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(rows, "", r.getInt("pageNum", 1), r.getInt("pageSize", 5), true)) list.add(comment(st, c, r.uid, true, false));
            return ok(list);
        };
        s.route("/comment/listOfHotNew.php", hot);
        s.route("/comment/listOfHot.php", hot);
        s.route("/comment/add.php", r -> {
            if (out(r)) return fail("请先登录");
            byte[] voice = r.files.get("voice");
            if (r.get("contentid").isEmpty()) return fail("内容不存在");
            if (voice == null && r.get("content").trim().isEmpty()) return fail("评论内容不能为空");
            if (!r.get("reid").isEmpty() && st.find("comments", "id", r.get("reid")) == null) return fail("回复的评论已被删除");
            JSONObject c = o("id", st.nextId(), "contentid", r.get("contentid"), "uid", r.uid, "content", r.get("content"), "reid", r.get("reid"),
                    "addtime", now(), "goodBy", new LinkedHashSet<String>());
            if (voice != null) {
                // The app reads a voice comment's length from its URL: the digits after the last '_'.
                String secs = r.get("duration").replaceAll("\\D", "");
                c.put("voice", st.putFile("voice_" + c.get("id") + "_" + (secs.isEmpty() ? "0" : secs) + ".mp3", voice));
                c.put("mp3Time", secs);
                c.put("content", "");
            }
            st.insert("comments", c);
            return ok(comment(st, c, r.uid, true, false));
        });
        s.route("/comment/addGood.php", r -> good(st, r, true));
        s.route("/comment/delGood.php", r -> good(st, r, false));
        s.route("/comment/del.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = st.find("comments", "id", r.get("id"));
            if (c == null) return fail("评论不存在");
            // The commenter, or the author of the content (or group post) it is under.
            Map<String, Object> on = st.find("contents", "id", c.get("contentid"));
            if (on == null) on = st.find("groupPosts", "id", c.get("contentid"));
            if (!r.uid.equals(str(c.get("uid"))) && (on == null || !r.uid.equals(str(on.get("uid"))))) return fail("只能删除自己的评论");
            // The comment goes with every reply under it.
            Set<String> gone = new LinkedHashSet<>(Collections.singletonList(str(c.get("id"))));
            while (st.table("comments").removeIf(x -> gone.contains(str(x.get("id"))))) {
                for (Map<String, Object> x : st.table("comments")) if (gone.contains(str(x.get("reid")))) gone.add(str(x.get("id")));
            }
            return ok("");
        });
    }

    // ---- replies ----

    private static BackendStandIn.Reply comments(Store st, Request r, boolean flat) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : where(st, "comments", "contentid", r.get("contentid"))) {
            if (flat && "1".equals(r.get("isAll")) || str(c.get("reid")).isEmpty()) rows.add(c);
        }
        boolean newest = !"0".equals(r.get("sort"));
        rows = newest ? desc(rows) : new ArrayList<>(rows);
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : page(rows, r.get("minId"), r.getInt("pageNum", 1), COMMENT_PAGE, newest)) list.add(comment(st, c, r.uid, flat, !flat));
        return ok(list);
    }

    /** What a recommendation names: a live content, or a collection (type collection) as a content row that links to it. */
    private static Map<String, Object> recommended(Store st, Map<String, Object> rec) {
        if (!"collection".equals(rec.get("type"))) return live(st, rec.get("contentid"));
        Map<String, Object> coll = st.find("collections", "id", rec.get("contentid"));
        return coll == null ? null : o("id", coll.get("id"), "typeName", "collection", "uid", coll.get("uid"), "title", coll.get("name"),
                "desc", coll.get("desc"), "img", coll.get("coverimg"), "time", coll.get("time"), "detailUrl", "zennovia://collection/" + coll.get("id"));
    }

    private static BackendStandIn.Reply good(Store st, Request r, boolean add) {
        if (out(r)) return fail("请先登录");
        Map<String, Object> c = st.find("comments", "id", r.get("id"));
        if (c == null) return fail("评论不存在");
        if (add ? !goods(c).add(r.uid) : !goods(c).remove(r.uid)) return fail(add ? "已经赞过了" : "还没有赞过");
        return ok(o("goods", goods(c).size()));
    }

    /** NewFeedItemInfo: f is the feed row (poster, action, time), or null for the author's own item. */
    static JSONObject item(Store st, Map<String, Object> f, Map<String, Object> c, String viewer) {
        JSONObject poster = user(st, f == null ? c.get("uid") : f.get("uid"), viewer);
        poster.put("action", f == null ? "" : f.get("action"));
        poster.put("time", f == null ? c.get("time") : f.get("time"));
        JSONObject author = user(st, c.get("uid"), viewer);
        author.put("time", c.get("time"));
        String t = str(c.get("typeName"));
        JSONObject content = o("contentId", c.get("id"), "typeName", t, "title", c.get("title"), "desc", c.get("desc"), "voice", c.get("voice"),
                "imageInfo", o("img", c.get("img"), "width", 360, "height", 240, "btn", t.equals("ting") || t.equals("music") ? t : ""),
                "song", o("name", c.get("song"), "singer", c.get("singer"), "songid", c.get("songid"), "albumcover", c.get("img")),
                "location", o("city", c.get("city"), "detail", c.get("detail")), "detailUrl", c.get("detailUrl"),
                "sortId", str(f == null ? c.get("id") : f.get("id")), "deletable", f != null && viewer.equals(str(f.get("uid"))) ? 1 : 0,
                "layout", c.get("img") == null ? "left-right" : "banner", "talkEndTime", c.get("talkEndTime"),
                "header", o("img", "quote", "text", c.get("title")), "footer", o("text", author.get("uname")));
        if (c.get("tingid") != null) content.put("tingInfo", ting(st, c, viewer));
        JSONArray row = new JSONArray();
        if (t.equals("row_user")) {
            for (Object uid : (List<?>) c.get("rowUsers")) {
                JSONObject u = user(st, uid, viewer);
                row.add(o("image", u.get("icon"), "text", u.get("uname"), "summary", u.get("desc"), "plus", u.get("plus"), "url", "zennovia://user/" + uid));
            }
        }
        return o("userInfo", poster, "authorInfo", author, "content", content, "statistics", stats(st, c, viewer), "row", row,
                "updatetime", f == null ? c.get("time") : f.get("time"));
    }

    /** Every picture of an item: those among an article's paragraphs, else its one picture. */
    static JSONArray images(Map<String, Object> c) {
        JSONArray images = new JSONArray();
        Object graphic = c.get("graphic");
        for (Object g : str(graphic).startsWith("[") ? com.alibaba.fastjson.JSON.parseArray(str(graphic)) : new JSONArray()) {
            if (!str(((JSONObject) g).get("imageUrl")).isEmpty()) images.add(((JSONObject) g).get("imageUrl"));
        }
        if (images.isEmpty() && c.get("img") != null) images.add(c.get("img"));
        return images;
    }

    private static JSONObject stats(Store st, Map<String, Object> c, String viewer) {
        int forwards = 0;
        for (Map<String, Object> f : where(st, "feed", "contentid", c.get("id"))) if (!str(f.get("action")).isEmpty()) forwards++;
        return o("like", where(st, "likes", "contentid", c.get("id")).size(), "isLike", has(st, "likes", "contentid", c.get("id"), "uid", viewer) ? 1 : 0,
                "comments", where(st, "comments", "contentid", c.get("id")).size(), "forward", forwards, "view", num(c.get("views")), "hideBottom", 0);
    }

    static JSONObject ting(Store st, Map<String, Object> c, String viewer) {
        JSONObject stats = stats(st, c, viewer);
        return o("tingid", c.get("tingid"), "contentid", c.get("id"), "title", c.get("title"), "text", c.get("desc"), "imgUrl", c.get("img"),
                "musicUrl", c.get("audio"), "addtime", c.get("time"), "userinfo", user(st, c.get("uid"), viewer), "authorinfo", user(st, c.get("uid"), viewer), "isLike", stats.get("isLike"),
                "likes", stats.get("like"), "comments", stats.get("comments"), "plays", num(c.get("views")),
                "shareinfo", o("title", c.get("title"), "text", c.get("desc"), "url", "http://web.example/ting/" + c.get("tingid"), "pic", c.get("img")));
    }

    /** CommentInfo; replyTo = the comment it answers (feed style); replies = the whole thread under it (classic). */
    static JSONObject comment(Store st, Map<String, Object> c, String viewer, boolean replyTo, boolean replies) {
        JSONObject o = o("id", c.get("id"), "contentid", c.get("contentid"), "content", c.get("content"), "voice", c.get("voice"),
                "mp3Time", c.get("mp3Time"), "images", new JSONArray(), "addtime", c.get("addtime"), "goods", goods(c).size(),
                "isGood", goods(c).contains(viewer) ? 1 : 0, "userinfo", user(st, c.get("uid"), viewer));
        Map<String, Object> parent = str(c.get("reid")).isEmpty() ? null : st.find("comments", "id", c.get("reid"));
        if (parent != null && replyTo) o.put("replyTo", comment(st, parent, viewer, false, false));
        if (parent != null && !str(parent.get("reid")).isEmpty()) o.put("replyUserinfo", user(st, parent.get("uid"), viewer));
        if (replies) {
            JSONArray list = new JSONArray();
            for (Map<String, Object> x : where(st, "comments", "contentid", c.get("contentid"))) {
                if (x != c && root(st, x) == c) list.add(comment(st, x, viewer, false, false));
            }
            o.put("replyList", list);
        }
        return o;
    }

    /** A user as the app's FeedUserInfo/UserInfo, with whether the viewer follows them. */
    static JSONObject user(Store st, Object uid, String viewer) {
        Map<String, Object> u = st.find("users", "uid", uid);
        return o("uid", str(uid), "uname", u == null ? "user" + uid : u.get("uname"), "icon", get(u, "icon"), "plus", get(u, "plus"),
                "desc", get(u, "desc"), "isFollowed", has(st, "follows", "uid", viewer, "touid", uid) ? 1 : 0);
    }

    // ---- seed: a handful of authors and items, made once at start ----

    private static void seed(Store st) {
        long now = now();
        String[][] people = {{"Lin Qiu", "Writes about rivers and small towns", "4A7B9D"}, {"Mo Bai", "Night radio host", "9D4A6B"},
                {"Su Yu", "Photos and short notes", "6B9D4A"}};
        List<String> uids = new ArrayList<>();
        for (String[] p : people) {
            Map<String, Object> u = UserRoutes.newUser(st, p[0], st.nextId() + now);
            uids.add(str(u.get("uid")));
            u.put("desc", p[1]);
            u.put("author", true);
            u.put("icon", st.putFile("icon_" + u.get("uid") + ".png", Routes.solidPng(96, 96, Integer.parseInt(p[2], 16))));
        }
        st.find("users", "uid", uids.get(1)).putAll(o("nj", true, "reviewer", true));
        // typeName, author, title, desc, body, city
        String[][] items = {
                {"article", "0", "A walk by the river", "Morning fog over the water and the first boats.", "<p>The path follows the bank for three miles.</p>", "Hangzhou"},
                {"ting", "1", "Night radio: letters", "Reading three letters from listeners.", "", ""},
                {"row_user", "0", "Authors you may like", "", "", ""},
                {"timeline", "2", "", "Rain on the roof all afternoon.", "", "Suzhou"},
                {"music", "0", "", "On repeat this week.", "", ""},
                {"adv", "1", "Spring reading week", "Seven days of new essays.", "", ""},
                {"topic", "1", "What book changed your mind?", "Tell us in the comments.", "<p>One book, one reason.</p>", ""},
                {"article", "2", "Notes from a tea farm", "Picking starts before sunrise.", "<p>The leaves are dried the same day.</p>", "Fuzhou"}};
        List<Map<String, Object>> made = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            String[] it = items[i];
            String id = st.nextId();
            long time = now - (items.length - i) * 3600L;
            JSONObject c = o("id", id, "typeName", it[0], "uid", uids.get(Integer.parseInt(it[1])), "title", it[2], "desc", it[3], "body", it[4],
                    "city", it[5], "detail", "", "time", time, "views", 0, "detailUrl", "zennovia://" + it[0] + "/" + id);
            if (!it[0].startsWith("row_")) c.put("img", st.putFile("cover_" + id + ".png", Routes.solidPng(360, 240, 0x305070 + i * 0x101010)));
            if (it[0].equals("ting")) {
                String tingid = st.nextId();
                c.put("tingid", tingid);
                c.put("detailUrl", "zennovia://ting/" + tingid);
                c.put("audio", st.putFile("ting_" + tingid + ".wav", silence(2)));
            }
            if (it[0].equals("music")) c.putAll(o("song", "Slow Tide", "singer", "Harbor Lights", "songid", "1770409"));
            if (it[0].equals("adv")) c.put("detailUrl", made.get(0).get("detailUrl"));
            if (it[0].equals("row_user")) c.put("rowUsers", uids);
            st.insert("contents", c);
            st.insert("feed", o("id", st.nextId(), "contentid", id, "uid", c.get("uid"), "action", "", "time", time));
            made.add(c);
        }
        // Two chat rooms: one closed yesterday, one open for three more days.
        for (int i = 0; i < 2; i++) {
            String id = st.nextId();
            st.insert("contents", o("id", id, "typeName", "chatroom", "uid", uids.get(1 + i), "title", "", "time", now - 7200L * (2 - i),
                    "desc", i == 1 ? "Tonight: what are you reading?" : "Last week's film talk", "talkEndTime", now + (i == 1 ? 3 : -1) * 86400L,
                    "detailUrl", "zennovia://chatroom/" + id, "views", 0));
        }
        // A short thread under the first article, one comment liked, and two reviewer picks.
        Object article = made.get(0).get("id");
        String first = st.nextId();
        st.insert("comments", o("id", first, "contentid", article, "uid", uids.get(1), "content", "I walked there last spring.", "reid", "",
                "addtime", now - 1800, "goodBy", new LinkedHashSet<>(Collections.singletonList(uids.get(2)))));
        st.insert("comments", o("id", st.nextId(), "contentid", article, "uid", uids.get(0), "content", "Go early, before the boats.", "reid", first,
                "addtime", now - 1200, "goodBy", new LinkedHashSet<String>()));
        st.insert("comments", o("id", st.nextId(), "contentid", article, "uid", uids.get(2), "content", "Lovely fog.", "reid", "",
                "addtime", now - 600, "goodBy", new LinkedHashSet<String>()));
        st.insert("likes", o("id", st.nextId(), "contentid", article, "uid", uids.get(2)));
        for (int i : new int[]{6, 0}) {
            st.insert("recommends", o("id", st.nextId(), "type", "article", "contentid", made.get(i).get("id"), "uid", uids.get(1), "time", now - 60L * i));
        }
    }

    // ---- helpers ----

    /** Rows after the cursor minId (an id: smaller when newest first, larger otherwise), else page pageNum; size rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, String minId, int pageNum, int size, boolean newest) {
        long m = num(minId);
        int from = Math.max(0, (pageNum - 1) * size);
        if (m > 0) {
            from = 0;
            while (from < rows.size() && (newest ? num(rows.get(from).get("id")) >= m : num(rows.get(from).get("id")) <= m)) from++;
        }
        return rows.subList(Math.min(from, rows.size()), Math.min(from + Math.max(size, 0), rows.size()));
    }

    private static List<Map<String, Object>> chatRooms(Store st) {
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) if ("chatroom".equals(c.get("typeName")) && live(st, c.get("id")) != null) rooms.add(c);
        return rooms;
    }

    static Map<String, Object> live(Store st, Object id) {
        Map<String, Object> c = st.find("contents", "id", id);
        return c == null || num(c.get("deleted")) == 1 ? null : c;
    }

    static Map<String, Object> byTing(Store st, String tingid) {
        Map<String, Object> c = st.find("contents", "tingid", tingid);
        return c == null ? null : live(st, c.get("id"));
    }

    private static Map<String, Object> root(Store st, Map<String, Object> c) {
        for (Map<String, Object> p; !str(c.get("reid")).isEmpty() && (p = st.find("comments", "id", c.get("reid"))) != null; ) c = p;
        return c;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> goods(Map<String, Object> c) {
        return (Set<String>) c.computeIfAbsent("goodBy", k -> new LinkedHashSet<String>());
    }

    static List<Map<String, Object>> where(Store st, String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : st.table(table)) if (str(row.get(field)).equals(str(value))) rows.add(row);
        return rows;
    }

    private static boolean has(Store st, String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> row : where(st, table, f1, v1)) if (f2 == null || str(row.get(f2)).equals(str(v2))) return true;
        return false;
    }

    static List<Map<String, Object>> desc(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingLong(row -> -num(row.get("id"))));
        return copy;
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Object get(Map<String, Object> row, String field) { return row == null ? null : row.get(field); }

    static boolean out(Request r) { return r.uid.isEmpty() || "0".equals(r.uid); }

    static String str(Object v) { return v == null ? "" : String.valueOf(v); }

    static long num(Object v) {
        try { return Long.parseLong(str(v).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    /** A WAV of the given seconds of silence (8 kHz, 8-bit mono): the seeded ting's audio. */
    static byte[] silence(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }
}

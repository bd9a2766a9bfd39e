// Part of the backend stand-in (see BackendStandIn): the writing endpoints: image upload,
// publishing, loading and editing an article, starting a topic with an optional vote, and putting content into
// one's collections, moving it between them or taking it out, and editing or dissolving a collection. Articles and topics are HomeRoutes "contents" rows (the source
// paragraphs kept in "graphic", a vote in "votes"), each with a "feed" row so it shows on the author's page;
// collections {id, name, desc, coverimg, uid, tag, customTag, password, time} and contains {id, collid, contentid, time}
// are the ReadRoutes tables. Points: a vote topic costs 20 of the user's "points".
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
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

class WriteRoutes {
    static final int VOTE_COST = 20;
    private static final int PAGE = 10, START_POINTS = 100;

    static void register(BackendStandIn s) {
        Store st = s.store;

        s.route("/user/uploadImage.php", r -> {
            if (out(r)) return fail("请先登录");
            byte[] img = r.files.get("img");
            if (img == null || img.length == 0) return fail("请选择图片");
            return ok(o("url", st.putFile("image_" + st.nextId() + ".jpg", img)));
        });

        // A new article, optionally straight into one of my collections.
        s.route("/article/add.php", r -> {
            String err = check(r);
            if (err != null) return fail(err);
            Map<String, Object> coll = r.get("collid").isEmpty() ? null : st.find("collections", "id", r.get("collid"));
            if (coll != null && !r.uid.equals(str(coll.get("uid")))) return fail("只能收录到自己的片刊");
            Map<String, Object> c = add(st, r, "article");
            for (String f : new String[]{"city", "district", "detail", "longitude", "latitude", "wordcardid"}) c.put(f, r.get(f));
            if (coll != null) st.insert("contains", o("id", st.nextId(), "collid", coll.get("id"), "contentid", c.get("id"), "time", now()));
            return ok(o("id", c.get("id")));
        });
        s.route("/article/editableInfo.php", r -> {
            Map<String, Object> c = mine(st, r);
            if (c == null) return fail("只能编辑自己的文章");
            return ok(o("title", c.get("title"), "content", c.get("graphic"), "songid", c.get("songid")));
        });
        s.route("/article/modify.php", r -> {
            Map<String, Object> c = mine(st, r);
            if (c == null) return fail("只能编辑自己的文章");
            String err = check(r);
            if (err != null) return fail(err);
            fill(c, r);
            return ok("");
        });

        // A topic; "vote" is a JSON list of {item, detail {content, imgurl}}, each starting at 0 votes.
        s.route("/topic/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("title").trim().isEmpty()) return fail("请输入标题");
            JSONArray votes = r.get("vote").isEmpty() ? new JSONArray() : JSON.parseArray(r.get("vote"));
            if (votes.size() == 1) return fail("投票至少需要两个选项");
            Map<String, Object> user = st.find("users", "uid", r.uid);
            long points = points(user);
            if (!votes.isEmpty() && points < VOTE_COST) return fail("积分不足");
            if (!votes.isEmpty()) user.put("points", points - VOTE_COST);
            Map<String, Object> c = add(st, r, "topic");
            for (int i = 0; i < votes.size(); i++) {
                JSONObject v = votes.getJSONObject(i);
                v.put("item", i + 1);
                v.put("count", 0);
            }
            c.put("votes", votes);
            return ok(o("id", c.get("id")));
        });

        // My collections (or those of the uid given: a user's space), newest first (pageSize of them), each saying whether it already holds the content.
        s.route("/collection/listByUid.php", r -> {
            String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
            if (uid.isEmpty() || "0".equals(uid)) return fail("请先登录");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> coll : desc(st.table("collections"))) if (uid.equals(str(coll.get("uid")))) mine.add(coll);
            JSONArray list = new JSONArray();
            for (Map<String, Object> coll : page(mine, r.get("minId"), 1, r.getInt("pageSize", PAGE), true)) {
                int n = 0;
                boolean has = false;
                for (Map<String, Object> x : st.table("contains")) {
                    if (!str(coll.get("id")).equals(str(x.get("collid")))) continue;
                    n++;
                    has |= r.get("contentid").equals(str(x.get("contentid")));
                }
                list.add(o("id", coll.get("id"), "sortid", coll.get("id"), "name", coll.get("name"), "desc", coll.get("desc"),
                        "coverimg", coll.get("coverimg"), "tag", coll.get("tag"), "isPrivate", str(coll.get("password")).isEmpty() ? 0 : 1,
                        "contains", n, "isContained", has ? 1 : 0, "addtime", coll.get("time")));
            }
            return ok(list);
        });
        s.route("/collection/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("name").trim().isEmpty()) return fail("请输入片刊名称");
            for (Map<String, Object> coll : st.table("collections")) {
                if (r.uid.equals(str(coll.get("uid"))) && r.get("name").trim().equals(str(coll.get("name")))) return fail("已有同名片刊");
            }
            String id = st.nextId();
            st.insert("collections", o("id", id, "name", r.get("name").trim(), "desc", r.get("desc"), "coverimg", cover(st, r, null), "uid", r.uid,
                    "tag", r.get("tag"), "customTag", r.get("customTag"), "password", r.get("password"), "time", now()));
            return ok(o("id", id));
        });
        // The owner edits a collection (a password left out keeps the one it has), or dissolves it with what it holds.
        s.route("/collection/modify.php", r -> {
            Map<String, Object> coll = st.find("collections", "id", r.get("id"));
            String err = out(r) ? "请先登录" : coll == null ? "片刊不存在" : !r.uid.equals(str(coll.get("uid"))) ? "只能修改自己的片刊" : null;
            if (err != null) return fail(err);
            if (r.get("name").trim().isEmpty()) return fail("请输入片刊名称");
            for (Map<String, Object> other : st.table("collections")) {
                if (other != coll && r.uid.equals(str(other.get("uid"))) && r.get("name").trim().equals(str(other.get("name")))) return fail("已有同名片刊");
            }
            coll.putAll(o("name", r.get("name").trim(), "desc", r.get("desc"), "tag", r.get("tag"), "customTag", r.get("customTag"),
                    "coverimg", cover(st, r, coll.get("coverimg"))));
            if (r.params.containsKey("password")) coll.put("password", r.get("password"));
            return ok("");
        });
        s.route("/collection/del.php", r -> {
            Map<String, Object> coll = st.find("collections", "id", r.get("id"));
            String err = out(r) ? "请先登录" : coll == null ? "片刊不存在" : !r.uid.equals(str(coll.get("uid"))) ? "只能解散自己的片刊" : null;
            if (err != null) return fail(err);
            st.table("collections").remove(coll);
            st.table("contains").removeIf(x -> r.get("id").equals(str(x.get("collid"))));
            return ok("");
        });
        s.route("/contain/add.php", r -> {
            String err = ownColl(st, r, r.get("collid"));
            if (err != null) return fail(err);
            if (contain(st, r.get("collid"), r.get("contentid")) != null) return fail("已经收录过了");
            st.insert("contains", o("id", st.nextId(), "collid", r.get("collid"), "contentid", r.get("contentid"), "time", now()));
            return ok("");
        });
        s.route("/contain/del.php", r -> {
            String err = ownColl(st, r, r.get("collid"));
            if (err != null) return fail(err);
            Map<String, Object> x = contain(st, r.get("collid"), r.get("contentid"));
            if (x == null) return fail("内容不在该片刊中");
            st.table("contains").remove(x);
            return ok("");
        });
        // A collection's contents, last added first, for its owner's manage screen (moving an item to another collection starts there).
        s.route("/contain/listByCollid.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> x : desc(st.table("contains"))) {
                if (r.get("collid").equals(str(x.get("collid"))) && live(st, x.get("contentid")) != null) rows.add(x);
            }
            JSONArray list = new JSONArray();
            for (Map<String, Object> x : page(rows, r.get("minId"), 1, PAGE, true)) {
                Map<String, Object> c = live(st, x.get("contentid"));
                String t = str(c.get("typeName"));
                list.add(o("id", x.get("id"), "addtime", x.get("time"), "content", o("id", c.get("id"), "type", t.equals("ting") ? 17 : t.equals("timeline") ? 2 : 1,
                        "title", c.get("title"), "text", c.get("desc"), "img", c.get("img"), "addtime", c.get("time"))));
            }
            return ok(list);
        });
        s.route("/contain/move.php", r -> {
            String err = ownColl(st, r, r.get("fromCollid"));
            if (err == null) err = ownColl(st, r, r.get("toCollid"));
            if (err != null) return fail(err);
            Map<String, Object> x = contain(st, r.get("fromCollid"), r.get("contentid"));
            if (x == null) return fail("内容不在该片刊中");
            if (contain(st, r.get("toCollid"), r.get("contentid")) != null) return fail("已经收录过了");
            x.put("collid", r.get("toCollid"));
            x.put("time", now());
            return ok("");
        });
    }

    /** A collection's cover: the picture uploaded as coverimg, else the URL sent, else the one it had. */
    private static Object cover(Store st, Request r, Object had) {
        byte[] img = r.files.get("coverimg");
        if (img != null && img.length > 0) return st.putFile("cover_" + st.nextId() + ".jpg", img);
        return r.get("coverimg").isEmpty() ? had : r.get("coverimg");
    }

    /** A user's points: what they start with, less what they spent. */
    static long points(Map<String, Object> user) {
        return user.containsKey("points") ? num(user.get("points")) : START_POINTS;
    }

    /** Why an article can't be published as sent, or null. */
    private static String check(Request r) {
        if (out(r)) return "请先登录";
        if (r.get("title").trim().isEmpty()) return "请输入标题";
        JSONArray graphic = r.get("content").isEmpty() ? new JSONArray() : JSON.parseArray(r.get("content"));
        for (int i = 0; i < graphic.size(); i++) {
            JSONObject g = graphic.getJSONObject(i);
            if (!str(g.get("content")).trim().isEmpty() || !str(g.get("imageUrl")).isEmpty()) return null;
        }
        return "请输入内容";
    }

    /** A new contents row of this type by the asker, from title, content and songid, with its feed row. */
    private static Map<String, Object> add(Store st, Request r, String type) {
        String id = st.nextId();
        Map<String, Object> c = st.insert("contents", o("id", id, "typeName", type, "uid", r.uid, "city", "", "detail", "", "time", now(),
                "views", 0, "detailUrl", "zennovia://" + type + "/" + id));
        fill(c, r);
        st.insert("feed", o("id", st.nextId(), "contentid", id, "uid", r.uid, "action", "", "time", c.get("time")));
        return c;
    }

    /** Title, paragraphs (kept as sent, and as HTML), the first text as summary, the first image as cover, the song. */
    private static void fill(Map<String, Object> c, Request r) {
        JSONArray graphic = r.get("content").isEmpty() ? new JSONArray() : JSON.parseArray(r.get("content"));
        StringBuilder body = new StringBuilder();
        String summary = "", img = null;
        for (int i = 0; i < graphic.size(); i++) {
            JSONObject g = graphic.getJSONObject(i);
            String text = str(g.get("content")), url = str(g.get("imageUrl"));
            if (!url.isEmpty()) {
                if (img == null) img = url;
                body.append("<p><a href=\"").append(url).append("#ZennoViaPic\"><img src=\"").append(url).append("\"/></a></p>");
            } else if (!text.trim().isEmpty()) {
                if (summary.isEmpty()) summary = text.trim();
                body.append("<p>").append(text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br/>")).append("</p>");
            }
        }
        c.put("title", r.get("title").trim());
        c.put("graphic", r.get("content"));
        c.put("body", body.toString());
        c.put("desc", summary);
        if (img != null) c.put("img", img);
        else c.remove("img");
        if (!r.get("songid").isEmpty()) c.put("songid", r.get("songid"));
    }

    /** The asker's own live article named by id, or null. */
    private static Map<String, Object> mine(Store st, Request r) {
        Map<String, Object> c = live(st, r.get("id"));
        return c != null && !out(r) && r.uid.equals(str(c.get("uid"))) && "article".equals(c.get("typeName")) ? c : null;
    }

    private static String ownColl(Store st, Request r, String collid) {
        if (out(r)) return "请先登录";
        Map<String, Object> coll = st.find("collections", "id", collid);
        if (coll == null) return "片刊不存在";
        if (!r.uid.equals(str(coll.get("uid")))) return "只能收录到自己的片刊";
        if (live(st, r.get("contentid")) == null) return "内容不存在或已被删除";
        return null;
    }

    private static Map<String, Object> contain(Store st, String collid, String contentid) {
        for (Map<String, Object> x : st.table("contains")) {
            if (collid.equals(str(x.get("collid"))) && contentid.equals(str(x.get("contentid")))) return x;
        }
        return null;
    }
}

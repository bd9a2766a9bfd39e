// Part of the backend stand-in (see BackendStandIn): the older group screens (a group, its posts and members, the
// admin's pages) and the older avatar and cover screens, on paths without .php. Groups are rows of "groups" {id, uid
// (the admin), title, desc, tags, coverimg, bannerimg, time}, members of "groupMembers" {id, groupid, uid, time} (the
// admin is one), posts of "groupPosts" {id, groupid, uid, title, content, imglist, songid, time}, applications for a
// new group of "groupApplies". A post's comments, likes and favourites are the "comments", "likes" and "favs" rows
// under its id (OldRoutes); in these old lists a comment's contentid is its own id, which the screen answers as recid.
// Uploads are Store files; avatar and cover are the "users" row's icon and coverimg; the covers offered are "covers".
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.OldRoutes.slice;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;
import static com.zennovia.standin.HomeRoutes.user;
import static com.zennovia.standin.HomeRoutes.where;

class GroupRoutes {
    /** is_member as the screens read it: not a member, the group's admin, a member. */
    static final int NONE = 0, ADMIN = 1, MEMBER = 3;

    static void register(BackendStandIn s) {
        Store st = s.store;
        for (int i = 0; i < 4; i++) st.insert("covers", o("id", st.nextId(), "picurl", st.putFile("stock_cover_" + i + ".png", Routes.solidPng(320, 180, 0x6080A0 + i * 0x181008))));

        // A group with its first page of posts (GroupDetailInfo), the group alone, a page of its posts.
        s.route("/group/group_info", r -> {
            Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
            return g == null ? fail("小组不存在") : ok(o("groupinfo", group(st, g, r.uid), "is_member", role(st, g, r.uid), "postslist", posts(st, g, r)));
        });
        s.route("/group/group_detail", r -> {
            Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
            return g == null ? fail("小组不存在") : ok(o("groupinfo", group(st, g, r.uid), "is_member", role(st, g, r.uid)));
        });
        s.route("/group/posts_list", r -> {
            Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
            return g == null ? fail("小组不存在") : ok(o("postslist", posts(st, g, r)));
        });

        // Joining and leaving; with a uid, the admin takes that member out.
        s.route("/group/member_add", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
            if (g == null) return fail("小组不存在");
            if (role(st, g, r.uid) != NONE) return fail("你已经是小组成员了");
            st.insert("groupMembers", o("id", st.nextId(), "groupid", g.get("id"), "uid", r.uid, "time", now()));
            return said("加入成功");
        });
        s.route("/group/member_del", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
            if (g == null) return fail("小组不存在");
            String uid = r.get("uid").isEmpty() ? r.uid : r.get("uid");
            if (!uid.equals(r.uid) && role(st, g, r.uid) != ADMIN) return fail("只有组长才能移除成员");
            if (uid.equals(str(g.get("uid")))) return fail("组长不能退出小组");
            return st.table("groupMembers").removeIf(m -> str(m.get("groupid")).equals(str(g.get("id"))) && str(m.get("uid")).equals(uid))
                    ? said(uid.equals(r.uid) ? "已退出小组" : "已移除") : fail("不是小组成员");
        });

        // A post with its first page of comments (TopicInfoDetail), a page of its comments, deleting it.
        s.route("/group/posts_info", r -> {
            Map<String, Object> p = st.find("groupPosts", "id", r.get("contentid"));
            if (p == null) return fail("话题不存在或已被删除");
            List<JSONObject> comments = comments(st, p, r);
            return ok(o("is_member", role(st, st.find("groups", "id", p.get("groupid")), r.uid), "postsinfo", talk(st, p, r.uid),
                    "commentlist", comments.subList(0, Math.min(10, comments.size())), "commenttotal", where(st, "comments", "contentid", p.get("id")).size()));
        });
        s.route("/group/posts_comment", r -> {
            Map<String, Object> p = st.find("groupPosts", "id", r.get("contentid"));
            return p == null ? fail("话题不存在或已被删除") : ok(new JSONArray(new ArrayList<>(slice(comments(st, p, r), r))));
        });
        s.route("/group/posts_del", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> p = st.find("groupPosts", "id", r.get("contentid"));
            if (p == null) return fail("话题不存在或已被删除");
            if (!r.uid.equals(str(p.get("uid"))) && role(st, st.find("groups", "id", p.get("groupid")), r.uid) != ADMIN) return fail("只能删除自己的话题");
            st.table("groupPosts").remove(p);
            st.table("comments").removeIf(c -> str(c.get("contentid")).equals(str(p.get("id"))));
            return said("删除成功");
        });

        // The admin's pages: the group as set, setting it, its members (but the admin), its posts.
        s.route("/group/admin_getinfo", r -> admin(st, r, g -> ok(group(st, g, r.uid))));
        s.route("/group/admin_setinfo", r -> admin(st, r, g -> {
            if (r.get("tags").trim().isEmpty() || r.get("desc").trim().isEmpty()) return fail("请输入标签和描述");
            g.put("tags", tags(r.get("tags")));
            g.put("desc", r.get("desc"));
            for (String img : new String[]{"coverimg", "bannerimg"}) if (!r.get(img).isEmpty()) g.put(img, r.get(img));
            return said("修改成功");
        }));
        s.route("/group/admin_members", r -> admin(st, r, g -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : where(st, "groupMembers", "groupid", g.get("id"))) if (!str(m.get("uid")).equals(str(g.get("uid")))) rows.add(m);
            JSONArray list = new JSONArray();
            for (Map<String, Object> m : slice(desc(rows), r)) list.add(user(st, m.get("uid"), r.uid));
            return ok(list);
        }));
        s.route("/group/admin_posts", r -> admin(st, r, g -> ok(posts(st, g, r))));
        s.route("/group/group_apply", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("title").trim().isEmpty()) return fail("请输入小组名称");
            if (st.find("groups", "title", r.get("title")) != null) return fail("小组名称已被使用");
            st.insert("groupApplies", o("id", st.nextId(), "uid", r.uid, "title", r.get("title"), "desc", r.get("desc"), "tags", tags(r.get("tags")),
                    "coverimg", r.get("coverimg"), "bannerimg", r.get("bannerimg"), "time", now()));
            return said("申请已提交");
        });

        // Pictures: an upload answers its URL; the avatar is uploaded, the cover is one of the served pictures.
        s.route("/pub/uploadimg", r -> {
            if (out(r)) return fail("请先登录");
            byte[] f = r.files.get("iconfile");
            return f == null || f.length == 0 ? fail("请选择图片") : ok(o("picurl", st.putFile("pic_" + r.uid + "_" + st.nextId() + ".jpg", f)));
        });
        s.route("/user/edit_icon", r -> {
            Map<String, Object> u = out(r) ? null : st.find("users", "uid", r.uid);
            if (u == null) return fail("请先登录");
            byte[] f = r.files.get("iconfile");
            if (f == null || f.length == 0) return fail("请选择图片");
            u.put("icon", st.putFile("icon_" + r.uid + "_" + st.nextId() + ".jpg", f));
            return ok(o("iconurl", u.get("icon")));
        });
        s.route("/user/set_coverimg", r -> {
            Map<String, Object> u = out(r) ? null : st.find("users", "uid", r.uid);
            if (u == null) return fail("请先登录");
            String url = r.get("picurl"), name = url.substring(url.lastIndexOf('/') + 1);
            if (!url.equals("http://api.example/files/" + name) || !st.files.containsKey(name)) return fail("封面图片不存在");
            u.put("coverimg", url);
            return ok("");
        });
        s.route("/user/get_coverimg", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : st.table("covers")) list.add(o("picurl", c.get("picurl")));
            return ok(list);
        });
    }

    /** A success whose errorMsg the screens show as a toast. */
    private static BackendStandIn.Reply said(String msg) {
        return BackendStandIn.json(o("success", true, "data", "", "errorMsg", msg));
    }

    private interface GroupAction { BackendStandIn.Reply on(Map<String, Object> group) throws Exception; }

    /** Runs an admin's action on the group named by groupid; anyone else is refused. */
    private static BackendStandIn.Reply admin(Store st, Request r, GroupAction action) throws Exception {
        Map<String, Object> g = st.find("groups", "id", r.get("groupid"));
        if (g == null) return fail("小组不存在");
        return role(st, g, r.uid) == ADMIN ? action.on(g) : fail("只有组长才能管理小组");
    }

    static int role(Store st, Map<String, Object> g, String uid) {
        if (g == null || "0".equals(uid)) return NONE;
        if (uid.equals(str(g.get("uid")))) return ADMIN;
        for (Map<String, Object> m : where(st, "groupMembers", "groupid", g.get("id"))) if (uid.equals(str(m.get("uid")))) return MEMBER;
        return NONE;
    }

    private static List<String> tags(String text) {
        List<String> tags = new ArrayList<>(Arrays.asList(text.trim().split("[,，/\\s]+")));
        tags.removeIf(String::isEmpty);
        return tags;
    }

    /** GroupInfo. */
    static JSONObject group(Store st, Map<String, Object> g, String viewer) {
        return o("groupid", g.get("id"), "title", g.get("title"), "desc", g.get("desc"), "coverimg", g.get("coverimg"), "bannerimg", g.get("bannerimg"),
                "membernum", where(st, "groupMembers", "groupid", g.get("id")).size(), "postsnum", where(st, "groupPosts", "groupid", g.get("id")).size(),
                "is_member", role(st, g, viewer), "tags", g.get("tags") == null ? new JSONArray() : g.get("tags"), "userinfo", user(st, g.get("uid"), viewer));
    }

    /** A page of the group's posts, newest first, as TalkInfo. */
    private static JSONArray posts(Store st, Map<String, Object> g, Request r) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> p : slice(desc(where(st, "groupPosts", "groupid", g.get("id"))), r)) list.add(talk(st, p, r.uid));
        return list;
    }

    /** TalkInfo: the post, its group, author, counts, pictures (also in its html) and whether the viewer likes and keeps it. */
    private static JSONObject talk(Store st, Map<String, Object> p, String viewer) {
        Object id = p.get("id");
        Map<String, Object> g = st.find("groups", "id", p.get("groupid"));
        JSONArray images = new JSONArray();
        StringBuilder html = new StringBuilder("<p>" + str(p.get("content")).replace("&", "&amp;").replace("<", "&lt;") + "</p>");
        for (Object url : p.get("imglist") == null ? new JSONArray() : (List<?>) p.get("imglist")) {
            images.add(o("img", url, "imgurl", url, "width", 360, "height", 240));
            html.append("<p><a href=\"").append(url).append("#ZennoViaPic\"><img src=\"").append(url).append("\"/></a></p>");
        }
        String songid = str(p.get("songid")), url = "http://web.example/posts/" + id;
        boolean liked = false;
        for (Map<String, Object> l : where(st, "likes", "contentid", id)) liked |= viewer.equals(str(l.get("uid")));
        return o("contentid", id, "title", p.get("title"), "content", p.get("content"), "html", html.toString(), "imglist", images,
                "ispic", !images.isEmpty(), "coverimg", images.isEmpty() ? "" : images.getJSONObject(0).get("img"), "songid", songid, "issong", !songid.isEmpty(),
                "addtime", p.get("time"), "addtime_f", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(HomeRoutes.num(p.get("time")) * 1000)),
                "userinfo", user(st, p.get("uid"), viewer), "groupInfo", g == null ? o() : o("groupid", g.get("id"), "title", g.get("title")),
                "counterList", o("like", where(st, "likes", "contentid", id).size(), "comment", where(st, "comments", "contentid", id).size()),
                "islike", liked, "isfav", OldRoutes.faved(st, id, viewer),
                "shareinfo", o("title", p.get("title"), "text", p.get("content"), "url", url, "pic", images.isEmpty() ? "" : images.getJSONObject(0).get("img"), "shareId", id));
    }

    /**
     * The post's comments (each with its thread as replyList) in the order asked: sort desc (newest first), asc, owner
     * (the author's own) or hot (liked ones, most liked first).
     */
    private static List<JSONObject> comments(Store st, Map<String, Object> p, Request r) {
        String sort = r.get("sort");
        List<JSONObject> all = new ArrayList<>();
        for (Map<String, Object> c : "asc".equals(sort) ? where(st, "comments", "contentid", p.get("id")) : desc(where(st, "comments", "contentid", p.get("id")))) {
            if (!str(c.get("reid")).isEmpty() || "owner".equals(sort) && !str(c.get("uid")).equals(str(p.get("uid")))) continue;
            JSONObject o = old(st, HomeRoutes.comment(st, c, r.uid, false, true));
            if (!"hot".equals(sort) || o.getIntValue("goods") > 0) all.add(o);
        }
        if ("hot".equals(sort)) all.sort(Comparator.comparingInt(o -> -o.getIntValue("goods")));
        return all;
    }

    /** A comment as the old lists give it: contentid is the comment's own id, images its pictures. */
    private static JSONObject old(Store st, JSONObject c) {
        c.put("contentid", c.get("id"));
        JSONArray images = new JSONArray();
        for (String url : str(st.find("comments", "id", c.get("id")).get("imglist")).split(",")) if (!url.trim().isEmpty()) images.add(url.trim());
        c.put("images", images);
        JSONArray replies = c.getJSONArray("replyList");
        if (replies != null) for (int i = 0; i < replies.size(); i++) old(st, replies.getJSONObject(i));
        return c;
    }
}

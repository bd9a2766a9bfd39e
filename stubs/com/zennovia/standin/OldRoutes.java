// Part of the backend stand-in (see BackendStandIn): the routes that the older screens call on older hosts (paths
// without .php) and that stand for what a current route does, on the same rows: likes and reports are the current
// routes; favourites {id, contentid, uid, time} are the user's own rows; a comment is a HomeRoutes "comments" row
// (recid = the comment it answers, imglist = its pictures' URLs, comma-separated).
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class OldRoutes {
    static void register(BackendStandIn s) {
        Store st = s.store;
        for (String path : new String[]{"/like/add", "/like/del", "/pub/report"}) s.route(path, s.route(path + ".php"));

        s.route("/fav/add", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("contentid").isEmpty()) return fail("内容不存在");
            if (faved(st, r.get("contentid"), r.uid)) return fail("已经收藏过了");
            st.insert("favs", o("id", st.nextId(), "contentid", r.get("contentid"), "uid", r.uid, "time", now()));
            return ok("");
        });
        s.route("/fav/del", r -> {
            if (out(r)) return fail("请先登录");
            return st.table("favs").removeIf(f -> r.get("contentid").equals(str(f.get("contentid"))) && r.uid.equals(str(f.get("uid"))))
                    ? ok("") : fail("还没有收藏过");
        });

        BackendStandIn.Route add = s.route("/comment/add.php");
        s.route("/comment/add", r -> {
            if (!r.get("recid").isEmpty()) r.params.put("reid", r.get("recid"));
            BackendStandIn.Reply reply = add.handle(r);
            JSONObject answer = JSON.parseObject(new String(reply.bytes, StandardCharsets.UTF_8));
            if (answer.getBooleanValue("success")) st.find("comments", "id", answer.getJSONObject("data").get("id")).put("imglist", r.get("imglist"));
            return reply;
        });
    }

    /** The older screens' paging: rows start to start + limit. */
    static <T> List<T> slice(List<T> rows, int start, int limit) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return rows.subList(from, Math.min(from + Math.max(limit, 0), rows.size()));
    }

    /** The rows of the request's page (start, and limit, 10 when not given). */
    static <T> List<T> slice(List<T> rows, BackendStandIn.Request r) {
        return slice(rows, r.getInt("start", 0), r.getInt("limit", 10));
    }

    /** Whether the user keeps the content among their favourites. */
    static boolean faved(Store st, Object contentid, Object uid) {
        for (Map<String, Object> f : st.table("favs")) {
            if (str(f.get("contentid")).equals(str(contentid)) && str(f.get("uid")).equals(str(uid))) return true;
        }
        return false;
    }
}

// Part of the backend stand-in (see BackendStandIn): the music service the selvanix SDK asks
// (GET /musicsdk/<method>, replies {state, message, data} as com.selvanix.core.api.ApiResponse reads them)
// and the app's music post endpoints. State: "songs" {songId, songName, singers, albumName,
// albumLogo, listenFile}, each with a WAV served under /files/; music posts are "contents" rows typeName "music"
// with a feed row, as HomeRoutes keeps them; "contains" {collid, contentid} as WriteRoutes keeps them.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class MusicRoutes {
    private static final String[] SONG_FIELDS = {"songId", "songName", "singers", "albumName", "albumLogo", "listenFile"};

    static void register(BackendStandIn s) {
        Store st = s.store;
        // songId, songName, singers, albumName, seconds
        String[][] songs = {{"1770409", "Slow Tide", "Harbor Lights", "Low Water", "3"}, {"1770410", "Paper Lanterns", "Harbor Lights", "Low Water", "2"},
                {"1802233", "Tide Pools", "Grey Gulls", "Salt", "2"}, {"1802240", "Night Ferry", "Mira Sand", "Crossings", "2"}};
        for (int i = 0; i < songs.length; i++) {
            String[] x = songs[i];
            st.insert("songs", o("songId", Long.parseLong(x[0]), "songName", x[1], "singers", x[2], "albumName", x[3],
                    "albumLogo", st.putFile("album_" + x[0] + ".png", Routes.solidPng(160, 160, 0x704030 + i * 0x102010)),
                    "listenFile", st.putFile("song_" + x[0] + ".wav", HomeRoutes.silence(Integer.parseInt(x[4])))));
        }

        // The SDK's methods: one song by song_id, and songs whose name or singer holds the key (page, limit).
        s.route("/musicsdk/song.detail", r -> {
            Map<String, Object> song = st.find("songs", "songId", r.get("song_id"));
            return song == null ? sdk(1, "song not found", null) : sdk(0, "", song(song));
        });
        s.route("/musicsdk/search.songs", r -> {
            String key = r.get("key").trim().toLowerCase(Locale.ROOT);
            if (key.isEmpty()) return sdk(1, "key is empty", null);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> x : st.table("songs")) {
                if (str(x.get("songName")).toLowerCase(Locale.ROOT).contains(key) || str(x.get("singers")).toLowerCase(Locale.ROOT).contains(key)) found.add(x);
            }
            int limit = Math.max(1, r.getInt("limit", 20)), from = Math.max(0, (r.getInt("page", 1) - 1) * limit);
            JSONArray list = new JSONArray();
            for (Map<String, Object> x : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) list.add(song(x));
            return sdk(0, "", o("songs", list, "total", found.size(), "more", from + limit < found.size()));
        });

        // A music post as ContentInfo.
        s.route("/music/info.php", r -> {
            Map<String, Object> c = live(st, r.get("contentid"));
            if (c == null || !"music".equals(c.get("typeName"))) return fail("内容不存在或已被删除");
            JSONObject stats = HomeRoutes.item(st, null, c, r.uid).getJSONObject("statistics");
            JSONObject user = HomeRoutes.user(st, c.get("uid"), r.uid);
            Map<String, Object> coll = null;
            for (Map<String, Object> x : st.table("contains")) {
                if (str(c.get("id")).equals(str(x.get("contentid")))) coll = st.find("collections", "id", x.get("collid"));
            }
            String url = "http://web.example/music/" + c.get("id");
            return ok(o("id", c.get("id"), "songid", c.get("songid"), "title", c.get("title"), "text", c.get("desc"), "img", c.get("img"),
                    "likes", stats.get("like"), "comments", stats.get("comments"), "isLike", stats.get("isLike"), "addtime", c.get("time"),
                    "tag", str(c.get("tag")), "userinfo", user, "collInfo", coll == null ? null : o("id", coll.get("id"), "name", coll.get("name")),
                    "shareInfo", o("url", url, "title", c.get("title"), "text", c.get("desc"), "pic", c.get("img"), "shareId", c.get("id"))));
        });

        // A new music post of the asker (optionally into one of their collections); its feed row puts it on the home feed.
        s.route("/music/add.php", r -> {
            if (out(r)) return fail("请先登录");
            if (r.get("title").trim().isEmpty()) return fail("请输入标题");
            if (r.get("content").trim().isEmpty()) return fail("请输入内容");
            Map<String, Object> song = st.find("songs", "songId", r.get("songid"));
            if (song == null) return fail("请选择歌曲");
            Map<String, Object> coll = r.get("collid").isEmpty() ? null : st.find("collections", "id", r.get("collid"));
            if (!r.get("collid").isEmpty() && (coll == null || !r.uid.equals(str(coll.get("uid"))))) return fail("只能收录到自己的片刊");
            String id = st.nextId();
            Map<String, Object> c = st.insert("contents", o("id", id, "typeName", "music", "uid", r.uid, "title", r.get("title"), "desc", r.get("content"),
                    "body", "", "songid", str(song.get("songId")), "song", song.get("songName"), "singer", song.get("singers"),
                    "img", r.get("img").isEmpty() ? song.get("albumLogo") : r.get("img"), "time", now(), "views", 0, "detailUrl", "zennovia://music/" + id));
            for (String f : new String[]{"city", "district", "detail", "longitude", "latitude"}) c.put(f, r.get(f));
            st.insert("feed", o("id", st.nextId(), "contentid", id, "uid", r.uid, "action", "", "time", c.get("time")));
            if (coll != null) st.insert("contains", o("id", st.nextId(), "collid", coll.get("id"), "contentid", id, "time", now()));
            return ok(o("id", id));
        });
        s.route("/music/del.php", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = live(st, r.get("id"));
            if (c == null || !"music".equals(c.get("typeName"))) return fail("内容不存在或已被删除");
            if (!r.uid.equals(str(c.get("uid")))) return fail("只能删除自己发布的内容");
            c.put("deleted", 1);
            return ok("");
        });
    }

    /** A reply of the music service. */
    private static BackendStandIn.Reply sdk(int state, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("state", state);
        o.put("message", message);
        o.put("data", data);
        return BackendStandIn.json(o);
    }

    private static JSONObject song(Map<String, Object> row) {
        JSONObject o = new JSONObject(true);
        for (String f : SONG_FIELDS) o.put(f, row.get(f));
        return o;
    }
}

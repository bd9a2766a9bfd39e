// Part of the backend stand-in (see BackendStandIn): the Music channel: its hot
// channels (the tags of music or topic posts), all shared music by likes or newest, and the "original" and "cover" radios
// the channel asks for by fixed ids. Music posts are HomeRoutes "contents" rows of typeName "music" (channel = "tag");
// the two radios are RadioRoutes radios whose programmes are "ting" contents with their radioid.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.str;

class MusicBrowseRoutes {
    private static final int PAGE = 10;
    /** The radio ids the Music channel asks for: its original songs and its covers. */
    static final String ORIGINAL = "56c1af96723125f5688b458e", COVER = "5695ca1f72312503028b45c4";

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // The hot channels of topics (type 4) or of music (type 5): their tags, most used first.
        s.route("/pub/hotChannels.php", r -> {
            String type = r.getInt("type", 0) == 5 ? "music" : r.getInt("type", 0) == 4 ? "topic" : null;
            return type == null ? fail("参数错误") : ok(Read2Routes.tags(st, type, r.getInt("pageSize", PAGE)));
        });
        // Shared music, most liked first (equal ones newest first): the channel's strip (flag side) takes a few as
        // ContentInfo; the full list (flag inside) takes page pageNum as feed items.
        s.route("/music/listByHot.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(music(st));
            rows.sort(Comparator.comparingInt(c -> -likes(st, c)));
            JSONArray list = new JSONArray();
            boolean side = "side".equals(r.get("flag"));
            for (Map<String, Object> c : HomeRoutes.page(rows, "", side ? 1 : r.getInt("pageNum", 1), r.getInt("pageSize", side ? 6 : PAGE), true)) {
                list.add(side ? ReadRoutes.content(st, c, r.uid) : HomeRoutes.item(st, null, c, r.uid));
            }
            return ok(list);
        });
        // Shared music, newest first, after minId (the last shown content id), pageSize of them.
        s.route("/music/listByNew.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : HomeRoutes.page(music(st), r.get("minId"), 1, r.getInt("pageSize", PAGE), true)) list.add(HomeRoutes.item(st, null, c, r.uid));
            return ok(list);
        });
    }

    /** A user's latest three programmes as TingInfo (a musician in /pub/interested.php). */
    static JSONArray tings(Store st, Object uid, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            if (list.size() < 3 && "ting".equals(c.get("typeName")) && str(uid).equals(str(c.get("uid"))) && live(st, c.get("id")) != null) list.add(HomeRoutes.ting(st, c, viewer));
        }
        return list;
    }

    /** Adds to a feed item (a music post, an article, a fragment) the fields of its ContentInfo (the app matches names ignoring case). */
    static void asContent(Store st, JSONObject item, String viewer) {
        JSONObject content = ReadRoutes.content(st, live(st, item.getJSONObject("content").get("contentId")), viewer);
        for (Map.Entry<String, Object> e : content.entrySet()) {
            boolean has = false;
            for (String key : item.keySet()) has |= key.equalsIgnoreCase(e.getKey());
            if (!has) item.put(e.getKey(), e.getValue());
        }
    }

    /** Live music posts, newest first. */
    private static List<Map<String, Object>> music(Store st) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) if ("music".equals(c.get("typeName")) && live(st, c.get("id")) != null) rows.add(c);
        return rows;
    }

    private static int likes(Store st, Map<String, Object> c) {
        int n = 0;
        for (Map<String, Object> l : st.table("likes")) if (str(c.get("id")).equals(str(l.get("contentid")))) n++;
        return n;
    }

    // ---- seed: a musician, shared music in two channels, the two radios; made once at start ----

    private static void seed(Store st) {
        long now = now();
        Map<String, Object> musician = UserRoutes.newUser(st, "Wen Hu", st.nextId() + now);
        musician.putAll(o("desc", "Songs written by the lake", "musician", true, "icon", st.putFile("icon_" + musician.get("uid") + ".png", Routes.solidPng(96, 96, 0x4A6B9D))));
        byte[] audio = st.files.get("ting_" + st.find("contents", "typeName", "ting").get("tingid") + ".wav");
        // title, desc, song, singer, songid
        String[][] posts = {{"Boat song", "Recorded on a boat at dawn.", "Boat Song", "Wen Hu", "1769001"},
                {"Rain etude", "Eight bars for a wet afternoon.", "Rain Etude", "Lin Qiu", "1769002"},
                {"Harvest moon", "A cover of an old field song.", "Harvest Moon", "Wen Hu", "1769003"}};
        for (int i = 0; i < posts.length; i++) {
            String id = st.nextId();
            st.insert("contents", o("id", id, "typeName", "music", "uid", musician.get("uid"), "title", posts[i][0], "desc", posts[i][1],
                    "song", posts[i][2], "singer", posts[i][3], "songid", posts[i][4], "city", "", "detail", "", "time", now - 5400L * (posts.length - i), "views", 0,
                    "detailUrl", "zennovia://music/" + id, "img", st.putFile("cover_" + id + ".png", Routes.solidPng(240, 240, 0x406080 + i * 0x102010))));
            // The post's song, as the music service (MusicRoutes' "songs") holds it.
            st.insert("songs", o("songId", Long.parseLong(posts[i][4]), "songName", posts[i][2], "singers", posts[i][3], "albumName", posts[i][0],
                    "albumLogo", st.find("contents", "id", id).get("img"),
                    "listenFile", st.putFile("song_" + posts[i][4] + ".wav", HomeRoutes.silence(2))));
        }
        // The radios: programmes by the musician, two original songs and one cover.
        String[][] tings = {{ORIGINAL, "Lake at night (original)"}, {ORIGINAL, "Paper boats (original)"}, {COVER, "Moon river (cover)"}};
        List<Object> original = new ArrayList<>(), cover = new ArrayList<>();
        for (int i = 0; i < tings.length; i++) {
            String id = st.nextId(), tingid = st.nextId();
            st.insert("contents", o("id", id, "typeName", "ting", "uid", musician.get("uid"), "title", tings[i][1], "desc", "Sung by Wen Hu.",
                    "time", now - 900L * (tings.length - i), "views", 0, "tingid", tingid, "detailUrl", "zennovia://ting/" + tingid,
                    "audio", st.putFile("ting_" + tingid + ".wav", audio), "radioid", tings[i][0],
                    "img", st.putFile("cover_" + id + ".png", Routes.solidPng(240, 240, 0x604080 + i * 0x101010))));
            (tings[i][0].equals(ORIGINAL) ? original : cover).add(id);
        }
        st.insert("radios", o("id", ORIGINAL, "title", "Original songs", "desc", "Songs our musicians wrote.", "guide", "", "uid", musician.get("uid"),
                "time", now - 600, "items", new ArrayList<>(original), "img", st.putFile("radio_original.png", Routes.solidPng(360, 480, 0x705070))));
        st.insert("radios", o("id", COVER, "title", "Covers", "desc", "Songs our musicians love.", "guide", "", "uid", musician.get("uid"),
                "time", now - 300, "items", new ArrayList<>(cover), "img", st.putFile("radio_cover.png", Routes.solidPng(360, 480, 0x507070))));
    }
}

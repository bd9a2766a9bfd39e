// Part of the backend stand-in (see BackendStandIn): the community endpoints: the
// NEW feed, posts near a city, posting to the timeline, creating a timed chat room and a room's info; the topic
// and timeline walls (TopicFragment, TimeLineFragment): hot and new topics, the topic banner, the fragment wall.
// Posts and rooms are rows of HomeRoutes' "contents" table (a post also gets a "feed" row, so it shows
// in the home feed and on the poster's page); a room's talkId names its LeanCloud conversation.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.item;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.page;
import static com.zennovia.standin.HomeRoutes.str;

class CommunityRoutes {
    private static final int PAGE = 10;
    /** How long a new chat room stays open. */
    private static final long ROOM_SECONDS = 24 * 3600L;

    static void register(BackendStandIn s) {
        Store st = s.store;

        // Every post, newest first; minId is the last shown contentId, else pageNum pages.
        s.route("/content/listOfNew.php", r -> list(st, r, null, false));
        // The posts made in the asker's city.
        s.route("/vicinity/list.php", r -> r.get("city").trim().isEmpty() ? fail("无法获取你的位置") : list(st, r, r.get("city").trim(), false));
        // The hot posts (CommunityModelImpl.getHotFeedList, which no screen's presenter asks for): most liked first, pageNum pages.
        s.route("/hotcontent/hotList.php", r -> list(st, r, null, true));

        // A timeline post: text and/or voice, an optional picture and place.
        s.route("/timeline/add.php", r -> {
            Map<String, Object> c = add(st, r, "timeline");
            if (c == null) return fail(out(r) ? "请先登录" : "请输入内容");
            for (String f : new String[]{"city", "district", "detail", "longitude", "latitude"}) c.put(f, r.get(f));
            byte[] img = r.files.get("img");
            if (img != null && img.length > 0) c.put("img", st.putFile("timeline_" + c.get("id") + ".jpg", img));
            st.insert("feed", o("id", st.nextId(), "contentid", c.get("id"), "uid", r.uid, "action", "", "time", c.get("time")));
            return ok(o("id", c.get("id")));
        });

        // A chat room, open for ROOM_SECONDS from now.
        s.route("/chatroom/add.php", r -> {
            Map<String, Object> c = add(st, r, "chatroom");
            if (c == null) return fail(out(r) ? "请先登录" : "请输入内容");
            c.put("talkEndTime", now() + ROOM_SECONDS);
            c.put("talkId", "room" + c.get("id"));
            return ok(o("id", c.get("id")));
        });

        // One chat room with its conversation id and end time (seconds).
        s.route("/chatroom/info.php", r -> {
            Map<String, Object> c = live(st, r.get("contentid"));
            if (c == null || !"chatroom".equals(c.get("typeName"))) return fail("聊天室不存在或已被删除");
            c.putIfAbsent("talkId", "room" + c.get("id"));
            JSONObject it = item(st, null, c, r.uid);
            it.getJSONObject("content").put("talkId", c.get("talkId"));
            return ok(it);
        });

        // The topic wall: hot topics (pageSize of page pageNum), new ones after minId (the last shown sortid).
        s.route("/topic/listByHot.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(hot(st), "", r.getInt("pageNum", 1), r.getInt("pageSize", PAGE), true)) list.add(topic(st, c, r.uid));
            return ok(list);
        });
        s.route("/topic/listByNew.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(of(st, "topic"), r.get("minId"), 1, PAGE, true)) list.add(topic(st, c, r.uid));
            return ok(list);
        });
        // Banners (CarouselInfo): on the topic wall (type 5) the most joined topics with a picture, elsewhere the ads.
        s.route("/pub/ad.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : r.getInt("type", 0) == 5 ? hot(st) : of(st, "adv")) {
                if (c.get("img") != null && list.size() < 5) list.add(o("img", c.get("img"), "url", c.get("detailUrl"), "topicUsers", r.getInt("type", 0) == 5 ? joined(st, c) : 0));
            }
            return ok(list);
        });
        // The fragment wall: timeline posts, newest first after minId (the last shown id), with their picture's size.
        s.route("/newTimeLine/list.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : page(of(st, "timeline"), r.get("minId"), 1, PAGE, true)) {
                JSONObject t = ReadRoutes.content(st, c, r.uid);
                if (c.get("img") != null) t.putAll(o("width", 360, "height", 240));
                list.add(t);
            }
            return ok(list);
        });
    }

    /** The topic wall's ContentInfo: with how many users joined (commented), its vote and its picture as background. */
    private static JSONObject topic(Store st, Map<String, Object> c, String viewer) {
        JSONObject t = ReadRoutes.content(st, c, viewer);
        t.putAll(o("topicUsers", joined(st, c), "vote", Community2Routes.votes(c), "bgimg", c.get("img"), "isTag", 0));
        return t;
    }

    private static int joined(Store st, Map<String, Object> c) {
        Set<String> users = new HashSet<>();
        for (Map<String, Object> x : st.table("comments")) if (str(c.get("id")).equals(str(x.get("contentid")))) users.add(str(x.get("uid")));
        return users.size();
    }

    /** Live contents of one type, newest first. */
    private static List<Map<String, Object>> of(Store st, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) if (type.equals(c.get("typeName")) && live(st, c.get("id")) != null) rows.add(c);
        return rows;
    }

    /** Topics, most joined first (equal ones newest first). */
    private static List<Map<String, Object>> hot(Store st) {
        List<Map<String, Object>> rows = of(st, "topic");
        rows.sort(Comparator.comparingInt(c -> -joined(st, c)));
        return rows;
    }

    private static BackendStandIn.Reply list(Store st, Request r, String city, boolean hot) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            String t = str(c.get("typeName"));
            if (live(st, c.get("id")) == null || t.isEmpty() || t.startsWith("row_") || t.startsWith("adv") || t.equals("chatroom")) continue;
            if (city == null || city.equals(str(c.get("city")))) rows.add(c);
        }
        if (hot) rows.sort(Comparator.comparingInt(c -> -HomeRoutes.where(st, "likes", "contentid", c.get("id")).size()));
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : page(rows, r.get("minId"), r.getInt("pageNum", 1), PAGE, true)) list.add(item(st, null, c, r.uid));
        return ok(list);
    }

    /** A new contents row of this type from the request's text and voice; null when logged out or both are empty. */
    private static Map<String, Object> add(Store st, Request r, String type) {
        byte[] voice = r.files.get("voice");
        if (out(r) || (voice == null || voice.length == 0) && r.get("content").trim().isEmpty()) return null;
        String id = st.nextId();
        Map<String, Object> c = st.insert("contents", o("id", id, "typeName", type, "uid", r.uid, "title", "", "desc", r.get("content"),
                "body", "", "city", "", "detail", "", "time", now(), "views", 0, "detailUrl", "zennovia://" + type + "/" + id));
        if (voice != null && voice.length > 0) {
            // The app reads a voice's length from its URL: the digits after the last '_'.
            String secs = r.get("duration").replaceAll("\\D", "");
            c.put("voice", st.putFile(type + "_" + id + "_" + (secs.isEmpty() ? "0" : secs) + ".mp3", voice));
        }
        return c;
    }
}

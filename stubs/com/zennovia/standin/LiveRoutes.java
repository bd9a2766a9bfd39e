// Part of the backend stand-in (see BackendStandIn): live broadcasts.
// GET /broadcast/info.php?contentid= gives the broadcast as the app's LivingInfo; POST /broadcast/counter.php
// with contentid and count=1 / count=-1 counts a viewer in / out, and without count reads the counter.
// Table broadcasts {id, uid (host), title, summary, talkId (the IM room), playUrl, playStatus ("ready",
// "started", "end"), startTime, liveStartTime (seconds), online (viewers in now), sum (viewers who ever entered)}.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.str;

class LiveRoutes {
    private static final int RECENT = 5;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        s.route("/broadcast/info.php", r -> {
            Map<String, Object> b = st.find("broadcasts", "id", r.get("contentid"));
            if (b == null) return fail("直播不存在");
            return ok(info(st, b, r.uid));
        });

        s.route("/broadcast/counter.php", r -> {
            Map<String, Object> b = st.find("broadcasts", "id", r.get("contentid"));
            if (b == null) return fail("直播不存在");
            int count = r.getInt("count", 0);
            if (count > 0) {
                b.put("online", num(b.get("online")) + 1);
                b.put("sum", num(b.get("sum")) + 1);
            } else if (count < 0) {
                b.put("online", Math.max(0, num(b.get("online")) - 1));
            }
            return ok(o("online", num(b.get("online")), "sum", num(b.get("sum"))));
        });
    }

    /** LivingInfo: the host as njInfo, the host's latest items as recent, and view = viewers who ever entered. */
    private static JSONObject info(Store st, Map<String, Object> b, String viewer) {
        String status = str(b.get("playStatus"));
        JSONArray recent = new JSONArray();
        for (Map<String, Object> c : desc(st.table("contents"))) {
            if (recent.size() < RECENT && str(c.get("uid")).equals(str(b.get("uid"))) && live(st, c.get("id")) != null) {
                recent.add(HomeRoutes.item(st, null, c, viewer));
            }
        }
        return o("id", str(b.get("id")), "title", b.get("title"), "summary", b.get("summary"), "talkId", b.get("talkId"),
                "playUrl", b.get("playUrl"), "playStatus", status,
                "statusStr", status.equals("started") ? "直播中" : status.equals("end") ? "直播已结束" : "直播预告",
                "startTime", num(b.get("startTime")), "liveStartTime", num(b.get("liveStartTime")), "view", num(b.get("sum")),
                "njInfo", HomeRoutes.user(st, b.get("uid"), viewer), "recent", recent);
    }

    /** Three broadcasts of a host of the home feed (else a host of their own): on air, coming in an hour, ended. */
    private static void seed(Store st) {
        long now = now();
        Map<String, Object> host = st.find("users", "uname", "Mo Bai");
        if (host == null) host = UserRoutes.newUser(st, "Mo Bai", st.nextId() + now);
        host.put("nj", true);
        add(st, host, "Midnight Letters", "Letters from listeners, read after midnight", "started", now - 1800, now - 1200);
        add(st, host, "Rain Songs", "Songs for a rainy evening", "ready", now + 3600, 0);
        add(st, host, "Morning Tea", "A slow start to the day", "end", now - 86400, now - 86400);
    }

    private static void add(Store st, Map<String, Object> host, String title, String summary, String status, long start, long liveStart) {
        Map<String, Object> b = st.insert("broadcasts", new java.util.LinkedHashMap<>());
        String id = st.nextId();
        b.put("id", id);
        b.put("uid", host.get("uid"));
        b.put("title", title);
        b.put("summary", summary);
        b.put("talkId", "live-room-" + id);
        b.put("playUrl", "rtmp://live.example/radio/" + id);
        b.put("playStatus", status);
        b.put("startTime", start);
        b.put("liveStartTime", liveStart);
        b.put("online", 0);
        b.put("sum", 0);
    }
}

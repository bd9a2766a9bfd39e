// Part of the backend stand-in (see BackendStandIn): today's items, which the settings screen's
// offline switch caches. Built from HomeRoutes' contents published in the last day, newest first; a ting is
// type 2 with its tingInfo (audio served under /files/); each carries its content (today(), also the old profile's list).
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.desc;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.str;

class DownloadRoutes {
    private static final int PAGE = 10;
    /** The item type the app's today list reads per content kind (article for any other). */
    static final Map<String, Integer> TYPES = o("ting", 2, "topic", 3, "music", 5, "timeline", 24, "article", 1).toJavaObject(Map.class);

    static void register(BackendStandIn s) {
        Store st = s.store;
        s.route("/pub/today.php", r -> {
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : desc(st.table("contents"))) {
                Integer type = TYPES.get(str(c.get("typeName")));
                if (type == null || live(st, c.get("id")) == null || num(c.get("time")) < now() - 86400) continue;
                list.add(today(st, c, r.uid));
            }
            int from = Math.max(0, (r.getInt("pageNum", 1) - 1) * PAGE);
            return ok(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())));
        });
    }

    /** A content as a TodayInfo: its type, date and content (ContentInfo; a ting's list row reads its text there), a ting's tingInfo. */
    static JSONObject today(Store st, Map<String, Object> c, String viewer) {
        int type = TYPES.getOrDefault(str(c.get("typeName")), 1);
        JSONObject content = ReadRoutes.content(st, c, viewer);
        content.put("type", type);
        return o("type", type, "typeName", c.get("typeName"), "pubdate", c.get("time"),
                "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(c.get("time")) * 1000)),
                "tingInfo", type == 2 ? HomeRoutes.ting(st, c, viewer) : null, "content", content);
    }
}

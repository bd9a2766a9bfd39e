// Part of the backend stand-in (see BackendStandIn): the radio channel: radios, their programmes
// (tings), the ting grids of the radio home and the categories. Tables: radios {id, title, desc, guide, uid, img,
// time, items [contentid]} and HomeRoutes "contents" rows of typeName "ting" with radioid, style (1 love, 2 story,
// 3 travel, 4 music, 5 movie, 6 poems) and recommend (an editor's pick). Subscribing to a radio is ReadRoutes'
// /subscribe/* with type 1, which finds the radio in "radios"; /ting/listByRadio.php is ReadRoutes' route, which
// hands an id that names no radio subject to byRadio here.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.str;

class RadioRoutes {
    private static final int PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        // The radio home's grids: editors' picks, and all programmes by sort (2 most played, else newest).
        s.route("/ting/listOfRecommend.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : tings(st, 1)) if (Boolean.TRUE.equals(c.get("recommend"))) rows.add(c);
            return list(st, r, rows);
        });
        s.route("/ting/list.php", r -> list(st, r, tings(st, r.getInt("sort", 1))));
        s.route("/ting/listByStyle.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : tings(st, r.getInt("sort", 1))) if (r.get("style").equals(str(c.get("style")))) rows.add(c);
            return list(st, r, rows);
        });

        // Radios: sort 2 most played first, else newest; one radio with the viewer's subscription.
        s.route("/ting/listOfRadio.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>(st.table("radios"));
            rows.sort(r.getInt("sort", 1) == 2 ? Comparator.comparingLong(radio -> -plays(st, radio)) : Comparator.comparingLong(radio -> -num(radio.get("time"))));
            JSONArray list = new JSONArray();
            for (Map<String, Object> radio : HomeRoutes.page(rows, "", r.getInt("pageNum", 1), r.getInt("pageSize", PAGE), true)) list.add(radio(st, radio, r.uid));
            return ok(list);
        });
        s.route("/ting/radio.php", r -> {
            Map<String, Object> radio = st.find("radios", "id", r.get("radioid"));
            return radio == null ? fail("电台不存在") : ok(radio(st, radio, r.uid));
        });
    }

    /** A radio's programmes (sort 1 newest first, else most played), one page. */
    static BackendStandIn.Reply byRadio(Store st, Request r) {
        Map<String, Object> radio = st.find("radios", "id", r.get("radioid"));
        if (radio == null) return fail("电台不存在");
        return list(st, r, ofRadio(st, radio, r.getInt("sort", 1)));
    }

    private static BackendStandIn.Reply list(Store st, Request r, List<Map<String, Object>> rows) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> c : HomeRoutes.page(rows, "", r.getInt("pageNum", 1), r.getInt("pageSize", PAGE), true)) list.add(HomeRoutes.ting(st, c, r.uid));
        return ok(list);
    }

    static JSONObject radio(Store st, Map<String, Object> radio, String viewer) {
        int subscribes = 0, mine = 0;
        for (Map<String, Object> sub : st.table("subscriptions")) {
            if (num(sub.get("type")) == 1 && str(radio.get("id")).equals(str(sub.get("sid")))) {
                subscribes++;
                if (viewer.equals(str(sub.get("uid")))) mine = 1;
            }
        }
        return o("id", radio.get("id"), "title", radio.get("title"), "desc", radio.get("desc"), "guide", radio.get("guide"),
                "coverimg", radio.get("img"), "baseimg", radio.get("img"), "userimg", radio.get("img"), "plays", plays(st, radio),
                "subscribes", subscribes, "isSubscribed", mine, "userinfo", HomeRoutes.user(st, radio.get("uid"), viewer));
    }

    /** Live programmes, sort 1 newest first, else most played. */
    private static List<Map<String, Object>> tings(Store st, int sort) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.table("contents")) if ("ting".equals(c.get("typeName")) && HomeRoutes.live(st, c.get("id")) != null) rows.add(c);
        rows.sort(sort == 1 ? Comparator.comparingLong(c -> -num(c.get("time"))) : Comparator.comparingLong(c -> -num(c.get("views"))));
        return rows;
    }

    static List<Map<String, Object>> ofRadio(Store st, Map<String, Object> radio, int sort) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : tings(st, sort)) if (str(radio.get("id")).equals(str(c.get("radioid")))) rows.add(c);
        return rows;
    }

    private static long plays(Store st, Map<String, Object> radio) {
        long plays = 0;
        for (Map<String, Object> c : ofRadio(st, radio, 1)) plays += num(c.get("views"));
        return plays;
    }

    // ---- seed: two hosts, three radios with their programmes; made once at start ----

    private static void seed(Store st) {
        long now = HomeRoutes.now();
        byte[] audio = st.files.get("ting_" + st.find("contents", "typeName", "ting").get("tingid") + ".wav");
        List<Object> hosts = new ArrayList<>();
        for (String name : new String[]{"Wen Jing", "Ah Lai"}) {
            Map<String, Object> u = UserRoutes.newUser(st, name, st.nextId() + now);
            u.put("desc", "Radio host");
            hosts.add(u.get("uid"));
        }
        // title, desc, guide, host; then its programmes: title, style, plays, editor's pick
        Object[][] radios = {
                {"Letters at Dusk", "Letters from listeners, read slowly.", "Subscribe to hear each new letter", 0,
                        new Object[][]{{"Two letters from the coast", 1, 140, true}, {"The lighthouse keeper", 2, 95, false}}},
                {"Long Road Radio", "Travel stories and songs for the road.", "Subscribe for the next stop", 1,
                        new Object[][]{{"Trains across the plain", 3, 120, true}, {"Songs for the long road", 4, 60, false}}},
                {"Film and Verse", "Old films and short poems.", "Subscribe for verse on Sundays", 0,
                        new Object[][]{{"Old cinema evenings", 5, 80, true}, {"Poems for the harbour", 6, 40, false}, {"A poem about rain", 6, 20, false}}}};
        int n = 0;
        for (Object[] r : radios) {
            String radioid = st.nextId();
            Object host = hosts.get((Integer) r[3]);
            List<Object> items = new ArrayList<>();
            for (Object[] t : (Object[][]) r[4]) {
                String id = st.nextId(), tingid = st.nextId();
                st.insert("contents", o("id", id, "typeName", "ting", "uid", host, "title", t[0], "desc", "From " + r[0] + ".", "body", "",
                        "city", "", "detail", "", "time", now - 3600L * (++n), "views", t[2], "detailUrl", "zennovia://ting/" + tingid, "tingid", tingid,
                        "img", st.putFile("cover_" + id + ".png", Routes.solidPng(360, 240, 0x405060 + n * 0x080808)), "audio", st.putFile("ting_" + tingid + ".wav", audio),
                        "radioid", radioid, "style", t[1], "recommend", t[3]));
                items.add(id);
            }
            // items: the programme ids, which ReadRoutes' subscription list reads.
            st.insert("radios", o("id", radioid, "title", r[0], "desc", r[1], "guide", r[2], "uid", host, "time", now - 86400L * n, "items", items,
                    "img", st.putFile("radio_" + radioid + ".png", Routes.solidPng(360, 360, 0x604080 + n * 0x101010))));
        }
    }
}

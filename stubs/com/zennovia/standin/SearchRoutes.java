// Part of the backend stand-in (see BackendStandIn): the search endpoints. They search
// the stand-in's own rows by the typed words: contents (articles, tings, topics, music; HomeRoutes and ReadRoutes
// seed them), users and collections (ReadRoutes: id, name, desc, uid, time, coverimg).
// A row matches when every word of the keyword is in its text, ignoring case; a blank keyword matches nothing.
// Following a user from the results is HomeRoutes' /attention/follow.php.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;

class SearchRoutes {
    private static final int PAGE = 10, ALL_ROWS = 3, HOT = 8, SUGGEST = 10;
    /** listByType's type numbers, 1..6. */
    private static final String[] TYPES = {"user", "collection", "ting", "article", "topic", "music"};

    static void register(BackendStandIn s) {
        Store st = s.store;

        // Hot: the searchable contents people look at most (views + likes + comments), newest first on a tie.
        s.route("/search/hot.php", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : st.table("contents")) if (code(c) > 0 && !title(c).isEmpty() && live(c)) rows.add(c);
            rows.sort(Comparator.comparingLong((Map<String, Object> c) -> -score(st, c)).thenComparingLong(c -> -num(c.get("id"))));
            JSONArray list = new JSONArray();
            for (Map<String, Object> c : rows.subList(0, Math.min(HOT, rows.size()))) {
                JSONObject o = o("id", c.get("id"), "title", title(c), "type", code(c));
                if (c.get("tingid") != null) o.put("tingInfo", ting(st, c, r.uid));
                list.add(o);
            }
            return ok(list);
        });

        // Suggestions: names and titles holding the words, those starting with them first.
        s.route("/search/suggest.php", r -> {
            List<String> words = words(r.get("keyword"));
            Set<String> first = new LinkedHashSet<>(), rest = new LinkedHashSet<>();
            List<String> names = new ArrayList<>();
            for (Map<String, Object> c : st.table("contents")) if (code(c) > 0 && live(c)) names.add(title(c));
            for (Map<String, Object> u : st.table("users")) names.add(str(u.get("uname")));
            for (Map<String, Object> c : st.table("collections")) names.add(str(c.get("name")));
            for (String n : names) {
                if (n.isEmpty() || !matches(n, words)) continue;
                (n.toLowerCase(Locale.ROOT).startsWith(words.get(0)) ? first : rest).add(n);
            }
            first.addAll(rest);
            List<String> list = new ArrayList<>(first);
            return ok(new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(SUGGEST, list.size())))));
        });

        // All: each kind's total and its first rows.
        s.route("/search/listOfAll.php", r -> {
            List<String> words = words(r.get("keyword"));
            JSONObject all = o("total", 0);
            long total = 0;
            for (String type : TYPES) {
                List<Map<String, Object>> hits = hits(st, type, words);
                total += hits.size();
                all.put(type, section(st, type, hits, 0, ALL_ROWS, r.uid));
            }
            all.put("total", total);
            return ok(all);
        });

        // By type: one kind, PAGE rows a page, pageNum from 1.
        s.route("/search/listByType.php", r -> {
            int type = r.getInt("type", 0);
            if (type < 1 || type > TYPES.length) return fail("搜索类型错误");
            List<Map<String, Object>> hits = hits(st, TYPES[type - 1], words(r.get("keyword")));
            return ok(section(st, TYPES[type - 1], hits, (Math.max(r.getInt("pageNum", 1), 1) - 1) * PAGE, PAGE, r.uid));
        });
    }

    private static List<Map<String, Object>> hits(Store st, String type, List<String> words) {
        List<Map<String, Object>> hits = new ArrayList<>();
        if (type.equals("user")) {
            for (Map<String, Object> u : st.table("users")) if (matches(str(u.get("uname")) + " " + str(u.get("desc")), words)) hits.add(u);
        } else if (type.equals("collection")) {
            for (Map<String, Object> c : st.table("collections")) if (matches(str(c.get("name")) + " " + str(c.get("desc")), words)) hits.add(c);
        } else {
            for (Map<String, Object> c : st.table("contents")) {
                if (type.equals(c.get("typeName")) && live(c) && matches(title(c) + " " + str(c.get("desc")) + " " + str(c.get("body")).replaceAll("<[^>]*>", " ")
                        + " " + str(c.get("singer")), words)) hits.add(c);
            }
            hits.sort(Comparator.comparingLong(c -> -num(c.get("id"))));
        }
        return hits;
    }

    /** {total, list}: list holds rows from..from+size as the app's UserInfo, CollInfo, TingInfo or ContentInfo. */
    private static JSONObject section(Store st, String type, List<Map<String, Object>> hits, int from, int size, String viewer) {
        JSONArray list = new JSONArray();
        for (Map<String, Object> row : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            if (type.equals("user")) {
                list.add(user(st, row.get("uid"), viewer));
            } else if (type.equals("collection")) {
                list.add(o("id", row.get("id"), "name", row.get("name"), "desc", row.get("desc"), "coverimg", row.get("coverimg"),
                        "addtime", row.get("time"), "userinfo", user(st, row.get("uid"), viewer)));
            } else if (type.equals("ting")) {
                list.add(ting(st, row, viewer));
            } else {
                list.add(o("id", row.get("id"), "title", title(row), "text", row.get("desc"), "img", row.get("img"), "coverimg", row.get("img"),
                        "addtime", row.get("time"), "views", num(row.get("views")), "likes", count(st, "likes", row), "comments", count(st, "comments", row),
                        "songid", row.get("songid"), "userinfo", user(st, row.get("uid"), viewer)));
            }
        }
        return o("total", hits.size(), "list", list);
    }

    private static JSONObject ting(Store st, Map<String, Object> c, String viewer) {
        return o("tingid", c.get("tingid"), "contentid", c.get("id"), "title", c.get("title"), "text", c.get("desc"), "imgUrl", c.get("img"),
                "musicUrl", c.get("audio"), "addtime", c.get("time"), "likes", count(st, "likes", c), "comments", count(st, "comments", c),
                "plays", num(c.get("views")), "userinfo", user(st, c.get("uid"), viewer));
    }

    /** UserInfo; status: 0 neither follows, 1 the viewer follows, 2 both, 3 only they follow the viewer. */
    private static JSONObject user(Store st, Object uid, String viewer) {
        Map<String, Object> u = st.find("users", "uid", uid);
        boolean mine = follows(st, viewer, uid), theirs = follows(st, uid, viewer);
        return o("uid", str(uid), "uname", u == null ? "user" + uid : u.get("uname"), "icon", u == null ? null : u.get("icon"),
                "desc", u == null ? null : u.get("desc"), "status", mine ? (theirs ? 2 : 1) : (theirs ? 3 : 0));
    }

    private static boolean follows(Store st, Object uid, Object touid) {
        for (Map<String, Object> f : st.table("follows")) if (str(f.get("uid")).equals(str(uid)) && str(f.get("touid")).equals(str(touid))) return true;
        return false;
    }

    // ---- helpers ----

    private static List<String> words(String keyword) {
        List<String> words = new ArrayList<>();
        for (String w : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty()) words.add(w);
        return words;
    }

    private static boolean matches(String text, List<String> words) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (!t.contains(w)) return false;
        return !words.isEmpty();
    }

    /** The hot list's type number of a content kind, 0 for kinds search doesn't show. */
    private static int code(Map<String, Object> c) {
        switch (str(c.get("typeName"))) {
            case "article": return 1;
            case "ting": return 17;
            case "topic": return 24;
            case "music": return 25;
            default: return 0;
        }
    }

    /** A content's title; a song without one goes by the song's name. */
    private static String title(Map<String, Object> c) {
        return str(c.get("title")).isEmpty() ? str(c.get("song")) : str(c.get("title"));
    }

    private static long score(Store st, Map<String, Object> c) {
        return num(c.get("views")) + count(st, "likes", c) + count(st, "comments", c);
    }

    private static int count(Store st, String table, Map<String, Object> c) {
        int n = 0;
        for (Map<String, Object> row : st.table(table)) if (str(row.get("contentid")).equals(str(c.get("id")))) n++;
        return n;
    }

    private static boolean live(Map<String, Object> c) { return num(c.get("deleted")) != 1; }

    private static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String str(Object v) { return v == null ? "" : String.valueOf(v); }

    private static long num(Object v) {
        try { return Long.parseLong(str(v).trim()); } catch (NumberFormatException e) { return 0; }
    }
}

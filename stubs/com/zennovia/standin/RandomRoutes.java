// Part of the backend stand-in (see BackendStandIn): the random player, "walkman". Each call of
// /headline/randomRadio.php settles the item the user was playing on that channel, then picks another at random:
// action "add" = it played to the end (heard: not offered again until the channel's round is over), "del" = the user
// skipped it (not offered again), "" = the player opened afresh. Channels: "music_default" = music posts whose song
// MusicRoutes serves, "favorite_default" = the user's liked tings and songs (login required), "RADIOID_default" = the
// tings of that radio (RadioRoutes' radios), any other id (the walkman's own ting channel) = all tings.
// Table randomPlays {uid, channelid, contentid, state: current | heard | skipped}. The reply is a NewFeedItemInfo
// whose content carries the songid and the talkId of the item's chat room.
package com.zennovia.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.live;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class RandomRoutes {
    private static final Random RANDOM = new Random();

    static void register(BackendStandIn s) {
        Store st = s.store;
        s.route("/headline/randomRadio.php", r -> {
            String channel = r.get("channelid");
            boolean favorite = channel.equals("favorite_default");
            if (favorite && out(r)) return fail("请先登录");
            List<Map<String, Object>> plays = new ArrayList<>();
            for (Map<String, Object> p : st.table("randomPlays")) {
                if (r.uid.equals(str(p.get("uid"))) && channel.equals(str(p.get("channelid")))) plays.add(p);
            }
            Object last = null;
            for (Map<String, Object> p : plays) {
                if (!"current".equals(p.get("state"))) continue;
                last = p.get("contentid");
                if (r.get("action").equals("add")) p.put("state", "heard");
                else if (r.get("action").equals("del")) p.put("state", "skipped");
                else st.table("randomPlays").remove(p);
            }
            List<Map<String, Object>> pool = new ArrayList<>(), heard = new ArrayList<>(), again = new ArrayList<>();
            for (Map<String, Object> c : kind(st, channel, favorite, r.uid)) {
                String state = "";
                for (Map<String, Object> p : plays) if (str(p.get("contentid")).equals(str(c.get("id")))) state = str(p.get("state"));
                if (state.equals("heard") && str(c.get("id")).equals(str(last))) again.add(c);
                else if (state.equals("heard")) heard.add(c);
                else if (!state.equals("skipped") && !state.equals("heard") && !str(c.get("id")).equals(str(last))) pool.add(c);
            }
            if (pool.isEmpty() && heard.isEmpty()) heard.addAll(again);
            if (pool.isEmpty() && !heard.isEmpty()) {
                // The round is over: what was heard comes round again, all but the item just finished (unless it was the only one).
                st.table("randomPlays").removeIf(p -> heard.stream().anyMatch(c -> str(c.get("id")).equals(str(p.get("contentid"))))
                        && r.uid.equals(str(p.get("uid"))) && channel.equals(str(p.get("channelid"))));
                pool.addAll(heard);
            }
            if (pool.isEmpty()) return fail(favorite ? "还没有喜欢的内容" : "这个频道暂时没有内容");
            Map<String, Object> c = pool.get(RANDOM.nextInt(pool.size()));
            st.insert("randomPlays", o("uid", r.uid, "channelid", channel, "contentid", c.get("id"), "state", "current"));
            c.putIfAbsent("talkId", "room" + c.get("id"));
            JSONObject it = HomeRoutes.item(st, null, c, r.uid);
            it.getJSONObject("content").putAll(o("talkId", c.get("talkId"), "songid", c.get("songid")));
            return ok(it);
        });
    }

    /** The channel's items: tings with audio (of the radio it names), music posts whose song the music service holds, or the user's liked ones of either. */
    private static List<Map<String, Object>> kind(Store st, String channel, boolean favorite, String uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> radio = st.find("radios", "id", channel.replaceFirst("_default$", ""));
        for (Map<String, Object> c : st.table("contents")) {
            boolean ting = "ting".equals(c.get("typeName")) && !str(c.get("audio")).isEmpty() && (radio == null || str(radio.get("id")).equals(str(c.get("radioid"))));
            boolean music = "music".equals(c.get("typeName")) && st.find("songs", "songId", c.get("songid")) != null;
            if (live(st, c.get("id")) == null) continue;
            if (favorite ? (ting || music) && liked(st, c, uid) : channel.equals("music_default") ? music : ting) rows.add(c);
        }
        return rows;
    }

    private static boolean liked(Store st, Map<String, Object> c, String uid) {
        for (Map<String, Object> l : st.table("likes")) {
            if (str(l.get("contentid")).equals(str(c.get("id"))) && uid.equals(str(l.get("uid")))) return true;
        }
        return false;
    }
}

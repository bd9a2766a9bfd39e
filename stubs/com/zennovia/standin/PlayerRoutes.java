// Part of the backend stand-in (see BackendStandIn): the radio player's extras and a user's tings.
// No paths of its own: the player uses HomeRoutes (ting info, likes, recommend),
// ReadRoutes (user info), WriteRoutes (collections) and PersonalRoutes (/ting/listByNJ.php). It seeds two more
// tings by the anchor of HomeRoutes' ting, so that the anchor has a list to page through and play in turn.
package com.zennovia.standin;

import java.util.Map;

import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;

class PlayerRoutes {
    static void register(BackendStandIn s) {
        Store st = s.store;
        Map<String, Object> first = st.find("contents", "typeName", "ting");
        byte[] audio = st.files.get("ting_" + first.get("tingid") + ".wav");
        String[][] tings = {{"Night radio: rain songs", "Songs for a rainy night."}, {"Night radio: old friends", "Two friends talk about their town."}};
        for (int i = 0; i < tings.length; i++) {
            String id = st.nextId(), tingid = st.nextId();
            st.insert("contents", o("id", id, "typeName", "ting", "uid", first.get("uid"), "title", tings[i][0], "desc", tings[i][1], "body", "",
                    "city", "", "detail", "", "time", now() - 86400L * (i + 1), "views", 0, "detailUrl", "zennovia://ting/" + tingid, "tingid", tingid,
                    "img", first.get("img"), "audio", st.putFile("ting_" + tingid + ".wav", audio)));
        }
    }
}

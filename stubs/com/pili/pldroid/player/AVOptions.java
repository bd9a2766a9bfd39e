// Stand-in for the PLDroid live player SDK (not served by any registry): only the members this app calls.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Named integer options for a PLMediaPlayer, e.g. "start-on-prepared" (1 = start once prepared). */
public class AVOptions {

    private final Map<String, Integer> mIntegers = new HashMap<>();

    public void setInteger(String key, int value) {
        mIntegers.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = mIntegers.get(key);
        return value != null ? value : defaultValue;
    }
}

// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.music.a.b;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** Reads one entity of the music service from its JSON. */
public class a<T> {
    private final Class<T> type;

    public a(Class<T> type) {
        this.type = type;
    }

    public T parse(JsonElement json) {
        return new Gson().fromJson(json, type);
    }
}

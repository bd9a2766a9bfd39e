// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.core.api;

import com.google.gson.JsonElement;

/** A reply of the music service: {"state": 0 when fine, "message": ..., "data": ...}. */
public class ApiResponse {
    private int state;
    private String message;
    private JsonElement data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}

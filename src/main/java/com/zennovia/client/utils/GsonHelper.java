package com.zennovia.client.utils;

import com.google.gson.Gson;
import com.selvanix.core.api.ApiResponse;

/**
 * One shared Gson for the Xiami SDK replies (ApiResponse envelopes).
 */
public class GsonHelper {

    private static GsonHelper instance;

    private final Gson gson = new Gson();

    public static synchronized GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    // A reply is usable when it succeeded (state 0) and carries data
    public boolean hasValidData(ApiResponse response) {
        return response != null && response.getState() == 0
                && response.getData() != null && !response.getData().isJsonNull();
    }
}

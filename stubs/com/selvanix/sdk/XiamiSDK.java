// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
// The SDK's entry point the app holds (GlobalApp.mXiamiSDK): raw requests to the music service,
// song look-up and the player.
package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.callback.OnlineSongCallback;
import com.selvanix.sdk.entities.OnlineSong;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class XiamiSDK extends MusicManager {

    public XiamiSDK(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    /** The JSON reply of an API method ("song.detail", "search.songs" ...). */
    public String xiamiSDKRequest(String method, HashMap<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        return musicLibraryManager.request(method, params);
    }

    /** Looks the song up on a new thread and answers there: 0 and the song, or -1 and null. */
    public void findSongById(long songId, final OnlineSongCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("song_id", songId);
        queryMusic("song.detail", params, new com.selvanix.music.a.a.a() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || response.getState() != 0 || response.getData() == null || !response.getData().isJsonObject()) {
                    callback.onResponse(-1, null);
                } else {
                    callback.onResponse(0, new com.selvanix.music.a.b.a<>(OnlineSong.class).parse(response.getData()));
                }
            }
        });
    }

    public MusicPlayer createMusicPlayer() {
        return new MusicPlayer();
    }
}

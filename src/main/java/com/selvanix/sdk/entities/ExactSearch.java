/*
 * Holds one exact search match, either an artist or an album, with its id and raw JSON.
 * parseExactData turns the JSON into an OnlineArtist or OnlineAlbum through a's parse, and
 * getExactObject returns that result.
 */
package com.selvanix.sdk.entities;

import com.google.gson.JsonObject;
import com.selvanix.music.a.b.a;

import java.io.Serializable;

/**
 * 精确搜索实体
 */
public class ExactSearch implements Serializable {

    public enum Type {
        artist, album
    }

    private long id;// 艺人或专辑id
    private Type type;// 精确搜索结果(专辑/艺人)
    private JsonObject data;// 解析专辑或艺人所需的json数据
    /**
     * Typed as Object, so callers check getType before casting to OnlineArtist or OnlineAlbum.
     */
    private Object mExact;// 艺人或专辑


    public Object getExactObject() {
        return mExact;
    }

    public Type getType() {
        return type;
    }

    // 对返回的数据进行解析，解析出精确结果的对象(artist/album)
    public void parseExactData() {
        Type type = getType();
        // With no type or no JSON, mExact keeps its previous value, which is null if parsing never
        // ran.
        if (type == null || data == null) {
            return;
        }
        switch (type) {
            case artist:
                mExact = new a<>(OnlineArtist.class).parse(data);
                break;
            case album:
                mExact = new a<>(OnlineAlbum.class).parse(data);
                break;
            default:
                break;
        }

    }
}

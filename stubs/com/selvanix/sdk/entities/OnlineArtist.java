// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.entities;

import java.io.Serializable;

/** An artist of the music service (an exact search result). */
public class OnlineArtist implements Serializable {
    private long artistId;
    private String artistName;
    private String artistLogo;

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistLogo() {
        return artistLogo;
    }
}

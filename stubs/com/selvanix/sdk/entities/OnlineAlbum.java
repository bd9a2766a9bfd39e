// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.entities;

import java.io.Serializable;

/** An album of the music service (an exact search result). */
public class OnlineAlbum implements Serializable {
    private long albumId;
    private String albumName;
    private String albumLogo;
    private String artistName;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public String getArtistName() {
        return artistName;
    }
}

// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.player.a;

import android.media.MediaPlayer;

/** Makes the media player the player manager drives. */
public class b {
    public static MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }
}

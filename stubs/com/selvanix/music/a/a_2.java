// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
// The app's key and secret for the music service (set by MusicManager).
package com.selvanix.music.a;

public class a_2 {
    public static String APP_KEY;
    public static String APP_SECRET;
}

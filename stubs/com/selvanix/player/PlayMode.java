// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.player;

public enum PlayMode {
    /** After the last song the list starts again. */
    LOOP_LIST,
    /** The current song repeats. */
    LOOP_SINGLE
}

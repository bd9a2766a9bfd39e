// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
    public AVIMException(String message) {
        super(message);
    }
}

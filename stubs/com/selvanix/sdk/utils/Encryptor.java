// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
// The service this SDK came from stored song links in an encoded form, decoded here. That coding
// is hidden data and is not decoded: the stand-in music service serves plain links (as the app's
// own song model, which feeds MediaPlayer directly, already expects), and only those pass.
package com.selvanix.sdk.utils;

public class Encryptor {
    /** A plain link (scheme://... or an absolute path) unchanged; anything else gives null (no playable link). */
    public static String decryptUrl(String url) {
        if (url != null && (url.startsWith("/") || url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.+"))) {
            return url;
        }
        return null;
    }
}

// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.utils;

public class ImageUtil {
    /** The picture's link for a size in pixels; the stand-in music service serves each picture at one size. */
    public static String transferImgUrl(String url, int size) {
        return url;
    }
}

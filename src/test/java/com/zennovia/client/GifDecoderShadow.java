/*
 * Stands in for android-gif-drawable's native decoder handle so GIFs can be opened in Robolectric
 * tests, where that library cannot load. Each open method reads the first 10 bytes of its source,
 * takes the width and height from a GIF header, and returns a new handle number keyed in the
 * shared sizes map. getWidth and getHeight read that map, free removes the entry, and the decoder
 * always reports one frame.
 */
package com.zennovia.client;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Test host only: android-gif-drawable decodes in a native library that the JVM under Robolectric can't load.
 * This shadow of its decoder handle reads the GIF's header for the size and shows one frame
 * (robolectric.properties registers it).
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class GifDecoderShadow {
    /**
     * Width and height per handle; an entry lives from open until free.
     */
    private static final Map<Long, int[]> sizes = new HashMap<>();
    /**
     * Handle numbers start at 1 and only increase, so a freed handle is never handed out again.
     */
    private static long next = 1;

    /**
     * Synchronized so two concurrent opens can't get the same handle or race on the map.
     */
    private static synchronized long open(byte[] head) {
        int[] size = {16, 16};
        // Without 10 bytes of "GIF" header the size stays 16 x 16.
        if (head.length >= 10 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            // Bytes 6-7 and 8-9 are the little-endian logical screen width and height; for example
            // bytes 0x40, 0x01 give 64 | 1 << 8 = 320.
            size[0] = (head[6] & 255) | (head[7] & 255) << 8;
            size[1] = (head[8] & 255) | (head[9] & 255) << 8;
        }
        sizes.put(next, size);
        return next++;
    }

    private static byte[] head(InputStream in) {
        // Takes at most one read call; a short read counts as no header.
        byte[] b = new byte[10];
        try {
            int n = in.read(b);
            return n == 10 ? b : new byte[0];
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Implementation
    protected static long openFd(FileDescriptor fd, long offset) {
        try {
            FileInputStream in = new FileInputStream(fd);
            // The GIF starts at offset within the descriptor, so the header is read from there.
            in.getChannel().position(offset);
            return open(head(in));
        } catch (IOException e) {
            return open(new byte[0]);
        }
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) {
        return open(bytes);
    }

    @Implementation
    protected static long openStream(InputStream stream) {
        return open(head(stream));
    }

    @Implementation
    protected static long openFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return open(head(in));
        } catch (IOException e) {
            return open(new byte[0]);
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return sizes.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return sizes.get(handle)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    @Implementation
    protected static long renderFrame(long handle, Bitmap frame) {
        return -1;
    }

    @Implementation
    protected static long restoreRemainder(long handle) {
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        sizes.remove(handle);
    }
}

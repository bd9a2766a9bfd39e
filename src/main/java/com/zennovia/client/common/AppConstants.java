package com.zennovia.client.common;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, each ending in "/" so that a file name can be appended:
 * PIC_DIR the image cache (splash, covers, camera temp files), MP3_DIR downloaded and recorded
 * audio, IMAGE_DIR images the user saves, FILE_DIR other downloads (day/night videos). They are
 * created when this class loads.
 */
public class AppConstants {

    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zennovia/";
    public static final String PIC_DIR = ROOT_DIR + "pic/";
    public static final String MP3_DIR = ROOT_DIR + "mp3/";
    public static final String IMAGE_DIR = ROOT_DIR + "image/";
    public static final String FILE_DIR = ROOT_DIR + "file/";

    static {
        for (String dir : new String[]{PIC_DIR, MP3_DIR, IMAGE_DIR, FILE_DIR}) {
            new File(dir).mkdirs();
        }
    }
}

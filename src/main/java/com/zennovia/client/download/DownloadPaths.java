/*
 * Maps a download to its local MP3 path: the last segment of the play URL, cut at its final dot,
 * added to AppConstants.MP3_DIR. getFilePath and getCacheFilePath return the same path.
 */
package com.zennovia.client.download;

import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.DownLoadBean;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPaths {

	public static String getFileName(DownLoadBean entry) {
		URL url = null;
		try {
			url = new URL(entry.getPlayUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// URL.getFile includes any query string, so a query becomes part of the name before the
		// suffix is cut off.
		File file = new File(url.getFile());
		return stripSuffix(file.getName());
	}

	/** The name without its suffix; a name without one is used as is. */
	public static String stripSuffix(String name) {
		int dot = name.lastIndexOf(".");
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String getCacheFilePath(DownLoadBean entry) {
		// MP3_DIR is joined directly to the name with no separator added, so it needs to end with
		// one.
		return AppConstants.MP3_DIR +getFileName(entry);
	}

	public static String getFilePath(DownLoadBean entry) {
		return getCacheFilePath(entry);
	}

	public static String getCacheDirectory() {
		return AppConstants.MP3_DIR;
	}
}

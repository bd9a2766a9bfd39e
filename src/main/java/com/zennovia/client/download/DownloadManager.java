/*
 * The public face of the download system. It starts downloads and reads the task lists held by its
 * provider. It also deletes a task together with its file and keeps the observers that are told
 * about changes.
 */
package com.zennovia.client.download;

import com.zennovia.client.model.DownLoadBean;

import java.util.ArrayList;

public interface DownloadManager {

	public void download(DownLoadBean bean);

	public void updateDownload();

	public ArrayList<DownloadTask> getPlayList();

	public ArrayList<DownloadTask> getAllDownloads();

	public ArrayList<DownloadTask> getCompletedDownloads();

	public ArrayList<DownloadTask> getQueuedDownloads();

	public DownloadProvider getProvider();

	public void deleteDownload(DownloadTask download);

	public void registerDownloadObserver(DownloadObserver observer);

	public void deregisterDownloadObserver(DownloadObserver observer);

	public void notifyObservers();

}

/*
 * Holds the download tasks for the manager. It queues a task, records a task's completion, removes
 * a task, and returns the lists.
 */
package com.zennovia.client.download;

import java.util.ArrayList;

public interface DownloadProvider {
	
	public abstract void updateDownload();
	
	public abstract ArrayList<DownloadTask> getAllDownloads();
	
	public abstract ArrayList<DownloadTask> getCompletedDownloads();
	
	public abstract ArrayList<DownloadTask> getQueuedDownloads();
	
	public abstract ArrayList<DownloadTask> getPlayList();
	
	public abstract boolean queueDownload(DownloadTask task);

	public void downloadCompleted(DownloadTask task);

	public abstract void removeDownload(DownloadTask task);

}

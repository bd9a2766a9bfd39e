/*
 * Notified with the manager whenever the download lists, a status or the progress changes.
 */
package com.zennovia.client.download;

public interface DownloadObserver {

	
	public void onDownloadChanged(DownloadManager manager);


}

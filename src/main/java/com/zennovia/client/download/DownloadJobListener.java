/*
 * Callbacks a download task makes when its transfer starts and when it ends without failure or
 * cancellation.
 */
package com.zennovia.client.download;

public interface DownloadJobListener {

	public void downloadStarted();

	public void downloadEnded(DownloadTask task);

}

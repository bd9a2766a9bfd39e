/*
 * A thin manager that forwards list queries and deletion to a DownloadProviderImpl it creates. It
 * starts downloads by sending an Intent to DownloadService, and passes change events on to its
 * registered observers. The provider gets this manager in its constructor and calls
 * notifyObservers on it when its lists change.
 */
package com.zennovia.client.download;

import android.content.Context;
import android.content.Intent;

import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadManagerImpl implements DownloadManager {

	private DownloadProvider provider;
	private Context context;
	private ArrayList<DownloadObserver> observers;
	private static final String TAG = DownloadManagerImpl.class.getSimpleName();

	public DownloadManagerImpl(Context context) {
		this.context = context;
		observers = new ArrayList<DownloadObserver>();
		// The provider loads saved tasks from preferences and the database in its constructor, so
		// building this manager does that work on the calling thread.
		provider = new DownloadProviderImpl(this);
	}

	@Override
	public void download(final DownLoadBean bean) {
		// startService is called from a new thread, but the service still handles the Intent in
		// onStart on its main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(context, DownloadService.class);
				intent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
				// The bean travels as a Serializable extra, and DownloadService reads it back with
				// getSerializableExtra.
				intent.putExtra(DownloadService.EXTRA_PLAYLIST_ENTRY, bean);
				context.startService(intent);
				LogUtil.i(TAG, bean.getIsCache() + "");
			}
		}).start();

	}

	@Override
	public ArrayList<DownloadTask> getAllDownloads() {
		return provider.getAllDownloads();
	}

	@Override
	public ArrayList<DownloadTask> getCompletedDownloads() {
		return provider.getCompletedDownloads();
	}

	@Override
	public ArrayList<DownloadTask> getQueuedDownloads() {
		return provider.getQueuedDownloads();
	}

	@Override
	public DownloadProvider getProvider() {
		return provider;
	}

	@Override
	public ArrayList<DownloadTask> getPlayList() {
		return provider.getPlayList();
	}

	@Override
	public void updateDownload() {
		 provider.updateDownload();
	}

	@Override
	public void deleteDownload(DownloadTask task) {
		// The provider cancels an unfinished transfer and removes the task from its list, the
		// preference cache and the database before the file is deleted.
		provider.removeDownload(task);
		deleteDownloadFile(task);
	}

	private void deleteDownloadFile(DownloadTask task) {
		// Uses the same path DownloadFileTask writes to: the file name of the play URL without its
		// suffix.
		String path = DownloadPaths.getFilePath(task.getBean());
		File mp3 = new File(path);
		if (mp3.exists()) {
			mp3.delete();
		}
	}

	@Override
	public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized void registerDownloadObserver(DownloadObserver observer) {
		observers.add(observer);
	}

	/**
	 * Synchronized with register and deregister so the list does not change while it is being
	 * walked. Observers run on the caller's thread, which includes the download worker thread when
	 * progress changes.
	 */
	@Override
	public synchronized void notifyObservers() {
		for (DownloadObserver observer : observers) {
			observer.onDownloadChanged(this);
		}
	}
	
	
}

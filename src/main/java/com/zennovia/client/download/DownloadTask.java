/*
 * Tracks one download's bean, byte counts, percentage and listener, and starts the
 * DownloadFileTask that does the transfer. Status lives in the bean's isDownLoad field, so setting
 * it changes the bean the provider saves. Status and progress changes notify the observers of the
 * application-wide manager.
 */
package com.zennovia.client.download;

import android.os.AsyncTask;
import android.os.Build;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.DownLoadBean;

public class DownloadTask {

    /**
     * Status codes stored in the bean's isDownLoad field.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_QUEUED = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_FAILED = 3;

    private DownLoadBean bean;
    private int progress = 0;
    private int totalSize;
    private int downloadedSize;
    private boolean paused;
    private DownloadJobListener listener;
    private DownloadManager manager;
    private DownloadFileTask downloadTask;

    public DownloadTask(DownLoadBean bean) {
        this.bean = bean;
        // Read once from the application object; setStatus skips notifying when it is null.
        manager = GlobalApp.mDownloadManager;
    }

    public DownLoadBean getBean() {
        return bean;
    }

    public void start() {
        downloadTask = new DownloadFileTask(this);
        // From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor is used
        // to let downloads run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
            downloadTask.execute(new Void[0]);
    }

    public void onWaiting() {
    }

    public void onStopped() {
    }

    public void cancel() {
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    public void setListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * Example: with a totalSize of 5000, a downloaded size of 2500 gives 250000 / 5000 = 50.
     * Observers are told only when the whole percentage changes. totalSize has to be nonzero for
     * the division.
     */
    public void updateDownloadedSize(int size) {
        this.downloadedSize = size;
        int oldProgress = progress;
        // long arithmetic so large files do not overflow the percentage
        progress = (int) (downloadedSize * 100L / totalSize);
        setProgress(progress);
        if (progress != oldProgress)
            manager.notifyObservers();
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void notifyStarted() {
        if (listener != null)
            listener.downloadStarted();
        progress = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStatus(int status) {
        // Writes straight into the bean, so the status goes into the database whenever the
        // provider saves that bean.
        bean.setIsDownLoad(status);
        if (manager != null)
            manager.notifyObservers();
    }

    public int getStatus() {
        return bean.getIsDownLoad();
    }

    public void notifyFinished() {
        // Only a started task that was not cancelled and did not fail reports completion. Progress
        // becomes 100 after the listener returns, and only on this path.
        if (downloadTask != null && !downloadTask.isCancelled() && bean.getIsDownLoad() != STATUS_FAILED) {
            if (listener != null)
                listener.downloadEnded(this);
            progress = 100;
        }
    }
}

/*
 * A background service that takes add-to-download Intents, asks the shared provider whether each
 * entry may be queued, and starts a DownloadTask for it. When a task ends without failure, its
 * listener records the completion in the provider and posts a completion broadcast and a
 * notification that opens the download list. The provider comes from the application-wide download
 * manager in onCreate, so that manager has to exist before the service starts. The service does
 * not support binding.
 */
package com.zennovia.client.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

public class DownloadService extends Service {

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_PLAYLIST_ENTRY = "down_entry";
    /**
     * This action is broadcast here when a download completes, and by the provider when a cached
     * entry becomes a regular download.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "zennovia.download.complete";
    /**
     * The notification id is fixed, so each new completion notification replaces the one before
     * it.
     */
    private static final int DOWNLOAD_NOTIFY_ID = 48;
    private static final String TAG = DownloadService.class.getSimpleName();
    private DownloadProvider mDownloadProvider;
    private NotificationManager mNotificationManager = null;
    /**
     * Attached to every accepted task. downloadEnded runs on the main thread from onPostExecute,
     * and only for a task that was neither cancelled nor failed.
     */
    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {
        @Override
        public void downloadStarted() {
        }

        @Override
        public void downloadEnded(DownloadTask task) {
            mDownloadProvider.downloadCompleted(task);
            displayNotifcation(task);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The provider is shared with GlobalApp.mDownloadManager, so the queue checks here see the
        // same task list the screens read.
        mDownloadProvider = GlobalApp.mDownloadManager.getProvider();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null && intent.getAction().equals(ACTION_ADD_TO_DOWNLOAD)) {
            DownLoadBean entry = (DownLoadBean) intent.getSerializableExtra(EXTRA_PLAYLIST_ENTRY);
            addToDownloadQueue(entry);
            LogUtil.i(TAG, "onStart" + entry.getIsCache());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void displayNotifcation(DownloadTask task) {
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        sendBroadcast(intent);
        CharSequence title = "下载";
        CharSequence message = task.getBean().getTingName()+" 下载完成";
        // Request code and flags are 0; tapping the notification opens MyDownloadActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MyDownloadActivity.class), 0);
        Notification.Builder builder = new Notification.Builder(this);
        // The later setAutoCancel(true) replaces this false, so tapping the notification dismisses
        // it.
        builder.setAutoCancel(false);
        builder.setTicker(message);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // getNotification is the deprecated form of build, which is why the deprecation warning is
        // suppressed.
        Notification notification = builder.getNotification();
        mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);

    }

    public void addToDownloadQueue(DownLoadBean entry) {
        DownloadTask task = new DownloadTask(entry);
        LogUtil.i(TAG, "=========addToDownloadQueue============" + entry.getIsCache());
        // An accepted task is marked queued, given the listener and started. A preference flag and
        // a new_download broadcast with hasNew true then announce it. A refused entry shows a
        // toast and stops the service.
        if (mDownloadProvider.queueDownload(task)) {
            ToastUtils.showToast(DownloadService.this, "已加入下载列表");
            task.setStatus(DownloadTask.STATUS_QUEUED);
            // The listener has to be set before start so that notifyStarted and notifyFinished can
            // reach it.
            task.setListener(mDownloadJobListener);
            task.start();
            LogUtil.i(TAG, task.getBean().getPlayUrl());
            PreferenceUtils.putBoolean("com.zennovia.client.new.download", true);
            Intent in = new Intent();
            in.setAction("new_download");
            in.putExtra("hasNew", true);
            GlobalApp.mContext.sendBroadcast(in);
        } else {
            ToastUtils.showToast(DownloadService.this, "已经下载过了");
            stopSelf();
        }
    }
}

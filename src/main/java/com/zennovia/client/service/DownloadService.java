/*
 * Runs downloads as a started service. An ACTION_ADD_TO_DOWNLOAD intent carries a serialized
 * DownLoadBean, which is wrapped in a DownloadTask and offered to the shared DownloadProvider
 * taken from GlobalApp in onCreate. An accepted task is started with a listener, and when it ends
 * the provider is told first, then a completion broadcast and a status-bar notice follow. If the
 * provider refuses a task, the service stops. The notification manager fetched in onCreate is used
 * both on completion and in onDestroy, so onCreate must run before either of them.
 */
package com.zennovia.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.download.DownloadProvider;
import com.zennovia.client.download.DownloadTask;
import com.zennovia.client.download.DownloadJobListener;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;

public class DownloadService extends Service {

    /**
     * Broadcast action sent each time a task finishes, just before the completion notice is
     * posted.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "zennovia.download.complete";

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";

    public static final String EXTRA_DOWN_ENTRY = "down_entry";

    /**
     * Shared provider obtained in onCreate. It decides whether a task is queued and is told when
     * each task ends.
     */
    private DownloadProvider downloadManager;
    private static final String TAG = DownloadService.class.getSimpleName();


    /**
     * Returning null means clients cannot bind and must send intents instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * One fixed ID, so each completion notice replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0;

    private NotificationManager notificationManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadManager = GlobalApp.mDownloadManager.getProvider();
    }

    //添加到下载列表
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Only add requests are handled here; any other action leaves the start request without
        // effect.
        if (intent!=null && intent.getAction().equals(ACTION_ADD_TO_DOWNLOAD)) {
            DownLoadBean entry = (DownLoadBean) intent.getSerializableExtra(EXTRA_DOWN_ENTRY);
            addToDownloadQueue(entry);
            LogUtil.debug(TAG, "onStart" + entry.getIsCache());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every notification this service posted, including the last completion notice.
        notificationManager.cancelAll();
    }

    /**
     * One listener is shared by every started task. downloadEnded updates the provider before
     * notifying the user.
     */
    private DownloadJobListener downloadListener = new DownloadJobListener() {

        @Override
        public void downloadEnded(DownloadTask task) {
            downloadManager.downloadCompleted(task);
            showCompleteNotification(task);
        }

        @Override
        public void downloadStarted() {
        }
    };

    private void showCompleteNotification(DownloadTask task) {
        sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE));
        String title = task.getBean().getTingName() + " 下载完成";
        Notification notification = new Notification(R.drawable.ic_logo_36, title, System.currentTimeMillis());
        // Tapping opens MyDownloadActivity. The auto-cancel flag below removes the notice once it
        // is tapped.
        notification.setLatestEventInfo(this, "下载", title, PendingIntent.getActivity(this, 0, new Intent(this, MyDownloadActivity.class), 0));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * Builds a task for the entry and asks the provider to queue it. Only an accepted task gets
     * status 1, the shared listener and start(). It also sets the hasNewDownLoad preference and
     * broadcasts it, so a message-box badge can appear.
     */
    public void addToDownloadQueue(DownLoadBean entry) {
        DownloadTask task = new DownloadTask(entry);
        LogUtil.debug(TAG,"=========addToDownloadQueue============"+entry.getIsCache());

        if (downloadManager.queueDownload(task)) {
            task.setStatus(1);
            task.setListener(downloadListener);
            task.start();
            LogUtil.debug(TAG, task.getBean().getPlayUrl());

                //消息盒子小圆点
                PreferenceUtils.putBoolean("hasNewDownLoad",true);
                Intent boxIntent=new Intent();
                boxIntent.setAction("zennovia.messagebox.action.broadcast");
                boxIntent.putExtra("hasNewDownLoad", true);
                GlobalApp.mContext.sendBroadcast(boxIntent);
        } else {
            // When the provider refuses the task, the task is never started and the service asks
            // to stop itself.
            stopSelf();
        }


    }

    /**
     * Stops the service only when the provider reports an empty download list; any entry keeps it
     * running.
     */
    public void stopIfQueueEmpty() {
        if (downloadManager.getAllDownloads().size() == 0) {
            stopSelf();
        }

    }
}

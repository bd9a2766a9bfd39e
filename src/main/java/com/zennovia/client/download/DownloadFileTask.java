/*
 * Runs one download on a background AsyncTask. The task is told it started before the work begins,
 * and the worker streams the play URL into a local file while reporting the byte count to the
 * task. When the worker ends, the task is told it finished. downloadFile opens an HTTP GET,
 * records the content length as the task's total size, and writes to the path from DownloadPaths.
 * It then fetches the bean's picture synchronously into the picture directory. Failures mark the
 * task as failed, and notifyFinished later uses that status to skip the completion listener.
 */
package com.zennovia.client.download;

import android.os.AsyncTask;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.utils.LogUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = DownloadFileTask.class.getSimpleName();
    /**
     * The task being downloaded; the worker thread sends it the total size, the running byte count
     * and status changes.
     */
    DownloadTask task;

    public DownloadFileTask(DownloadTask task) {
        this.task = task;
        LogUtil.d(TAG, task.getBean().getPlayUrl());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, and resets the task's progress to zero.
        task.notifyStarted();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downloadFile(task);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is ignored; the task decides from its own status whether to report
        // completion. AsyncTask does not call this after a cancel; it calls onCancelled instead.
        task.notifyFinished();
        super.onPostExecute(result);
    }

    @SuppressWarnings("resource")
    public static Boolean downloadFile(DownloadTask task) {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        // Stays false unless both the stream copy and the picture step finish; each catch also
        // sets it back to false.
        Boolean result = false;
        HttpURLConnection connection = null;
        try {
            DownLoadBean bean = task.getBean();
            URL url = new URL(bean.getPlayUrl());
            LogUtil.d("开始下载MP3", bean.getPlayUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Connecting is limited to 3 seconds and each read to 60 seconds.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1; Trident/5.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; InfoPath.2; .NET4.0C; .NET4.0E)");
            connection.connect();
            // getContentLength returns -1 when the server sends no length, and that value is
            // stored unchanged as the total used for the percentage.
            int contentLength = connection.getContentLength();
            task.setTotalSize(contentLength);
            String path = DownloadPaths.getFilePath(bean);
            File file = new File(path);
            if (file.exists()) {
                file.deleteOnExit();
            }
            // The result of createNewFile is replaced later by the final outcome, so a false here
            // does not stop the download; FileOutputStream truncates the file in either case.
            result = file.createNewFile();
            outStream = new FileOutputStream(file);
            inStream = connection.getInputStream();
            if (inStream == null) {
                outStream.close();
                return false;
            }
            int readed;
            byte[] buffer = new byte[1024];
            // Reads up to 1 KB at a time until read returns -1 at the end of the stream. Example:
            // a 2,500-byte body could arrive in reads of 1024, 1024 and 452 bytes, raising the
            // downloaded size to 1024, 2048 and then 2500.
            while ((readed = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readed);
                // Each chunk adds to the running size. That recomputes the percentage and notifies
                // observers, on this worker thread, whenever the whole percentage changes.
                task.updateDownloadedSize(task.getDownloadedSize() + readed);
            }
            outStream.close();
            // Blocks this worker thread until the picture request ends; a failed picture is
            // ignored and does not change the result.
            downloadPicture(task.getBean());
            result = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            task.setStatus(DownloadTask.STATUS_FAILED);
            LogUtil.e("MalformedURLException", e.toString());
            result = false;
        } catch (ProtocolException e) {
            e.printStackTrace();
            task.setStatus(DownloadTask.STATUS_FAILED);
            LogUtil.e("ProtocolException", e.toString());
            result = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            task.setStatus(DownloadTask.STATUS_FAILED);
            LogUtil.e("FileNotFoundException", e.toString());
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            task.setStatus(DownloadTask.STATUS_FAILED);
            LogUtil.e("IOExceptions", e.toString());
            result = false;
        } finally {
            // On success the output stream is already closed, and closing a FileOutputStream a
            // second time does nothing.
            closeQuietly(inStream);
            closeQuietly(outStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Close errors are printed and swallowed, so cleanup never replaces the download's outcome.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picture is stored under AppConstants.PIC_DIR, with its file name made by Universal Image
     * Loader's Md5FileNameGenerator from the picture URL.
     */
    private static void downloadPicture(DownLoadBean bean) {
        com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
        final File picFile = new File(AppConstants.PIC_DIR + fileNameGenerator.generate(bean.getPicUrl()));
        // SyncHttpClient runs the request on the calling thread, so downloadFile waits here before
        // it returns.
        SyncHttpClient client = new SyncHttpClient();
        client.get(GlobalApp.mContext, bean.getPicUrl(), new FileAsyncHttpResponseHandler(picFile) {
            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, File arg3) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.e(TAG, "下载成功" + picFile.getAbsolutePath());
            }
        });
    }
}

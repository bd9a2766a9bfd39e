/*
 * Lists DownloadTask rows with a title, an author, a round progress bar and status marks for
 * complete, cached and failed, and has an edit mode for picking tasks to delete. In edit mode a
 * row tap adds or removes the task in selectedList and sets its paused flag. delete() then passes
 * each selected task to the global download manager and empties the selection. Outside edit mode a
 * tap plays: playTing turns every task in mList into a TingInfo and gives them to PlayList on a
 * background thread. Tapping the fail view restarts a download by deleting the task and queuing
 * its bean again.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.download.DownloadTask;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadAdapter extends BaseAdapter {
    /**
     * Ting ids already added to tingInfos, so each id enters tingInfos at most once.
     */
    private List<String> idList;

    /**
     * Log tag for the selection-size message written in edit mode.
     */
    private final String TAG = MyDownloadAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DownloadTask> mList;
    private DownLoadDbManager downLoadBeanManager;

    /**
     * Tasks picked in edit mode. Row taps change it, and delete() consumes it.
     */
    private List<DownloadTask> selectedList;

    /**
     * setEdit only stores the flag. The caller must refresh the list for the checkboxes to appear
     * or disappear.
     */
    private boolean isEdit;

    private ArrayList<TingInfo> tingInfos;

    public MyDownloadAdapter(ArrayList<DownloadTask> list, Context context) {
        this.mList = list;
        this.mContext = context;
        tingInfos = new ArrayList<>();
        downLoadBeanManager = DownLoadDbManager.getInstance(context);
        selectedList = new ArrayList<>();
        idList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadViewHolder viewHolder;
        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // from its tag.
        if(convertView == null) {
            viewHolder = new DownloadViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_my_download, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(
                    R.id.adapter_my_download_title_tx);
            viewHolder.authorTextView = (TextView) convertView.findViewById(
                    R.id.adapter_my_download_author_tx);
            viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(
                    R.id.adapter_my_download_round_progress);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(
                    R.id.adapter_my_download_check_box);
            viewHolder.failView = convertView.findViewById(
                    R.id.adapter_my_download_fail_view);
            viewHolder.cacheImageView = (ImageView) convertView.findViewById(
                    R.id.adapter_my_download_cache_img);
            viewHolder.completeImageView = (ImageView) convertView.findViewById(
                    R.id.adapter_my_download_complete_img);

            viewHolder.spaceView = convertView.findViewById(
                    R.id.adapter_my_download_space_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }

        final DownloadTask task = mList.get(position);

        // tingInfos is built here as rows are drawn. A ting is appended the first time its row
        // appears, so tingInfos holds only rows shown so far, in the order they first appeared.
        if(!idList.contains(task.getBean().getTingId())) {
            idList.add(task.getBean().getTingId());
            tingInfos.add(TingInfoUtils.toTingInfo(task.getBean()));
        }

        // Every optional mark is hidden first because a recycled row keeps its last state. The
        // checks below turn on only what this task needs.
        viewHolder.cacheImageView.setVisibility(View.GONE);
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.completeImageView.setVisibility(View.GONE);
        viewHolder.failView.setVisibility(View.GONE);
        viewHolder.completeImageView.setVisibility(View.GONE);
        viewHolder.spaceView.setVisibility(View.GONE);

        viewHolder.titleTextView.setText(task.getBean().getTingName());
        viewHolder.authorTextView.setText("by: " + task.getBean().getTingPlayAuthor());

        // A progress of zero or less is drawn as 0. For example, -1 shows an empty ring.
        if (task.getProgress() > 0) {
            viewHolder.progressBar.setProgress(task.getProgress());
        } else {
            viewHolder.progressBar.setProgress(0);
        }
        // A task counts as complete at progress 100 or when its bean's download state is 2. Either
        // way the complete icon replaces the progress bar.
        if (task.getProgress() == 100 || task.getBean().getIsDownLoad() == 2) {
                viewHolder.completeImageView.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            // The cache icon appears only when the bean's cache flag is 1. Otherwise it stays
            // hidden from the reset above.
            if (task.getBean().getIsCache() == 1) {
                viewHolder.cacheImageView.setVisibility(View.VISIBLE);
            }

            // A checked box means the task is in selectedList.
            if (selectedList.contains(task)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // In edit mode the checkbox replaces the progress bar on every row, and the fail view
            // stays hidden.
            if (isEdit) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);

                // The spacer shows only under the last row in edit mode. With 5 tasks that is
                // position 4.
                if (position == mList.size() - 1) {
                    viewHolder.spaceView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.spaceView.setVisibility(View.GONE);
                }
            } else {
                // Status 3 marks a failed download
                if (task.getStatus() == 3) {
                    viewHolder.failView.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);

                }
            }

            // Both listeners are set again on every bind so they act on this row's task and
            // position.
            setOnCheckChange(convertView, viewHolder.checkBox, task, position);
            // The fail view gets its listener on every row, but it can be tapped only where it is
            // visible, which is status 3 outside edit mode.
            resumeDownLoad(viewHolder.failView, task);

        return convertView;
    }

    private void setOnCheckChange(View view, final CheckBox checkBox, final DownloadTask task, final int position) {

        // The listener is on the whole row. In edit mode the checkbox is set directly, so no list
        // refresh is needed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEdit) {
                    // Deselecting clears the task's paused flag and selecting sets it. Two taps on
                    // one row leave it unselected and not paused.
                    if (selectedList.contains(task)) {
                        selectedList.remove(task);
                        checkBox.setChecked(false);
                        task.setPaused(false);
                    } else {
                        task.setPaused(true);
                        selectedList.add(task);
                        checkBox.setChecked(true);
                    }
                    LogUtil.log(TAG, "" + selectedList.size());
                } else {
                    // Outside edit mode a row tap plays the list from this row instead of changing
                    // the selection.
                    playTing(position);
                }
            }
        });
    }

    private void resumeDownLoad(View view, final DownloadTask task) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old task is removed first, then the same bean is queued again as a new
                // download.
                GlobalApp.mDownloadManager.deleteDownload(task);
                GlobalApp.mDownloadManager.download(task.getBean());
            }
        });
    }

    private class DownloadViewHolder {
        private TextView titleTextView;
        private TextView authorTextView;
        private RoundProgressBar progressBar;
        private CheckBox checkBox;
        private View failView;
        private ImageView cacheImageView;
        private ImageView completeImageView;
        private View spaceView;
    }

    /**
     * Only the download manager and selectedList change here. Removing the rows from mList and
     * redrawing are left to the caller.
     */
    public void delete() {
        for (DownloadTask task : selectedList) {
            GlobalApp.mDownloadManager.deleteDownload(task);
        }
        selectedList.clear();

    }

    /**
     * Runs on a background thread, and a list of every row in mList becomes the play list each time.
     */
    private void playTing(final int position) {
        // The play list is built from every task in mList, on the calling thread, before the
        // worker starts. It does not use the tingInfos gathered in getView.
        final ArrayList<TingInfo> infos = new ArrayList<>();
        for (DownloadTask item : mList) {
            infos.add(TingInfoUtils.toTingInfo(item.getBean()));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(tingInfos == null) {
                    return;
                }
                PlayList.getInstance().setList(infos);
                // The position must fall inside the new list. With 3 tasks, position 2 plays,
                // since 3 >= 3, but position 3 sets the list and starts nothing.
                if(infos.size() >= position + 1) {
                    PlayList.getInstance().playAt(position);
                    Intent intentS = new Intent(mContext, PlayerService.class);
                    intentS.setAction("com.zennovia.player.start");
                    mContext.startService(intentS);
                    Intent intentP = new Intent(mContext, PlayerActivity.class);
                    mContext.startActivity(intentP);

                }
            }
        }).start();
    }
}

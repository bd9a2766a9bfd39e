/*
 * Keeps the in-memory list of download tasks in step with two stored lists. One is a database of
 * saved downloads; the other is a JSON list of TingInfo kept in preferences under
 * cache_data_today_ting for cache entries. At construction the list is filled from the preference
 * cache first and then from the database. queueDownload decides by ting id whether a new task may
 * run, and downloadCompleted saves finished tasks and then either drops them from the cache list
 * or pushes them onto it. removeDownload clears a task from all three places. queueDownload,
 * downloadCompleted and removeDownload each end by calling notifyObservers on the manager.
 */
package com.zennovia.client.download;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadProviderImpl implements DownloadProvider {

	/**
	 * New tasks are inserted at index 0, and getAllDownloads sorts this same list in place on
	 * every call.
	 */
	private ArrayList<DownloadTask> allDownloads;
	private ArrayList<DownloadTask> completedDownloads;
	private ArrayList<DownloadTask> queuedDownloads;
	private DownloadManager manager;
	private static final String TAG = DownloadProviderImpl.class.getSimpleName();
	private DownLoadDbManager database;

	public DownloadProviderImpl(DownloadManager manager) {
		this.manager = manager;
		database = DownLoadDbManager.getInstance(GlobalApp.mContext);
		loadDownloads();
	}

	private void loadDownloads() {
		// Cache entries come first and database entries are appended without any check, so a ting
		// in both stores gets two tasks.
		allDownloads = (ArrayList<DownloadTask>) loadCachedDownloads();
		allDownloads.addAll(database.getDownloadTasks());
		if (allDownloads == null)
			allDownloads = new ArrayList<DownloadTask>();

	}

	@Override
	public ArrayList<DownloadTask> getAllDownloads() {
		// Sorts in descending order of isCache, so cache entries (1) come before downloaded ones
		// (0), and the stable sort keeps insertion order within each group. The live field is
		// returned, so callers that change it change the provider's state.
		Collections.sort(allDownloads, new DownloadComparator());
		return allDownloads;
	}

	@Override
	public void downloadCompleted(DownloadTask task) {
		// isCache 0 marks a regular download: it is saved as complete and its entry is dropped
		// from the preference cache. Any other value saves it and also puts it at the front of the
		// cache list. In both cases observers are notified before the cache list is updated.
		if (task.getBean().getIsCache() == 0) {
			DownLoadBean downLoadBean = task.getBean();
			downLoadBean.setIsDownLoad(DownloadTask.STATUS_COMPLETE);
			database.save(downLoadBean);
			manager.notifyObservers();
			removeFromCache(task);
		} else {
			DownLoadBean downLoadBean = task.getBean();
			downLoadBean.setIsDownLoad(DownloadTask.STATUS_COMPLETE);
			database.save(downLoadBean);
			manager.notifyObservers();
			saveToCache(task);
		}
	}

	@SuppressWarnings("unchecked")
	private void saveToCache(DownloadTask task) {
		String cacheData = PreferenceUtils.getString("cache_data_today_ting");
		List<TingInfo> list;
		if (!cacheData.equals("")) {
			list = JSON.parseArray(cacheData, TingInfo.class);
			list.add(0, TingInfoUtils.toTingInfo(task.getBean()));
			// The cache list holds at most two entries: after a new one is added at the front, the
			// last one is dropped along with its task and its file. Example: stored [B, A] plus
			// new C gives [C, B, A], so A is removed and [C, B] is written back.
			if (list.size() > 2) {
				String deleteTingId = list.get(list.size()-1).getTingid();
				LogUtil.d(TAG,list.get(list.size()-1).getTitle());
				list.remove(list.get(list.size()-1));
				for (DownloadTask download : this.getAllDownloads()) {
					if (download.getBean().getTingId().equals(deleteTingId)) {
						LogUtil.d(TAG,"==="+download.getBean().getTingName());
						// Removing from the list while looping over it works here only because the
						// loop breaks right after the removal.
						this.getAllDownloads().remove(download);
						File file = new File(DownloadPaths.getCacheFilePath(download.getBean()));
						if (file.exists()) {
							file.delete();
						}
						break;
					}
				}
			}

		} else {
			list = new ArrayList<TingInfo>();
			list.add(TingInfoUtils.toTingInfo(task.getBean()));
		}
		// The list is written back as JSON whether or not an entry was dropped.
		PreferenceUtils.putString("cache_data_today_ting", JSON.toJSONString(list));
	}

	/**
	 * Every restored entry is marked as a cache entry (isCache 1) and as complete, whatever the
	 * stored TingInfo held.
	 */
	private List<DownloadTask> loadCachedDownloads() {
		String cacheData = PreferenceUtils.getString("cache_data_today_ting");
		List<DownloadTask> downLoads = new ArrayList<DownloadTask>();
		if (!cacheData.equals("")) {
			List<TingInfo> list = JSON.parseArray(cacheData, TingInfo.class);
			for (TingInfo tingInfo : list) {
				DownloadTask download = new DownloadTask(TingInfoUtils.toDownLoadBean(tingInfo));
				download.getBean().setIsCache(1);
				download.setStatus(DownloadTask.STATUS_COMPLETE);
				downLoads.add(download);
			}
		}
		return downLoads;
	}

	/**
	 * Drops the first entry whose ting id matches and rewrites the list; when no list is stored,
	 * nothing is written.
	 */
	private void removeFromCache(DownloadTask task) {
		String cacheData = PreferenceUtils.getString("cache_data_today_ting");
		if (!cacheData.equals("")) {
			List<TingInfo> list = JSON.parseArray(cacheData, TingInfo.class);
			for (TingInfo tingInfo : list) {
				if (tingInfo.getTingid().equals(task.getBean().getTingId())) {
					list.remove(tingInfo);
					// The break stops the for-each loop right after the removal, so it never goes
					// on over a list that has changed.
					break;
				}
			}
			PreferenceUtils.putString("cache_data_today_ting", JSON.toJSONString(list));
		}
	}

	@Override
	public boolean queueDownload(DownloadTask task) {
		LogUtil.d(TAG, task.getBean().getIsCache() + "");
		boolean ok = true;
		List<DownloadTask> needDelete = new ArrayList<DownloadTask>();
		if (allDownloads.size() > 0) {
			for (DownloadTask alltask : allDownloads) {
				if (alltask.getBean().getTingId().equals(task.getBean().getTingId())) {

					File file = new File(DownloadPaths.getCacheFilePath(task.getBean()));
					if (task.getBean().getIsCache() == 0) {
						// Known to the database with its file present means it is already
						// downloaded. With the file gone, the old task is replaced by the new one.
						if (database.hasDownloads(task.getBean().getTingId())) {
							if (file.exists()) {
								ok = false;
								break;
							} else {
								LogUtil.d(TAG, "据库表中存在,文件不存在,可以下载");
								needDelete.add(alltask);
								ok = true;
								break;
							}
						} else {// 如果表中没有，但缓存中有
							LogUtil.d(TAG, "数据库表中不存在,但是缓存中存在");
							// A cache-only copy becomes a regular download without being fetched
							// again: the new bean is saved as complete and dropped from the
							// preference cache, and a completion broadcast is sent.
							alltask.getBean().setIsCache(0);
							downloadCompleted(task);
							Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD_COMPLETE);
							GlobalApp.mContext.sendBroadcast(intent);
							ok = false;
							break;
						}
					} else if (task.getBean().getIsCache() == 1) {// 如果借点过来的是缓存中的
						LogUtil.d(TAG, "缓存中存在或者数据库中存在");
						ok = false;
						break;
					}

				}
			}
			if (needDelete.size() > 0) {
				// Removal waits until after the loop so the list is not changed while it is being
				// walked.
				allDownloads.removeAll(needDelete);
			}
		}
		if (ok) {
			// Accepted tasks go to the front of the list.
			allDownloads.add(0, task);
		}
		manager.notifyObservers();
		return ok;
	}

	@Override
	public ArrayList<DownloadTask> getCompletedDownloads() {
		return null;
	}

	@Override
	public ArrayList<DownloadTask> getQueuedDownloads() {
		return queuedDownloads;
	}

	@Override
	public void removeDownload(DownloadTask task) {
		//删除逻辑 如果是正在下载或者没有下载完成，先取消
		if (task.getProgress() < 100 && task.getBean().getIsDownLoad() != DownloadTask.STATUS_COMPLETE) {

			task.cancel();
		}

		allDownloads.remove(task);
		// Only cache entries have a preference record to remove; the database entry is deleted in
		// every case.
		if (task.getBean().getIsCache() == 1) {

			removeFromCache(task);
		}
		database.delete(task.getBean());
		manager.notifyObservers();
	}

	private class DownloadComparator implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareCacheStatus((DownloadTask) arg0, (DownloadTask) arg1);
		}

		/**
		 * Sorts in reverse order of isCache. Example: comparing a task with isCache 0 to one with
		 * 1 gives Integer(1).compareTo(0) = 1, so the task with 0 goes after.
		 */
		public int compareCacheStatus(DownloadTask task1, DownloadTask task2) {
			Integer num1 = task1.getBean().getIsCache();
			Integer num2 = task2.getBean().getIsCache();
			return num2.compareTo(num1);
		}
	}

	@Override
	public void updateDownload() {

	}

	@Override
	public ArrayList<DownloadTask> getPlayList() {
		return null;
	}

}

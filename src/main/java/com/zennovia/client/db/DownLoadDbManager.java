/*
 * Process-wide access point to the download table. getInstance opens the shared helper once and
 * keeps its download DAO, and every query and write goes through that DAO. SQL errors are printed
 * and swallowed, so callers get null, empty or false instead of exceptions. release hands the
 * helper back and clears the singleton so the next getInstance reopens it. getDownloadTasks turns
 * stored rows into DownloadTask objects.
 */
package com.zennovia.client.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zennovia.client.download.DownloadTask;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadDbManager {

    private static String TAG = DownLoadDbManager.class.getSimpleName();
    private DatabaseHelper helper;
    private static DownLoadDbManager instance = null;

    /**
     * Column name used to match downloads by id in hasDownloads.
     */
    private static final String TING_ID = "tingId";

    private Context context;
    private Dao<DownLoadBean, String> downLoadDao;

    private DownLoadDbManager(Context context) throws SQLException {
        this.context = context;
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        downLoadDao = helper.getDownLoadDao();
    }

    /**
     * Returns null when opening the helper or its DAO fails, and a later call retries because
     * instance stays null.
     */
    public static DownLoadDbManager getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new DownLoadDbManager(context);
            } catch (SQLException e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    /**
     * Releases the helper taken in the constructor and clears the singleton, so the next
     * getInstance builds a new manager.
     */
    public void release() {
        if (helper != null) {
            OpenHelperManager.releaseHelper();
        }
        helper = null;
        instance = null;
    }

    public void save(DownLoadBean downloadInfo) {
        try {
            // Inserts when no row has this id, otherwise overwrites the existing row.
            downLoadDao.createOrUpdate(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<DownLoadBean> downLoadInfoList) {
        // Each row is saved on its own; if one row fails, the error is printed and the loop moves
        // on.
        for (DownLoadBean info : downLoadInfoList) {
            save(info);
        }
    }

    /**
     * 1. 数据表的主键必须不为空
     * 2. 全部字段都更新,所以先查出之前的数据(cursor),然后将修改的数据更改后再调用该接口进行更新
     */
    public void update(DownLoadBean downloadBean) {
        if (downloadBean != null) {
            try {
                downLoadDao.update(downloadBean);
                LogUtil.log(TAG, "更新下载成功");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public DownLoadBean getById(String tingId) {
        DownLoadBean downLoadInfo = null;
        try {
            // Null when no row has this id or the query fails.
            downLoadInfo = downLoadDao.queryForId(tingId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downLoadInfo;
    }

    public void delete(DownLoadBean downLoadBean) {
        if (downLoadBean != null) {
            try {
                downLoadDao.delete(downLoadBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only on a query error; an empty table gives an empty list.
     */
    public List<DownLoadBean> getAll() {
        List<DownLoadBean> downLoadBeanList = new ArrayList<DownLoadBean>();
        try {
            downLoadBeanList = downLoadDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            downLoadBeanList = null;
        }
        return downLoadBeanList;
    }

    public boolean hasDownloads(String id) {
        Map<String, Object> field = new HashMap<String, Object>();
        field.put(TING_ID, id);
        // Matches rows with this tingId whose isDownLoad equals 2; at least one match returns
        // true, and a query error returns false.
        field.put("isDownLoad", 2);
        List<DownLoadBean> loadBeans = new ArrayList<DownLoadBean>();
        try {
            loadBeans = downLoadDao.queryForFieldValues(field);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return loadBeans != null && loadBeans.size() != 0;
    }

    /**
     * 注意: 本方法会根据下载的数据表生成所有对应的任务列表
     */
    public ArrayList<DownloadTask> getDownloadTasks() {
        ArrayList<DownloadTask> downLoadList = new ArrayList<>();
        List<DownLoadBean> downLoadDbList = new ArrayList<>();
        try {
            // On a query error the method returns an empty list rather than null.
            downLoadDbList = downLoadDao.queryForAll();
            if (downLoadDbList != null && downLoadDbList.size() > 0) {
                for (DownLoadBean downLoadBean : downLoadDbList) {
                    downLoadList.add(new DownloadTask(downLoadBean));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downLoadList;
    }
}

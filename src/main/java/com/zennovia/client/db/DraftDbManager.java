/*
 * Process-wide access point to the drafts table, built the same way as the download manager.
 * getInstance opens the shared helper and keeps its drafts DAO, and each call wraps one DAO
 * operation. SQL errors are printed, then turned into null or zero results. release hands the
 * helper back and clears the singleton.
 */
package com.zennovia.client.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zennovia.client.model.DraftInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DraftDbManager {

    private static String TAG = DraftDbManager.class.getSimpleName();
    private DatabaseHelper helper;
    private static DraftDbManager instance = null;

    private Context context;
    private Dao<DraftInfo, Integer> draftDao;

    private DraftDbManager(Context context) throws SQLException {
        this.context = context;
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        draftDao = helper.getDraftDao();
    }

    /**
     * Null when opening fails; the next call tries again.
     */
    public static DraftDbManager getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new DraftDbManager(context);
            } catch (SQLException e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    public void release() {
        if (helper != null) {
            OpenHelperManager.releaseHelper();
        }
        helper = null;
        instance = null;
    }

    public DraftInfo saveIfNotExists(DraftInfo draftInfo) {
        DraftInfo draft = null;
        try {
            // createIfNotExists returns the stored row when one with the same id exists, otherwise
            // the newly inserted draft; null means the call failed.
            draft = draftDao.createIfNotExists(draftInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return draft;
    }

    /**
     * 1. 数据表的主键必须不为空
     * 2. 全部字段都更新,所以先查出之前的数据(cursor),然后将修改的数据更改后再调用该接口进行更新
     */
    public void update(DraftInfo draftInfo) {
        if (draftInfo != null) {
            try {
                draftDao.update(draftInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when no draft has this id or the query fails.
     */
    public DraftInfo getById(int id) {
        DraftInfo draftInfo = null;
        try {
            draftInfo = draftDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return draftInfo;
    }

    /**
     * Returns the number of rows deleted: 0 for a null draft, a missing row or an error.
     */
    public int delete(DraftInfo draftInfo) {
        int code = 0;
        if (draftInfo != null) {
            try {
                code = draftDao.delete(draftInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Null only on a query error; an empty table gives an empty list.
     */
    public List<DraftInfo> getAll() {
        List<DraftInfo> draftList = new ArrayList<DraftInfo>();
        try {
            draftList = draftDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            draftList = null;
        }
        return draftList;
    }

    /**
     * Deletes the given drafts in one call and returns how many rows were removed, or 0 on error.
     */
    public int deleteAll(List<DraftInfo> drafts) {
        int code = 0;
        try {
            code = draftDao.delete(drafts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return code;
    }
}

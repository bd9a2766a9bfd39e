/*
 * ORMLite open helper for the app's SQLite database, which holds two tables: downloads and drafts.
 * It creates both tables on first open and adds the drafts table on any version upgrade if it is
 * absent. It caches one DAO per table until closed.
 */
package com.zennovia.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.DraftInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "zennovia.db";
    /**
     * Raising this makes the platform call onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 8;

    private Dao<DownLoadBean, String> downLoadDao = null;
    private Dao<DraftInfo, Integer> draftDao = null;

    /**
     * Ignores the name and version passed in; always opens zennovia.db at DB_VERSION.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Both creations share one try, so if creating the download table throws, the drafts table
        // is not created here.
        try {
            // 如果有多个的话,一起写入即可
            TableUtils.createTable(connectionSource, DownLoadBean.class);
            TableUtils.createTableIfNotExists(connectionSource, DraftInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Upgrades from any old version only add the drafts table when it is missing; the
            // download table is left as it is.
            TableUtils.createTableIfNotExists(connectionSource, DraftInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public Dao<DownLoadBean, String> getDownLoadDao() throws SQLException {
        if (downLoadDao == null) {
            downLoadDao = getDao(DownLoadBean.class);
        }
        return downLoadDao;
    }

    public Dao<DraftInfo, Integer> getDraftDao() throws SQLException {
        if (draftDao == null)
            draftDao = getDao(DraftInfo.class);
        return draftDao;
    }

    @Override
    public void close() {
        // Dropping the cached download DAO makes the next getDownLoadDao fetch a fresh one; the
        // drafts DAO stays cached.
        downLoadDao = null;
        super.close();
    }
}

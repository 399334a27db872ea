/*
 * Saves and reads a download's resume state (total length and current position) in DbHelper's
 * table through a shared DatabaseManager. Rows are matched on filePath plus MD5, or on filePath
 * plus URL when the MD5 is empty. Every query, update and reset builds its filter from the same
 * two helpers, so they always target the same rows. A single static instance serves the whole
 * process.
 */
package com.fendevia.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fendevia.update.bean.DownLoadInfo;

public class DownLoadInfoManager {

    public DatabaseManager dbManager;

    private static DownLoadInfoManager downLoadManager;

    private DownLoadInfoManager(Context context) {
        this.dbManager = DatabaseManager.getInstance(context);


    }

    public static DownLoadInfoManager getInstance(Context context) {

        // The application context is used when available, so the static instance does not hold on
        // to an Activity.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        // Lazy creation with no locking; later calls return the first instance whatever context
        // they pass.
        if (downLoadManager == null) {
            downLoadManager = new DownLoadInfoManager(context);
        }

        return downLoadManager;
    }

    public void insertData(DownLoadInfo info) {

        SQLiteDatabase db = dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath", info.getFilePath());
        values.put("url", info.getUrl());
        values.put("length", info.getLength());
        values.put("currentPos", info.getCurrentPos());
        values.put("md5", info.getMd5());
        // Inserts without checking for an existing row, so calling it twice for one file leaves
        // two matching rows.
        db.insert(DbHelper.TABLE, null, values);
    }

    /**
     * @param info DownLoadInfo
     */
    public void updateData(DownLoadInfo info) {
        // Writes every column, including the key columns, into rows matched by info's current key
        // values.
        SQLiteDatabase db = dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath", info.getFilePath());
        values.put("url", info.getUrl());
        values.put("md5", info.getMd5());
        values.put("length", info.getLength());
        values.put("currentPos", info.getCurrentPos());
        db.update(DbHelper.TABLE,
                values,
                getWhereClause(info),
                getWhereArgs(info));

    }

    /**
     * @param info DownLoadInfo
     * @return DownLoadInfo
     */
    public DownLoadInfo queryData(DownLoadInfo info) {
        SQLiteDatabase db = dbManager.openDatabase();
        Cursor cursor = db.query(DbHelper.TABLE,
                null,
                getWhereClause(info),
                getWhereArgs(info),
                null, null,
                null);
        DownLoadInfo loadInfo = null;
        if (cursor != null) {
            // When several rows match, each one overwrites loadInfo, so the last row wins; the
            // result is null when no row matches.
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int length = cursor.getInt(cursor.getColumnIndex("length"));
                int currentPos = cursor.getInt(cursor.getColumnIndex("currentPos"));
                // filePath and md5 come from the argument; only url, length and currentPos are
                // read from the row.
                loadInfo = new DownLoadInfo(info.getFilePath(), url, info.getMd5());
                loadInfo.setLength(length);
                loadInfo.setCurrentPos(currentPos);
            }
            cursor.close();
        }
        return loadInfo;
    }

    /**
     * Zeroes the progress but keeps the row, so a later download starts again from position 0.
     */
    public void resetData(DownLoadInfo info) {
        SQLiteDatabase db = dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("currentPos", 0);
        values.put("length", 0);
        db.update(DbHelper.TABLE,
                values,
                getWhereClause(info),
                getWhereArgs(info));
    }

    /**
     * @param info DownLoadInfo
     */
    private String getWhereClause(DownLoadInfo info) {
        // TextUtils.isEmpty treats null and "" alike. Example: an info with a null MD5, URL U and
        // path P is matched by url = U and filePath = P.
        if (TextUtils.isEmpty(info.getMd5())) {
            return "url = ? and "
                    + "filePath = ?";
        } else {
            return "md5 = ? and "
                    + "filePath = ?";

        }
    }

    /**
     * @param info DownLoadInfo
     */
    private String[] getWhereArgs(DownLoadInfo info) {
        // The argument order must match the placeholders in getWhereClause for the same MD5 case.
        if (TextUtils.isEmpty(info.getMd5())) {
            return new String[] { info.getUrl(), info.getFilePath() };
        } else {
            return new String[] { info.getMd5(), info.getFilePath() };

        }
    }
}

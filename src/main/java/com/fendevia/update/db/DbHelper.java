/*
 * Creates the SQLite database that holds download resume state: one table with the target path,
 * URL, MD5, total length and bytes written so far for each file.
 */
package com.fendevia.update.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    /**
     * DownLoadInfoManager uses this name for every query and update.
     */
    public static String TABLE = "file";
    private static final String NAME = "app_download.db";

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so keeping one row per download is left to
        // callers.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("create table ");
        sBuffer.append(TABLE);
        sBuffer.append(" (");
        sBuffer.append("filePath varchar");
        sBuffer.append(",");
        sBuffer.append("url varchar");
        sBuffer.append(",");
        sBuffer.append("md5 varchar");
        sBuffer.append(",");
        sBuffer.append("length integer");
        sBuffer.append(",");
        sBuffer.append("currentPos integer");
        sBuffer.append(")");
        db.execSQL(sBuffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

/*
 * Process-wide singleton that shares one writable database among its users. Each openDatabase must
 * be matched by one closeDatabase. The connection opens on the first open and closes when the
 * count returns to zero.
 */
package com.fendevia.update.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库打开计数，最后一个使用者关闭时才关闭数据库
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final DbHelper dbHelper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Post-increment: only the call that moves the count from 0 to 1 opens the database, and
        // later calls reuse it.
        if (openCount++ == 0) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            database.close();
        }
    }
}

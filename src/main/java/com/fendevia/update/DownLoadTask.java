/*
 * Manages one resumable file download backed by a persisted progress record. The constructor looks
 * up a stored record for the given info and copies its position and length into it, or inserts a
 * new record, so a later start resumes where a previous run stopped. A start spawns a
 * DownLoadThread only when none is running. Pause and cancel stop the thread and drop the
 * reference, so the next start creates a fresh one. Restart either waits for the running thread to
 * end or wipes the record and the file before starting from zero.
 */
package com.fendevia.update;

import android.content.Context;
import android.util.Log;

import com.fendevia.update.bean.DownLoadInfo;
import com.fendevia.update.db.DownLoadInfoManager;
import com.fendevia.update.inter.DownLoadListener;
import com.fendevia.update.inter.IDownLoadTask;

import java.io.File;

public class DownLoadTask implements IDownLoadTask {

    private Context context;
    private DownLoadInfoManager downLoadManager;
    private DownLoadThread downLoadTask;
    private DownLoadListener listener;
    private DownLoadInfo downLoadInfo;
    private boolean showLog;


    public DownLoadTask(Context context, DownLoadInfo downLoadInfo, DownLoadListener listener) {
        this.context = context;
        this.downLoadManager = DownLoadInfoManager.getInstance(context);
        this.listener = listener;

        DownLoadInfo storedInfo = downLoadManager.queryData(downLoadInfo);

        this.downLoadInfo = downLoadInfo;

        // The caller's object is updated in place, so the caller also sees the restored position
        // and length.
        if (storedInfo != null) {
            downLoadInfo.setCurrentPos(storedInfo.getCurrentPos());
            downLoadInfo.setLength(storedInfo.getLength());
        } else {
            this.downLoadManager.insertData(downLoadInfo);
        }
    }

    @Override
    public void startDownLoad() {
        // A second call while the thread is running does nothing, so this object never runs two
        // threads at once.
        if (downLoadTask == null || !downLoadTask.isDownLoadIng()) {
            downLoadTask = new DownLoadThread(context, downLoadInfo, listener);
            downLoadTask.showLog(showLog);
            downLoadTask.start();
        }
    }

    @Override
    public void reStartDownLoad() {
        if (downLoadTask != null && downLoadTask.isDownLoadIng()) {
            downLoadTask.cacelDownLoad();
            // The restart is deferred until the cancelled thread reports its end. The reference is
            // then cleared so that startDownLoad creates a new thread instead of finding the old
            // one.
            downLoadTask.setOnDownLoadEndListener(new DownLoadThread.OnDownLoadEndListener() {
                @Override
                public void onDownLoadEnd() {
                    downLoadTask = null;
                    startDownLoad();
                }
            });
        } else {
            // The stored and in-memory progress are reset and the partial file is deleted, so the
            // download starts over from position 0.
            downLoadManager.resetData(downLoadInfo);
            downLoadInfo.setCurrentPos(0);
            downLoadInfo.setLength(0);

            new File(downLoadInfo.getFilePath()).delete();
            startDownLoad();
        }
    }

    @Override
    public void cancelDownLoad() {
        if (downLoadTask != null) {
            downLoadTask.cacelDownLoad();
            downLoadTask = null;
        }

    }

    @Override
    public void pauseDownLoad() {
        if (downLoadTask != null) {
            downLoadTask.pauseDownLoad();
            downLoadTask = null;
        }
    }

    private void log(String log) {
        if (showLog)
            Log.e("DownLoad", log);
    }

    @Override
    public void showLog(boolean showLog) {
        this.showLog = showLog;
        if (downLoadTask != null)
            downLoadTask.showLog(showLog);
    }

    @Override
    public int getProgress() {
        if (downLoadInfo != null && downLoadInfo.getLength() != 0)
            return (int) ((downLoadInfo.getCurrentPos() * 1f / downLoadInfo.getLength()) * 100);
        return 0;
    }
}

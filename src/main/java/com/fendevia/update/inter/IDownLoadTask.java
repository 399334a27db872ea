/*
 * Controls a download's start, restart, cancel and pause, its logging, and its current progress.
 */
package com.fendevia.update.inter;

/**
 * 下载任务
 */
public interface IDownLoadTask {

    void startDownLoad();

    void reStartDownLoad();

    void cancelDownLoad();

    void pauseDownLoad();

    void showLog(boolean showLog);

    int getProgress();
}

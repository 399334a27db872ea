/*
 * Receives a download's progress as (max, progress), its errors, the finished path, or a pause.
 */
package com.fendevia.update.inter;

/**
 * 下载回调
 */
public interface DownLoadListener {

    void onProgress(int max, int progress);

    void onError(int errorCode, String errorInfo);

    void onSuccess(String path);

    void onPause();
}

/*
 * Reports network availability by delegating to DownLoadThread.isNetworkConnect.
 */
package com.fendevia.utils;

import android.content.Context;

import com.fendevia.update.DownLoadThread;

/**
 * 网络状态
 */
public class NetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return DownLoadThread.isNetworkConnect(context);
    }
}

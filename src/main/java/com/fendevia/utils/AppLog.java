/*
 * Forwards error messages to Android's Log.e under the given tag.
 */
package com.fendevia.utils;

import android.util.Log;

/**
 * 日志
 */
public class AppLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Static helpers for MB formatting of byte counts, recursive sizing and deletion of directories,
 * and intents for the app's settings page and the dialler. The dialler helper answers a React
 * Native promise.
 */
package com.fendevia.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    /**
     * 字节数换算为 MB
     *
     * @param scale        保留小数位数
     * @param roundingMode 舍入方式 (BigDecimal.ROUND_xxx)
     */
    public static String formatFileSize(long size, int scale, int roundingMode) {
        // Divides by 1024 twice before rounding: 1572864 bytes with scale 1 and HALF_UP gives
        // "1.5". roundingMode is the legacy BigDecimal int constant, converted through
        // RoundingMode.valueOf.
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(scale, RoundingMode.valueOf(roundingMode)).toPlainString();
    }

    /**
     * 文件夹下所有文件的大小 (字节)
     */
    public static double getDirSize(File dir) {
        // A plain file returns its length; a directory sums its children recursively. An
        // unreadable directory, where listFiles is null, counts as 0.
        if (dir.isFile()) {
            return dir.length();
        }
        double size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 删除文件或文件夹及其中所有文件
     */
    public static boolean deleteFile(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. The
        // returned result reflects only the top-level delete.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 跳转到本应用的系统设置页
     */
    public static void skipAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 打开拨号页面
     */
    public static void callPhone(Activity activity, String phone, Promise promise) {
        // A null or empty number rejects the promise with code -1 instead of opening the dialler.
        if (TextUtils.isEmpty(phone)) {
            promise.reject("-1", "电话号码为空");
            return;
        }
        // ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
        // needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        promise.resolve(true);
    }
}

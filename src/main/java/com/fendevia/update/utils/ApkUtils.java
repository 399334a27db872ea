/*
 * Helpers for app packages. They give a named folder under the external cache, a hex MD5 of a
 * file, and an intent that hands an APK to the system installer.
 */
package com.fendevia.update.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkUtils {

    /**
     * 安装包所在的文件夹，以分隔符结尾
     */
    public static String getApkPath(Context context, String dirName) {
        File dir = new File(context.getExternalCacheDir(), dirName);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * 文件的 MD5 (十六进制)
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number. %032x pads
            // with leading zeros, so the result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Gives null on any I/O error or when MD5 is unavailable.
            return null;
        }
    }

    /**
     * 调起系统安装
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is required when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Gives JavaScript access to time since boot, the size and deletion of the video cache directory,
 * app exit, an update dialog, system settings screens and phone calls. Most methods forward to
 * platform APIs or helper classes, and those that open UI use the current activity.
 */
package com.fendevia.rnnative.module;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fendevia.rnnative.view.player.ETMediaPlayer;
import com.fendevia.update.UpdateDialog;
import com.fendevia.update.bean.VersionInfo;
import com.fendevia.utils.ActivityStack;
import com.fendevia.utils.Utils;

import java.io.File;

public class RNSystemUtils extends ReactContextBaseJavaModule {
    public RNSystemUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SystemUtils";
    }

    /**
     * Returns milliseconds since boot, deep sleep included. The value is cast to double so the
     * bridge can pass it as a JS number.
     */
    @ReactMethod
    public void getLaunchTimeMsec(Promise promise) {
        promise.resolve((double)SystemClock.elapsedRealtime());
    }

    /**
     * Synchronous variant: JavaScript gets the value as a direct return instead of a promise, and
     * the JS thread blocks for the call.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getLaunchTimeMsecAsync() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Same clock in seconds, for example 123456 ms gives 123.456.
     */
    @ReactMethod
    public void getLaunchTime(Promise promise) {
        promise.resolve(SystemClock.elapsedRealtime() / (double)1000);
    }

    /**
     * Resolves with the size of the directory at ETMediaPlayer.VIDEO_CACHE as computed by
     * Utils.getDirSize.
     */
    @ReactMethod
    public void getCacheSize(Promise promise) {
        promise.resolve(Utils.getDirSize(new File(ETMediaPlayer.VIDEO_CACHE)));
    }

    /**
     * Resolves with whatever Utils.deleteFile returns for the same video cache directory.
     */
    @ReactMethod
    public void deleteCache(Promise promise) {
        promise.resolve(Utils.deleteFile(new File(ETMediaPlayer.VIDEO_CACHE)));
    }


    /**
     * Delegates to the shared ActivityStack singleton.
     */
    @ReactMethod
    public void exitApp() {
        ActivityStack activityStack = ActivityStack.getInstance();
        activityStack.appExit();
    }

    /**
     * Copies the listed keys from the JS map into a VersionInfo, then shows an UpdateDialog on the
     * current activity.
     */
    @ReactMethod
    public void updateVersion(ReadableMap map,Promise promise) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(map.getInt("versionCode"));
        versionInfo.setVersionName(map.getString("versionName"));
        versionInfo.setApkUrl(map.getString("apkUrl"));
        versionInfo.setMd5(map.getString("md5"));
        versionInfo.setUpdateInfo(map.getString("updateInfo"));
        versionInfo.setForcedUpdate(map.getBoolean("forcedUpdate"));
        versionInfo.setApkSize(map.getString("apkSize"));
        new UpdateDialog.Builder(getCurrentActivity(),versionInfo).create().show();
    }

    /**
     * Opens the system date and time settings from the current activity.
     */
    @ReactMethod
    public void skipDateSetting() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void skipAppSetting() {
        Utils.skipAppSetting(getCurrentActivity());
    }

    /**
     * Passes the promise on, so Utils.callPhone decides how it is settled.
     */
    @ReactMethod
    public void callPhone(String phone, Promise promise) {
        Utils.callPhone(getCurrentActivity(), phone, promise);
    }
}

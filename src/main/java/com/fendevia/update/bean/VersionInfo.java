/*
 * Serializable holder of new-version data: an int code, string name, link, checksum, notes and
 * size, and a forced flag. Each field has one getter and one setter, with no checks.
 */
package com.fendevia.update.bean;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class VersionInfo implements Serializable {
    /**
     * A primitive int, so an instance whose code was never set reads as 0.
     */
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String md5;
    private String updateInfo;
    /**
     * Defaults to false, so an instance never given a value reads as not forced.
     */
    private boolean forcedUpdate;
    /**
     * Kept as a String rather than a number. The setter accepts any text, including null, without
     * checking it.
     */
    private String apkSize;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }
}

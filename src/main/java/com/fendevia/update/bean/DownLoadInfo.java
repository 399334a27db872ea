/*
 * Mutable record of one download. The target file, source URL and expected MD5 are fixed at
 * construction. The total length, bytes done and a state code are updated by callers as the
 * download runs.
 */
package com.fendevia.update.bean;

/**
 * 下载信息
 */
public class DownLoadInfo {
    private String filePath;
    private String url;
    private String md5;
    /**
     * length, currentPos and downLoadState all start at 0, which for the state is "not
     * downloaded", since the constructor leaves them unset.
     */
    private int length;
    private int currentPos;
    /**
     * 下载状态：0-未下载 1-下载中 2-暂停 3-完成 4-失败
     */
    private int downLoadState;

    public DownLoadInfo(String filePath, String url, String md5) {
        this.filePath = filePath;
        this.url = url;
        this.md5 = md5;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}

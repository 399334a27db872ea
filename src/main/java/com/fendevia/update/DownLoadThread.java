/*
 * Downloads one file over HTTP on a background thread, resuming from the byte position saved in a
 * DownLoadInfo record and writing into the local file with a RandomAccessFile. run first resets
 * the saved position if the local file has gone, and reports success at once if the record is
 * already complete. Otherwise it fetches the length, with up to three attempts, before downLoad
 * streams the bytes. Progress, pause, success and error are posted as Messages to a Handler, whose
 * callback calls the listener and the end listener on that handler's looper thread. pauseDownLoad
 * and cacelDownLoad only set flags, and the copy loop checks them after each chunk.
 */
package com.fendevia.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendevia.update.bean.DownLoadInfo;
import com.fendevia.update.db.DownLoadInfoManager;
import com.fendevia.update.inter.DownLoadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <pre>
 *     desc  : 下载线程
 * </pre>
 */
public class DownLoadThread extends Thread {

    private DownLoadListener listener;
    private DownLoadInfo downLoadInfo;
    private DownLoadInfoManager downLoadManager;

    /**
     * 获取文件大小的重试次数
     */
    private final int MAX_RETRY_NUM = 3;
    /**
     * Counts length attempts over the whole life of this object and is never reset; the
     * post-increment in getLengthTimes allows at most MAX_RETRY_NUM attempts.
     */
    private int retry_length_num = 0;

    /**
     * 是否取消下载
     */
    private boolean cancel = false;

    private Context context;

    /**
     * 是否正在下载
     */
    private boolean isDownLoadIng = true;

    /**
     * Message codes that the handler callback switches on; progress carries total and done bytes
     * in arg1/arg2, and error carries a status in arg1 and text in obj.
     */
    private final int MSG_PROGRESS = 0x123;
    private final int MSG_PAUSE = 0x124;
    private final int MSG_SUCCESS = 0x125;
    private final int MSG_ERROR = 0x126;
    private boolean showLog;

    /**
     * 构造函数
     *
     * @param context       Context
     * @param downLoadInfo  下载信息
     * @param downLoadEvent 下载回调事件
     */
    public DownLoadThread(Context context, DownLoadInfo downLoadInfo, DownLoadListener downLoadEvent) {
        this.downLoadInfo = downLoadInfo;
        this.context = context;
        // Marks the record as downloading (state 1); pauseDownLoad later sets 2, which both
        // getLengthTimes and the copy loop poll.
        this.downLoadInfo.setDownLoadState(1);
        downLoadManager = DownLoadInfoManager.getInstance(context);
        this.listener = downLoadEvent;
    }

    /**
     * 是否显示日志
     */
    public void showLog(boolean showLog) {
        this.showLog = showLog;
    }

    private void log(String message) {
        if (showLog) {
            Log.e("DownLoad", message);
        }
    }

    /**
     * 检测文件是否还存在，如果被删除了，重新下载
     */
    private void checkFile() {
        // Runs only when some progress was saved: a missing, non-regular or empty file resets the
        // position to 0 and persists it, so the download restarts instead of seeking past the end
        // of an empty file.
        File file = new File(downLoadInfo.getFilePath());
        if (downLoadInfo.getCurrentPos() > 0 && (!file.exists() || !file.isFile() || file.length() == 0)) {
            log(downLoadInfo.getFilePath() + "---文件丢失");
            downLoadInfo.setCurrentPos(0);
            downLoadManager.updateData(downLoadInfo);
        }
    }

    @Override
    public void run() {
        checkFile();

        // A known non-zero length equal to the saved position means the file is complete, so
        // success is posted without any network request.
        if (0 != downLoadInfo.getLength() && downLoadInfo.getLength() == downLoadInfo.getCurrentPos()) {
            Message message = new Message();
            message.what = MSG_SUCCESS;
            message.obj = downLoadInfo.getFilePath();
            log(downLoadInfo.getFilePath() + "------文件之前已经下载完毕");
            handler.sendMessage(message);
            return;
        }
        // The length is fetched only when the record has none; getLengthTimes returns -1 after
        // posting its own error, and a reported length of 0 also fails this test, so run then ends
        // without downloading.
        if (downLoadInfo.getLength() > 0 || getLengthTimes() > 0) {
            downLoad();
        }
    }

    /**
     * 获取下载文件的大小
     */
    private int getLength() {
        // Stays -1 when the request throws or the status is not 200; getContentLength itself
        // returns -1 when the server sends no usable length.
        int length = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downLoadInfo.getUrl()).openConnection();
            conn.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");
            // Asking for identity encoding keeps the body uncompressed, so Content-Length equals
            // the number of bytes that will be written.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            if (code == 200) {
                length = conn.getContentLength();
                log("length" + length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a positive length is stored, and the target directory is created at the same time
        // so downLoad can create the file.
        if (length > 0) {
            creatDownLoadDir(downLoadInfo);
            downLoadInfo.setLength(length);
        }
        return length;
    }

    private int getLengthTimes() {
        // With the counter at 0 the condition passes for values 0, 1 and 2 and fails at 3, giving
        // three attempts; pause or cancel is checked before each one and ends the retries with
        // error status 3.
        while (MAX_RETRY_NUM > retry_length_num++) {
            log("getLength次数" + retry_length_num + "------");
            if (2 == downLoadInfo.getDownLoadState() || cancel) {
                sendErrrMsg(3, "取消下载");
                return -1;
            }
            int length = getLength();
            if (-1 != length) {
                return length;
            }
        }
        // After three failures the status says why: 1 when a network is connected (length
        // unavailable), 0 when it is not.
        if (isNetworkConnect(context)) {
            sendErrrMsg(1, "获取文件大小失败，请重试");
        } else {
            sendErrrMsg(0, "网络已经断开，请联网重试");
        }
        return -1;
    }

    /**
     * 判断网络状态
     */
    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // Requires an active network that reports both isConnected and the CONNECTED state; a
            // null ConnectivityManager gives false.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void downLoad() {
        HttpURLConnection conn = null;
        RandomAccessFile randomAccessFile = null;
        try {
            URL url = new URL(downLoadInfo.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            int currentPos = downLoadInfo.getCurrentPos();
            // Asks only for bytes from the saved position on; the end value is the total length,
            // one past the last byte index, which HTTP treats as the end of the file.
            conn.setRequestProperty("Range", "bytes=" + currentPos + "-" + downLoadInfo.getLength());
            // The directory is created here as well because the length, and so the earlier
            // getLength call, may have come from the saved record.
            creatDownLoadDir(downLoadInfo);
            File file = new File(downLoadInfo.getFilePath());
            if (!file.exists()) {
                log("createNewFile fail " + file.getAbsolutePath());
                if (!file.createNewFile()) {
                    log("createNewFile fail " + file.getAbsolutePath());
                    sendErrrMsg(2, "存储卡异常，请检查平板剩余内存或重启设备。");
                    return;
                }
            }
            // Mode "rwd" writes each update of file content to storage synchronously, so the
            // persisted position does not run ahead of the file.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            // getResponseCode sends the request; a 200 instead of 206 means the server ignored
            // Range and is sending the whole file, so writing restarts at offset 0. Example: saved
            // position 5000 and status 200 give seek(0).
            if (currentPos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点续传，返回整个文件：从头写
                currentPos = 0;
                downLoadInfo.setCurrentPos(0);
            }
            randomAccessFile.seek(currentPos);
            InputStream in = conn.getInputStream();
            byte[] b = new byte[1024 * 4];
            int len = 0;
            // Each 4 KB chunk is written, then the position advances, a progress message is posted
            // and the record is persisted, so a later resume starts at the last written byte.
            while ((len = in.read(b)) != -1) {
                randomAccessFile.write(b, 0, len);
                downLoadInfo.setCurrentPos(downLoadInfo.getCurrentPos() + len);
                Message message = new Message();
                message.what = MSG_PROGRESS;
                message.arg1 = downLoadInfo.getLength();
                message.arg2 = downLoadInfo.getCurrentPos();
                log("file tatalSize-->" + downLoadInfo.getLength() + "  downLoadSize-->" + downLoadInfo.getCurrentPos());
                handler.sendMessage(message);
                downLoadManager.updateData(downLoadInfo);

                // 下载完成
                if (downLoadInfo.getLength() == downLoadInfo.getCurrentPos()) {
                    Message messageSucccess = new Message();
                    messageSucccess.what = MSG_SUCCESS;
                    messageSucccess.obj = downLoadInfo.getFilePath();
                    handler.sendMessage(messageSucccess);
                    continue;
                }

                // 暂停下载
                if (2 == downLoadInfo.getDownLoadState() || cancel) {
                    // 点击取消删除下载的文件
                    if (cancel) {
                        downLoadInfo.setCurrentPos(0);
                        downLoadInfo.setLength(0);
                        downLoadInfo.setDownLoadState(0);
                        downLoadManager.resetData(downLoadInfo);
                        new File(downLoadInfo.getFilePath()).delete();
                    } else {
                        downLoadInfo.setDownLoadState(2);
                    }
                    downLoadManager.dbManager.closeDatabase();
                    conn.disconnect();
                    randomAccessFile.close();
                    in.close();
                    Message messageTemp = new Message();
                    messageTemp.what = MSG_PAUSE;
                    handler.sendMessage(messageTemp);
                    return;
                }
            }
            // 读取结束，保存进度
            downLoadManager.updateData(downLoadInfo);
            downLoadManager.dbManager.closeDatabase();
            if (downLoadInfo.getLength() != downLoadInfo.getCurrentPos()) {
                // 连接提前断开，文件未下载完
                sendErrrMsg(3, "下载异常，请重试");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (isNetworkConnect(context)) {
                sendErrrMsg(3, "下载异常，请重试");
            } else {
                sendErrrMsg(0, "网络已经断开，请联网重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendErrrMsg(3, "下载异常，请重试");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object, so callbacks arrive there and
     * not on the download thread. Terminal messages clear isDownLoadIng, set the record state (3
     * success, 4 error) and then call the end listener; with a null listener no message has any
     * effect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener != null) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        listener.onProgress(msg.arg1, msg.arg2);
                        break;
                    case MSG_PAUSE:
                        isDownLoadIng = false;
                        listener.onPause();
                        if (null != onDownLoadEndListener) {
                            onDownLoadEndListener.onDownLoadEnd();
                        }
                        break;
                    case MSG_SUCCESS:
                        isDownLoadIng = false;
                        downLoadInfo.setDownLoadState(3);
                        listener.onSuccess(msg.obj.toString());
                        if (null != onDownLoadEndListener) {
                            onDownLoadEndListener.onDownLoadEnd();
                        }
                        break;
                    case MSG_ERROR:
                        isDownLoadIng = false;
                        downLoadInfo.setDownLoadState(4);
                        listener.onError(msg.arg1, msg.obj.toString());
                        if (null != onDownLoadEndListener) {
                            onDownLoadEndListener.onDownLoadEnd();
                        }
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Posts an error with its status code in arg1 and its message in obj, which the handler passes
     * to onError.
     */
    private void sendErrrMsg(int status, String error) {
        Message message = new Message();
        message.what = MSG_ERROR;
        message.arg1 = status;
        message.obj = error;
        handler.sendMessage(message);
    }

    /**
     * Takes the text after the last separator as the file name and strips it to get the parent
     * directory, then creates it with mkdirs. Example: "/sdcard/app/update.apk" gives
     * "/sdcard/app/".
     */
    private void creatDownLoadDir(DownLoadInfo downLoadInfo) {
        String[] dirArr = downLoadInfo.getFilePath().split(File.separator);
        if (dirArr.length > 0) {
            File dir = new File(downLoadInfo.getFilePath().substring(0, downLoadInfo.getFilePath().length() - dirArr[dirArr.length - 1].length()));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * Called after the handler has processed a pause, success or error, once the listener has been
     * notified.
     */
    public interface OnDownLoadEndListener {
        void onDownLoadEnd();
    }

    /**
     * Sets state 2 only; the running thread notices it after the current chunk, or before its next
     * length attempt.
     */
    public void pauseDownLoad() {
        downLoadInfo.setDownLoadState(2);
    }

    /**
     * State ends at 2 because pauseDownLoad runs last, so the copy loop uses the cancel flag to
     * tell a cancel from a pause.
     */
    public void cacelDownLoad() {
        cancel = true;
        downLoadInfo.setDownLoadState(0);
        pauseDownLoad();
    }

    public boolean isDownLoadIng() {
        return isDownLoadIng;
    }

    private OnDownLoadEndListener onDownLoadEndListener;

    public void setOnDownLoadEndListener(OnDownLoadEndListener onDownLoadEndListener) {
        this.onDownLoadEndListener = onDownLoadEndListener;
    }

}

/*
 * Runs the app-update screen: it reads a VersionInfo from the starting intent, shows its text, and
 * on the update button downloads the APK through DownLoadTask to a fixed file path. The
 * DownLoadListener built in initDownLoad drives the UI, feeding a percent into DownloadingView and
 * switching back to the info panel with exit and retry buttons on error. A finished download is
 * installed only if its MD5 matches the one in VersionInfo; otherwise the file is deleted and the
 * failure panel returns. The activity registers itself in ActivityStack and ignores the back key,
 * so it closes only through the cancel button or installation.
 */
package com.fendevia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendevia.update.DownLoadTask;
import com.fendevia.update.DownloadingView;
import com.fendevia.update.bean.DownLoadInfo;
import com.fendevia.update.bean.VersionInfo;
import com.fendevia.update.inter.DownLoadListener;
import com.fendevia.update.inter.IDownLoadTask;
import com.fendevia.update.utils.ApkUtils;
import com.fendevia.utils.ActivityStack;
import com.fendevia.utils.NetWorkUtil;
import com.fendevia.utils.StatusBarCompat;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends Activity {
    //data
    private VersionInfo versionInfo;
    private DownLoadInfo info;
    private IDownLoadTask downLoadTask;
    /**
     * Set on any download failure; once true, the update button restarts the download only when a
     * network is available.
     */
    private boolean isDownLoadFail = false;
    /**
     * Holds the application context, used for the APK path and for installing.
     */
    private Context context;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    Notification mNotification;
    private final static int NOTIFY_ID = 0x281;

    //view
    private View updateInfoLl;
    private View downloadLl;
    private TextView cancelTv;
    private View cancelV;
    private TextView versionNameTv;
    private TextView infoTv;
    private TextView updateTv;
    private DownloadingView loadingV;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        StatusBarCompat.setTranslucentDiff(this);
        setContentView(R.layout.activity_version);
        // Keeps the screen from turning off while this activity is visible, for example during a
        // long download.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        context = getApplicationContext();

        Intent intent = getIntent();
        // The extra is dereferenced right away, so the starting intent must carry a VersionInfo
        // under the key versionInfo.
        versionInfo = (VersionInfo) intent.getSerializableExtra("versionInfo");
        // The download target is always the same file name in the directory ApkUtils returns, so
        // every attempt writes to one path.
        String path = ApkUtils.getApkPath(context, "fendeVia") + "fendeVia.apk";
        info = new DownLoadInfo(path, versionInfo.getApkUrl(), versionInfo.getMd5());
        // findView and initDownLoad both run before any click can arrive, so the update button
        // always finds downLoadTask set.
        findView();
        initDownLoad();
        setUpNotification();
    }

    private void findView() {
        updateInfoLl = findViewById(R.id.update_info_ll);
        downloadLl = findViewById(R.id.download_ll);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        cancelV = findViewById(R.id.cancel_v);
        versionNameTv = (TextView) findViewById(R.id.version_name_tv);
        infoTv = (TextView) findViewById(R.id.info_tv);
        updateTv = (TextView) findViewById(R.id.update_tv);
        loadingV = (DownloadingView) findViewById(R.id.loading_v);

        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only a retry after a failure checks the network; with no network the tap does
                // nothing and the failure panel stays.
                if (isDownLoadFail) {
                    if (NetWorkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                        showDownLoadView();
                        downLoadTask.startDownLoad();
                    }
                } else {
                    showDownLoadView();
                    downLoadTask.startDownLoad();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // For a forced update, leaving also ends the whole process instead of returning to
                // earlier activities.
                finish();
                if (versionInfo.isForcedUpdate()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        infoTv.setText(versionInfo.getUpdateInfo());
        // A forced update hides the cancel button and cancelV at first; showDownLoadFail later
        // shows them again as an exit button.
        cancelTv.setVisibility(versionInfo.isForcedUpdate() ? View.GONE : View.VISIBLE);
        cancelV.setVisibility(versionInfo.isForcedUpdate() ? View.GONE : View.VISIBLE);
        versionNameTv.setText("发现新版本" + versionInfo.getVersionName());
        loadingV.setProgress(0);
    }

    /**
     * 显示下载View和界面
     */
    private void showDownLoadView() {
        updateInfoLl.setVisibility(View.GONE);
        downloadLl.setVisibility(View.VISIBLE);
    }


    /**
     * 初始化下载，并设置下载监听者
     */
    private void initDownLoad() {
        //下载监听者
        DownLoadListener listener = new DownLoadListener() {
            @Override public void onProgress(int max, int progress) {
                // Converts to a whole percent through float math, for example 512 of 2048 gives
                // 25. With max 0 the division yields Infinity or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0.
                loadingV.setProgress((int) (1.0f * progress / max * 100));
            }

            @Override public void onError(int errorCode, String errorInfo) {
                //下载失败
                isDownLoadFail = true;
                showDownLoadFail(errorInfo);
            }

            @Override public void onSuccess(String path) {
                //下载成功
                if (!checkAndInstall(path)) {
                    new File(path).delete();
                    loadingV.setProgress(0);
                    downLoadTask.cancelDownLoad();
                    showDownLoadFail("文件损坏，请重新下载");
                }
            }

            @Override public void onPause() {

            }
        };

        downLoadTask = new DownLoadTask(getApplicationContext(), info, listener);
        downLoadTask.showLog(true);
    }

    /**
     * 校验下载文件的正确性，进行安装
     *
     * @return true-正确；false-错误
     */
    private boolean checkAndInstall(String path) {
        File file = new File(path);
        // Requires an existing regular file and a non-null expected MD5 equal to the computed one,
        // ignoring case; anything else returns false.
        if (file.exists() && file.isFile() && versionInfo.getMd5() != null &&
                versionInfo.getMd5().equalsIgnoreCase(ApkUtils.getFileMD5(file))) {
            // Installs the path stored in info, the one built in onCreate, then finishes every
            // activity in ActivityStack, this one included.
            ApkUtils.installApk(context, info.getFilePath());
            ActivityStack.getInstance().finishAllActivity();
            return true;
        }
        return false;
    }

    /**
     * 下载失败处理
     */
    private void showDownLoadFail(String info) {
        // Returns to the info layout with exit and retry labels and shows the cancel views even
        // for a forced update; the error text replaces the update notes.
        isDownLoadFail = true;
        updateInfoLl.setVisibility(View.VISIBLE);
        downloadLl.setVisibility(View.GONE);
        cancelTv.setVisibility(View.VISIBLE);
        cancelV.setVisibility(View.VISIBLE);
        updateTv.setVisibility(View.VISIBLE);
        cancelTv.setText("退出");
        updateTv.setText("重试");
        cancelV.setVisibility(View.VISIBLE);
        infoTv.setText(info);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs the addActivity call in onCreate, handing this activity back to ActivityStack when
        // it is destroyed.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Left empty so the back key cannot dismiss the update screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void setUpNotification() {

    }

}

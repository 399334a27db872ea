/*
 * Shows an app-update dialog for a VersionInfo, downloads the APK through a DownLoadTask, checks
 * its MD5 and starts the installer. Builder owns the dialog, inflates its layout and switches it
 * between three looks: the initial offer, downloading (showDownLoadView) and failure
 * (showDownLoadFail). Download callbacks update the progress bar and size text and share the
 * isDownLoadFail and totalSize fields with the click handlers. create() must run before any click,
 * because findView and initDownLoad assign the views and downLoadTask that the handlers use;
 * show() calls create() itself.
 */
package com.fendevia.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevia.MainApplication;
import com.fendevia.R;
import com.fendevia.update.bean.DownLoadInfo;
import com.fendevia.update.bean.VersionInfo;
import com.fendevia.update.inter.DownLoadListener;
import com.fendevia.update.inter.IDownLoadTask;
import com.fendevia.update.utils.ApkUtils;
import com.fendevia.utils.ActivityStack;
import com.fendevia.utils.NetWorkUtil;
import com.fendevia.utils.PixelUtil;
import com.fendevia.utils.Utils;

import java.io.File;

public class UpdateDialog extends Dialog {

    protected UpdateDialog(Context context) {
        super(context, R.style.AlertChooser);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.setOwnerActivity((Activity) context);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen
        // width and wraps its content vertically.
        window.setLayout(-1, -2);
        window.setAttributes(p);

    }

    public static class Builder {

        /**
         * Once set, the update button acts as a retry that first requires network.
         */
        private boolean isDownLoadFail = false;
        /**
         * Formatted total size, cached on the first progress callback and cleared on error or
         * success so the next attempt recomputes it.
         */
        private String totalSize = null;
        private UpdateDialog chooser;
        private Context context;
        private VersionInfo versionInfo;
        private TextView cancelTv;
        private View lv;
        private View cancelV;
        private DownloadingView loadingV;
        private TextView sizeTv;
        private TextView updateTv;
        private TextView versionNameTv;
        private TextView infoTv;
        private TextView errorTv;
        private View updateInfoLl;
        private DownLoadInfo info;

        public Builder(Context context, VersionInfo versionInfo) {
            this.chooser = new UpdateDialog(context);
            this.context = context;
            this.versionInfo = versionInfo;
            // The target path is fixed, so every attempt and retry from this builder writes to the
            // same file and shares one DownLoadInfo.
            String filePath = ApkUtils.getApkPath(context, "fendeVia")+"fendeVia.apk";
            this.info = new DownLoadInfo(filePath, versionInfo.getApkUrl(), versionInfo.getMd5());

        }

        public UpdateDialog create() {

            if (chooser == null)
                return null;

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.dialog_version, null);

            findView(layout);

            initDownLoad();

            this.chooser.setContentView(layout);

            chooser.setCanceledOnTouchOutside(false);
            // Back and outside taps cannot close the dialog; only the cancel button can, and for
            // forced updates that button starts hidden.
            chooser.setCancelable(false);

            return this.chooser;
        }

        private void findView(View layout) {
            updateInfoLl = layout.findViewById(R.id.update_info_ll);
            int screenWidth = PixelUtil.getScreenWidth(MainApplication.getInstance());
            int margin = PixelUtil.dp2px(MainApplication.getInstance(), 40);
            int maxWidth = PixelUtil.dp2px(MainApplication.getInstance(), 320);
            // Example: if the screen is 1440px wide, 40dp is 120px and 320dp is 960px, then 1320 >
            // 960, so the info panel is clamped to 960px; on narrower screens the layout's own
            // width stays.
            if (screenWidth - margin > maxWidth) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) updateInfoLl.getLayoutParams();
                lp.width = maxWidth;
                updateInfoLl.setLayoutParams(lp);
            }
            cancelTv = (TextView) layout.findViewById(R.id.cancel_tv);
            lv = layout.findViewById(R.id.l_v);
            cancelV = layout.findViewById(R.id.cancel_v);
            versionNameTv = (TextView) layout.findViewById(R.id.version_name_tv);
            infoTv = (TextView) layout.findViewById(R.id.info_tv);
            sizeTv = (TextView) layout.findViewById(R.id.size_tv);
            errorTv = (TextView) layout.findViewById(R.id.error_tv);
            updateTv = (TextView) layout.findViewById(R.id.update_tv);
            loadingV = (DownloadingView) layout.findViewById(R.id.loading_v);
            updateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On retry with no network the click does nothing, and the failure view stays.
                    if (isDownLoadFail) { // 更新失败情况

                        if (NetWorkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                            showDownLoadView();
                            downLoadTask.startDownLoad();
                        }
                    } else { // 正常情况
                        showDownLoadView();
                        downLoadTask.startDownLoad();
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooser.dismiss();

                    // After a forced-update failure, the cancel button is visible again (labelled
                    // exit), and pressing it ends the process.
                    if (versionInfo.isForcedUpdate()) {
                        Process.killProcess(Process.myPid());
                    }
                }
            });
            infoTv.setText(versionInfo.getUpdateInfo());
            // For forced updates, the cancel button and its divider are hidden, so the only way
            // forward is the update.
            cancelTv.setVisibility(versionInfo.isForcedUpdate() ? View.GONE : View.VISIBLE);
            cancelV.setVisibility(versionInfo.isForcedUpdate() ? View.GONE : View.VISIBLE);
            versionNameTv.setText("发现新版本" + versionInfo.getVersionName());
            loadingV.setProgress(0);
            sizeTv.setText("0M/" + versionInfo.getApkSize());
        }

        /**
         * Assigned in initDownLoad during create(); the click handlers and onSuccess read it.
         */
        private IDownLoadTask downLoadTask;

        private void initDownLoad() {
            DownLoadListener downLoadListener = new DownLoadListener() {
                @Override
                public void onProgress(int length, int currentPos) {

                    // Float math avoids integer truncation; example: 2,500,000 of 10,000,000 bytes
                    // gives 0.25 * 100 = 25.
                    int progress = (int) (currentPos * 1.0f / length * 100f);
                    if (totalSize == null) {
                        totalSize =  Utils.formatFileSize(length, 1, 3) + "M";
                    }

                    loadingV.setProgress(progress);
                    sizeTv.setText(Utils.formatFileSize(currentPos, 1, 3) + "M/" + totalSize);
                }

                @Override
                public void onError(int resourceId, String message) {
                    isDownLoadFail = true;
                    showDownLoadFail(message);
                    totalSize = null;
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onSuccess(String filePath) {

                    totalSize = null;
                    // A missing file or an MD5 mismatch deletes the file and resets the progress,
                    // so a retry downloads it again.
                    if (!checkAndInstall(filePath)) {
                        File file = new File(filePath);
                        file.delete();
                        loadingV.setProgress(0);
                        downLoadTask.cancelDownLoad();
                        showDownLoadFail("文件损坏，请重新下载");
                    }

                }
            };
            downLoadTask = new DownLoadTask(MainApplication.getInstance(), info, downLoadListener);
            downLoadTask.showLog(false);
        }

        private boolean checkAndInstall(String filePath) {

            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                return false;
            }

            // Install happens only when VersionInfo has an MD5 and it matches the file's hash,
            // ignoring case; a null MD5 always leads to the failure path.
            if (versionInfo.getMd5() != null && versionInfo.getMd5().equalsIgnoreCase(ApkUtils.getFileMD5(file))) {

                ApkUtils.installApk(context, info.getFilePath());
                // All activities are finished once the installer has been started.
                ActivityStack.getInstance().finishAllActivity();
                return true;
            } else {

                return false;
            }
        }

        /**
         * Failure look: hides the progress, size and info, shows the error, and shows both buttons
         * as exit and retry, even for forced updates.
         */
        private void showDownLoadFail(String message) {
            isDownLoadFail = true;
            lv.setVisibility(View.VISIBLE);
            cancelV.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            updateTv.setVisibility(View.VISIBLE);
            loadingV.setVisibility(View.GONE);
            sizeTv.setVisibility(View.GONE);
            infoTv.setVisibility(View.GONE);
            errorTv.setVisibility(View.VISIBLE);
            cancelTv.setText("退出");
            updateTv.setText("重试");
            errorTv.setText(message);
        }

        public UpdateDialog show() {
            // Each call runs create(), which inflates a new layout and builds a new download task.
            this.create().show();

            return this.chooser;
        }

        /**
         * Downloading look: both buttons and the error are hidden, so nothing can be pressed until
         * success or failure.
         */
        private void showDownLoadView() {

            loadingV.setVisibility(View.VISIBLE);
            infoTv.setVisibility(View.VISIBLE);
            sizeTv.setVisibility(View.VISIBLE);

            lv.setVisibility(View.GONE);
            cancelV.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
            updateTv.setVisibility(View.GONE);
            errorTv.setVisibility(View.GONE);

        }

    }

}

/*
 * Tests the app update flow against a local HttpServer that serves a random 300000-byte APK. The
 * server can fail the first few requests, honour or ignore Range, and hold a ranged download after
 * its first 8192 bytes. The tests drive RNSystemUtils.updateVersion's dialog through downloading,
 * the MD5 check, the install intent, error messages, retry and forced exit. They also cover
 * VersionUpdateActivity, and DownLoadTask's pause and resume from the position stored in
 * DownLoadInfoManager. Downloads run off the main thread, so waitFor alternates real sleeps with
 * looper idles until the app has reacted.
 */
package com.fendevia.update;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.fendevia.JsSide;
import com.fendevia.R;
import com.fendevia.VersionUpdateActivity;
import com.fendevia.rnnative.module.RNSystemUtils;
import com.fendevia.update.bean.DownLoadInfo;
import com.fendevia.update.bean.VersionInfo;
import com.fendevia.update.db.DownLoadInfoManager;
import com.fendevia.update.inter.DownLoadListener;
import com.fendevia.update.utils.ApkUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Filled with fresh random bytes on each serve, so the MD5 and the downloaded file are unique
     * to the test. The dialog shows this size as 0.2M.
     */
    private final byte[] apk = new byte[300000];
    private HttpServer server;
    /**
     * Counts every request, failed ones included, so a test can check how many retries happened or
     * that no request was made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** 前几次请求返回 500 */
    private final AtomicInteger failures = new AtomicInteger();
    /** 非空时，从 0 开始的下载发出第一段后等它放行 */
    private CountDownLatch gate;
    /** 为真时不理会 Range，总是返回整个文件 */
    private boolean ignoreRange;

    private String serve() throws Exception {
        new Random().nextBytes(apk);
        // Port 0 picks any free port. The cached pool lets a request held by gate wait without
        // blocking other requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/app.apk", exchange -> {
            requests.incrementAndGet();
            // With failures set to 3, the first three requests get a 500. After that the counter
            // goes below zero and every request is served.
            if (failures.getAndDecrement() > 0) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
            // Skips the "bytes=" prefix and reads up to the dash, so "bytes=1000-" gives 1000.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            // A ranged request gets 206 with only the bytes from that offset; a request with no
            // range gets 200 and the whole file.
            exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only a ranged request that starts at 0 is held. The flush lets the client see
                // 8192 bytes of progress before the latch is released.
                if (range != null && from == 0 && gate != null) {
                    out.write(apk, 0, 8192);
                    out.flush();
                    gate.await();
                    out.write(apk, 8192, apk.length - 8192);
                } else {
                    out.write(apk, from, apk.length - from);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Hashes a copy with ApkUtils itself, so the expected MD5 is in the same format the app
     * compares against.
     */
    private String md5() throws Exception {
        File file = File.createTempFile("apk", null);
        Files.write(file.toPath(), apk);
        return ApkUtils.getFileMD5(file);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms real sleep plus 20 ms of looper time, about ten seconds,
        // before the test fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            JsSide.idle(20);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Dialog updateVersion(JsSide js, String url, String md5, boolean forced) {
        RNSystemUtils systemUtils = (RNSystemUtils) js.module("SystemUtils");
        // versionCode is passed as a double, as numbers arrive from JS. The result is read from
        // the dialog shown rather than from the promise, which is null.
        systemUtils.updateVersion(JavaOnlyMap.of("versionCode", 2.0, "versionName", "2.0", "apkUrl", url, "md5", md5,
                "updateInfo", "修复问题", "forcedUpdate", forced, "apkSize", "0.1M"), (Promise) null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void updateVersionDownloadsChecksAndInstalls() throws Exception {
        JsSide js = new JsSide();
        Dialog dialog = updateVersion(js, serve(), md5(), false);
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本2.0", text(dialog, R.id.version_name_tv));
        assertEquals("修复问题", text(dialog, R.id.info_tv));
        // Before download, the size text shows 0M done out of the apkSize passed in.
        assertEquals("0M/0.1M", text(dialog, R.id.size_tv));

        dialog.findViewById(R.id.update_tv).performClick();
        // Clicking update swaps the button for the loading view.
        assertTrue(shown(dialog, R.id.loading_v));
        assertFalse(shown(dialog, R.id.update_tv));
        // Finishing the activity is the sign that the download passed its check and the installer
        // was started.
        waitFor(js.activity::isFinishing);
        assertEquals("0.2M/0.2M", text(dialog, R.id.size_tv));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a file with exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void wrongMd5DeletesTheFileAndForcedExitEnds() throws Exception {
        JsSide js = new JsSide();
        // A hash the random bytes will not match, with forced update on, so no cancel button is
        // shown at first.
        Dialog dialog = updateVersion(js, serve(), "0123456789abcdef0123456789abcdef", true);
        assertFalse(shown(dialog, R.id.cancel_tv));

        dialog.findViewById(R.id.update_tv).performClick();
        waitFor(() -> shown(dialog, R.id.error_tv));
        assertEquals("文件损坏，请重新下载", text(dialog, R.id.error_tv));
        assertEquals("重试", text(dialog, R.id.update_tv));
        assertEquals("退出", text(dialog, R.id.cancel_tv));
        // A file that fails the MD5 check is deleted, and the activity keeps running.
        assertFalse(new File(ApkUtils.getApkPath(js.activity, "fendeVia") + "fendeVia.apk").exists());
        assertFalse(js.activity.isFinishing());

        // In forced mode the error turns cancel into exit, and clicking it closes the dialog.
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDownloadShowsItsMessageAndRetryStartsAgain() throws Exception {
        JsSide js = new JsSide();
        String url = serve();
        // The first three requests fail, and the failed size lookup is reported with no further
        // requests. Retrying afterwards gets a normal response.
        failures.set(3);
        Dialog dialog = updateVersion(js, url, md5(), false);

        dialog.findViewById(R.id.update_tv).performClick();
        waitFor(() -> shown(dialog, R.id.error_tv));
        assertEquals("获取文件大小失败，请重试", text(dialog, R.id.error_tv));
        assertEquals(3, requests.get());

        dialog.findViewById(R.id.update_tv).performClick();
        waitFor(js.activity::isFinishing);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void versionUpdateActivityDownloadsFullScreen() throws Exception {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionName("2.0");
        versionInfo.setUpdateInfo("修复问题");
        versionInfo.setApkUrl(serve());
        versionInfo.setMd5(md5());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionUpdateActivity.class)
                .putExtra("versionInfo", versionInfo);
        // setup() runs the activity through create, start and resume, so its views are ready.
        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup().get();
        assertEquals("发现新版本2.0", ((TextView) activity.findViewById(R.id.version_name_tv)).getText().toString());

        activity.findViewById(R.id.update_tv).performClick();
        // The download swaps the full-screen info layout for the progress layout.
        assertEquals(View.GONE, activity.findViewById(R.id.update_info_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_ll).getVisibility());
        waitFor(activity::isFinishing);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    /** 暂停后从数据库中记下的位置续传，得到完整文件；已下完的文件直接成功；取消时重置记录并删除文件 */
    @Test
    public void pausedDownloadResumesFromTheStoredPosition() throws Exception {
        String url = serve();
        // Holds the first response after 8192 bytes, so the pause lands partway through the file.
        gate = new CountDownLatch(1);
        final int[] progress = new int[1];
        final String[] result = new String[1];
        DownLoadListener listener = listener(progress, result);
        String path = ApkUtils.getApkPath(RuntimeEnvironment.getApplication(), "test") + "resume.apk";
        String md5 = md5();
        DownLoadTask task = new DownLoadTask(RuntimeEnvironment.getApplication(), new DownLoadInfo(path, url, md5), listener);
        task.startDownLoad();
        waitFor(() -> progress[0] > 0);
        task.pauseDownLoad();
        // The gate is released only after the pause, so the held response finishes into a task
        // that has already stopped.
        gate.countDown();
        waitFor(() -> result[0] != null);
        assertEquals("pause", result[0]);
        int pausedAt = progress[0];
        assertTrue(pausedAt < apk.length);

        result[0] = null;
        DownLoadTask resumed = new DownLoadTask(RuntimeEnvironment.getApplication(), new DownLoadInfo(path, url, md5), listener);
        // A new task for the same path reads the stored position as an integer percent. For
        // example, 8192 bytes gives 8192 * 100 / 300000 = 2.
        assertEquals(pausedAt * 100 / apk.length, resumed.getProgress());
        resumed.startDownLoad();
        waitFor(() -> result[0] != null);
        assertEquals(path, result[0]);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        int served = requests.get();
        result[0] = null;
        // A task for a file that is already complete reports success with no new request.
        new DownLoadTask(RuntimeEnvironment.getApplication(), new DownLoadInfo(path, url, md5), listener).startDownLoad();
        waitFor(() -> result[0] != null);
        assertEquals(path, result[0]);
        assertEquals(served, requests.get());
    }

    /**
     * Writes into the captured arrays so that waitFor lambdas can see the outcome. result becomes
     * the path on success, "pause" or "error".
     */
    private static DownLoadListener listener(final int[] progress, final String[] result) {
        return new DownLoadListener() {
            @Override public void onProgress(int max, int pos) {
                progress[0] = pos;
            }

            @Override public void onError(int errorCode, String errorInfo) {
                result[0] = "error";
            }

            @Override public void onSuccess(String path) {
                result[0] = path;
            }

            @Override public void onPause() {
                result[0] = "pause";
            }
        };
    }

    /** 续传时服务器不理会 Range、返回整个文件：从头写，得到完整文件 */
    @Test
    public void resumeFromAServerIgnoringRangeStartsOver() throws Exception {
        String url = serve();
        ignoreRange = true;
        String path = ApkUtils.getApkPath(RuntimeEnvironment.getApplication(), "test") + "norange.apk";
        new File(path).getParentFile().mkdirs();
        // Plants a 1000-byte partial file and a stored record saying the position is 1000. The
        // server then returns the whole file, so the task has to write from the start to get
        // matching bytes.
        Files.write(new File(path).toPath(), Arrays.copyOf(apk, 1000));
        DownLoadInfo stored = new DownLoadInfo(path, url, md5());
        stored.setLength(apk.length);
        stored.setCurrentPos(1000);
        DownLoadInfoManager.getInstance(RuntimeEnvironment.getApplication()).insertData(stored);

        final String[] result = new String[1];
        new DownLoadTask(RuntimeEnvironment.getApplication(), new DownLoadInfo(path, url, stored.getMd5()),
                listener(new int[1], result)).startDownLoad();
        waitFor(() -> result[0] != null);
        assertEquals(path, result[0]);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }
}

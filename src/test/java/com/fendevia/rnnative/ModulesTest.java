/*
 * Tests the SystemUtils, Volume and RNDeviceInfo native modules by calling them through JsSide as
 * JS would. Results are checked through Promise answers, started Intents, files on disk and
 * AudioManager state. Each test builds a fresh JsSide, so MainActivity starts anew every time.
 * nextStarted pops Robolectric's queue of activities started from the application: each call
 * consumes one Intent, and an empty queue gives null.
 */
package com.fendevia.rnnative;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.fendevia.JsSide;
import com.fendevia.rnnative.module.RNDeviceInfo;
import com.fendevia.rnnative.module.RNSystemUtils;
import com.fendevia.rnnative.module.RNVolume;
import com.fendevia.rnnative.view.player.ETMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchTimeIsTheTimeSinceBoot() {
        RNSystemUtils systemUtils = (RNSystemUtils) new JsSide().module("SystemUtils");
        JsSide.Answer msec = new JsSide.Answer();
        JsSide.Answer sec = new JsSide.Answer();
        systemUtils.getLaunchTimeMsec(msec);
        systemUtils.getLaunchTime(sec);
        // Exact equality holds because Robolectric's clock moves only when idled, so all three
        // reads see the same elapsedRealtime. The promise value is a double, so the long is cast
        // before comparing.
        assertEquals((double) SystemClock.elapsedRealtime(), msec.value);
        // Seconds are milliseconds divided by 1000.0; for example, 12345 ms gives 12.345.
        assertEquals(SystemClock.elapsedRealtime() / 1000.0, sec.value);
        assertEquals(SystemClock.elapsedRealtime(), systemUtils.getLaunchTimeMsecAsync(), 0);
    }

    @Test
    public void cacheSizeCountsEveryFileAndDeleteCacheRemovesTheFolder() throws Exception {
        RNSystemUtils systemUtils = (RNSystemUtils) new JsSide().module("SystemUtils");
        // A nested folder makes the size count files in subfolders as well as at the top level.
        File dir = new File(ETMediaPlayer.VIDEO_CACHE, "lesson");
        dir.mkdirs();
        Files.write(new File(dir, "a.ts").toPath(), new byte[1000]);
        Files.write(new File(ETMediaPlayer.VIDEO_CACHE, "b.ts").toPath(), new byte[24]);
        JsSide.Answer size = new JsSide.Answer();
        systemUtils.getCacheSize(size);
        // 1000 bytes in lesson/a.ts plus 24 in b.ts gives 1024, resolved as a double count of
        // bytes.
        assertEquals(1024.0, size.value);

        JsSide.Answer deleted = new JsSide.Answer();
        systemUtils.deleteCache(deleted);
        assertEquals(true, deleted.value);
        // The cache folder itself must be gone, not just emptied.
        assertFalse(new File(ETMediaPlayer.VIDEO_CACHE).exists());
        systemUtils.getCacheSize(size);
        assertEquals(0.0, size.value);
        // With nothing left to remove, a second delete resolves false, and the size reads 0.0.
        systemUtils.deleteCache(deleted);
        assertEquals(false, deleted.value);
    }

    @Test
    public void exitAppFinishesEveryActivity() {
        JsSide js = new JsSide();
        ((RNSystemUtils) js.module("SystemUtils")).exitApp();
        // isFinishing shows finish() was called on the running activity.
        assertTrue(js.activity.isFinishing());
    }

    @Test
    public void settingsAndDiallerOpen() {
        RNSystemUtils systemUtils = (RNSystemUtils) new JsSide().module("SystemUtils");
        systemUtils.skipDateSetting();
        // Each nextStarted takes the next queued Intent, so these checks must follow the order of
        // the calls.
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted().getAction());
        systemUtils.skipAppSetting();
        Intent appSetting = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSetting.getAction());
        // The data URI is package: followed by the app's package name.
        assertEquals("package:com.fendevia", appSetting.getDataString());

        JsSide.Answer call = new JsSide.Answer();
        // The number goes into a tel: URI with ACTION_DIAL, and the promise resolves true once the
        // Intent is started.
        systemUtils.callPhone("10086", call);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(true, call.value);

        JsSide.Answer empty = new JsSide.Answer();
        // An empty number rejects with that message and starts nothing, so the queue stays empty.
        systemUtils.callPhone("", empty);
        assertEquals("电话号码为空", empty.error);
        assertEquals(null, nextStarted());
    }

    @Test
    public void volumeIsAFractionOfTheMusicStreamsMaximum() {
        RNVolume volume = (RNVolume) new JsSide().module("Volume");
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume.setVolume(0.5);
        // The fraction is applied with integer rounding down; for example, if the maximum were 15,
        // 0.5 sets 7. getVolume then reports 7/15, about 0.467, not 0.5.
        assertEquals(max / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        JsSide.Answer answer = new JsSide.Answer();
        volume.getVolume(answer);
        assertEquals((double) (max / 2) / max, answer.value);
    }

    @Test
    public void deviceInfoConstantsNeedACurrentActivity() {
        Map<String, Object> constants = ((RNDeviceInfo) new JsSide().module("RNDeviceInfo")).getConstants();
        // The expected values match the test build and the emulated SDK 35 phone-sized device,
        // where SCREEN_INCHES is above 3.
        assertEquals(1, constants.get("VERSION_CODE"));
        assertEquals("1.0", constants.get("VERSION_NAME"));
        assertEquals(35, constants.get("SDK_INT"));
        assertEquals("Phone", constants.get("DEVICE_TYPE"));
        assertEquals(false, constants.get("IS_TABLET"));
        // Only the key's presence is checked, not its value.
        assertTrue(constants.containsKey("UNIQUE_ID"));
        assertTrue((double) constants.get("SCREEN_INCHES") > 3);

        // A bare ReactApplicationContext has no current activity, and then the constants map is
        // empty.
        assertTrue(new RNDeviceInfo(new ReactApplicationContext(RuntimeEnvironment.getApplication())).getConstants().isEmpty());
    }
}

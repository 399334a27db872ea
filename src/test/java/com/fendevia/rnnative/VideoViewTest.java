/*
 * Drives the RNVideoView component the way JS would: it creates views, sends commands through
 * JsSide, reads the events sent back, and moves the clock with idle. Each source is a small MP4
 * with only ftyp and moov boxes. Its mvhd gives the duration and its tkhd gives the frame size, so
 * timing and layout can be asserted exactly. The tests cover start, progress and end, pause, seek,
 * speed and release, error codes, replacing a source, commands sent before the player is prepared,
 * and MeasureUtil's aspect-fit maths.
 */
package com.fendevia.rnnative;

import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.fendevia.JsSide;
import com.fendevia.rnnative.view.player.MeasureUtil;
import com.fendevia.rnnative.view.player.VideoView;
import com.valvitec.etfilestream.EtMediaDecoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /**
     * The component name used both to create views and to dispatch commands.
     */
    private static final String RN = "RNVideoView";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide();
    }

    /**
     * Builds an ISO base media box: a 4-byte big-endian size that counts the 8-byte header, then
     * the 4-byte type, then the parts in order. For example, box("ftyp", "isom") is 12 bytes and
     * starts with the size 12.
     */
    private static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] part : parts) {
            b.put(part);
        }
        return b.array();
    }

    /** 只有 ftyp 和 moov 的 MP4 头：mvhd 的时间刻度与时长，视频轨 tkhd 的宽高 (16.16 定点) */
    private String mp4(int seconds, int width, int height) throws IOException {
        // In a version-0 mvhd the timescale sits at offset 12 and the duration at offset 16. With
        // timescale 600, three seconds is 1800 units, which the player reports as 3000 ms.
        byte[] mvhd = ByteBuffer.allocate(100).putInt(12, 600).putInt(16, seconds * 600).array();
        // In a version-0 tkhd the width sits at offset 76 and the height at 80, as 16.16
        // fixed-point values, so 640 is written as 640 << 16.
        byte[] tkhd = ByteBuffer.allocate(84).putInt(76, width << 16).putInt(80, height << 16).array();
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes()));
            out.write(box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd))));
        }
        return file.getPath();
    }

    private VideoView play(String lessonId, String path) {
        // Every view in this test is 320 by 470, which is the box the video is fitted into.
        return play(js.<VideoView>createView(RN, 320, 470), lessonId, path);
    }

    private VideoView play(VideoView view, String lessonId, String path) {
        js.command(view, RN, "setDataSource", JavaOnlyMap.of("userName", "u", "courseId", "c1", "lessonId", lessonId,
                "id", "s1", "path", path, "key", "k1"));
        return view;
    }

    private double time(VideoView view) {
        // Reads currentTime from the latest onPlayProgress event, so it shows where playback was
        // at the last report.
        return js.lastEvent(view, "onPlayProgress").getDouble("currentTime");
    }

    @Test
    public void playsTheLessonToItsEnd() throws IOException {
        VideoView view = play("1", mp4(3, 640, 360) + "|second.mp4");
        JsSide.idle(100);
        assertNotNull(js.lastEvent(view, "onPlayStart"));
        // The 1800 units at 600 per second from mvhd come out as 3000 ms.
        assertEquals(3000, js.lastEvent(view, "onPlayProgress").getDouble("totalTime"), 0);
        ViewGroup.LayoutParams lp = view.getChildAt(0).getLayoutParams();
        // A 640x360 frame fitted to a width of 320 gives a 320x180 child.
        assertEquals(320, lp.width);
        assertEquals(180, lp.height);
        double at = time(view);
        JsSide.idle(1000);
        // Progress moves exactly with the simulated clock: 1000 ms of idle adds 1000 ms of
        // playback.
        assertEquals(at + 1000, time(view), 0);
        assertNull(js.lastEvent(view, "onPlayEnd"));
        JsSide.idle(2000);
        // The end arrives only once the full three seconds have gone by.
        assertNotNull(js.lastEvent(view, "onPlayEnd"));
        assertNull(js.lastEvent(view, "onPlayError"));
    }

    @Test
    public void pausesSeeksSpeedsUpAndReleases() throws IOException {
        VideoView view = play("1", mp4(10, 640, 360));
        JsSide.idle(1000);
        js.command(view, RN, "pause", true);
        JsSide.idle(1000);
        double paused = time(view);
        JsSide.idle(1000);
        // While paused, idling does not change the position.
        assertEquals(paused, time(view), 0);
        js.command(view, RN, "pause", false);
        js.command(view, RN, "seek", 5000.0);
        JsSide.idle(500);
        // The seek moves playback to 5000, and 500 ms of playing brings it to 5500.
        assertEquals(5500, time(view), 0);
        js.command(view, RN, "setPlaySpeed", 2.0);
        JsSide.idle(1000);
        // At speed 2.0, 1000 ms of idle plays 2000 ms of video, moving 5500 to 7500.
        assertEquals(7500, time(view), 0);
        js.command(view, RN, "screenShot");
        assertFalse(js.lastEvent(view, "onScreenShot").getBoolean("success"));
        js.command(view, RN, "release");
        int sent = js.events(view).size();
        JsSide.idle(3000);
        // Once released, the view sends no more events even as time passes.
        assertEquals(sent, js.events(view).size());
    }

    @Test
    public void decoderAndPlayerErrorsReachJsWithTheirCodes() throws IOException {
        // 两个播放器共用一个解码器：第二课接走解码器，第一课准备时出错；第二课的源读不出
        VideoView first = js.createView(RN, 320, 470);
        VideoView second = js.createView(RN, 320, 470);
        play(first, "1", mp4(3, 640, 360));
        play(second, "2", tmp.getRoot() + "/missing.mp4");
        JsSide.idle(100);
        // The first lesson gets code 1 with the decoder's message; the second gets code 0 because
        // its source file does not exist.
        assertEquals(1, js.lastEvent(first, "onPlayError").getInt("code"));
        assertEquals("lesson 1 is not being decoded", js.lastEvent(first, "onPlayError").getString("msg"));
        assertEquals(0, js.lastEvent(second, "onPlayError").getInt("code"));
        assertNull(js.lastEvent(first, "onPlayStart"));
    }

    /** 同一视图再设一次源：先放下原来的解码器和它的广播，解码器的一次出错只报一次 */
    @Test
    public void settingTheSourceAgainReplacesTheDecoder() throws IOException {
        VideoView view = play("1", mp4(3, 640, 360));
        JsSide.idle(100);
        play(view, "1", mp4(3, 640, 360));
        JsSide.idle(100);
        assertNotNull(js.lastEvent(view, "onPlayStart"));
        // Raises one error from the decoder. Exactly one onPlayError is expected, so the receiver
        // from the first source must already be gone.
        EtMediaDecoder.errorComes(view.getContext(), 1, "网络异常");
        JsSide.idle(100);
        int errors = 0;
        for (WritableMap event : js.events(view)) {
            errors += event.getString("eventType").equals("onPlayError") ? 1 : 0;
        }
        assertEquals(1, errors);
    }

    @Test
    public void commandsBeforePreparedTakeEffectOnceItIs() throws IOException {
        VideoView view = play("1", mp4(10, 640, 360));
        js.command(view, RN, "pause", true);
        js.command(view, RN, "setPlaySpeed", 2.0);
        // Paused before it was prepared, so no start is reported even after a second.
        JsSide.idle(1000);
        assertNull(js.lastEvent(view, "onPlayStart"));
        js.command(view, RN, "pause", false);
        JsSide.idle(100);
        assertNotNull(js.lastEvent(view, "onPlayStart"));
        double at = time(view);
        JsSide.idle(1000);
        // The speed set before preparing still applies: 1000 ms of idle moves playback by 2000.
        assertEquals(at + 2000, time(view), 0);
    }

    @Test
    public void measureFitsTheVideoInsideKeepingItsRatio() {
        // For wide, the scale is min(320/640, 470/360) = 0.5, giving 320x180. For tall, it is
        // min(320/360, 470/640) ≈ 0.734, giving 264x470.
        MeasureUtil.Size wide = MeasureUtil.measure(1, 320, 470, 640, 360);
        MeasureUtil.Size tall = MeasureUtil.measure(1, 320, 470, 360, 640);
        assertEquals(320, wide.width);
        assertEquals(180, wide.height);
        assertEquals(264, tall.width);
        assertEquals(470, tall.height);
    }
}

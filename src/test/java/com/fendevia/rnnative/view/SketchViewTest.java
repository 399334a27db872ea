/*
 * Tests SketchView, a drawing board over an image. Strokes register only once an image is set,
 * either through the static SketchViewManager.imageBitmap with the memoryImage prop or through a
 * url download. Commands switch the eraser, clear, undo, redo and save a JPEG. Each action is
 * checked by snapshot pixels and by the ordered events sent to JS. Its touch, snapshot and frame
 * helpers are also used by SeekBarIndicatorViewTest.
 */
package com.fendevia.rnnative.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.WritableMap;
import com.fendevia.JsSide;
import com.fendevia.rnnative.viewmanager.SketchViewManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SketchViewTest {
    private static final String SV = "SketchView";

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, so results don't depend on timing or velocity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One DOWN, a single MOVE straight to the end point, and UP there, forming one straight
     * segment.
     */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** 走过一帧：挂到窗口、布局；排着的 Handler 消息在帧 (同步屏障) 之后才运行 */
    static void frame() {
        JsSide.idle(17);
    }

    static Bitmap snapshot(View view) {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 事件 "eventType result"，不含 onDrawType 时只留撤销/重做的记账 */
    private static List<String> events(JsSide js, View view, boolean withDrawType) {
        List<String> list = new ArrayList<>();
        for (WritableMap event : js.events(view)) {
            String type = event.getString("eventType");
            if (type.equals("onDrawType")) {
                if (withDrawType) list.add(type + " " + event.getString("result"));
            } else {
                list.add(type + " " + event.getBoolean("result"));
            }
        }
        return list;
    }

    /** 显示截屏 (memoryImage) 后可以画 */
    private static SketchView sketchOnScreenShot(JsSide js) throws Exception {
        SketchView view = js.createView(SV, 200, 200);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // A static field, so this bitmap is shared by every SketchView created afterwards in the
        // same JVM until it is replaced.
        SketchViewManager.imageBitmap = shot;
        js.prop(view, SV, "memoryImage", true);
        return view;
    }

    private static boolean downloaded(JsSide js, View view) throws InterruptedException {
        // Polls for up to 30 s, sleeping 10 ms and running one frame per pass, so a result posted
        // to the main thread can be delivered.
        for (long end = System.currentTimeMillis() + 30000;
             js.lastEvent(view, "onDownLoadImage") == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            frame();
        }
        // If no event arrived in time, lastEvent gives null and this line throws.
        return js.lastEvent(view, "onDownLoadImage").getBoolean("result");
    }

    @Test
    public void drawsOnTheScreenShotErasesClearsAndSaves() throws Exception {
        JsSide js = new JsSide();
        SketchView blank = js.createView(SV, 200, 200);
        stroke(blank, 20, 100, 180, 100); // 没有图片时不能画
        assertTrue(js.events(blank).isEmpty());

        SketchView view = sketchOnScreenShot(js);
        js.prop(view, SV, "paintColor", Color.GREEN);
        js.prop(view, SV, "penWidth", 10.0);
        stroke(view, 20, 100, 180, 100);
        // The first stroke sends onDrawLastOne true, meaning there is now something to undo,
        // between the begin and move phases.
        assertEquals(asList("onDrawType touchesBegan", "onDrawLastOne true", "onDrawType touchesMoved",
                "onDrawType touchesEnded"), events(js, view, true));
        Bitmap drawn = snapshot(view);
        // The 10 px green line along y = 100 covers (100,100), while (100,50) still shows the red
        // image.
        assertEquals(Color.GREEN, drawn.getPixel(100, 100));
        assertEquals(Color.RED, drawn.getPixel(100, 50));

        js.command(view, SV, "setEraser", true);
        stroke(view, 100, 20, 100, 180);
        drawn = snapshot(view);
        // Erasing a vertical line at x = 100 restores the image there but leaves green at x = 40.
        assertEquals(Color.RED, drawn.getPixel(100, 100));
        assertEquals(Color.GREEN, drawn.getPixel(40, 100));
        js.command(view, SV, "clearDrawBoard");
        // clearDrawBoard removes every stroke but keeps the image.
        assertEquals(Color.RED, snapshot(view).getPixel(40, 100));

        js.command(view, SV, "saveImage");
        Uri uri = Uri.parse(js.lastEvent(view, "onSaveImage").getString("result"));
        // Saved as screenShot.jpg in the external cache folder, at the full 200 px view size.
        assertEquals(new File(js.activity.getExternalCacheDir(), "screenShot.jpg").getPath(), uri.getPath());
        FileInputStream in = new FileInputStream(uri.getPath());
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(200, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(40, 100)) > 240); // JPEG 有损
    }

    @Test
    public void undoAndRedoTellJsWhatIsLeft() throws Exception {
        JsSide js = new JsSide();
        SketchView view = sketchOnScreenShot(js);
        stroke(view, 10, 10, 50, 50);
        stroke(view, 10, 60, 50, 60);
        touch(view, MotionEvent.ACTION_DOWN, 80, 80); // 点一下不算一笔
        touch(view, MotionEvent.ACTION_UP, 80, 80);
        for (String command : asList("doPreDraw", "doPreDraw", "doPreDraw", "doNextDraw", "doNextDraw", "doPreDraw")) {
            js.command(view, SV, command);
        }
        stroke(view, 10, 90, 50, 90); // 新的一笔丢掉可重做的
        js.command(view, SV, "doNextDraw");
        // Events go out only when a state flips. Stroke 1 sends LastOne true, while stroke 2 and
        // the tap send nothing. Undo 1 sends CanDoNext true, undo 2 sends LastOne false, and undo
        // 3 sends nothing. Redo 1 sends LastOne true and redo 2 sends CanDoNext false. A further
        // undo sends CanDoNext true, the new stroke sends CanDoNext false, and the last redo sends
        // nothing.
        assertEquals(asList("onDrawLastOne true", "onCanDoNext true", "onDrawLastOne false", "onDrawLastOne true",
                "onCanDoNext false", "onCanDoNext true", "onCanDoNext false"), events(js, view, false));
    }

    @Test
    public void saveImageWithoutSizeSendsEmpty() {
        JsSide js = new JsSide();
        SketchView view = js.createView(SV, 0, 0);
        // A 0×0 view cannot be drawn into a bitmap, and saveImage reports an empty string instead
        // of a path.
        js.command(view, SV, "saveImage");
        assertEquals("", js.lastEvent(view, "onSaveImage").getString("result"));
    }

    @Test
    public void urlLoadsTheImageOrTellsJsItFailed() throws Exception {
        JsSide js = new JsSide();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers with the same 30×20 PNG.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        SketchView view = js.createView(SV, 200, 200);
        js.prop(view, SV, "url", url);
        try {
            assertTrue(downloaded(js, view));
        } finally {
            // Stops the server even if the assertion fails; stop(0) does not wait for open
            // exchanges.
            server.stop(0);
        }
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // A loaded image also enables drawing.
        assertTrue(view.getCanDraw());

        SketchView refused = js.createView(SV, 200, 200);
        js.prop(refused, SV, "url", url);
        // The server is stopped by now, so this view's request fails and its event carries false.
        assertFalse(downloaded(js, refused));
    }
}

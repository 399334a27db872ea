/*
 * Tests the WheelView picker by touch. Drags move the selection by whole rows and snap to the
 * nearest row, and flings coast to an end. The loop prop wraps past the ends, and the index prop
 * takes effect even when set before data. Each settle is checked by the last onScrollerSelect
 * event sent to JS, so every gesture is followed by enough idle time for scrolling to finish.
 */
package com.fendevia.rnnative;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.WritableMap;
import com.fendevia.JsSide;
import com.fendevia.rnnative.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private static final JavaOnlyArray DATA = JavaOnlyArray.of("a", "b", "c", "d", "e");

    private JsSide js;
    private WheelView view;
    // 行高：管理器设的 18sp 文字加 16dp 行距
    private float row;

    @Before
    public void setUp() {
        js = new JsSide();
        view = js.createView("WheelView", 300, 300);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Truncated to whole pixels; at density and scaledDensity 1 a row is 18 + 16 = 34 px.
        row = (int) (18 * metrics.scaledDensity + 16 * metrics.density);
    }

    private void touch(long down, long time, int action, float y) {
        // x stays at 150, the horizontal middle of the 300 px view.
        MotionEvent event = MotionEvent.obtain(down, time, action, 150, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** 手指慢慢上移 rows 行 (负数为下移)，停住再松开，不带速度 */
    private void drag(float rows) {
        long t = SystemClock.uptimeMillis();
        // The finger ends rows rows above 150. At 34 px per row, 2 rows ends at y = 82, moving the
        // selection two items later.
        float y = 150 - rows * row;
        touch(t, t, MotionEvent.ACTION_DOWN, 150);
        touch(t, t + 50, MotionEvent.ACTION_MOVE, y);
        // A second MOVE at the same spot 950 ms later brings the tracked velocity near zero, so
        // release snaps without a fling.
        touch(t, t + 1000, MotionEvent.ACTION_MOVE, y);
        touch(t, t + 1000, MotionEvent.ACTION_UP, y);
        JsSide.idle(1000);
    }

    private void assertSelected(int index, String value) {
        WritableMap event = js.lastEvent(view, "onScrollerSelect");
        assertEquals(index, event.getInt("index"));
        assertEquals(value, event.getString("value"));
    }

    /** 快速划动 px 像素 (正数上划)，松手后惯性滚动 */
    private void fling(float px) {
        long t = SystemClock.uptimeMillis();
        // 100 px over 20 ms is fast enough to start inertial scrolling, and 5 s of idle lets it
        // come to rest.
        touch(t, t, MotionEvent.ACTION_DOWN, 150 + px / 2);
        touch(t, t + 10, MotionEvent.ACTION_MOVE, 150);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, 150 - px / 2);
        touch(t, t + 20, MotionEvent.ACTION_UP, 150 - px / 2);
        JsSide.idle(5000);
    }

    @Test
    public void dragAndFlingSettleOnAnItemAndTellJs() throws Exception {
        js.prop(view, "WheelView", "data", DATA);
        js.prop(view, "WheelView", "selectedColor", "#ff0000");
        js.prop(view, "WheelView", "index", 1.0);
        drag(2);
        // Index 1 plus two rows gives 3.
        assertSelected(3, "d");
        // 不循环时惯性滚动停在首尾
        fling(100);
        assertSelected(4, "e");
        fling(-100);
        assertSelected(0, "a");
        // Exactly three events for three gestures, so setting data, selectedColor and index sent
        // none.
        assertEquals(3, js.events(view).size());
        // Drawing after selectedColor is set checks only that drawing runs without throwing.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dragSnapsToTheNearestItem() throws Exception {
        js.prop(view, "WheelView", "data", DATA);
        // 1.4 rows snaps to 1 from 0, then 0.6 more rounds up to the next row, giving 2.
        drag(1.4f);
        assertSelected(1, "b");
        drag(0.6f);
        assertSelected(2, "c");
    }

    @Test
    public void endsClampWithoutLoopAndWrapWithLoop() throws Exception {
        js.prop(view, "WheelView", "data", DATA);
        // Without loop, moving back past the start stays at 0, and nine rows forward from 0 stop
        // at the last index, 4.
        drag(-1);
        assertSelected(0, "a");
        drag(9);
        assertSelected(4, "e");
        js.prop(view, "WheelView", "loop", true);
        // With loop on, one row past 4 wraps to 0, and two rows back from 0 wrap to 3.
        drag(1);
        assertSelected(0, "a");
        drag(-2);
        assertSelected(3, "d");
    }

    @Test
    public void indexPropSelectsTheItemEvenBeforeData() throws Exception {
        js.prop(view, "WheelView", "index", 2.0);
        js.prop(view, "WheelView", "data", DATA);
        // drag(0) only presses and releases in place, which is enough for the view to report its
        // current selection.
        drag(0);
        assertSelected(2, "c");
        js.prop(view, "WheelView", "index", 4.0);
        // Index 4 set from JS, then one row back, gives 3.
        drag(-1);
        assertSelected(3, "d");
    }
}

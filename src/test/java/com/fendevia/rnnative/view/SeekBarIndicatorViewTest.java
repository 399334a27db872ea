/*
 * Tests the SeekBar view (a SeekBarFrame around a SeekBar) and IndicatorView. The views are
 * rendered to bitmaps and checked pixel by pixel, and the frame is dragged while events sent to JS
 * are read. It reuses SketchViewTest's touch, snapshot and frame helpers. Positions come from x,
 * which maps a 0–1 fraction onto the track between the bar's paddings.
 */
package com.fendevia.rnnative.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.facebook.react.bridge.WritableMap;
import com.fendevia.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.fendevia.rnnative.view.SketchViewTest.snapshot;
import static com.fendevia.rnnative.view.SketchViewTest.touch;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeekBarIndicatorViewTest {
    private static final String SB = "SeekBar";

    /** 进度为 fraction 处在 SeekBarFrame 里的 x */
    private static float x(SeekBarFrame frame, float fraction) {
        SeekBar bar = frame.getSeekBar();
        // For example, width 300 with 15 px padding on each side gives 15 + 0.25 × 270 = 82.5 for
        // a quarter.
        return bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    @Test
    public void seekBarDrawsItsPropsAndReportsDrags() throws Exception {
        JsSide js = new JsSide();
        SeekBarFrame frame = js.createView(SB, 300, 40);
        js.prop(frame, SB, "maximumValue", 200.0);
        js.prop(frame, SB, "value", 50.0);
        js.prop(frame, SB, "thumbTintColor", Color.RED);
        js.prop(frame, SB, "minimumTrackTintColor", Color.GREEN);
        js.prop(frame, SB, "maximumTrackTintColor", Color.BLUE);
        js.prop(frame, SB, "thumbHeight", 20.0);
        js.prop(frame, SB, "trackHeight", 6.0);
        // One frame so the new props reach layout before the snapshot.
        SketchViewTest.frame();
        SeekBar bar = frame.getSeekBar();
        Bitmap drawn = snapshot(bar);
        int y = bar.getHeight() / 2;
        // Value 50 of a maximum of 200 places the thumb at fraction 0.25.
        int thumb = (int) x(frame, 0.25f);
        // With thumbHeight 20 the thumb reaches about 10 px from the centre, so 8 px up is red and
        // 12 px up is empty (0).
        assertEquals(Color.RED, drawn.getPixel(thumb, y - 8));
        assertEquals(0, drawn.getPixel(thumb, y - 12));
        // trackHeight 6 spans about 3 px each side of centre, so 2 px off is coloured and 4 px off
        // is empty. Green fills before the thumb, blue after it.
        assertEquals(Color.GREEN, drawn.getPixel((int) x(frame, 0.1f), y - 2));
        assertEquals(Color.BLUE, drawn.getPixel((int) x(frame, 0.9f), y + 2));
        assertEquals(0, drawn.getPixel((int) x(frame, 0.9f), y + 4));

        float frameY = frame.getHeight() / 2f;
        // Dragging from 0.25 to 0.75 of the track maps to 50 and then 150 on a maximum of 200.
        touch(frame, MotionEvent.ACTION_DOWN, x(frame, 0.25f), frameY);
        touch(frame, MotionEvent.ACTION_MOVE, x(frame, 0.75f), frameY);
        touch(frame, MotionEvent.ACTION_UP, x(frame, 0.75f), frameY);
        List<String> events = new ArrayList<>();
        for (WritableMap event : js.events(frame)) {
            events.add(event.getString("eventType") + " " + event.getInt("value"));
        }
        // Start reports the value before moving, the move reports the new value, and release
        // repeats it.
        assertEquals(asList("onValueChangeStart 50", "onValueChange 150", "onSlidingComplete 150"), events);
    }

    @Test
    public void valueFromJsWaitsUntil800msAfterTheDrag() throws Exception {
        JsSide js = new JsSide();
        SeekBarFrame frame = js.createView(SB, 300, 40);
        js.prop(frame, SB, "maximumValue", 100.0);
        // Pressing at half of maximum 100 sets progress 50, and a JS value sent while pressed is
        // ignored.
        touch(frame, MotionEvent.ACTION_DOWN, x(frame, 0.5f), 20);
        js.prop(frame, SB, "value", 80.0);
        assertEquals(50, frame.getSeekBar().getProgress());
        touch(frame, MotionEvent.ACTION_UP, x(frame, 0.5f), 20);
        // After release JS values stay ignored for 800 ms: 799 ms still keeps 50, and one more 17
        // ms frame passes the limit, so 80 applies.
        JsSide.idle(799);
        js.prop(frame, SB, "value", 80.0);
        assertEquals(50, frame.getSeekBar().getProgress());
        SketchViewTest.frame();
        js.prop(frame, SB, "value", 80.0);
        assertEquals(80, frame.getSeekBar().getProgress());
    }

    @Test
    public void indicatorDrawsACrosshairAtTheCentre() throws Exception {
        JsSide js = new JsSide();
        IndicatorView view = js.createView("IndicatorView", 100, 100);
        js.prop(view, "IndicatorView", "color", Color.RED);
        js.prop(view, "IndicatorView", "size", 40.0);
        // Size 40 at centre (50,50) gives arms of about 20 px: points 19 px out are red and 23 px
        // out are empty. (40,40), off both axes, is empty, so the view draws a cross, not a filled
        // shape.
        Bitmap drawn = snapshot(view);
        for (int[] p : new int[][]{{50, 50}, {31, 50}, {69, 50}, {50, 31}, {50, 69}}) {
            assertEquals(Color.RED, drawn.getPixel(p[0], p[1]));
        }
        for (int[] p : new int[][]{{27, 50}, {73, 50}, {50, 27}, {50, 73}, {40, 40}}) {
            assertEquals(0, drawn.getPixel(p[0], p[1]));
        }
    }
}

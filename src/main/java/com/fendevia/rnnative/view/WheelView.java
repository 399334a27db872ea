/*
 * Scrollable picker drawn on one canvas, with pos, a fractional item index, as its single scroll
 * state. Drags in onTouchEvent move pos directly, and the Scroller moves it during flings and
 * settling. The animation runnable steps the Scroller each frame, then snaps pos to a whole item,
 * wraps it into range, stores it as selected and calls the listener. onDraw reads pos to place the
 * visible rows, either flat or on a cylinder. select and setData set pos directly and do not
 * notify.
 */
package com.fendevia.rnnative.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：各项画在画布上，拖动或快速滑动后停在最近的一项，并通知选中项
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheelView, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The Scroller works in pixels and pos works in items; itemHeight converts between them.
     */
    private final Scroller scroller;
    /**
     * Release speeds at or below minFling settle to the nearest item instead of flinging; maxFling
     * caps the measured speed.
     */
    private final int minFling;
    private final int maxFling;
    private VelocityTracker tracker;
    /**
     * Y of the previous touch event, used to turn each move into a delta.
     */
    private float lastY;

    private List<String> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selected;
    // 滚动位置，以项为单位：等于 n 时第 n 项居中
    private float pos;
    private int visibleItems = 5;
    private float lineSpacing;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int rectColor = Color.TRANSPARENT;
    private boolean showDivider;
    private int dividerColor = Color.BLACK;
    private float dividerHeight = 1;
    private int dividerType;
    private boolean cyclic;
    private boolean curved;
    private float arcFactor = 1;
    private float refractRatio = 1;

    // 快速滑动或回弹的每一帧；停下时对齐到最近的一项并通知
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // While the Scroller runs, its pixel offset is turned back into items and the runnable
            // reposts itself for the next frame.
            if (scroller.computeScrollOffset()) {
                pos = scroller.getCurrY() / (float) itemHeight();
                invalidate();
                postOnAnimation(this);
                return;
            }
            int n = data.size();
            // Rounds to the nearest item and wraps with a positive modulo: with 5 items, pos -1.2
            // rounds to -1, and (-1 % 5 + 5) % 5 = 4.
            selected = (Math.round(pos) % n + n) % n;
            // Resetting pos to the wrapped index stops cyclic scrolling from drifting far from
            // 0..n-1 after each settle.
            pos = selected;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(WheelView.this, data.get(selected), selected);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        select(selected);
    }

    public void setSelectedItemPosition(int position) {
        select(position);
    }

    // 停止滚动并让该项居中；还没有数据时先记下位置
    private void select(int position) {
        // Stopping the pending frame and the Scroller first keeps an in-flight fling from
        // overwriting pos afterwards.
        removeCallbacks(animation);
        scroller.forceFinished(true);
        // Clamped when data exists, e.g. position 9 with 4 items gives 3. With empty data the raw
        // value waits for setData to clamp it.
        selected = data.isEmpty() ? position : Math.max(0, Math.min(position, data.size() - 1));
        pos = selected;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        invalidate();
    }

    /** 与 TextView 一样以 sp 计 */
    public void setTextSize(float size) {
        setTextSize(size, true);
    }

    public void setTextSize(float size, boolean isSp) {
        paint.setTextSize(px(size, isSp, TypedValue.COMPLEX_UNIT_SP));
        invalidate();
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        lineSpacing = px(spacing, isDp, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
    }

    public void setNormalItemTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setSelectedRectColor(int color) {
        rectColor = color;
        invalidate();
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerHeight(float height, boolean isDp) {
        dividerHeight = px(height, isDp, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
    }

    /** 0: 分割线占满宽度，1: 与最宽的文字同宽 */
    public void setDividerType(int type) {
        dividerType = type;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    /** 弧面上各项随角度弯曲的程度，1 为完全贴合圆筒，0 为不弯曲 */
    public void setCurvedArcDirectionFactor(float factor) {
        arcFactor = factor;
        invalidate();
    }

    /** 弧面上各项按角度移位的比例，1 为正好在圆筒上 */
    public void setCurvedRefractRatio(float ratio) {
        refractRatio = ratio;
        invalidate();
    }

    private float px(float value, boolean scaled, int unit) {
        return scaled ? TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()) : value;
    }

    private int itemHeight() {
        // Row height is text size plus line spacing, truncated: 40.5 px text plus 12 px spacing
        // gives 52 px.
        return (int) (paint.getTextSize() + lineSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int n = data.size();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 选中项背后的色带与上下两条分割线
        paint.setColor(rectColor);
        // The band is one row high and centred vertically. It is drawn before the text so the text
        // stays on top.
        canvas.drawRect(0, cy - h / 2f, getWidth(), cy + h / 2f, paint);
        if (showDivider) {
            float textWidth = 0;
            for (String item : data) {
                textWidth = Math.max(textWidth, paint.measureText(item));
            }
            float left = dividerType == 0 ? 0 : cx - textWidth / 2;
            paint.setColor(dividerColor);
            for (int side = -1; side <= 1; side += 2) {
                // side -1 and 1 place one divider on the top edge and one on the bottom edge of
                // the selected row.
                float y = cy + side * h / 2f;
                canvas.drawRect(left, y - dividerHeight / 2, getWidth() - left, y + dividerHeight / 2, paint);
            }
        }
        if (n == 0) {
            return;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float half = visibleItems / 2f;
        // The radius is chosen so that visibleItems rows of height h span half the circumference:
        // π·r = h·visibleItems.
        float radius = h * visibleItems / (float) Math.PI;
        // Walks every index within visibleItems/2 of pos. With pos 2.3 and 5 visible items, the
        // range is floor(-0.2) = -1 up to 4.8, so i runs from -1 to 4.
        for (int i = (int) Math.floor(pos - half); i <= pos + half; i++) {
            if (!cyclic && (i < 0 || i >= n)) {
                continue;
            }
            float d = i - pos;
            float y = d * h;
            float scale = 1;
            if (curved) {
                // 画在圆筒上：按角度移位，并随角度压扁
                double angle = d * Math.PI / visibleItems;
                y = (float) (radius * Math.sin(angle)) * refractRatio;
                scale = (float) Math.cos(angle * arcFactor);
            }
            // Only a row less than half an item from centre is highlighted, so the colour switches
            // as a row crosses the midpoint.
            paint.setColor(Math.abs(d) < 0.5f ? selectedColor : normalColor);
            canvas.save();
            canvas.scale(1, scale, cx, cy + y);
            // The positive modulo wraps indices in cyclic mode. Subtracting (ascent+descent)/2
            // moves the baseline so the glyphs centre on the row's y.
            canvas.drawText(data.get((i % n + n) % n), cx, cy + y - (metrics.ascent + metrics.descent) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with empty data lets the touch pass on, and keeps the settle step from
        // taking a modulo by zero.
        if (data.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(animation);
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up increases pos: a 30 px upward move with 60 px rows adds 0.5 item.
                pos += (lastY - event.getY()) / h;
                if (!cyclic) {
                    pos = Math.max(0, Math.min(pos, data.size() - 1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000, maxFling);
                // The sign is flipped because a finger moving up scrolls toward higher indices.
                int velocity = (int) -tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                int y = Math.round(pos * h);
                if (Math.abs(velocity) > minFling) {
                    // 循环时不设边界，否则停在首尾之间；终点对齐到最近的一项
                    scroller.fling(0, y, 0, velocity, 0, 0, cyclic ? Integer.MIN_VALUE : 0,
                            cyclic ? Integer.MAX_VALUE : (data.size() - 1) * h);
                    // For example, a final Y of 170 with 60 px rows rounds to item 3, which is 180
                    // px.
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) h) * h);
                } else {
                    // A slow release scrolls to the nearest whole item, e.g. pos 2.4 with 60 px
                    // rows moves from 144 px to 120 px.
                    scroller.startScroll(0, y, 0, Math.round(pos) * h - y);
                }
                postOnAnimation(animation);
                break;
        }
        // Saved after every event, including down, so the next ACTION_MOVE measures from this one.
        lastY = event.getY();
        return true;
    }
}

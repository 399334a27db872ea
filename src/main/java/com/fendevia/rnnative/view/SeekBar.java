/*
 * Restyles the platform SeekBar from plain colour and size values. Every setter stores its value
 * and calls updateDrawables, which rebuilds the track layers and the round thumb from all the
 * stored fields. Because the whole drawable set is rebuilt each time, the setters can be called in
 * any order.
 */
package com.fendevia.rnnative.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * 自绘的进度条：轨道是 背景/缓冲/进度 三层的 LayerDrawable，滑块是圆形；高度以 dp 计
 */
public class SeekBar extends android.widget.SeekBar {

    private final float density;
    /**
     * The colours stay 0, which is fully transparent, until a setter gives them a value.
     */
    private int trackDrawableType, minTrackColor, maxTrackColor, secondTrackColor, thumbColor;
    private int trackHeight, thumbHeight;

    public SeekBar(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // The defaults are a 4 dp track and a 16 dp thumb, stored in pixels. The int cast
        // truncates, so 4 dp at density 1.5 gives 6 px.
        trackHeight = (int) (4 * density);
        thumbHeight = (int) (16 * density);
    }

    /**
     * @param trackDrawableType 轨道的圆角半径 (dp)，0 为直角
     */
    public void setProgressDrawable(int trackDrawableType, int minTrackColor, int maxTrackColor, int thumbColor) {
        this.trackDrawableType = trackDrawableType;
        this.minTrackColor = minTrackColor;
        this.maxTrackColor = maxTrackColor;
        this.thumbColor = thumbColor;
        updateDrawables();
    }

    public void setMinimumTrackTintColor(int color) {
        minTrackColor = color;
        updateDrawables();
    }

    public void setMaximumTrackTintColor(int color) {
        maxTrackColor = color;
        updateDrawables();
    }

    public void setSecondTrackTintColor(int color) {
        secondTrackColor = color;
        updateDrawables();
    }

    public void setThumbTintColor(int color) {
        thumbColor = color;
        updateDrawables();
    }

    public void setTrackHeight(int height) {
        // height arrives in dp and is stored truncated to whole pixels, e.g. 3 dp at density 2.75
        // gives 8 px.
        trackHeight = (int) (height * density);
        updateDrawables();
    }

    public void setThumbHeight(int height) {
        thumbHeight = (int) (height * density);
        updateDrawables();
    }

    private void updateDrawables() {
        // Layer order matters: the background draws first, then secondary progress, then progress
        // on top. Both progress layers are ClipDrawables clipped from the left, so the level the
        // SeekBar sets decides how much of each shows.
        LayerDrawable track = new LayerDrawable(new Drawable[]{trackShape(maxTrackColor),
                new ClipDrawable(trackShape(secondTrackColor), Gravity.LEFT, ClipDrawable.HORIZONTAL),
                new ClipDrawable(trackShape(minTrackColor), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        int[] ids = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        for (int i = 0; i < ids.length; i++) {
            // The standard ids let ProgressBar find which layer to drive with progress and which
            // with secondary progress.
            track.setId(i, ids[i]);
            // setLayerHeight and setLayerGravity (API 23+) centre a thin track vertically and
            // stretch it across the width instead of filling the view height.
            track.setLayerHeight(i, trackHeight);
            track.setLayerGravity(i, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        }
        setProgressDrawable(track);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(thumbColor);
        // The oval's intrinsic size is the thumb height on both sides, so the thumb is a circle of
        // that diameter.
        thumb.setSize(thumbHeight, thumbHeight);
        setThumb(thumb);
    }

    private GradientDrawable trackShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(trackDrawableType * density);
        return shape;
    }
}

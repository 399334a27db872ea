package com.fendevia.rnnative.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Wraps one SeekBar from this package in a RelativeLayout, stretched to the frame's width and
 * centered in it; each public setter below forwards its argument to that bar unchanged.
 */
public class SeekBarFrame extends RelativeLayout {

	private SeekBar seekBar;
	/**
	 * Stored by every constructor before init() runs, because init() needs it to build the child
	 * bar.
	 */
	private Context context;

	/**
	 * Returns the bar created in init(); the field is only assigned there, so it is non-null once
	 * construction finishes.
	 */
	public SeekBar getSeekBar() {
		return seekBar;
	}

	public SeekBarFrame(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SeekBarFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SeekBarFrame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	/**
	 * Runs once from each constructor; the default drawable settings are applied here, so later
	 * setter calls replace them.
	 */
	private void init() {
		seekBar = new SeekBar(context);
		seekBar.setProgressDrawable(3, Color.parseColor("#1296db"), Color.WHITE, Color.WHITE);
		// Width matches the frame and height wraps the bar, so CENTER_IN_PARENT in practice
		// centers it vertically.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(seekBar, params);
	}

	public void setProgressDrawable(int trackDrawableType, int minTarckColor, int maxTrackColor, int seekColor) {
		seekBar.setProgressDrawable(trackDrawableType, minTarckColor, maxTrackColor, seekColor);
	}
	public void setMinimumTrackTintColor(int color) {
		seekBar.setMinimumTrackTintColor(color);
	}
	public void setMaximumTrackTintColor(int color) {
		seekBar.setMaximumTrackTintColor(color);
	}
	public void setSecondTrackTintColor(int color) {
		seekBar.setSecondTrackTintColor(color);
	}
	public void setThumbTintColor(int color) {
		seekBar.setThumbTintColor(color);
	}
	public void setTrackHeight(int height) {
		seekBar.setTrackHeight(height);
	}
	public void setThumbHeight(int height) {
		seekBar.setThumbHeight(height);
	}
}

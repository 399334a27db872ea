/*
 * Exposes a native SeekBarFrame to React Native as the "SeekBar" component. Each created view gets
 * a listener that reports drag start, user changes and release to JS as "topChange" events tagged
 * with an eventType. Props set colours, sizes, the maximum and the value. The value prop is
 * skipped for frames in seekingFrames, which the listener adds on touch start and removes 800 ms
 * after release.
 */
package com.fendevia.rnnative.viewmanager;

import android.os.Handler;
import android.widget.SeekBar;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fendevia.rnnative.view.SeekBarFrame;

import java.util.HashSet;
import java.util.Set;

/**
 * 进度条
 */

public class SeekBarManager extends SimpleViewManager<SeekBarFrame> {

    private static final String EMIT_ON_VALUE_CHANGE = "onValueChange";
    private static final String EMIT_ON_SLIDING_COMPLETE = "onSlidingComplete";
    private static final String EMIT_ON_VALUE_CHANGE_START = "onValueChangeStart";
    private static final String EVENT_TYPE = "eventType";

    /**
     * Reassigned on every createViewInstance call; listeners read this shared field when they fire
     * rather than keeping a per-view copy.
     */
    private RCTEventEmitter mEventEmitter;

    /**
     * 正在拖动的进度条，各自忽略 JS 设的 value
     */
    private final Set<SeekBarFrame> seekingFrames = new HashSet<>();

    @Override
    protected SeekBarFrame createViewInstance(ThemedReactContext reactContext) {
        final SeekBarFrame seekBarFrame = new SeekBarFrame(reactContext);
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        seekBarFrame.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported. setProgress calls from setValue also reach this
                // callback with fromUser false, so they are not echoed back to JS.
                if (fromUser) {
                    WritableMap event = Arguments.createMap();
                    event.putString(EVENT_TYPE, EMIT_ON_VALUE_CHANGE);
                    event.putInt("value", progress);
                    // All three events use the same "topChange" registration name, and JS tells
                    // them apart by eventType.
                    mEventEmitter.receiveEvent(seekBarFrame.getId(), "topChange", event);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                WritableMap event = Arguments.createMap();
                event.putString(EVENT_TYPE, EMIT_ON_VALUE_CHANGE_START);
                event.putInt("value", seekBar.getProgress());
                mEventEmitter.receiveEvent(seekBarFrame.getId(), "topChange", event);
                // Added after the start event is sent; from here on setValue ignores this frame.
                seekingFrames.add(seekBarFrame);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                WritableMap event = Arguments.createMap();
                event.putString(EVENT_TYPE, EMIT_ON_SLIDING_COMPLETE);
                event.putInt("value", seekBar.getProgress());
                mEventEmitter.receiveEvent(seekBarFrame.getId(), "topChange", event);
                // Removal is delayed 800 ms, so value props arriving just after release are still
                // dropped and the thumb stays where the user left it. Handler() binds to the
                // calling thread's Looper, here the one delivering the touch callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekingFrames.remove(seekBarFrame);
                    }
                }, 800);
            }
        });

        return seekBarFrame;
    }

    @Override
    public String getName() {
        return "SeekBar";
    }

    @ReactProp(customType = "Color", name = "thumbTintColor")
    public void setThumbTintColor(SeekBarFrame seekBarFrame, Integer color) {
        seekBarFrame.setThumbTintColor(color);
    }

    /**
     * Alias of thumbTintColor: both set the same thumb tint, so whichever prop is applied last
     * wins.
     */
    @ReactProp(customType = "Color", name = "thumbColor")
    public void setThumbColor(SeekBarFrame seekBarFrame, Integer color) {
        seekBarFrame.setThumbTintColor(color);
    }

    @ReactProp(customType = "Color", name = "maximumTrackTintColor")
    public void setMaximumTrackTintColor(SeekBarFrame seekBarFrame, Integer color) {
        seekBarFrame.setMaximumTrackTintColor(color);
    }

    @ReactProp(customType = "Color", name = "minimumTrackTintColor")
    public void setMinimumTrackTintColor(SeekBarFrame seekBarFrame, Integer color) {
        seekBarFrame.setMinimumTrackTintColor(color);
    }

    @ReactProp(name = "thumbHeight")
    public void setThumbHeight(SeekBarFrame seekBarFrame, int thumbHeight) {
        seekBarFrame.setThumbHeight(thumbHeight);
    }

    @ReactProp(name = "trackHeight")
    public void setTrackHeight(SeekBarFrame seekBarFrame, int trackHeight) {
        seekBarFrame.setTrackHeight(trackHeight);
    }

    @ReactProp(name = "maximumValue")
    public void setMaximumValue(SeekBarFrame seekBarFrame, int maximumValue) {
        // Only the upper bound is set; the lower bound stays at the SeekBar default of 0.
        seekBarFrame.getSeekBar().setMax(maximumValue);
    }

    @ReactProp(name = "value")
    public void setValue(SeekBarFrame seekBarFrame, int value) {
        // Example: JS sends value 30 while the user drags at 55, so 30 is dropped and the thumb
        // stays at 55. Dropped values are not stored, so JS must send a value again after the
        // window ends to resync.
        if (!seekingFrames.contains(seekBarFrame)) {
            seekBarFrame.getSeekBar().setProgress(value);
        }
    }
}

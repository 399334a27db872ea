/*
 * Reads and sets the media stream volume as a fraction of that stream's maximum, so JavaScript
 * works in 0 to 1 and the module converts to the device's integer steps.
 */
package com.fendevia.rnnative.module;

import android.content.Context;
import android.media.AudioManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNVolume extends ReactContextBaseJavaModule {
    private AudioManager audioManager;
    private int maxVolume;

    public RNVolume(ReactApplicationContext reactContext) {
        super(reactContext);
        audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
        // The step count for STREAM_MUSIC is read once here and then used as both divisor and
        // multiplier.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public String getName() {
        return "Volume";
    }

    @ReactMethod
    public void getVolume(Promise promise) {
        // Multiplying by 1.0 forces floating-point division, for example 6 of 15 steps gives 0.4.
        promise.resolve(1.0 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume);
    }

    @ReactMethod
    public void setVolume(double volume) {
        // The cast truncates toward zero, so 0.5 with 15 steps sets step 7. FLAG_PLAY_SOUND plays
        // a sound on change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * volume), AudioManager.FLAG_PLAY_SOUND);
    }
}

/*
 * Application that keeps a static reference to itself and gives React Native a host whose only
 * package is RNNativePackage. That package supplies the app's native modules and views.
 */
package com.fendevia;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.fendevia.rnnative.RNNativePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static MainApplication instance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new RNNativePackage());
        }
    };

    /**
     * Returns null until onCreate has run, so callers that run earlier get no instance.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

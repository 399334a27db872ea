/*
 * Registers the app's native code with React Native. It builds one list of four bridge modules and
 * one list of six view managers, each time React Native asks for them. Every module gets the
 * ReactApplicationContext it is handed. The view managers are built with no arguments.
 */
package com.fendevia.rnnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fendevia.rnnative.module.RNDeviceInfo;
import com.fendevia.rnnative.module.RNSplashScreen;
import com.fendevia.rnnative.module.RNSystemUtils;
import com.fendevia.rnnative.module.RNVolume;
import com.fendevia.rnnative.viewmanager.ETCameraViewManager;
import com.fendevia.rnnative.viewmanager.IndicatorViewManager;
import com.fendevia.rnnative.viewmanager.SeekBarManager;
import com.fendevia.rnnative.viewmanager.SketchViewManager;
import com.fendevia.rnnative.viewmanager.VideoViewManager;
import com.fendevia.rnnative.viewmanager.WheelViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * 原生模块和原生控件
 */
public class RNNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new instance of each module is made on every call, each bound to the given context.
        return Arrays.<NativeModule>asList(
                new RNDeviceInfo(reactContext),
                new RNSplashScreen(reactContext),
                new RNSystemUtils(reactContext),
                new RNVolume(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // View managers take no context at construction, so any context they use must come later
        // from React Native.
        return Arrays.<ViewManager>asList(
                new ETCameraViewManager(),
                new IndicatorViewManager(),
                new SeekBarManager(),
                new SketchViewManager(),
                new VideoViewManager(),
                new WheelViewManager());
    }
}

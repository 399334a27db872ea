// Stand-in for React Native's ThemedReactContext: the context of a view, an Activity as its base, whose
// bridge calls go to the app's ReactApplicationContext.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.Collection;
import java.util.List;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override public <T> T getJSModule(Class<T> jsInterface) {
        return reactApplicationContext.getJSModule(jsInterface);
    }

    @Override public List<JSCall> getJSCalls() {
        return reactApplicationContext.getJSCalls();
    }

    @Override public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return reactApplicationContext.getNativeModule(nativeModuleInterface);
    }

    @Override public Collection<NativeModule> getNativeModules() {
        return reactApplicationContext.getNativeModules();
    }
}

// Stand-in for React Native's ReactInstanceManager: builds the ReactContext with every package's native
// modules and view managers when the first activity resumes. No JS bundle is loaded: JS is the caller.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    public void onHostResume(Activity activity) {
        // Here the context is built synchronously on the first onHostResume, unlike React Native,
        // which creates it in the background.
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
                for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                    viewManagers.put(viewManager.getName(), viewManager);
                }
            }
            reactContext.initializeWithModules(modules);
            currentReactContext = reactContext;
        }
        currentReactContext.onHostResume(activity);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public Collection<String> getViewManagerNames() {
        return viewManagers.keySet();
    }

    public ViewManager createViewManager(String viewManagerName) {
        return viewManagers.get(viewManagerName);
    }
}

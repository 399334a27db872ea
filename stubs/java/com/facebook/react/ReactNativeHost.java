// Stand-in for React Native's ReactNativeHost: lists the app's packages and holds its ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            // This stub constructs the manager directly from the application and getPackages().
            // React Native's ReactNativeHost instead builds it through its overridable
            // createReactInstanceManager(), with a builder that also takes bundle and
            // developer-support settings.
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}

// Stand-in for React Native's ReactContext: the app's context as the bridge sees it. Its JS side is a
// proxy that keeps every call (module, method, arguments) in order and logs it, since no JS engine runs here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    /** One call from Java to a JS module. */
    public static class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override public String toString() {
            return module.getSimpleName() + "." + method + Arrays.toString(args);
        }
    }

    private final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<JSCall>());
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }

    /**
     * Only stores the activity; React Native's also tells its lifecycle listeners.
     */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    JSCall call = new JSCall(jsInterface, method.getName(), args);
                    jsCalls.add(call);
                    Log.i("ReactNativeJS", call.toString());
                    return null;
                }));
    }

    /** What Java has sent to JS, in order. */
    public List<JSCall> getJSCalls() {
        return jsCalls;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(nativeModules.get(nativeModuleInterface));
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }
}

// Stand-in for React Native's ViewManager: makes a native view for JS, sets its props by their
// @ReactProp names, and takes the commands that getCommandsMap names.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public abstract String getName();

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    /** Sets a prop as JS does: a JS number arrives as a Double. */
    public void setProperty(T view, String name, Object value) throws Exception {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !prop.name().equals(name)) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[1];
            if (value instanceof Number && (type == int.class || type == Integer.class)) {
                value = ((Number) value).intValue();
            }
            method.invoke(this, view, value);
            return;
        }
        throw new IllegalArgumentException(getName() + " has no prop " + name);
    }
}

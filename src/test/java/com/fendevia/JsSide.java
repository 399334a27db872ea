/*
 * Drives the app from a test as a JS caller would. The constructor starts MainActivity through
 * Robolectric and takes the ReactContext the instance manager holds at that moment. The other
 * methods find modules and view managers by name, add views to the content frame, set props and
 * send commands. Events are read back by scanning the context's recorded JS calls. Frame callbacks
 * are paused, so time advances only through idle. createView already idles one frame, so a
 * returned view is attached and laid out.
 */
package com.fendevia;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试里扮演 JS 一侧：启动 App (MainActivity)，按名字调用模块、创建视图、设置属性、发送指令，读取发给 JS 的事件
 */
public class JsSide {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactContext reactContext;

    public JsSide() {
        // 动画帧只随 idle 的时间推进，不自行拨快时钟
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start, resume and visible. The activity's onResume therefore hands
        // it to the instance manager before the context is read below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Read once. Every method here uses this same context even if the manager later holds
        // another.
        reactContext = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Linear search by getName, and the first match wins. An unknown name throws
     * IllegalArgumentException instead of returning null.
     */
    public NativeModule module(String name) {
        for (NativeModule module : reactContext.getNativeModules()) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    @SuppressWarnings("unchecked")
    public ViewManager<View> manager(String name) {
        // The unchecked cast lets callers pass any View subclass to setProperty and
        // receiveCommand.
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().createViewManager(name);
    }

    /** 像 UIManager 一样创建视图 (id 即 react tag)，以给定大小放进页面 */
    @SuppressWarnings("unchecked")
    public <V extends View> V createView(String managerName, int width, int height) {
        // Casts reactContext to ReactApplicationContext, so this requires the current context to
        // be of that type.
        View view = manager(managerName).createView(new ThemedReactContext((ReactApplicationContext) reactContext, activity));
        // A freshly generated id serves as the react tag, and events(view) matches recorded calls
        // against it.
        view.setId(View.generateViewId());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
        // idle(17) runs two steps, 16 ms then 1 ms, so the new view is attached and measured
        // before it is returned.
        idle(17);
        return (V) view;
    }

    public void prop(View view, String managerName, String name, Object value) throws Exception {
        manager(managerName).setProperty(view, name, value);
    }

    public void command(View view, String managerName, String command, Object... args) {
        ViewManager<View> manager = manager(managerName);
        // The command name is turned into its id through getCommandsMap. The varargs are passed in
        // order as a JavaOnlyArray.
        manager.receiveCommand(view, manager.getCommandsMap().get(command), JavaOnlyArray.of(args));
    }

    /** 视图发给 JS 的 topChange 事件，按顺序 */
    public List<WritableMap> events(View view) {
        List<WritableMap> events = new ArrayList<>();
        // Holds the list's monitor for the whole walk, so any writer locking the same object waits
        // until the copy is done.
        synchronized (reactContext.getJSCalls()) {
            for (ReactContext.JSCall call : reactContext.getJSCalls()) {
                // An RCTEventEmitter call carries (target tag, event name, payload). Only the tag
                // at args[0] is compared, so every event from this view is kept, with its map
                // taken from args[2].
                if (call.module == RCTEventEmitter.class && (int) call.args[0] == view.getId()) {
                    events.add((WritableMap) call.args[2]);
                }
            }
        }
        return events;
    }

    /** 某类事件 (eventType) 中的最后一个，没有时为 null */
    public WritableMap lastEvent(View view, String eventType) {
        // last is overwritten on each match, so the latest recorded event of that type wins.
        // eventType.equals is called on the argument, so it must not be null.
        WritableMap last = null;
        for (WritableMap event : events(view)) {
            if (eventType.equals(event.getString("eventType"))) {
                last = event;
            }
        }
        return last;
    }

    /** JS 一侧的 Promise：记下结果或错误 */
    public static class Answer implements Promise {
        public Object value;
        public String error;

        @Override public void resolve(Object value) {
            this.value = value;
        }

        @Override public void reject(String code, String message) {
            error = message;
        }
    }

    /** 让主线程的消息运行到 ms 毫秒之后 */
    public static void idle(long ms) {
        // 动画帧暂停时每次 idle 只走一帧：逐帧推进
        do {
            // The loop advances at most 16 ms per pass: 40 ms runs as 16, 16, 8. With 0 the
            // do-while still makes one idleFor(0) pass, which runs messages already due.
            long step = Math.min(ms, 16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ms -= step;
        } while (ms > 0);
    }
}

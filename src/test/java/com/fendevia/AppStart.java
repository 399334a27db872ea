/*
 * Boots MainActivity through JsSide and prints what a JS caller would see: every native module
 * name, every view manager name, and RNDeviceInfo's constants. It also prints whether a
 * SplashAnimView is present, once before and once after 3 seconds of main-looper time. It asserts
 * nothing; it only prints.
 */
package com.fendevia;

import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.fendevia.rnnative.module.RNDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动 App：mvn -q test -Dtest=AppStart
 * Robolectric 启动 MainActivity，这里扮演 JS 一侧，打印 App 注册的模块和控件
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        JsSide js = new JsSide();
        // The parent of android.R.id.content is searched, so the splash is looked for beside the
        // content frame rather than inside it.
        ViewGroup root = (ViewGroup) js.activity.findViewById(android.R.id.content).getParent();
        System.out.println("MainActivity 启动，启动动画在页面中: " + hasSplash(root));
        for (NativeModule module : js.reactContext.getNativeModules()) {
            System.out.println("模块: " + module.getName());
        }
        for (String name : MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getViewManagerNames()) {
            System.out.println("控件: " + name);
        }
        System.out.println("RNDeviceInfo.getConstants(): " + js.reactContext.getNativeModule(RNDeviceInfo.class).getConstants());
        JsSide.idle(3000);
        System.out.println("3 秒后启动动画在页面中: " + hasSplash(root));
    }

    /**
     * Checks direct children only, so a SplashAnimView nested one level deeper is not found.
     */
    private static boolean hasSplash(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SplashAnimView) {
                return true;
            }
        }
        return false;
    }
}

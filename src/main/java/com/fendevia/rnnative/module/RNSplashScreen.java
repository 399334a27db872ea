/*
 * React Native module, exposed to JavaScript as "SplashScreen", that overlays a splash drawable on
 * the activity and later removes it while restoring the navigation bar. show() inserts a full-size
 * view into the content view's parent, makes navigation translucent and stores the view and the
 * start time in static fields. hide() reads both fields, so it depends on an earlier show(): it
 * keeps the splash up for at least one second before undoing show's window changes.
 */
package com.fendevia.rnnative.module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fendevia.R;
import com.fendevia.utils.StatusBarCompat;

public class RNSplashScreen extends ReactContextBaseJavaModule {
    /**
     * Holds the splash view added by the latest show() so that hide() can remove it.
     */
    private static View statusBarView;
    /**
     * Time of the latest show() from elapsedRealtime, which keeps counting during deep sleep and
     * ignores wall-clock changes.
     */
    private static long startTime;

    public RNSplashScreen(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @ReactMethod
    public void show() {
        final Activity activity = getCurrentActivity();
        // JS 在原生模块线程调用，视图只能在主线程添加
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity);
            }
        });
    }

    @ReactMethod
    public void hide() {
        Activity activity = getCurrentActivity();
        // No thread switch is needed here because the static hide() posts its own work to the UI
        // thread.
        hide(activity);
    }

    public static void show(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // The splash goes one level above the content view so that it spans the same area as the
        // React content.
        parent = (ViewGroup) parent.getParent();
        statusBarView = new View(activity);
        statusBarView.setBackgroundResource(R.drawable.splash_screen);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        statusBarView.setLayoutParams(params);
        parent.addView(statusBarView, 0);
        // 导航栏设置为透明
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Recorded only after the view is attached; hide() measures the minimum display time from
        // this point.
        startTime = SystemClock.elapsedRealtime();
        StatusBarCompat.setNavigationBarTransparent(activity);
    }

    public static void hide(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        parent = (ViewGroup) parent.getParent();
        final ViewGroup finalParent = parent;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long duration = SystemClock.elapsedRealtime() - startTime;// 如果duration >=1s, 立即隐藏
                // If hide comes 300 ms after show, delay is 700; if it comes after 1500 ms, delay
                // is -500 and is clamped to 0.
                long delay = 1000 - duration; // 剩余延时
                if (delay <= 0) {
                    delay = 0;
                }
                // The Handler is created on the UI thread, so the delayed restore and removal also
                // run there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //还原状态栏
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (StatusBarCompat.isSupportNavigationIconDark()) {
                                // 底部导航栏为白底黑字
                                activity.getWindow().setNavigationBarColor(Color.WHITE);
                            } else {
                                // 底部导航栏为黑底白字
                                activity.getWindow().setNavigationBarColor(Color.BLACK);
                            }
                            // Replaces every earlier system UI flag with layout-fullscreen alone.
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Below Lollipop, only the translucent flag that show() set is undone.
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        }
                        finalParent.removeView(statusBarView);
                        //设置为白色页面，字体设置为黑色
                        StatusBarCompat.compatWhiteBlack(activity);
                    }
                }, delay);
            }
        });
    }
}

/*
 * Shows a SplashAnimView over an activity and removes it again three seconds later. The single
 * static animView links show to hide, so hide removes only the view created by the latest show
 * call.
 */
package com.fendevia;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 页面效果统一处理
 */
public class SplashScreenUtils {

    private static SplashAnimView animView;

    /**
     * 显示SplashScreen页面
     */
    public static void show(final Activity activity) {
        // Goes one level above the content view so the splash is added beside it in the window's
        // view tree; index 0 puts it first in that parent's child order.
        ViewGroup rootLayout =
                (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent();

        animView = new SplashAnimView(activity);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        animView.setLayoutParams(layoutParams);
        rootLayout.addView(animView, 0);

        // 3秒后移除
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                SplashScreenUtils.hide(activity);
            }
        }, 3000);
    }

    /**
     * 移除SplashScreen
     */
    public static void hide(Activity activity) {
        final ViewGroup rootLayout =
                (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent();
        // Removal is posted to the UI thread, so hide can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                rootLayout.removeView(animView);
            }
        });
    }
}

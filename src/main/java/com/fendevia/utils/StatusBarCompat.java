/*
 * Adjusts the window's system bars. It can make the status bar transparent with content laid out
 * beneath it, make the navigation bar transparent, or turn the status bar white with dark icons.
 * Each method changes only the window of the activity passed in.
 */
package com.fendevia.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏、导航栏处理
 */
public class StatusBarCompat {

    /**
     * 状态栏透明，页面延伸到状态栏下
     */
    public static void setTranslucentDiff(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and requesting system bar backgrounds are both needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps insets
        // fixed as bars show or hide. This call replaces all earlier visibility flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 导航栏透明
     */
    public static void setNavigationBarTransparent(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * 导航栏能否显示深色图标 (Android 8.0 起)
     */
    public static boolean isSupportNavigationIconDark() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 白色状态栏，黑色字体
     */
    public static void compatWhiteBlack(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decorView = window.getDecorView();
        // The existing flags are kept and the light-status-bar flag is added, which gives dark
        // icons on the white bar (API 23+).
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (isSupportNavigationIconDark()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

/*
 * Screen size in pixels and dp conversion, read from the display metrics.
 */
package com.fendevia.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class PixelUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

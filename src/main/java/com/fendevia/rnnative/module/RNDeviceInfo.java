/*
 * Supplies JavaScript with a one-time snapshot of the app version, OS build, device model, display
 * density, screen diagonal and a device class, returned as the module's constants map under the
 * string keys declared below. getConstants reads package info and Build fields directly, then
 * calls the display helpers, which read DisplayMetrics from the window manager and turn pixel
 * counts and dpi into inches. The device class comes from a feature check, then the UI mode, then
 * a diagonal size band. The tablet flag uses a separate, simpler diagonal test.
 */
package com.fendevia.rnnative.module;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RNDeviceInfo extends ReactContextBaseJavaModule {
    /**
     * Keys under which each value appears in the constants map seen by JavaScript, so renaming one
     * changes the JS-visible name.
     */
    private final static String VERSION_CODE = "VERSION_CODE";
    private final static String VERSION_NAME = "VERSION_NAME";
    private final static String OS_VERSION = "OS_VERSION";
    private final static String SDK_INT = "SDK_INT";
    private final static String INCREMENTAL = "INCREMENTAL";
    private final static String MODEL = "MODEL";
    private final static String BRAND = "BRAND";
    private final static String DEVICE_TYPE = "DEVICE_TYPE";
    private final static String IS_TABLET = "IS_TABLET";
    private final static String DENSITY = "DENSITY";
    private final static String SCREEN_INCHES = "SCREEN_INCHES";
    private final static String UNIQUE_ID = "UNIQUE_ID";

    /**
     * Device classes. getValue gives the string stored under DEVICE_TYPE, so JavaScript sees
     * "Phone" or "Tv" rather than the constant name.
     */
    enum DeviceType {
        Phone("Phone"),
        TABLET("Tablet"),
        TV("Tv"),
        UNKNOWN("Unknown");

        private final String value;

        DeviceType(final String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Kept so getConstants can reach the content resolver and system services through the
     * application context.
     */
    ReactApplicationContext reactContext;

    public RNDeviceInfo(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * React Native reads this map to build the module's constants. With no current activity it
     * returns an empty map, so JavaScript may see any key absent.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        if (getCurrentActivity() == null) {
            return constants;
        }

        PackageManager pm = getCurrentActivity().getPackageManager();

        // Any exception stops the filling and is swallowed, leaving only the keys put before it.
        // For example, a failing package lookup yields an empty map.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getCurrentActivity().getPackageName(), 0);
            constants.put(VERSION_CODE, packageInfo.versionCode);
            constants.put(VERSION_NAME, packageInfo.versionName);
            constants.put(OS_VERSION, Build.VERSION.RELEASE);
            constants.put(SDK_INT, Build.VERSION.SDK_INT);
            constants.put(INCREMENTAL, Build.VERSION.INCREMENTAL);
            constants.put(MODEL, Build.MODEL);
            constants.put(BRAND, Build.BRAND);
            // DEVICE_TYPE and IS_TABLET use different metrics and thresholds, so they need not
            // agree. At exactly 6.9 inches the type is Phone while IS_TABLET is true.
            constants.put(DEVICE_TYPE, getDeviceType(reactContext).getValue());
            constants.put(IS_TABLET, isPad(reactContext));
            // ANDROID_ID is read from secure settings through the application context's content
            // resolver.
            constants.put(UNIQUE_ID, Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            constants.put(DENSITY, getDensity(getCurrentActivity()));
            constants.put(SCREEN_INCHES, getScreenInches(getCurrentActivity()));
        } catch (Exception e) {
        }

        return constants;
    }

    /**
     * Returns the logical density scale factor, for example 2.625 on a 420 dpi screen (420 / 160).
     */
    public double getDensity (Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.density;
    }

    /**
     * Computes the diagonal in inches with Pythagoras on physical width and height. For example,
     * 1080x1920 px at 420 dpi gives 2.571 and 4.571 inches, and sqrt(6.61 + 20.90) ≈ 5.25.
     * getMetrics leaves out system decorations, so the result can be a little under the full panel
     * size.
     */
    public double getScreenInches (Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return Math.sqrt( Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2) );
    }

    /**
     * Static, so it works with any Context. It computes the same diagonal as getScreenInches and
     * compares it with a fixed 6.9-inch threshold.
     */
    public static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Dividing int pixels by float dpi is float division, so no fraction is lost.
        double x = Math.pow(metrics.widthPixels/ metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches =Math.sqrt(x + y);// 屏幕尺寸

        return screenInches >= 6.9;//如果大于6.9，为Pad
    }

    /**
     * Checks run in order: the Fire TV feature flag, then television UI mode, and both give TV.
     * Only after that does it fall back to a diagonal size band, so the TV checks win over size.
     */
    private static DeviceType getDeviceType(ReactApplicationContext reactContext) {
        if (reactContext.getApplicationContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.TV;
        }
        UiModeManager uiModeManager = (UiModeManager) reactContext.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DeviceType.TV;
        }

        WindowManager windowManager = (WindowManager) reactContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return DeviceType.UNKNOWN;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics (API 17 and up) includes the system bars, so this diagonal can exceed
        // getScreenInches for the same screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        double x = Math.pow(metrics.widthPixels/ (double) metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / (double) metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // From 3.0 to 6.9 inclusive is Phone, and above 6.9 up to 18.0 is Tablet. Anything under
        // 3.0 or over 18.0 is Unknown. For example, 5.25 gives Phone and 10.1 gives Tablet.
        if (screenInches >= 3.0 && screenInches <= 6.9) {
            return DeviceType.Phone;
        } else if (screenInches > 6.9 && screenInches <= 18.0) {
            return DeviceType.TABLET;
        } else {
            return DeviceType.UNKNOWN;
        }
    }

    /**
     * JavaScript reaches this module in NativeModules under this name.
     */
    @Override
    public String getName() {
        return "RNDeviceInfo";
    }
}

/*
 * Checks the two splash screens under Robolectric, moving time forward with JsSide.idle. The start
 * splash is an animated view with seven children placed first in the decor root, and it is removed
 * at three seconds. The SplashScreen module's splash makes the navigation bar translucent and
 * stays for at least one second after show, even when hide comes early. Once removed, it leaves
 * white bars with dark icons.
 */
package com.fendevia;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fendevia.rnnative.module.RNSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The content frame's parent is the root that splash views are added to as child 0.
     */
    private static ViewGroup root(JsSide js) {
        return (ViewGroup) js.activity.findViewById(android.R.id.content).getParent();
    }

    @Test
    public void startShowsTheAnimatedSplashForThreeSeconds() {
        JsSide js = new JsSide();
        View splash = root(js).getChildAt(0);
        assertTrue(splash instanceof SplashAnimView);
        assertEquals(7, ((ViewGroup) splash).getChildCount());
        // At 2900 ms the view is still attached and at 3100 ms it is gone, which puts removal at
        // the three-second mark.
        JsSide.idle(2900);
        assertEquals(root(js), splash.getParent());
        JsSide.idle(200);
        assertEquals(null, splash.getParent());
    }

    @Test
    public void splashScreenModuleStaysAtLeastOneSecond() throws Exception {
        JsSide js = new JsSide();
        // Waits past the start splash, so that child 0 afterwards is the module's own splash.
        JsSide.idle(3100);
        RNSplashScreen splashScreen = (RNSplashScreen) js.module("SplashScreen");
        Window window = js.activity.getWindow();
        // JS 在原生模块线程调用 show
        Executors.newSingleThreadExecutor().submit(() -> splashScreen.show()).get();
        // show runs off the main thread and get() waits for it to return; idle(0) then runs
        // whatever it posted to the main looper.
        JsSide.idle(0);
        View splash = root(js).getChildAt(0);
        assertFalse(splash instanceof SplashAnimView);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());

        // Timeline from show: hide at 400 ms, still attached at 900 ms, gone by 1100 ms, so the
        // early hide is held until about one second.
        JsSide.idle(400);
        splashScreen.hide();
        JsSide.idle(500);
        assertEquals(root(js), splash.getParent());
        JsSide.idle(200);
        assertEquals(null, splash.getParent());
        // After removal both bars are white, and the light-bar flags give them dark icons.
        assertEquals(Color.WHITE, window.getNavigationBarColor());
        assertEquals(Color.WHITE, window.getStatusBarColor());
        int flags = window.getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
    }
}

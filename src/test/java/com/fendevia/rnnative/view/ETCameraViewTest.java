/*
 * Tests that ETCameraView shows its camera preview, saves pictures to the cache folder, switches
 * the torch mode by command and releases the camera when removed. Robolectric creates no real
 * surface, so the test calls each registered SurfaceHolder callback itself to start the preview.
 */
package com.fendevia.rnnative.view;

import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.fendevia.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ETCameraViewTest {
    private static final String CV = "ETCameraView";

    @Test
    public void previewsTakesPicturesSwitchesTheTorchAndReleases() throws Exception {
        JsSide js = new JsSide();
        ETCameraView view = js.createView(CV, 320, 240);
        // The view's camera instance, read once so the shadow checks below inspect the same object
        // the view uses.
        Camera camera = view.camera;
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());

        js.command(view, CV, "takePicture");
        // The result is a URI string, and its path must name a real file directly in the
        // activity's cache folder.
        File file = new File(Uri.parse(js.lastEvent(view, "onTakePicture").getString("result")).getPath());
        assertEquals(js.activity.getCacheDir(), file.getParentFile());
        assertTrue(file.isFile());
        assertTrue(file.delete() && file.mkdir()); // 存不下时发 ""
        js.command(view, CV, "takePicture");
        assertEquals("", js.lastEvent(view, "onTakePicture").getString("result"));
        file.delete();

        js.command(view, CV, "openFlashlight");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        js.command(view, CV, "closeFlashlight");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(shadowOf(camera).isReleased());
    }
}

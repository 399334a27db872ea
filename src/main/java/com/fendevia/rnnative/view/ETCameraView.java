/*
 * Shows a live camera preview on its own surface and lets JS take a picture or switch the flash
 * light. The camera is opened in onAttachedToWindow and released in onDetachedFromWindow. Between
 * those two calls, the surface callbacks start and stop the preview on it. Every method that uses
 * camera needs to run inside that window, because camera is null before attach and after detach. A
 * picture is written to the cache directory, and its file URI is sent to the React view as a
 * "topChange" event.
 */
package com.fendevia.rnnative.view;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机预览：挂到窗口时打开后置摄像头并在自己的 Surface 上预览，离开窗口时释放；可拍照、开关曝光灯
 */
public class ETCameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Put in the payload as eventType so JS can tell this event apart from others sent on the
     * shared "topChange" channel.
     */
    private static final String EMIT_TAKE_PICTURE = "onTakePicture";

    /**
     * Null until the view is attached and again after it is detached.
     */
    Camera camera;

    public ETCameraView(Context context) {
        super(context);
        // Registers this view for surface lifecycle callbacks, which is how the preview gets
        // started and stopped.
        getHolder().addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no argument, Camera.open opens the first back-facing camera.
        camera = Camera.open();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here frees the camera for other users as soon as the view leaves the window.
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview display must be bound before startPreview. If binding fails, the error
            // is only logged and the preview stays blank.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera itself stays open until detach.
        camera.stopPreview();
    }

    /**
     * 拍照，照片存到缓存目录，把文件的 uri 发给 JS (失败时为 "")
     */
    public void takePicture() {
        // Only the JPEG callback is given, so the shutter and raw stages do nothing.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Stays empty if writing fails, so JS gets "" rather than a URI.
                String uri = "";
                try {
                    // The name is fixed, so each new picture overwrites the last one.
                    File file = new File(getContext().getCacheDir(), "picture.jpg");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(data);
                    }
                    uri = Uri.fromFile(file).toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview(); // 拍照后预览会停止
                WritableMap map = Arguments.createMap();
                map.putString("eventType", EMIT_TAKE_PICTURE);
                // The payload is sent to this view's id, and the context cast needs the view to be
                // built with a ReactContext.
                map.putString("result", uri);
                ((ReactContext) getContext())
                        .getJSModule(RCTEventEmitter.class)
                        .receiveEvent(getId(), "topChange", map);
            }
        });
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Reads the full Parameters, changes only the flash mode and writes them back, so every other
     * camera setting is kept.
     */
    private void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}

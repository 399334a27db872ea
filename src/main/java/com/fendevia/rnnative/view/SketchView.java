/*
 * Lets a user draw colored strokes and eraser strokes with a finger over an image shown with
 * FIT_CENTER. It keeps undo and redo stacks of strokes and reports drawing state to React Native
 * JavaScript through topChange events. Touch handling appends a PathWithColor to pathList, and
 * onDraw replays every stroke in pathList onto an off-screen bitmap that is then drawn over the
 * image. preStroke and nextStroke move strokes between pathList and tempList. Drawing starts only
 * once canDraw is set, which setBitmapFromUrl does after an image loads, and enableDraw can block
 * it on its own.
 */
package com.fendevia.rnnative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class SketchView extends ImageView {

    /**
     * Key in the event map that names which event is sent; the EMIT_ constants are its values, and
     * every event also carries a result entry.
     */
    private static final String EVENT_TYPE = "eventType";
    private static final String EMIT_DRAW_TYPE = "onDrawType";
    private static final String EMIT_DRAW_LAST_ONE = "onDrawLastOne";
    private static final String EMIT_CAN_DO_NEXT = "onCanDoNext";
    private static final String EMIT_SAVE_IMAGE = "onSaveImage";
    private static final String EMIT_DOWNLOAD_IMAGE = "onDownLoadImage";

    private int paintColor = Color.parseColor("#fecf30");

    /**
     * Off-screen layer holding the strokes; it starts 1x1 and is replaced at the view's size in
     * onSizeChanged.
     */
    private Bitmap sketchBitmap;
    private Canvas sketchCanvas;
    private Path path;
    /**
     * Strokes currently shown, oldest first; the last one is what preStroke undoes.
     */
    private LinkedList<PathWithColor> pathList = new LinkedList<>();
    /**
     * Strokes undone by preStroke and waiting for nextStroke to redo them; a new stroke that moves
     * empties it.
     */
    private LinkedList<PathWithColor> tempList = new LinkedList<>();
    private Paint paint;
    private Paint eraserPaint;
    private boolean canDraw = false;
    private boolean enableDraw = true;
    private boolean isEraserMode = false;
    private boolean touchesMoved = false;

    public SketchView(Context context) {
        this(context, null);
    }

    public SketchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SketchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(paintColor);

        // With alpha 0 and DST_IN, the layer's pixels under an eraser stroke get their alpha
        // multiplied by zero and become transparent, so the image underneath shows through.
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(50);

        // Placeholder so sketchCanvas is never null before the first layout.
        sketchBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        sketchCanvas = new Canvas(sketchBitmap);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh layer drops the earlier pixels, but the strokes in pathList are replayed on the
        // next onDraw.
        sketchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        sketchCanvas = new Canvas(sketchBitmap);
        sketchCanvas.drawARGB(0, 0, 0, 0);
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions from drawing the image are swallowed so the strokes are still painted.
        try {
            super.onDraw(canvas);
        } catch (Exception ignored) {
        }
        // The layer is not cleared here, so each stroke is redrawn over its own earlier pixels on
        // every frame; that is why preStroke clears the layer before undoing. Stroke width comes
        // from the shared paint at draw time, while color comes from each stroke.
        for (PathWithColor pathWithColor : pathList) {
            if (pathWithColor.color == Color.TRANSPARENT) {
                sketchCanvas.drawPath(pathWithColor.path, eraserPaint);
            } else {
                paint.setColor(pathWithColor.color);
                sketchCanvas.drawPath(pathWithColor.path, paint);
            }
        }
        canvas.drawBitmap(sketchBitmap, 0, 0, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke is added at touch-down before any movement; ACTION_UP removes it again
                // if the finger never moved.
                if (!canDraw || !enableDraw) break;
                x = event.getX();
                y = event.getY();
                path = new Path();
                // Color.TRANSPARENT marks an eraser stroke, which onDraw tells apart by this
                // value.
                pathList.add(new PathWithColor(path, isEraserMode ? Color.TRANSPARENT : paintColor));
                path.moveTo(x, y);
                sendStringMsgToJs(EMIT_DRAW_TYPE, "touchesBegan");
                touchesMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canDraw || path == null || !enableDraw) break;
                x = event.getX();
                y = event.getY();
                path.lineTo(x, y);
                // Sent on the first movement of a stroke when it is the only one, telling
                // JavaScript there is now something to undo.
                if (!touchesMoved && pathList.size() == 1) {
                    sendBoolMsgToJs(EMIT_DRAW_LAST_ONE, true);
                }
                touchesMoved = true;
                invalidate();
                sendStringMsgToJs(EMIT_DRAW_TYPE, "touchesMoved");
                break;
            case MotionEvent.ACTION_UP:
                if (!canDraw || path == null || !enableDraw) break;
                // A finished stroke that moved makes the redo stack stale, so it is emptied and
                // JavaScript is told redo is off; for example, undo two strokes, draw one, and
                // both undone strokes are gone.
                if (touchesMoved) {
                    if (tempList.size() > 0) {
                        sendBoolMsgToJs(EMIT_CAN_DO_NEXT, false);
                        tempList.clear();
                    }
                } else {
                    // A tap with no movement leaves no stroke behind.
                    pathList.removeLast();
                }
                path = null;
                sendStringMsgToJs(EMIT_DRAW_TYPE, "touchesEnded");
                break;
        }

        // Returning true keeps the move and up events of the gesture coming even while drawing is
        // disabled.
        return true;
    }

    private static class PathWithColor {
        private Path path;
        private int color;

        PathWithColor(Path path, int color) {
            this.path = path;
            this.color = color;
        }
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public boolean getCanDraw() {
        return canDraw;
    }

    public void setEraserMode(boolean eraserMode) {
        isEraserMode = eraserMode;
    }

    public boolean getEraseMode() {
        return isEraserMode;
    }

    /**
     * Empties both stacks and wipes the layer so nothing is replayed; no events are sent.
     */
    public void cleanUp() {
        tempList.clear();
        pathList.clear();
        sketchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Undo: moves the newest stroke onto tempList. The layer is cleared first because onDraw only
     * paints over it; with three strokes, clearing and replaying two leaves just those two.
     * can-do-next true is sent only when tempList goes from empty to non-empty, and draw-last-one
     * false when the last shown stroke is undone.
     */
    public void preStroke() {
        if (pathList.size() > 0) {
            if (tempList.size() == 0) {
                sendBoolMsgToJs(EMIT_CAN_DO_NEXT, true);
            }
            sketchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            PathWithColor pathWithColor = pathList.remove(pathList.size() - 1);
            tempList.add(pathWithColor);
            invalidate();
            if (pathList.size() == 0) {
                sendBoolMsgToJs(EMIT_DRAW_LAST_ONE, false);
            }
        }
    }

    /**
     * Redo: moves the most recently undone stroke back to pathList. No clear is needed because
     * replaying only adds it on top. Draw-last-one true is sent when pathList was empty, and
     * can-do-next false when tempList empties.
     */
    public void nextStroke() {
        if (tempList.size() > 0) {
            if (pathList.size() == 0) {
                sendBoolMsgToJs(EMIT_DRAW_LAST_ONE, true);
            }
            PathWithColor pathWithColor = tempList.remove(tempList.size() - 1);
            pathList.add(pathWithColor);
            invalidate();
            if (tempList.size() == 0) {
                sendBoolMsgToJs(EMIT_CAN_DO_NEXT, false);
            }
        }
    }

    /**
     * A negative width or a null color leaves the current value, so either can be changed alone.
     * Width applies to every non-eraser stroke on the next redraw; color applies only to strokes
     * begun later.
     */
    public void setPenStyle(int strokeWith, Integer color) {
        if (strokeWith >= 0) {
            paint.setStrokeWidth(strokeWith);
        }
        if (color != null) {
            paintColor = color;
        }
    }

    /**
     * Downloads and decodes the image on a new thread. The Handler, bound to the calling thread's
     * looper, then shows the image, enables drawing and reports success. Any failure, including a
     * stream that does not decode, closes the stream and reports false.
     */
    public void setBitmapFromUrl(final String url) {
        final Handler mainHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                try {
                    URL picUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                    conn.connect();
                    bis = new BufferedInputStream(conn.getInputStream());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 takes two bytes per pixel; the image needs no alpha because strokes
                    // live on their own layer.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    final Bitmap bitmap = BitmapFactory.decodeStream(bis, new Rect(0, 0, 0, 0), opts);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    bis.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                            setCanDraw(true);
                            sendBoolMsgToJs(EMIT_DOWNLOAD_IMAGE, true);
                        }
                    });
                } catch (Exception e) {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                    sendBoolMsgToJs(EMIT_DOWNLOAD_IMAGE, false);
                }
            }
        }).start();
    }

    /**
     * Both senders emit topChange to this view's id with a map of eventType and result, and they
     * require the view's context to be a ReactContext.
     */
    private void sendBoolMsgToJs(String eventType, boolean bool) {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_TYPE, eventType);
        map.putBoolean("result", bool);
        ((ReactContext) getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "topChange", map);
    }

    private void sendStringMsgToJs(String eventType, String msg) {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_TYPE, eventType);
        map.putString("result", msg);
        ((ReactContext) getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "topChange", map);
    }

    /**
     * Renders the whole view, image and strokes, into an RGB_565 bitmap. With compress, views
     * wider than 550 px are scaled down with the aspect ratio kept: width 1100 and height 800 give
     * scale 0.5 and 550x400, while width 400 keeps scale 1. Writes JPEG quality 85 to
     * screenShot.jpg in the external cache dir and reports the file URI, or an empty string if the
     * view has no size or writing fails.
     */
    public void saveImage(boolean compress) {
        if (!(getWidth() == 0 || getHeight() == 0)) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            draw(new Canvas(bitmap));
            if (compress) {
                Matrix matrix = new Matrix();
                float scale;
                if (getWidth() > 550) {
                    scale = 550f / getWidth();
                } else {
                    scale = 1;
                }
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            BufferedOutputStream bos = null;
            try {
                File file = new File(getContext().getExternalCacheDir(), "screenShot.jpg");
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.close();
                sendStringMsgToJs(EMIT_SAVE_IMAGE, Uri.fromFile(file).toString());
            } catch (Exception e) {
                sendStringMsgToJs(EMIT_SAVE_IMAGE, "");
                e.printStackTrace();
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            sendStringMsgToJs(EMIT_SAVE_IMAGE, "");
        }
    }
}

/*
 * Exposes a native SketchView drawing board to React Native under the name SketchView. React props
 * set its source image, whether drawing is enabled, and the pen color and width. String-named
 * commands from JavaScript are mapped to integer ids and dispatched to stroke undo and redo,
 * eraser, clear and save operations on the view. Each React instance gets its own view, but the
 * static imageBitmap is shared by all of them and is read when memoryImage is true, so it needs to
 * hold the image by then.
 */
package com.fendevia.rnnative.viewmanager;

import android.graphics.Bitmap;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fendevia.rnnative.view.SketchView;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * <p>ReactNative SketchView xml中的{SketchView} 对应
 * <p>ReactNative的{RNSketchView} 以及它的方法
 */
public class SketchViewManager extends SimpleViewManager<SketchView> {
    private static final String CMD_NAME_DO_PRE_DRAW = "doPreDraw";
    private static final String CMD_NAME_DO_NEXT_DRAW = "doNextDraw";
    private static final String CMD_NAME_SET_ERASER = "setEraser";
    private static final String CMD_NAME_CLEAR_DRAWBOARD = "clearDrawBoard";
    private static final String CMD_NAME_SAVE_IMAGE = "saveImage";
    private static final int CMD_ID_DO_PRE_DRAW = 0x1;
    private static final int CMD_ID_DO_NEXT_DRAW = 0x2;
    private static final int CMD_ID_SET_ERASER = 0x3;
    private static final int CMD_ID_CLEAR_DRAWBOARD = 0x4;
    private static final int CMD_ID_SAVE_IMAGE = 0x5;

    /**
     * Shared across all views; nothing in this class assigns it, so it holds whatever bitmap was
     * stored elsewhere when memoryImage is applied.
     */
    public static Bitmap imageBitmap;

    @Override
    protected SketchView createViewInstance(ThemedReactContext reactContext) {
        return new SketchView(reactContext);
    }


    @ReactProp(name = "memoryImage")
    public void setMemoryImage(SketchView view, boolean isMem) {
        // A false value does nothing, so turning the prop off leaves the loaded bitmap and the
        // draw permission as they were.
        if (isMem) {
            view.setImageBitmap(imageBitmap);
            view.setCanDraw(true);
        }
    }

    @ReactProp(name = "url")
    public void setUrl(SketchView view, String url) {
        view.setBitmapFromUrl(url);
    }

    @ReactProp(name = "enableDraw")
    public void setPaintColor(SketchView view, boolean enableDraw) {
        view.setEnableDraw(enableDraw);
    }

    @ReactProp(name = "paintColor", customType = "Color")
    public void setPaintColor(SketchView view, Integer Color) {
        // Only the color is passed, with -1 in the width slot; penWidth does the reverse and
        // passes null for the color.
        view.setPenStyle(-1, Color);
    }

    @ReactProp(name = "penWidth")
    public void setPenWidth(SketchView view, int width) {
        view.setPenStyle(width, null);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript dispatches commands by these names, and React Native resolves each name to
        // its id, which receiveCommand switches on; for example "setEraser" becomes 0x3.
        return MapBuilder.of(CMD_NAME_DO_PRE_DRAW, CMD_ID_DO_PRE_DRAW,
                CMD_NAME_DO_NEXT_DRAW, CMD_ID_DO_NEXT_DRAW,
                CMD_NAME_SET_ERASER, CMD_ID_SET_ERASER,
                CMD_NAME_CLEAR_DRAWBOARD, CMD_ID_CLEAR_DRAWBOARD,
                CMD_NAME_SAVE_IMAGE, CMD_ID_SAVE_IMAGE
        );
    }

    @Override
    public void receiveCommand(SketchView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CMD_ID_DO_PRE_DRAW:
                root.preStroke();
                break;
            case CMD_ID_DO_NEXT_DRAW:
                root.nextStroke();
                break;
            case CMD_ID_SET_ERASER:
                // The eraser flag is read from the first argument, so the JavaScript call must
                // pass a boolean, as in setEraser(true).
                root.setEraserMode(args.getBoolean(0));
                break;
            case CMD_ID_CLEAR_DRAWBOARD:
                root.cleanUp();
                break;
            case CMD_ID_SAVE_IMAGE:
                root.saveImage(true);
                break;
            // Unknown ids are ignored silently.
            default:
                break;
        }
    }

    @Override
    public String getName() {
        // Must match the component name used on the JavaScript side to look up this manager.
        return "SketchView";
    }
}

/*
 * Exposes ETCameraView to React Native and routes three named JavaScript commands to it.
 * getCommandsMap tells JavaScript each command's numeric id, and receiveCommand maps that id back
 * to a call on the view.
 */
package com.fendevia.rnnative.viewmanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fendevia.rnnative.view.ETCameraView;

import java.util.Map;

import javax.annotation.Nullable;

public class ETCameraViewManager extends SimpleViewManager<ETCameraView> {

    private static final int CMD_TAKE_PICTURE_ID = 1;  //拍照指令id
    private static final String CMD_TAKE_PICTURE = "takePicture"; //拍照指令

    private static final int CMD_OPEN_FLASHLIGHT_ID = 2; //打开曝光灯指令id
    private static final String CMD_OPEN_FLASHLIGHT = "openFlashlight"; //打开曝光灯

    private static final int CMD_CLOSE_FLASHLIGHT_ID = 3;//关闭曝光灯指令id
    private static final String CMD_CLOSE_FLASHLIGHT = "closeFlashlight"; //关闭曝光灯

    @Override
    protected ETCameraView createViewInstance(ThemedReactContext reactContext) {
        return new ETCameraView(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Ids must stay unique and match the cases in receiveCommand; a command listed here but
        // missing there is silently dropped.
        return MapBuilder.of(CMD_TAKE_PICTURE, CMD_TAKE_PICTURE_ID,
                CMD_OPEN_FLASHLIGHT, CMD_OPEN_FLASHLIGHT_ID,
                CMD_CLOSE_FLASHLIGHT, CMD_CLOSE_FLASHLIGHT_ID);
    }

    @Override
    public void receiveCommand(ETCameraView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CMD_TAKE_PICTURE_ID: //处理拍照指令
                root.takePicture();
                break;
            case CMD_OPEN_FLASHLIGHT_ID: // 打开曝光灯
                root.openFlashlight();
                break;
            case CMD_CLOSE_FLASHLIGHT_ID: //关闭曝光灯
                root.closeFlashlight();
                break;
            // Unknown ids are ignored, and args is never read because none of the commands takes
            // arguments.
            default:
                break;
        }
    }

    @Override
    public String getName() {
        // JavaScript must use this exact name to require the native component.
        return "ETCameraView";
    }
}

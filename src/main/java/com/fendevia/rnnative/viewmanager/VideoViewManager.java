/*
 * Registers a video player view with React Native as RNVideoView and forwards JavaScript commands
 * to it. getCommandsMap maps command names to integer ids. receiveCommand converts the positional
 * arguments from the bridge into the types each VideoView method takes: a map for the data source,
 * a boolean for pause, and numbers narrowed to long or float for seek and playback speed. No React
 * props are declared, so the view is driven only through these commands.
 */
package com.fendevia.rnnative.viewmanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fendevia.rnnative.view.player.VideoView;

import java.util.Map;

import javax.annotation.Nullable;

public class VideoViewManager extends SimpleViewManager<VideoView> {
    private static final String CMD_NAME_SET_DATA_SOURCE = "setDataSource";
    private static final String CMD_NAME_PAUSE = "pause";
    private static final String CMD_NAME_SEEK = "seek";
    private static final String CMD_NAME_SET_PLAY_SPEED = "setPlaySpeed";
    private static final String CMD_NAME_RELEASE = "release";
    private static final String CMD_NAME_SCREEN_SHOT = "screenShot";
    private static final int CMD_ID_SET_DATA_SOURCE = 0x1;
    private static final int CMD_ID_PAUSE = 0x2;
    private static final int CMD_ID_SET_PLAY_SPEED = 0x3;
    private static final int CMD_ID_SEEK = 0x4;
    private static final int CMD_ID_RELEASE = 0x5;
    private static final int CMD_ID_SCREEN_SHOT = 0x6;
    private static final String EVENT_TYPE = "eventType";
    private RCTEventEmitter mEventEmitter;

    @Override
    protected VideoView createViewInstance(ThemedReactContext reactContext) {
        return new VideoView(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The id numbering does not follow the order in which the names are declared: seek is 0x4
        // and setPlaySpeed is 0x3. receiveCommand must switch on the same constants.
        return MapBuilder.of(CMD_NAME_SET_DATA_SOURCE, CMD_ID_SET_DATA_SOURCE,
                CMD_NAME_PAUSE, CMD_ID_PAUSE,
                CMD_NAME_SEEK, CMD_ID_SEEK,
                CMD_NAME_SET_PLAY_SPEED, CMD_ID_SET_PLAY_SPEED,
                CMD_NAME_RELEASE,CMD_ID_RELEASE,
                CMD_NAME_SCREEN_SHOT,CMD_ID_SCREEN_SHOT
                );
    }

    @Override
    public void receiveCommand(VideoView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CMD_ID_SET_DATA_SOURCE:
                root.setDataSource(args.getMap(0));
                break;
            case CMD_ID_PAUSE:
                root.pause(args.getBoolean(0));
                break;
            case CMD_ID_SEEK:
                // Bridge numbers arrive as doubles, and the cast truncates toward zero, so 1500.9
                // becomes 1500.
                root.seekTo((long) args.getDouble(0));
                break;
            case CMD_ID_SET_PLAY_SPEED:
                // Narrowed to float, so 1.5 stays 1.5 while doubles with more digits than a float
                // holds lose precision.
                root.setPlaySpeed((float) args.getDouble(0));
                break;
            case  CMD_ID_RELEASE:
                root.release();
                break;
            case CMD_ID_SCREEN_SHOT:
                root.screenShot();
                break;
            default:
                break;
        }
    }


    @Override
    public String getName() {
        return "RNVideoView";
    }
}

/*
 * Hosts a video player inside a React Native view. A TextureView gives its drawing surface to an
 * ETMediaPlayer, and an ImageView laid over it shows a still frame as a cover. Public playback
 * methods are forwarded to the player, and its OnPlayListener callbacks become "topChange" events
 * whose eventType field names what happened. After the player reports a start, a Handler loop
 * sends position and duration every 500 ms. Seeking, setting a new source and releasing stop that
 * loop, and start and seek completion begin it again.
 */
package com.fendevia.rnnative.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fendevia.rnnative.viewmanager.SketchViewManager;
import com.fendevia.utils.PixelUtil;

public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener, IETMediaPlayer.OnPlayListener {

    private static final String EMIT_SIZE_CHANGED = "onSizeChanged";
    private static final String EMIT_PLAY_END = "onPlayEnd";
    private static final String EMIT_PREPARED = "onPrepared";

    private static final String EMIT_BUFFER_START = "onBufferStart";
    private static final String EMIT_BUFFER_END = "onBufferEnd";

    private static final String EMIT_SCREEN_SHOT = "onScreenShot";

    private static final String EMIT_PLAY_START = "onPlayStart";
    private static final String EMIT_PLAY_ERROR = "onPlayError";

    private static final String EMIT_PLAY_PROGRESS = "onPlayProgress";

    private static final String EMIT_CURRENTT_TIME = "currentTime";
    private static final String EMIT_TOTAL_TIME = "totalTime";

    private static final String EVENT_TYPE = "eventType";

    /**
     * Every event from this class goes out through this emitter as "topChange", tagged with this
     * view's id.
     */
    private RCTEventEmitter mEventEmitter;
    private Context context;

    private TextureView textureView;
    private IETMediaPlayer mediaPlayer;
    /**
     * Added after textureView, so it is drawn above it; it is shown while paused and hidden once a
     * playing frame arrives.
     */
    private ImageView corverImageView;
    /**
     * Last frame that passed checkBitmap, kept so that pausing on a blank frame can still show the
     * earlier picture; cleared when a new source is set.
     */
    private Bitmap corverBitmap;


    public VideoView(Context context) {
        super(context);
        this.context = context;
        mediaPlayer = new ETMediaPlayer();
        mediaPlayer.setOnPlayListener(this);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        corverImageView = new ImageView(context);
        addView(corverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // The cast requires a ThemedReactContext; any other Context fails here with a
        // ClassCastException.
        mEventEmitter = ((ThemedReactContext) context).getJSModule(RCTEventEmitter.class);
    }

    /**
     * 设置暂停
     *
     * @param isPause 是否暂停，暂停时显示当前画面作为封面
     */
    public void pause(boolean isPause) {
        mediaPlayer.pause(isPause);
        // Only pausing changes the cover; after a resume it stays up until onSurfaceTextureUpdated
        // sees the player playing. A blank current frame falls back to the previous corverBitmap,
        // and if that is null the cover stays hidden.
        if (isPause) {
            Bitmap bitmap = checkBitmap();
            if (bitmap != null) {
                corverBitmap = bitmap;
            }
            setCorver(corverBitmap);
        }
    }

    /**
     * 设置跳转时间点
     *
     * @param timeMill  毫秒
     */
    public void seekTo(long timeMill) {
        // Pending progress ticks are dropped so no stale position is sent during the seek;
        // onSeekEnd starts the loop again.
        clearVideoProgressMsg();
        mediaPlayer.seekTo(timeMill);
    }

    /**
     * 将视频播放速度 spd
     *
     * @param spd 播放速度
     */
    public void setPlaySpeed(float spd) {
        mediaPlayer.setPlaySpeed(spd);
    }

    /**
     * 设置视频地址
     *
     * @param source 视频源参数
     */
    public void setDataSource(ReadableMap source) {
        // Stops the old source's progress loop and drops its cover so the previous video's frame
        // is not shown over the new one.
        clearVideoProgressMsg();
        mediaPlayer.createPlayer(context, source);
        corverBitmap = null;
        setCorver(null);
    }

    public void release() {
        mediaPlayer.release();
        clearVideoProgressMsg();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each new frame drawn while playing hides the cover, so the live picture replaces the
        // paused still.
        if (mediaPlayer.isPlaying()) {
            setCorver(null);
        }
    }


    private void setCorver(Bitmap bitmap) {
        if (bitmap == null) {
            corverImageView.setVisibility(GONE);
        } else {
            corverImageView.setImageBitmap(bitmap);
            corverImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shared shape for error, start and end events; start and end pass code 0 and an empty
     * message.
     */
    private void notifyReactNative(String eventType, int code, String msg) {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_TYPE, eventType);
        event.putInt("code", code);
        event.putString("msg", msg);
        mEventEmitter.receiveEvent(getId(), "topChange", event);
    }

    @Override
    public void onError(int code, String msg) {
        notifyReactNative(EMIT_PLAY_ERROR, code, msg);
    }

    @Override
    public void onStart() {
        // Sends one progress event at once; the handler then repeats it every 500 ms.
        sendVideoProgressMsg();
        videoProgress2Js();
        notifyReactNative(EMIT_PLAY_START, 0, "");
    }

    @Override
    public void onSeekEnd() {
        sendVideoProgressMsg();
    }

    @Override
    public void onPrepared() {

    }

    /**
     * 截屏
     */
    public void screenShot() {
        Bitmap bitmap = checkBitmap();
        if (bitmap == null) {
            notifyScreenShot(false);
        } else {
            // The frame is handed over through a static field on SketchViewManager, while the
            // event carries only a success flag.
            SketchViewManager.imageBitmap = bitmap;
            notifyScreenShot(true);
        }
    }

    private void notifyScreenShot(boolean hasSketch) {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_TYPE, EMIT_SCREEN_SHOT);
        event.putBoolean("success", hasSketch);
        mEventEmitter.receiveEvent(getId(), "topChange", event);
    }

    /**
     * 抽样检查当前画面是否有非黑、非透明的像素
     *
     * @return 有内容时返回当前画面，否则返回 null
     */
    private Bitmap checkBitmap() {
        // Samples six columns at three heights, at most 18 pixels, and stops at the first that is
        // neither opaque black nor 0. For a 1080x1920 frame wids is 215, giving x = 0, 215, ...,
        // 1075 and y = 480, 960, 1440; the minus one keeps the last column inside the width. A
        // frame whose sampled points are all black or 0 counts as blank even if other pixels hold
        // content.
        Bitmap bitmap = textureView.getBitmap();
        boolean hasSketch = false;

        if (bitmap != null) {
            int wids = (bitmap.getWidth() - 1) / 5;
            for (int i = 0; i <= 5; i++) {
                int getColor = bitmap.getPixel(i * wids, bitmap.getHeight() / 4);
                if (Color.BLACK != getColor && getColor != 0) {
                    hasSketch = true;
                    break;
                }
                getColor = bitmap.getPixel(i * wids, bitmap.getHeight() / 2);
                if (Color.BLACK != getColor && getColor != 0) {
                    hasSketch = true;
                    break;
                }


                getColor = bitmap.getPixel(i * wids, bitmap.getHeight() / 4 * 3);
                if (Color.BLACK != getColor && getColor != 0) {
                    hasSketch = true;
                    break;
                }

            }
        }

        return hasSketch ? bitmap : null;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Measures and lays out again at this view's current bounds on a later turn of the message
        // loop, so children resized with setLayoutParams, as in onVideoSizeChanged, take their new
        // size without waiting for a parent layout pass.
        post(new Runnable() {

            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());

            }
        });
    }

    @Override
    public void onCompletion() {
        notifyReactNative(EMIT_PLAY_END, 0, "");
    }

    @Override
    public void onVideoSizeChanged(int mVideoWidth, int mVideoHeight) {
        int screenHeight = PixelUtil.getScreenHeight(context);
        int screenWidth = PixelUtil.getScreenWidth(context);

        // s is the size the video is drawn at; the margins centre it, so a width of 1080 with
        // s.width 960 gives leftMargin (1080 - 960) / 2 = 60.
        MeasureUtil.Size s = MeasureUtil.measure(1, screenWidth, screenHeight, mVideoWidth, mVideoHeight);
        LayoutParams lp = new LayoutParams(s.width, s.height);
        lp.topMargin = (screenHeight - s.height) / 2;
        lp.leftMargin = (screenWidth - s.width) / 2;
        textureView.setLayoutParams(lp);

        // Separate params with the same values, so the cover lines up exactly over the video.
        LayoutParams corverLp = new LayoutParams(s.width, s.height);
        corverLp.topMargin = (screenHeight - s.height) / 2;
        corverLp.leftMargin = (screenWidth - s.width) / 2;
        corverImageView.setLayoutParams(corverLp);
    }

    @Override
    public void onBufferStart() {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_TYPE, EMIT_BUFFER_START);
        mEventEmitter.receiveEvent(getId(), "topChange", event);
    }

    @Override
    public void onBufferEnd() {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_TYPE, EMIT_BUFFER_END);
        event.putBoolean("success", true);
        mEventEmitter.receiveEvent(getId(), "topChange", event);
    }

    @SuppressLint("HandlerLeak")
    private Handler videoProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            videoProgress2Js();
            sendVideoProgressMsg();
            return true;
        }
    });

    private void videoProgress2Js() {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_TYPE, EMIT_PLAY_PROGRESS);
        event.putDouble(EMIT_CURRENTT_TIME, mediaPlayer.getCurrentPosition());
        event.putDouble(EMIT_TOTAL_TIME, mediaPlayer.getDuration());
        mEventEmitter.receiveEvent(getId(), "topChange", event);
    }

    private void sendVideoProgressMsg() {
        if (videoProgressHandler != null) {
            videoProgressHandler.sendMessageDelayed(Message.obtain(), 500);
        }
    }

    private void clearVideoProgressMsg() {
        if (videoProgressHandler != null) {
            videoProgressHandler.removeCallbacksAndMessages(null);
        }
    }


}

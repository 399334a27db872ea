/*
 * Declares the playback operations a player offers to its host view and the callbacks it reports
 * back through OnPlayListener. VideoView drives an implementation of this interface and turns
 * those callbacks into display changes and events for React Native. createPlayer takes a Context
 * and a React Native map of source settings.
 */
package com.fendevia.rnnative.view.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.facebook.react.bridge.ReadableMap;

/**
 * 播放器功能接口
 */
public interface IETMediaPlayer {

    void setDataSource(String url);

    void setSurface(SurfaceTexture surfaceTexture);

    long getDuration();

    long getCurrentPosition();

    void pause(boolean isPause);

    void seekTo(long time);

    void release();

    void reset();

    boolean isPlaying();

    void setOnPlayListener(OnPlayListener onPlayListener);

    void setPlaySpeed(float spd);

    void createPlayer(Context context, ReadableMap map);

    /**
     * 播放器回调接口
     */
    public interface OnPlayListener {
        void onPrepared();

        void onCompletion();

        void onVideoSizeChanged(int mVideoWidth, int mVideoHeight);

        void onError(int code, String msg);

        void onSeekEnd();

        void onStart();

        void onBufferStart();

        void onBufferEnd();
    }
}

/*
 * Fits a video inside a container while keeping its aspect ratio. The side that would overflow
 * first takes the container size, and the other side is scaled to match.
 */
package com.fendevia.rnnative.view.player;

/**
 * 按模式计算视频在容器中的显示大小
 */
public class MeasureUtil {

    public static class Size {
        public int width;
        public int height;
    }

    /**
     * @param mode 1: 保持宽高比，整个视频放进容器
     */
    public static Size measure(int mode, int containerWidth, int containerHeight, int videoWidth, int videoHeight) {
        Size size = new Size();
        // Compares aspect ratios by cross-multiplying in long to avoid int overflow. A 1920×1080
        // video in a 1000×1000 box is wider, so it gets 1000×562.
        if ((long) videoWidth * containerHeight > (long) containerWidth * videoHeight) {
            size.width = containerWidth;
            size.height = containerWidth * videoHeight / videoWidth;
        } else {
            size.width = containerHeight * videoWidth / videoHeight;
            size.height = containerHeight;
        }
        return size;
    }
}

/*
 * Draws a horizontal rounded progress bar with an optional percentage label that rides at the
 * leading edge of the filled part. onMeasure records the view size and the bar's horizontal
 * centerline; onDraw fills a background rounded rectangle, then a progress rectangle. The progress
 * rectangle's width is a fixed minimum wide enough for "0%" plus a share of the remaining width,
 * filled with a gradient when colors allow. setProgress stores the value and invalidates, while
 * startDownload and stopDownloading only toggle a flag.
 */
package com.fendevia.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fendevia.R;

/**
 * <pre>
 *     desc  : 下载进度条控件
 * </pre>
 */
public class DownloadingView extends View {

    /**
     * 点
     *
     */
    private class Point {
        float x;
        float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point() {
        }
    }

    private int loadingColor = Color.parseColor("#00ffff");
    private int bgColor = 0xffffffff;
    private int textColor = 0xffffffff;
    private float textSize = 30;// 字体大小
    private Context context;
    private Paint innerPaint;// 画笔
    private int progress = 0;
    private boolean isDownloading = false;// 是否正在下载
    /**
     * Filled in on the first draw from the measured width of "0%" plus padding on both sides, then
     * cached.
     */
    private float zeroLength = 0;// 0进度的长度
    private float textPadding = 0;
    /**
     * Half the bar's height above and below the centerline; onMeasure overwrites it with half the
     * view height, so the bar fills the view vertically.
     */
    private float barHeight = 5;
    private int startColor, endColor;
    private boolean showText;
    private int[] colors;

    /**
     * 进度条左右两端的中点
     */
    private Point stopPL;
    private Point stopPR;

    private int vWidth;
    private int vHeight;

    /**
     * 进度条及进度条底部
     */
    private Path cornerRectPath;
    private Path progressRectPath;

    public DownloadingView(Context context) {
        super(context);
        init(context);
    }

    public DownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read only in this constructor; the other two keep the field defaults, so
        // colors stays null (no gradient), textPadding is 0 and showText is false.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        textColor = mTypedArray.getColor(R.styleable.LoadingView_textColor, textColor);
        loadingColor = mTypedArray.getColor(R.styleable.LoadingView_loadingColor, loadingColor);
        bgColor = mTypedArray.getColor(R.styleable.LoadingView_bgColor, bgColor);
        startColor = mTypedArray.getColor(R.styleable.LoadingView_startColor, 0xFFFF0000);
        endColor = mTypedArray.getColor(R.styleable.LoadingView_endColor, 0xFFFF00FF);
        showText = mTypedArray.getBoolean(R.styleable.LoadingView_showText, true);

        colors = new int[2];
        colors[0] = startColor;
        colors[1] = endColor;

        // Defaults to 11sp converted to pixels when no text size attribute is given.
        textSize = mTypedArray.getDimension(R.styleable.LoadingView_textSize, sp2px(context, 11));

        textPadding = dp2px(context, 10);
        mTypedArray.recycle();

        init(context);
    }


    /**
     * Scale is densityDpi over 160; the +0.5 is kept in the float result, so 10dp at 480 dpi
     * returns 30.5.
     */
    public float dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (dpValue * scale + 0.5f);
    }

    /**
     * The cast after adding 0.5 rounds to the nearest pixel: 11sp at scaledDensity 2.0 gives 22.5,
     * then 22.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public DownloadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(5);
        innerPaint.setStyle(Paint.Style.FILL);

        cornerRectPath = new Path();
        progressRectPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制进度条
        drawLoadingBar(canvas, barHeight);
    }

    /**
     * 画进度条
     *
     * @param canvas
     */
    private void drawLoadingBar(Canvas canvas, float round) {
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        // The corner radius is 60% of the view height, which rounds the bar ends into a pill
        // shape.
        innerPaint.setStrokeWidth((int) (vHeight * 0.6));
        innerPaint.setPathEffect(new CornerPathEffect((int) (vHeight * 0.6)));

        // With round equal to half the height, the corners run from y 0 to y vHeight; for a view
        // 40 high the centerline is 20, so the bar spans 0 to 40.
        Point ptLT = new Point(stopPL.x, stopPL.y - round);
        Point ptRB = new Point(stopPR.x, stopPR.y + round);

        innerPaint.setTextSize(textSize);
        // 获取0进度的长度
        if (0 == zeroLength) {
            Rect bounds = new Rect();
            innerPaint.getTextBounds("0%", 0, 2, bounds);
            zeroLength = bounds.width() + textPadding * 2;
        }
        // Width left over after the zero-progress minimum; progress scales only this part.
        // Example: view width 600 and zeroLength 84 give 516, so progress 50 puts the edge at 84 +
        // 258 = 342.
        float totalLength = stopPR.x - stopPL.x - zeroLength;

        /**
         * 绘制底部大边框
         */
        innerPaint.setShader(null);
        innerPaint.setColor(bgColor);
        cornerRectPath.reset();
        cornerRectPath.moveTo(ptLT.x, ptLT.y);
        cornerRectPath.lineTo(ptRB.x, ptLT.y);
        cornerRectPath.lineTo(ptRB.x, ptRB.y);
        cornerRectPath.lineTo(ptLT.x, ptRB.y);
        cornerRectPath.close();
        canvas.drawPath(cornerRectPath, innerPaint);

        /**
         * 绘制渐变色效果
         */
        if (colors != null && -1 != colors[0]) {
            // The gradient runs from x 0 to the current progress edge, so the full color range
            // always spans the filled part, with CLAMP beyond it.
            LinearGradient lg = new LinearGradient(0, 0, ptLT.x + zeroLength + totalLength * progress * 0.01f, 0, colors, null, Shader.TileMode.CLAMP);
            innerPaint.setShader(lg);
        }
        // 绘制进度
        innerPaint.setColor(loadingColor);
        progressRectPath.reset();
        progressRectPath.moveTo(ptLT.x, ptLT.y);
        progressRectPath.lineTo(ptLT.x + zeroLength + totalLength * progress * 0.01f, ptLT.y);
        progressRectPath.lineTo(ptLT.x + zeroLength + totalLength * progress * 0.01f, ptRB.y);
        progressRectPath.lineTo(ptLT.x, ptRB.y);
        progressRectPath.close();
        canvas.drawPath(progressRectPath, innerPaint);

        /**
         * 绘制百分比文本
         */
        if (showText) {
            String text = progress + "%";
            innerPaint.setShader(null);
            innerPaint.setColor(textColor);
            Rect bounds = new Rect();
            innerPaint.getTextBounds(text, 0, text.length(), bounds);
            // Centers the text vertically: ascent is negative, so ascent -22 and descent 6 give a
            // baseline 8 px below the middle.
            int textBaseY = canvas.getHeight() / 2 - (int) (innerPaint.descent() + innerPaint.ascent()) / 2;
            // Right-aligns the label textPadding inside the progress edge; at 0% the edge is
            // zeroLength, so "0%" starts textPadding from the left.
            canvas.drawText(text, ptLT.x + zeroLength + totalLength * progress * 0.01f - bounds.width() - textPadding, textBaseY, innerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredLength(widthMeasureSpec, true);
        getMeasuredLength(heightMeasureSpec, false);

        // Integer division, so an odd height drops half a pixel; the centerline points span the
        // full width.
        barHeight = vHeight / 2;
        stopPL = new Point(0, vHeight / 2);
        stopPR = new Point(vWidth, vHeight / 2);
    }

    /**
     * 获取高宽
     */
    private int getMeasuredLength(int measureSpec, boolean isWidth) {
        // EXACTLY uses the spec size; otherwise the size from super.onMeasure is used, capped by
        // the spec size under AT_MOST.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int length;
        if (specMode == MeasureSpec.EXACTLY) {
            length = specSize;
        } else {
            length = isWidth ? getMeasuredWidth() : getMeasuredHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                length = Math.min(length, specSize);
            }
        }
        if (isWidth) {
            vWidth = length;
        } else {
            vHeight = length;
        }
        return length;
    }

    /**
     * Reaching exactly 100 clears the downloading flag so startDownload can begin again.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == 100) {
            isDownloading = false;
        }
        invalidate();
    }

    /**
     * Sets both gradient ends to one color, giving a solid fill; the array is created if the view
     * was built without attributes.
     */
    public void setProgress(int progress, int color) {
        this.progress = progress;
        if (this.colors == null) {
            this.colors = new int[2];
        }
        this.colors[0] = color;
        this.colors[1] = color;
        if (progress == 100) {
            isDownloading = false;
        }
        invalidate();
    }

    /**
     * Only starts when idle: progress resets to 0 and true is returned; otherwise nothing changes
     * and false is returned.
     */
    public boolean startDownload() {
        if (!isDownloading) {
            this.progress = 0;
            isDownloading = true;
            invalidate();
            return true;
        }
        return false;
    }

    public void stopDownloading() {
        isDownloading = false;
        invalidate();
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}

/*
 * A FrameLayout that keeps its size at a fixed width:height ratio read from XML attributes. A mode
 * attribute picks which dimension drives: width (mode 0) sets the height, or height sets the
 * width. onMeasure sizes the view, derives the dependent side from the measured driving side, and
 * passes it to FrameLayout as an EXACTLY spec so the children measure against the ratio-bound box.
 */
package com.fendevia.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fendevia.R;

public class RatioFrameLayout extends FrameLayout {

    double ratioWidth = 1;
    double ratioHeight = 1;
    private boolean width = true;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout, defStyleAttr, 0);
        // styleable indices: 0 = ratio height, 1 = ratio width, 2 = measure mode
        int mode = mTypeArray.getInt(2, 0);
        // Mode 0, which is also the default, makes width the driving dimension; any other value
        // makes height drive.
        width = mode == 0;
        // Both ratios default to 1, which gives a square when the attributes are absent.
        ratioHeight = mTypeArray.getFloat(0, 1);
        ratioWidth = mTypeArray.getFloat(1, 1);
        mTypeArray.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth;
        int measureHeight;
        if (width) {
            measureWidth = widthMeasureSpec;
            measureHeight = (int) (widthMeasureSpec / ratioWidth * ratioHeight);
        } else {
            measureWidth = (int) (heightMeasureSpec / ratioHeight * ratioWidth);
            measureHeight = heightMeasureSpec;
        }
        setMeasuredDimension(getDefaultSize(0, measureWidth), getDefaultSize(0, measureHeight));
        int specSize = width ? getMeasuredWidth() : getMeasuredHeight();
        // Example: in width mode with ratio 16:9 and a measured width of 320, the result is 320 /
        // 16 * 9 = 180, wrapped as EXACTLY 180 for the height.
        specSize = MeasureSpec.makeMeasureSpec((int) (width ? (specSize / ratioWidth * ratioHeight) : (specSize / ratioHeight * ratioWidth)), MeasureSpec.EXACTLY);
        // Only the dependent side's spec is replaced; the driving side's spec goes to FrameLayout
        // unchanged.
        if (!width) {
            widthMeasureSpec = specSize;
        } else {
            heightMeasureSpec = specSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

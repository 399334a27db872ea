/*
 * Draws a plus-shaped crosshair centred in the view. Each setter stores its value and invalidates,
 * so the next onDraw picks up the colour or size.
 */
package com.fendevia.rnnative.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 十字准星：在视图中心画一个十字，size 为十字的边长 (dp)
 */
public class IndicatorView extends View {

    private final float density;
    private final Paint paint = new Paint();
    private int size = 20;

    public IndicatorView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // The stroke width is fixed at 2 dp, converted with the screen density once in the
        // constructor.
        paint.setStrokeWidth(2 * density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the line length in pixels: size 20 at density 3 gives 20*3/2 = 30 px on each
        // side of the centre.
        float x = getWidth() / 2f, y = getHeight() / 2f, r = size * density / 2;
        canvas.drawLine(x - r, y, x + r, y, paint);
        canvas.drawLine(x, y - r, x, y + r, paint);
    }
}

/*
 * The arc's start angle comes from the uptime clock on every draw, so the spin needs no animator
 * state. Each onDraw schedules the next one 40 ms later while the view is VISIBLE. Stroke width
 * and colour live in the one Paint, and their setters redraw at once.
 */
package com.android.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc that turns while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#424242"));
        // The default stroke is 4 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The width of the arc, in dp. */
    public void setIndicatorStroke(int width) {
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke, so the stroke's outer edge stays inside the
        // view and is not clipped.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // One full turn per second: at an uptime ending in 250 ms the arc starts at 90 degrees,
        // and at 750 ms at 270 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        // Sweeps 270 of 360 degrees, leaving the turning gap.
        canvas.drawArc(bounds, start, 270, false, paint);
        // Only this view's own visibility is checked. Once it is not VISIBLE, no further frame is
        // scheduled and the spinning stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}

/*
 * Draws a clockwise arc over the normal button content, starting at 12 o'clock and covering
 * progress out of max; each setter stores the value and invalidates so onDraw repaints.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button with a ring around it that shows progress / max (the recording countdown, the
 * download progress).
 */
public class ProgressButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF2D8FE7);
        // A 6 dp stroke converted to pixels, so the ring keeps the same thickness on every screen
        // density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative progress draws nothing, and max 0 is skipped so there is no division by
        // zero.
        if (progress > 0 && max > 0) {
            float half = paint.getStrokeWidth() / 2;
            // Inset by half the stroke width so the outer edge of the ring stays inside the view.
            ring.set(half, half, getWidth() - half, getHeight() - half);
            // Progress above max is clamped to a full circle; for example 25 of 100 sweeps 90
            // degrees from -90, the top.
            canvas.drawArc(ring, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}

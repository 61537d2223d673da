/*
 * Draws progress as a stroked arc inside the drawable's bounds; setProgress clamps the value and
 * invalidates so that draw runs again with the new sweep.
 */
package com.drabevan.say.ui.items;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring around a survey card's icon whose arc shows how far the survey has got, from the top
 * clockwise.
 */
public class SayUIProgressCircle extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public SayUIProgressCircle(int color, int strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** From 0 (nothing drawn) to 1 (a full ring). */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 1.3 draws a full ring and -0.2 draws nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void draw(Canvas canvas) {
        if (progress <= 0f) {
            return;
        }
        // The stroke is centred on the path, so insetting by half its width keeps the whole ring
        // inside the bounds; a 100 px box with an 8 px stroke gives a path 92 px across.
        float inset = paint.getStrokeWidth() / 2;
        RectF ring = new RectF(getBounds());
        ring.inset(inset, inset);
        // Starting at -90 degrees puts the start at the top; progress 0.25 sweeps 90 degrees, a
        // quarter ring ending on the right.
        canvas.drawArc(ring, -90f, 360f * progress, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

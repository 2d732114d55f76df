/*
 * A view that draws a ring-shaped progress indicator in two modes. When stopped, it draws an arc
 * of progress times 360 degrees starting from the top. While running, it draws the full ring with
 * an 80-degree white segment that circles once every 400 ms. Paints and bounds are created on the
 * first onDraw from the size at that moment, and start and stop switch modes through the running
 * flag.
 */
package com.wellezo.base.widgit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.wellezo.util.UiUtils;

/**
 * Implements an animated circular progress.
 */
@SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
public class CircularProgressView extends View {

    private ValueAnimator animator;
    private Paint progressPaint;
    private Paint indicatorPaint;
    private RectF arcBounds;

    private float progress = 0;
    private float startAngle;
    // Latest animator value in [0, 1], turned into the rotating segment's start angle.
    private float animatedValue;
    private boolean running = false;


    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initDrawing() {
        // -90 degrees points at 12 o'clock because canvas angles run clockwise from 3 o'clock.
        startAngle = -90;

        final int offset = UiUtils.dpToPx(2);
        arcBounds = new RectF();

        final int w = getWidth();
        final int h = getHeight();

        // Fits the largest square, inset by offset, centered in the view; a 200 by 100 view with a
        // 4 px offset gets left 54, top 4, right 146, bottom 96.
        if (w > h) {
            arcBounds.set(offset + (w - h) / 2, offset, (w + h) / 2 - offset, h - offset);
        } else if (h > w) {
            arcBounds.set(offset, (h - w) / 2 + offset, w - offset, (w + h) / 2 - offset);
        } else {
            arcBounds.set(offset, offset, w - offset, h - offset);
        }

        progressPaint = new Paint();
        progressPaint.setColor(0xFFFF5511);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(UiUtils.dpToPx(2));

        // Copies the stroke style, width and anti-aliasing of the progress paint, changing only
        // the color.
        indicatorPaint = new Paint(progressPaint);
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Start the animation
     */
    public void start() {
        running = true;
        animator = ValueAnimator.ofFloat(0f, 1f);

        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        // Repeats the 0-to-1 sweep with no end, so the segment keeps turning until stop cancels
        // it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                animatedValue = (Float) animator.getAnimatedValue();
                CircularProgressView.this.invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stop the animation
     */
    public void stop() {
        running = false;

        if (animator != null) {
            animator.cancel();
        }

        // Clearing progress means the stopped view draws a zero-length arc until setProgress is
        // called again.
        progress = 0;
        invalidate();
    }

    /**
     * @return the progress value
     */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (arcBounds == null) {
            initDrawing();
        }

        if (!running) {
            final float sweepAngle = 360 * progress;
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        } else {
            // At animatedValue 0.25 the white segment starts at 90 degrees, pointing down, and
            // runs to 170.
            float start = 360 * animatedValue;
            float sweep = 360;

            canvas.drawArc(arcBounds, startAngle, sweep, false, progressPaint);

            sweep = 80;
            canvas.drawArc(arcBounds, start, sweep, false, indicatorPaint);
        }
    }

    /**
     * Set the progress level.
     *
     * @param progress a float from [0f, 1f]
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}

/*
 * Draws a spinner as a quarter arc over a faint full ring. onMeasure asks for a 40 dp square, and
 * attaching starts an endlessly repeating animator whose angle drives onDraw. The animator's
 * repeat callback counts the completed turns, and detaching or stopAnimation cancels it.
 */
package com.wellezo.base.widgit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: an arc that runs round a faint circle, one circle per 800 ms, from the time
 * the view is attached until stopAnimation. getCircleCount tells how many full circles ran.
 */
public class LoadingAnimView extends View {
    /**
     * One full 360° turn of the arc lasts this long.
     */
    private static final long CIRCLE_DURATION = 800;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle = 0;
    /**
     * Reset to 0 on each start, so a view that is detached and attached again counts from zero.
     */
    private int circleCount = 0;

    public LoadingAnimView(Context context) {
        super(context);
        init();
    }

    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // At density 2 the stroke is 6 px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // Alpha 0x33 is about 20% opacity, so the ring shows faintly behind the solid arc.
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        // 40 dp is only the wanted size: an exact spec overrides it and an at-most spec caps it.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void startAnimation() {
        // Cancelling any running animator first keeps two animators from driving the angle at
        // once.
        stopAnimation();
        circleCount = 0;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(CIRCLE_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Fires each time a turn ends and the next begins, so after 2.4 s at 800 ms per
                // turn the count is 3.
                circleCount++;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            // After cancel the arc stays at its last angle until the view is attached again.
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Number of full circles run since the animation started.
     */
    public int getCircleCount() {
        return circleCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke, which is centred on the oval, from being
        // clipped: in an 80 px square with a 6 px stroke the oval spans 6 to 74.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(bounds, trackPaint);
        // Angle 0 is at three o'clock, so subtracting 90 starts the 90° arc at twelve o'clock.
        canvas.drawArc(bounds, angle - 90, 90, false, arcPaint);
    }
}

package com.wellezo.base.widgit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Pull-to-refresh drop: a circle near the bottom of the view that stretches upward into a drop as
 * the pull goes past the trigger (setOffset), its lower end shrinking with the progress
 * (updateProgress); while refreshing it turns into a spinning arc.
 */
public class DropView extends View {
    /** 未拉动 */
    public static final int MODE_IDLE = 0;
    /** 拉伸中，updateProgress生效 */
    public static final int MODE_PULLING = 1;
    /** 刷新中 */
    public static final int MODE_REFRESHING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF arcBounds = new RectF();
    private int mode = MODE_IDLE;
    private float offsetX = 0;
    private float offsetY = 0;
    private float progress = 0;
    private float minScale = 0.5f;
    private float maxScale = 1.0f;
    private float angle = 0;
    private ValueAnimator refreshAnimator;

    public DropView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setColor(0xFFA0A0A0);
    }

    /**
     * @param x horizontal shift of the drop
     * @param y pull past the trigger; negative while stretched, 0 or more when not
     */
    public void setOffset(int x, float y) {
        offsetX = x;
        offsetY = y;
        if (mode == MODE_IDLE && y < 0) {
            mode = MODE_PULLING;
        } else if (mode == MODE_PULLING && y >= 0) {
            mode = MODE_IDLE;
            progress = 0;
        }
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /**
     * @return the progress actually applied, kept between 0 and 1
     */
    public float updateProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        return this.progress;
    }

    /**
     * @param minScale size of the lower end at full stretch, relative to the half width
     * @param maxScale size of the circle before stretching, relative to the half width
     */
    public void setScale(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        arcPaint.setColor(color);
        invalidate();
    }

    public void startRefreshAnimation() {
        stopAnimator();
        mode = MODE_REFRESHING;
        refreshAnimator = ValueAnimator.ofFloat(0f, 360f);
        refreshAnimator.setDuration(800);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
        refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        refreshAnimator.start();
    }

    public void stopRefreshAnimation() {
        stopAnimator();
        if (mode == MODE_REFRESHING) {
            mode = MODE_IDLE;
        }
        invalidate();
    }

    /**
     * Back to the unstretched circle.
     */
    public void shrink() {
        stopAnimator();
        mode = MODE_IDLE;
        offsetY = 0;
        progress = 0;
        invalidate();
    }

    private void stopAnimator() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getWidth() / 2f;
        float cx = half + offsetX;
        float radius = half * maxScale;
        // The circle rests just inside the bottom of the view, which is the part shown before
        // any pull.
        float bottomY = getHeight() - radius - 15 * getResources().getDisplayMetrics().density;
        if (mode == MODE_REFRESHING) {
            arcBounds.set(cx - radius, bottomY - radius, cx + radius, bottomY + radius);
            canvas.drawArc(arcBounds, angle, 270, false, arcPaint);
            return;
        }
        float stretch = offsetY < 0 ? -offsetY : 0;
        float topY = bottomY - stretch;
        float lowRadius = radius - (radius - half * minScale) * progress;
        canvas.drawCircle(cx, topY, radius, paint);
        if (stretch > 0) {
            canvas.drawCircle(cx, bottomY, lowRadius, paint);
            path.reset();
            path.moveTo(cx - radius, topY);
            path.quadTo(cx - lowRadius, (topY + bottomY) / 2, cx - lowRadius, bottomY);
            path.lineTo(cx + lowRadius, bottomY);
            path.quadTo(cx + lowRadius, (topY + bottomY) / 2, cx + radius, topY);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}

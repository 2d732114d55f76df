/*
 * Draws a row of page dots and then draws the current page's dot again, in the selected style, on
 * top. Dot size comes from the view height and the row's start from the gravity. Both are computed
 * on the first draw and again after setGravity or setPageNums mark them stale. Each dot is painted
 * by an OnDrawIndicator, which is the built-in painter unless a caller supplies one.
 */
package com.privara.libs.base.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class PagerIndicator extends View {
    private int startX;
    private int centerY =0;
    private int radius = 0;
    private int mGravity = Gravity.CENTER;
    private int pageNum = 0;
    private int curPage = 0;

    private OnDrawIndicator defaultOnDrawIndicator;
    private OnDrawIndicator onDrawIndicator;
    //分页器是否需要计算位置
    private boolean isNeedCalculatePosition = true;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Radius is a third of the height and dot centres sit 4 radii apart. Example: height 30, width
     * 200 and three pages give radius 10 and centreY 15. Centred, startX is 100 - 40 = 60, so the
     * dots at 60, 100 and 140 straddle the middle. Right-aligned with no padding, startX is 200 -
     * 10 - 80 = 110, so the last dot's edge touches 200.
     */
    private void calculatePosition() {
        if (isNeedCalculatePosition) {
            isNeedCalculatePosition = false;
            int AreaHeight = getHeight();
            centerY = AreaHeight / 2;
            radius = AreaHeight / 3;

            switch (mGravity) {
                case Gravity.LEFT:
                case Gravity.START:
                    startX = getPaddingLeft() + radius;
                    break;

                case Gravity.RIGHT:
                case Gravity.END:
                    startX = getWidth() - getPaddingRight() - radius - (pageNum - 1) * 4 * radius;
                    break;

                case Gravity.CENTER:
                default:
                    startX = getWidth() / 2 - (pageNum - 1) * 2 * radius;
                    break;
            }
        }
    }

    private void init() {
         defaultOnDrawIndicator = new DefaultOnDrawIndicator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calculatePosition();
        // 分页点非选中
        if (onDrawIndicator == null) {
            onDrawIndicator = defaultOnDrawIndicator;
        }
        for (int i = 0; i < pageNum; i++) {
            int x = startX + i * 4 * radius;
            onDrawIndicator.onDrawDot(canvas, x, centerY, radius);
        }
        // Drawn after the loop so that it covers the unselected dot at the same spot. curPage is
        // not clamped, so a value outside 0..pageNum-1 lands beyond the row.
        int x = startX + curPage * 4 * radius;
        onDrawIndicator.onDrawSelectedDot(canvas, x, centerY, radius);
        super.onDraw(canvas);
    }

    public void setCurrentPage(int page) {
        this.curPage = page;
        invalidate();
    }
    
    public void setGravity(int gravity) {
    	mGravity = gravity;
    	isNeedCalculatePosition = true;
    	invalidate();
    }
    
    /**
     * Takes effect only on the next redraw, because no invalidate is issued here.
     */
    public void setOnDrawIndicator(OnDrawIndicator listener) {
    	this.onDrawIndicator = listener;
    }
  
    public void setPageNums(int num) {
        // Positions are marked stale even when the count is unchanged, but a redraw is requested
        // only when it changes.
        isNeedCalculatePosition = true;
        if (pageNum != num) {
            pageNum = num;
            invalidate();
        }
    }

    public interface OnDrawIndicator {
        /**
         * 画非选中状态圆点
         * @param canvas Canvas
         * @param x 中心点X坐标
         * @param y 中心点Y坐标
         * @param radius 半径
         */
        void onDrawDot(Canvas canvas, int x, int y, int radius);

        /**
         * 画选中状态圆点
         * @param canvas
         * @param x  中心点X坐标
         * @param y 中心点Y坐标
         * @param radius 半径
         */
        void onDrawSelectedDot(Canvas canvas, int x, int y, int radius);
    }

    /**
     * The unselected paint is copied from the selected one, so both share anti-aliasing and fill
     * style and differ only in colour.
     */
    class DefaultOnDrawIndicator implements OnDrawIndicator {
        private Paint prePaint = null;
        private Paint undPaint = null;

        public DefaultOnDrawIndicator() {
            prePaint = new Paint();
            prePaint.setColor(0xFF69D4FB);
            prePaint.setAntiAlias(true);
            prePaint.setStyle(Paint.Style.FILL);

            undPaint = new Paint( prePaint);
            undPaint.setStyle(Paint.Style.FILL);
            undPaint.setColor(0x33000000);
        }

        @Override
        public void onDrawDot(Canvas canvas, int x, int y, int radius) {
            canvas.drawCircle(x, y, radius, undPaint);
        }

        @Override
        public void onDrawSelectedDot(Canvas canvas, int x, int y, int radius) {
            canvas.drawCircle(x, y, radius, prePaint);
        }
    }
}

/*
 * Draws a row of page dots placed around the middle of the view, sized from its height, with the
 * current page drawn over them in the selected color. The dots are cached as a Path that is
 * rebuilt after setPageNums or a size change. The starting x (cx) and the selected dot are
 * computed on each draw.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privara.R;

public class PagerIndicatorIII extends View {
	private Paint selectedPaint = null;
	private Paint dotPaint = null;
	private Paint outlinePaint = null;

	private int pageCount = 0;
	private int currentPage = 0;

	private Path path;

	public PagerIndicatorIII(Context context) {
		super(context);
		initPaints();
	}

	public PagerIndicatorIII(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public PagerIndicatorIII(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		selectedPaint = new Paint();
		selectedPaint.setColor(getContext().getResources().getColor(R.color.blue_69));
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStyle(Paint.Style.FILL);
		outlinePaint = new Paint(selectedPaint);
		outlinePaint.setColor(getContext().getResources().getColor(R.color.blue_01));
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setStyle(Paint.Style.STROKE);
		dotPaint = new Paint(selectedPaint);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(0x33000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = this.getHeight();
		// Dots have radius h/3 and sit 4h/3 apart. Example: width 200, height 30 and 3 pages give
		// cx = 100 - 60 + 15 = 55 and dots at 55, 95 and 135, so the row spans 45 to 145.
		int cx = this.getWidth() / 2 - pageCount * w * 2 / 3 + w / 2;
		int y = w / 2;
		if (null == path) {
			int slope = 4 * w / 3;
			int x = cx;
			path = new Path();
			int count = pageCount;
			while (count > 0) {
				path.addCircle(x, y, w / 3, Path.Direction.CCW);
				x += slope;
				count--;
			}
		}
		canvas.drawPath(path, dotPaint);
		// The multiplication comes before the division: page 2 at height 30 gives 2*4*30/3 = 80
		// and x = 135, on the third dot of the example.
		canvas.drawCircle(cx + currentPage * 4 * w / 3, y, w / 3,
				selectedPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path = null;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		this.invalidate();
	}

	public void setPageNums(int totalPageNums) {
		// An unchanged count keeps the cache and skips the redraw.
		if (this.pageCount != totalPageNums) {
			this.pageCount = totalPageNums;
			// cx is recomputed on every draw, but the cached path keeps its positions until the
			// count or the view size changes.
			path = null;
			this.invalidate();
		}
	}
}

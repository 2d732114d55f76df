/*
 * Draws a left-aligned row of page dots sized from the view's height, with the current page drawn
 * over them in the selected color. The dot row is cached as a Path that setPageNums and
 * onSizeChanged discard. setCurrentPage only requests a redraw, because the selected dot is drawn
 * separately each time.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privara.R;

public class PagerIndicatorII extends View {
	private Paint selectedPaint = null;
	private Paint dotPaint = null;
	private Paint outlinePaint = null;

	private int pageCount = 0;
	private int currentPage = 0;

	private Path path;

	public PagerIndicatorII(Context context) {
		super(context);
		initPaints();
	}

	public PagerIndicatorII(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public PagerIndicatorII(Context context, AttributeSet attrs, int defStyle) {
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
		// Height sets every measure: dots of radius h/3 on centres h apart, starting at h/2.
		// Example: height 30 and 3 pages give circles of radius 10 at x = 15, 45 and 75.
		int w = this.getHeight();
		int x = w / 2;
		int y = w / 2;
		// The path is cached and rebuilt after setPageNums changes the count or the view is
		// resized.
		if (null == path) {
			int slope = w;
			path = new Path();
			int count = pageCount;
			// A count of 0 or less leaves the path empty, but the selected dot is still drawn.
			while (count > 0) {
				path.addCircle(x, y, w / 3, Path.Direction.CCW);
				x += slope;
				count--;
			}
		}
		canvas.drawPath(path, dotPaint);
		// Page 2 at height 30 lands at 15 + 60 = 75, over the third dot; currentPage is not
		// checked against pageCount.
		canvas.drawCircle(w/ 2 + currentPage * w, y, w / 3,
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
		// Setting the same count keeps the cached path and skips the redraw.
		if (this.pageCount != totalPageNums) {
			this.pageCount = totalPageNums;
			path = null;
			this.invalidate();
		}
	}
}

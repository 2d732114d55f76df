/*
 * setPageNums and setCurrentPage store state and invalidate the view. onDraw then draws every
 * page's square with the translucent overlay paint and draws the current page's square on top with
 * the fill paint. Both the squares' positions and their size come from the view's width and
 * height. The squares' path is cached in pagePath and built lazily inside onDraw.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privara.R;

/**
 * Draws one small square per page in a row ending at the right edge, and fills the square of the
 * current page. The squares' path is built on the first draw and kept until the page count or size changes.
 */
public class PageIndicator extends View {

	/**
	 * fillPaint marks the current page, and overlayPaint, a translucent black, draws every page
	 * square.
	 */
	private Paint fillPaint = null;
	private Paint overlayPaint = null;
	private Paint strokePaint = null;
	/**
	 * Null means the path is rebuilt on the next draw; onSizeChanged and setPageNums set it to
	 * null.
	 */
	private Path pagePath;

	private int pageNums = 0;
	private int currentPage = 0;

	public PageIndicator(Context context) {
		super(context);
		initPaints();
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setColor(getContext().getResources().getColor(R.color.blue_69));
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(fillPaint);
		strokePaint.setColor(getContext().getResources().getColor(R.color.blue_01));
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);

		overlayPaint = new Paint(fillPaint);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(0x33000000);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pagePath = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		// Each page takes a slot one height wide, counted leftwards from the right edge; each
		// square is height/3 wide and starts at half the height. Example: width 200, height 30 and
		// 3 pages give squares at x 170, 140 and 110, from y 15 to 25.
		int left = getWidth() - height;
		int top = height / 2;
		if (pagePath == null) {
			pagePath = new Path();
			int i = pageNums;
			while (i > 0) {
				pagePath.addRect(left, top, (left + (height / 3)), top + (height / 3), Path.Direction.CCW);
				i--;
				left -= height;
			}
		}

		canvas.drawPath(pagePath, overlayPaint);

		// Page 0 is the leftmost square and pageNums - 1 the rightmost: with the numbers above,
		// currentPage 1 gives 200 - 2 * 30 = 140.
		left = getWidth() - (pageNums - currentPage) * height;
		canvas.drawRect(left, top, (left + (height / 3)), top + (height / 3), fillPaint);

		super.onDraw(canvas);
	}

	/**
	 * Only invalidates, because the cached path does not depend on the current page.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		this.invalidate();
	}

	public void setPageNums(int pageNums) {
		this.pageNums = pageNums;
		this.pagePath = null;
		this.invalidate();
	}
}

/*
 * Draws a rounded horizontal progress track: a background bar with a round right cap, covered by a
 * filled bar from the left whose length follows progress, which setProgress stores before
 * repainting.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MySeekBar extends View {

	private Paint fillPaint = null;
	private Paint bgPaint = null;
	private float progress = 0;

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private void initPaints(Context context) {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(0xff6bc00a);
		fillPaint.setStyle(Paint.Style.FILL);
		bgPaint = new Paint(fillPaint);
		bgPaint.setColor(0xffffffff);
	}

	public float getProgress() {
		return this.progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		// Height and radius are both made even so their halves are exact: height 49 becomes 48,
		// rad = 48*5/12 = 20 and top = 14, giving a 20 px bar centred vertically.
		height -= (height % 2);
		int rad = height * 5 / 12;
		rad -= rad % 2;
		int top = (height - rad) / 2;
		// draw bg
		canvas.drawCircle(width - rad / 2, height / 2, rad / 2, bgPaint);
		canvas.drawRect(rad / 2, top, width - rad / 2, top + rad, bgPaint);
		// draw fore
		canvas.drawCircle(rad / 2, height / 2, rad / 2, fillPaint);
		// Progress is not clamped. Example: 0.5 on a view 220 px wide with rad 20 fills from x 10
		// to 10 + 200*0.5 = 110.
		canvas.drawRect(rad / 2, top, rad / 2 + (width - rad) * progress, top
				+ rad, fillPaint);
		// The right cap is filled only when progress is exactly 1.0.
		if (1.0f == this.progress) {
			canvas.drawCircle(width - rad / 2, height / 2, rad / 2, fillPaint);
		}

		super.onDraw(canvas);
	}

	/**
	 * Does not invalidate; the new color appears at the next redraw.
	 */
	public void setBgColor(int color) {
		bgPaint.setColor(color);
	}

	public void setProgress(float value) {
		this.progress = value;
		this.invalidate();
	}

}

/*
 * A TextView that, while enabled, paints a rounded background behind its text, then paints the
 * same rounded shape in the fill color clipped to the left fraction given by progress. When
 * disabled, only the text is drawn.
 */
package com.privara.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privara.libs.utils.ViewUtils;

public class ProgressButton extends TextView {

	private Paint fillPaint = null;
	private Paint bgPaint = null;
	private float progress = 0;
	private int round = 0;
	private RectF bounds = null;
	private Rect clipRect = null;

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(0xff25b6ed);
		fillPaint.setStyle(Paint.Style.FILL);
		bgPaint = new Paint(fillPaint);
		bgPaint.setColor(0xffc3c3c3);
		bounds = new RectF(0, 0, 0, 0);
		// Corner radius of 5 dp, converted to pixels.
		round = ViewUtils.dp2px(5.0f);
		clipRect = new Rect(0, 0, 0, 0);
	}

	public float getProgress() {
		return this.progress;
	}

	public int getRound() {
		return round;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.isEnabled()) {
			bounds.right = this.getWidth();
			bounds.bottom = this.getHeight();
			// Only right and bottom change; left and top stay 0 from initPaints. Example: width
			// 200 and progress 0.25 clip the fill to x 0 to 50.
			clipRect.bottom = this.getHeight();
			clipRect.right = (int) (this.progress * this.getWidth());

			// draw bg
			canvas.drawRoundRect(bounds, round, round, bgPaint);
			// save and restore limit the clip to the fill, so the text drawn by super.onDraw is
			// not cut off.
			canvas.save();
			canvas.clipRect(clipRect);
			// draw fore
			canvas.drawRoundRect(bounds, round, round, fillPaint);
			canvas.restore();
		}
		// Drawing the TextView content last keeps the text on top of both layers.
		super.onDraw(canvas);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void setProgress(float value) {
		// Clamps to 0..1: -0.2 stores 0 and 1.5 stores 1.
		if (value < 0)
			value = 0;
		else if (value > 1)
			value = 1;
		this.progress = value;
		this.invalidate();
	}

	/**
	 * Does not invalidate; the new radius is used at the next redraw.
	 */
	public void setRound(int round) {
		this.round = round;
	}
}

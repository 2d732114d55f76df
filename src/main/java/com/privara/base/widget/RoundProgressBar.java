/*
 * Draws a circular progress indicator: a ring in the circle color, optional percentage text in the
 * middle, and either an arc over the ring or a filled pie wedge, depending on the style read from
 * XML. Colors, text size, ring width, max, text visibility and style come from the
 * RoundProgressBar styleable, with fallbacks. setProgress clamps the value to max and requests a
 * redraw that may be issued from any thread. The accessors for max and progress take the view's
 * lock, but onDraw reads those fields without it.
 */
package com.privara.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privara.R;

public class RoundProgressBar extends View {
	/**
	 * One Paint is reused for the ring, the text and the arc, so onDraw resets stroke width, color
	 * and style before each shape.
	 */
	private final Paint paint = new Paint();
	private int cricleColor;
	private int cricleProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private float progress;
	/**
	 * Fixed at construction, so text visibility and style can be set only through XML.
	 */
	private final boolean showText;
	private final int progressStyle;

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// attribute indices within R.styleable.RoundProgressBar
		cricleColor = typedArray.getColor(
				1, getResources()
						.getColor(R.color.blue_38));
		cricleProgressColor = typedArray.getColor(
				2, getResources()
						.getColor(R.color.white));
		textColor = typedArray.getColor(
				5, getResources()
						.getColor(R.color.white));
		// Fallbacks are 15 px text and a 5 px ring when the attributes are absent; getDimension
		// returns pixels.
		textSize = typedArray.getDimension(
				7, 15);
		roundWidth = typedArray.getDimension(
				3, 5);
		// Max falls back to 100.
		max = typedArray.getInteger(0, 100);
		showText = typedArray.getBoolean(
				6, true);
		progressStyle = typedArray.getInt(4,
				STYLE_STROKE);
		// The TypedArray must be recycled after the last read and not used afterwards.
		typedArray.recycle();
	}

	public int getCricleColor() {
		return cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized float getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both x and y use half the width, so the circle sits in the top width-by-width square of
		// the view. The radius is pulled in by half the stroke so the ring stays inside: width 100
		// and ring width 10 give centre 50 and radius 45.
		int centre = getWidth() / 2;
		int radius = (int) (centre - roundWidth / 2);
		paint.setColor(cricleColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);
		Log.e("log", centre + "");

		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// progress is a float, so the label reads like 42.0%. It is centred horizontally by its
		// measured width and moved down by half the text size toward the middle.
		float textWidth = paint.measureText(progress + "%");
		// Text is drawn only when XML enables it, progress is non-zero and the style is the ring.
		if (showText && progress != 0 && progressStyle == STYLE_STROKE){
			canvas.drawText(progress + "%", centre - textWidth / 2, centre
					+ textSize / 2, paint);
		}
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);

		switch (progressStyle) {
		case STYLE_STROKE:
			paint.setStyle(Paint.Style.STROKE);
			// Starts at -90 degrees (the top), and a negative sweep runs counter-clockwise:
			// progress 25 of max 100 sweeps -90 degrees and ends at the left.
			canvas.drawArc(oval, -90, -360 * progress / max, false, paint);
			break;
		case STYLE_FILL:
			// The wedge joins the arc ends to the centre; at progress 0 nothing is drawn.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, -90, -360 * progress / max, true, paint);
			break;
		default:
			break;
		}
	}

	/**
	 * This and the other plain setters do not redraw; the change appears at the next invalidate,
	 * such as one from setProgress.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public synchronized void setMax(int max) {
		// Negative values throw; lowering max does not clamp a progress already above the new max.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setProgress(float progress) {
		// Negative progress throws, and values above max are clamped: 150 with max 100 stores 100.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate lets this be called off the UI thread.
			postInvalidate();
		}

	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}

/*
 * Draws one line of text, centred horizontally, in two colours that split at a point set by
 * progress (0 to 1). onDraw paints the same text twice, each time clipped to one side of the
 * split, so one part shows the change colour and the rest shows the normal colour. Direction
 * decides which side fills first. measureText must run whenever the text or size changes, because
 * onMeasure uses textWidth to compute startX and the draw passes use it to place the clip
 * boundary.
 */
package com.privara.activity.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.privara.R;

public class ColorTrackView extends View{

	private static final int DIRECTION_LEFT = 0;
	/**
	 * DIRECTION_LEFT (0) fills from the left edge. Any other value fills from the right edge.
	 */
	private int direction = DIRECTION_LEFT;
	private Paint paint;
	private String text;
	private int startX;
	private int textWidth;
	/**
	 * spToPx can call getResources() in this field initializer because field initializers run
	 * after the View super constructor.
	 */
	private int textSize = spToPx(30);
	private float progress;
	private int normalColor = 0xFF6C6C6C;
	private int changeColor = 0xFF0F9AFF;
	private final Rect textBounds = new Rect();

	public ColorTrackView(Context context) {
		this(context, null);
	}

	public ColorTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorTrackView);

		text = ta.getString(R.styleable.ColorTrackView_ctv_c_text);
		// A missing attribute becomes an empty string, so measureText and drawText never receive
		// null.
		if (text == null) {
			text = "";
		}
		textSize = ta.getDimensionPixelSize(R.styleable.ColorTrackView_ctv_f_text_size, textSize);
		normalColor = ta.getColor(R.styleable.ColorTrackView_ctv_e_text_origin_color, normalColor);
		changeColor = ta.getColor(R.styleable.ColorTrackView_ctv_d_text_change_color, changeColor);
		progress = ta.getFloat(R.styleable.ColorTrackView_ctv_b_progress, 0);
		direction = ta.getInt(R.styleable.ColorTrackView_ctv_a_direction, direction);
		ta.recycle();

		paint.setTextSize(textSize);

		// 计算文字的宽度和边界
		measureText();
	}

	private int spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	/**
	 * 设置滚动方向
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With startX 50, textWidth 200 and progress 0.25, the left direction shows the change
		// colour over 50..100 and the normal colour over 100..250. The other direction shows
		// normal over 50..200 and the change colour over 200..250.
		if (direction == DIRECTION_LEFT) {
			drawChangedProgress(canvas);
			drawNormalProgress(canvas);
		} else {
			drawNormalRemainder(canvas);
			drawChangedRemainder(canvas);
		}
	}

	private void drawNormalProgress(Canvas canvas) {
		// 用裁剪的方式去画
		int start = (int) (startX + progress * textWidth);
		int end = startX + textWidth;
		drawTextClipped(canvas, normalColor, start, end);
	}

	private void drawChangedProgress(Canvas canvas) {
		// 用裁剪的方式去画
		int start = startX;
		int end = (int) (startX + progress * textWidth);
		drawTextClipped(canvas, changeColor, start, end);
	}

	private void drawNormalRemainder(Canvas canvas) {
		int start = startX;
		int end = (int) (startX + (1 - progress) * textWidth);
		drawTextClipped(canvas, normalColor, start, end);
	}

	private void drawChangedRemainder(Canvas canvas) {
		int start = (int) (startX + (1 - progress) * textWidth);
		int end = startX + textWidth;
		drawTextClipped(canvas, changeColor, start, end);
	}

	private void drawTextClipped(Canvas canvas, int color, int start, int end) {
		paint.setColor(color);
		// The save and restore pair keeps this pass's clip rectangle from cutting off the second
		// pass.
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(start, 0, end, getMeasuredHeight());
		// The text always starts at startX; only the clip differs between passes. Adding half the
		// bounds height to the mid-height roughly centres the glyphs vertically on the baseline.
		canvas.drawText(text, startX, getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

		// startX centres the text inside the padded content area. It is recomputed on every
		// measure pass, so a layout must run before drawing reflects a new width.
		startX = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2 - textWidth / 2;
	}

	private int measureHeight(int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int result = 0;
		switch (mode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				// For wrap-content or unconstrained heights, the height comes from the text
				// bounds. Under AT_MOST it is then capped at the parent size, and padding is added
				// afterwards.
				result = textBounds.height();
				break;
			case MeasureSpec.EXACTLY:
				result = size;
				break;
		}
		if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}
		return result + getPaddingTop() + getPaddingBottom();
	}

	private int measureWidth(int widthMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		int result = 0;
		switch (mode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				result = textWidth;
				break;
			case MeasureSpec.EXACTLY:
				result = size;
				break;
		}
		if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}
		return result + getPaddingLeft() + getPaddingRight();
	}

	private void measureText() {
		textWidth = (int) paint.measureText(text);
		paint.getTextBounds(text, 0, text.length(), textBounds);
	}

	/**
	 * 设置进度
	 */
	public void setProgress(float progress) {
		// The value is not clamped. Values outside 0..1 move the split point outside the text.
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSizeSP) {
		this.textSize = textSizeSP;
		// The value is applied to the paint as pixels. The text is then re-measured, and
		// requestLayout lets onMeasure refresh the size and startX.
		paint.setTextSize(textSize);
		measureText();
		requestLayout();
		invalidate();
	}

}

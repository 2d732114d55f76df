/*
 * Draws four arrow bitmaps around the view's centre and animates them as a spinning loader. On
 * each draw, the centre and orbit radius come from the current size. calculateMatrix then builds
 * one transform per icon: scale it, place it on its side of the orbit, then rotate the whole set
 * about the centre by angle plus ascAngle. setFactor maps progress in 0..1 to a quarter-turn
 * offset and a shrink-and-grow scale, fed either by pull progress through setOutFactor or by the
 * repeating RotateAnimation from startAnim.
 */
package com.privara.libs.toolkit.pullrefresh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privara.libs.R;

public class RotateLoadingView extends View {
	private Paint paint;
	/**
	 * The up icon's width and height are used to place all four icons, so the other three are
	 * positioned as if they had the same size.
	 */
	private Bitmap ic_up;
	private Bitmap ic_down;
	private Bitmap ic_left;
	private Bitmap ic_right;

	private Matrix matrix;

	private int itemW = 0;
	private int itemH = 0;

	private float centerX = 0;
	private float centerY = 0;
	private float radius = 0;
	/**
	 * Base rotation in degrees, carried across animation repeats and kept below 360 by the repeat
	 * listener.
	 */
	private float angle = 0;
	private float scale = 1;
	/**
	 * Multiplier applied to radius, set together with scale by setFactor so the icons move inward
	 * as they shrink.
	 */
	private float scaleRadius = 1;

	private RotateAnimation animation = null;
	/**
	 * True between startAnim and stopAnim; while set, setOutFactor does nothing, so pull progress
	 * cannot override the running animation.
	 */
	private boolean hasAnim = false;
	/**
	 * Extra rotation of the current cycle, 90 * factor, so 0 to 90 degrees for factor 0..1.
	 */
	private float ascAngle = 0;

	public RotateLoadingView(Context context) {
		super(context);
		init(context);
	}

	public RotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RotateLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 计算矩阵
	 * @param index 0=上，1=右，2=下，3=左
	 */
	private void calculateMatrix(int index) {
		// The single matrix is reused for all four icons, so it must be cleared before each one is
		// built.
		matrix.reset();

		float angle = this.angle + ascAngle;
		float scaleItemW = itemW * scale;
		float scaleItemH = itemH * scale;
		float scaleRadius = this.radius * this.scaleRadius;
		float transX = 0;
		float transY = 0;

		// Order matters: scale first, then translate by pixel offsets computed from the scaled
		// size, then rotate about the view centre. Example: a 300x300 view with 40px icons at
		// scale 0.8 gives centre 150, orbit 80, and the top icon at (134, 54) before rotation.
		matrix.postScale(scale, scale);

		switch (index) {
		case 0:
			// 当前是上
			transX = centerX - scaleItemW / 2f;
			transY = centerY - scaleRadius - scaleItemH / 2f;
			break;
		case 1:
			// 当前是右
			transX = centerX + scaleRadius - scaleItemH / 2f;
			transY = centerY - scaleItemW / 2f;
			break;
		case 2:
			// 当前是下
			transX = centerX - scaleItemW / 2f;
			transY = centerY + scaleRadius - scaleItemH / 2f;
			break;
		case 3:
			// 当前是左
			transX = centerX - scaleRadius - scaleItemH / 2f;
			transY = centerY - scaleItemW / 2f;
			break;
		}

		matrix.postTranslate(transX, transY);
		matrix.postRotate(angle, centerX, centerY);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		ic_up = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_loading_up_tag);
		ic_down = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_loading_down_tag);
		ic_left = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_loading_left_tag);
		ic_right = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_loading_right_tag);

		matrix = new Matrix();

		itemW = ic_up.getWidth();
		itemH = ic_up.getHeight();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF000000);
	}

	/**
	 * 初始化View大小
	 */
	private void initSize(int w, int h) {
		// A zero width or height, as before layout, keeps the previous centre and radius.
		if (w != 0 && h != 0) {
			centerX = w * 1f / 2f;
			centerY = h * 1f / 2f;
			// The orbit radius is a third of the height, so icons at the top and bottom stay
			// inside the view only if the icons are small enough.
			radius = h * 1f / 3f;
		}
	}

	/**
	 * 根据百分比设定参数
	 */
	private void setFactor(float factor) {
		float offset = Math.abs(factor - 0.5f);
		float nowScale = 0;

		// The scale dips to 0.8 at factor 0.5 and returns to 1.0 at 0 and 1. For example, factor
		// 0.25 gives offset 0.25 and a scale of 0.9.
		nowScale = 0.8f + offset * 0.4f;

		ascAngle = 90 * factor;
		scaleRadius = nowScale;
		scale = nowScale;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw, so the layout follows size changes without a separate size
		// callback.
		initSize(getWidth(), getHeight());

		// 画上
		calculateMatrix(0);
		canvas.drawBitmap(ic_up, matrix, paint);

		// 画右
		calculateMatrix(1);
		canvas.drawBitmap(ic_right, matrix, paint);

		// 画下
		calculateMatrix(2);
		canvas.drawBitmap(ic_down, matrix, paint);

		// 画左
		calculateMatrix(3);
		canvas.drawBitmap(ic_left, matrix, paint);

		super.onDraw(canvas);
	}

	/**
	 * 重置动画
	 */
	public void reset() {
		// Leaves ascAngle as it is and does not request a redraw.
		this.scaleRadius = 1;
		this.scale = 1;
		this.angle = 0;
	}

	/**
	 * 设置角度
	 * 
	 * @param draw
	 *            是否重绘
	 */
	public void setAngle(float angle, boolean draw) {
		this.angle = angle;

		if (draw) {
			invalidate();
		}
	}

	/**
	 * 设置比例
	 * 
	 * @param factor
	 *            比例系数
	 */
	public void setOutFactor(float factor) {
		if (!hasAnim) {
			// Only values above 1 are clamped; negative input passes through to setFactor.
			setFactor(factor > 1 ? 1 : factor);
		}
	}

	/**
	 * 设置图标缩放大小
	 * 
	 * @param draw
	 *            是否重绘
	 */
	public void setScale(float scale, boolean draw) {
		this.scale = scale;

		if (draw) {
			invalidate();
		}
	}

	/**
	 * 设置缩放半径
	 * 
	 * @param draw
	 *            是否重绘
	 */
	public void setScaleRadius(float scale, boolean draw) {
		this.scaleRadius = scale;

		if (draw) {
			invalidate();
		}
	}

	/**
	 * 开始动画
	 */
	public void startAnim() {
		// The animation and its listener are created once and reused on later starts.
		if (animation == null) {
			animation = new RotateAnimation();
			// Each 600 ms cycle adds one quarter turn, eased in and out, and repeats indefinitely.
			animation.setDuration(600);
			animation.setRepeatMode(Animation.RESTART);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setAnimationListener(new MyAnimationListener());
		}

		animation.reset();
		hasAnim = true;
		startAnimation(animation);
	}

	/**
	 * 停止动画
	 */
	public void stopAnim() {
		if (animation != null) {
			animation.cancel();
			this.clearAnimation();
			hasAnim = false;
		}
	}

	private class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// On each repeat, the quarter turn just shown is folded into angle and ascAngle
			// restarts at 0, so the next cycle continues from where the previous one ended.
			angle = angle + ascAngle;
			angle = angle % 360;
			ascAngle = 0;
		}
	}

	private class RotateAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// interpolatedTime has already passed through the accelerate-decelerate interpolator,
			// so each quarter turn speeds up and then slows down.
			setFactor(interpolatedTime);
		}
	}
}

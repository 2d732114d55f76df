/*
 * Shows one bitmap scaled to fit the device display and lets the user pinch to zoom and drag to
 * pan it. setBitmap builds a base matrix that fits and centres the bitmap and records the fitted
 * image's on-screen corners. onDraw draws through that base matrix with a separate user
 * zoom-and-pan matrix applied on top. onTouchEvent turns changes in two-finger spacing into scale
 * steps on the user matrix and passes one-finger drags to scrollImage; on release it reports a tap
 * to the click listener and undoes any zoom below 1. While the image is magnified, or a drag can
 * still move it, the view asks its parent not to intercept touches.
 */
package com.wellezo.activity.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ZoomImageView extends View {
	private Bitmap bitmap;

	/**
	 * Copied from baseMatrix in setBitmap and used to draw the bitmap; zoom and pan live only in
	 * userMatrix, so resetZoom can clear them without refitting the image.
	 */
	private Matrix drawMatrix;

	private Matrix baseMatrix;

	private Matrix userMatrix;

	private int bitmapWidth;
	private int bitmapHeight;
	private float bitmapAspect;

	private int screenWidth;
	private int screenHeight;
	private float screenAspect;

	private int fitWidth;
	private int fitHeight;

	// matrix value
	private float[] imageTopLeft;
	/**
	 * After setBitmap these hold the fitted image's corners in view coordinates; scrollImage maps
	 * them through userMatrix into the mapped arrays to find where the image edges are now.
	 */
	private float[] imageBottomRight;
	private float[] mappedTopLeft;
	private float[] mappedBottomRight;
	private float[] pivot;
	private float[] matrixValues;

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;

	private float oldSpacing;
	/**
	 * Read from the user matrix's x-scale entry during pinches; only uniform scales and
	 * translations are applied, so that entry is the zoom factor.
	 */
	private float currentScale = 1.0f;
	private float scaleDelta = 1.0f;
	private float baseScale = 1.0f;
	// 缩放最小尺寸
	private final float minScale = 0.85f;

	// 缩放最大尺寸
	private final float maxScale = 2.4f;

	// 滚动最大
	private final float maxScroll = 100.0f;

	private boolean zooming = false;

	private boolean multiTouch = false;

	private int touchSlop;

	private OnClickListener clickListener;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private float distance(float x0, float y0, float x1, float y1) {
		float dx = x0 - x1;
		float dy = y0 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// 计算两点之间的距离
	private float getPointerSpacing(MotionEvent event) {
		float dx;
		float dy;
		// With a single pointer this returns 0, and the pinch start then skips setting the pivot.
		if (event.getPointerCount() > 1) {
			dx = event.getX(0) - event.getX(1);
			dy = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(dx * dx + dy * dy);
		}
		return 0;
	}

	/**
	 * Clears the pinch flag on every release, but snaps back to the unzoomed image only when the
	 * scale ended below 1; a zoom above 1 is kept.
	 */
	private void resetZoom() {
		zooming = false;
		if (this.currentScale < 1) {
			currentScale = 1;
			scaleDelta = 1.0f;
			userMatrix.reset();
			requestParentIntercept(false);
			invalidate();
		}
	}

	/**
	 * At a scale of 1 or less the image never moves and the parent is allowed to take the drag.
	 */
	private void scrollImage(float dx, float dy) {
		// 如果图片小于屏幕，禁止滚动，否则，请求父布局不要拦截事件
		if (currentScale <= 1) {
			requestParentIntercept(false);
		} else {
			// 滚动距离限制
			if (Math.abs(dx) > maxScroll) {
				// Caps each move step at 100 pixels in each direction, e.g. dx = 150 becomes 100
				// and dy = -130 becomes -100.
				dx = (dx > 0 ? 1 : -1) * maxScroll;
			}

			if (Math.abs(dy) > maxScroll) {
				dy = (dy > 0 ? 1 : -1) * maxScroll;
			}

			userMatrix.mapPoints(mappedTopLeft, imageTopLeft);
			userMatrix.mapPoints(mappedBottomRight, imageBottomRight);

			// In two cases the step moves nothing, not even vertically, and the parent may
			// intercept: dragging right once the image's left edge is at or right of the view's
			// left side, or dragging left once its right edge is inside the display width.
			if (dx > 0) {
				if (mappedTopLeft[0] >= 0) {
					requestParentIntercept(false);
					return;
				} else {
					requestParentIntercept(true);
				}
			} else if (dx < 0) {
				if (mappedBottomRight[0] <= screenWidth) {
					requestParentIntercept(false);
					return;
				} else {
					requestParentIntercept(true);
				}
			}

			// Here only the vertical part is dropped, when the top or bottom edge is already
			// inside the display; the horizontal part still applies.
			if (dy > 0) {
				if (mappedTopLeft[1] >= 0) {
					dy = 0;
				}
			} else if (dy < 0) {
				if (mappedBottomRight[1] <= screenHeight) {
					dy = 0;
				}
			}
			userMatrix.postTranslate(dx, dy);
			invalidate();

		}
	}

	private void init(Context context) {
		drawMatrix = new Matrix();
		baseMatrix = new Matrix();
		userMatrix = new Matrix();

		imageBottomRight = new float[2];
		imageTopLeft = new float[2];
		mappedTopLeft = new float[2];
		mappedBottomRight = new float[2];
		pivot = new float[2];
		matrixValues = new float[9]; // 保存9个矩阵值的数组

		// The size is read once from display metrics, so fitting and pan limits use the full
		// display rather than the view's laid-out size.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenAspect = screenWidth * 1.0f / screenHeight;

		// A release closer than this many pixels to the down position counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Passes the flag to requestDisallowInterceptTouchEvent, so true stops the parent from taking
	 * the gesture and false lets it intercept again.
	 */
	private void requestParentIntercept(boolean intercept) {
		if ((getParent() != null) && (getParent() instanceof ViewGroup)) {
			((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(intercept);
		}
	}

	private void copyPoint(float[] dest, float[] src) {
		dest[0] = src[0];
		dest[1] = src[1];
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// Concatenating userMatrix before drawing with drawMatrix applies the base fit first
			// and the user's zoom and pan on top; save and restore keep this off any later
			// drawing.
			canvas.save();
			canvas.concat(userMatrix);
			canvas.drawBitmap(bitmap, drawMatrix, null);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// A second finger starts a pinch; the case falls through to ACTION_DOWN, so tracking
			// restarts from the first pointer and multiTouch becomes true.
			case MotionEvent.ACTION_POINTER_DOWN:

				zooming = true;
				oldSpacing = getPointerSpacing(event);
				// The pinch pivot is the midpoint of the first two fingers and stays fixed for the
				// rest of the pinch.
				if (oldSpacing > 0) {
					pivot[0] = (event.getX(0) + event.getX(1)) / 2;
					pivot[1] = (event.getY(0) + event.getY(1)) / 2;
				}

			case MotionEvent.ACTION_DOWN:
				// Stays true until the next ACTION_DOWN, so a gesture that ever used two fingers
				// never fires a click.
				multiTouch = event.getPointerCount() > 1;
				lastX = event.getX(0);
				lastY = event.getY(0);
				downX = lastX;
				downY = lastY;
				break;

			case MotionEvent.ACTION_MOVE:
				x = event.getX(0);
				y = event.getY(0);
				if (zooming) {
					float tempSpacing = getPointerSpacing(event);
					// This is the ratio of new to old spacing, e.g. fingers going from 200 to 220
					// pixels apart give (220 - 200) / 200 + 1 = 1.1.
					scaleDelta = ((tempSpacing - oldSpacing) / oldSpacing) + 1;
					userMatrix.getValues(matrixValues);
					currentScale = matrixValues[0];
					// Inside 0.85 to 2.4 any step is applied; outside that range only steps back
					// toward it are, so at 0.8 a step of 1.05 applies but 0.95 does not. The test
					// uses the scale before the step, so 2.3 times 1.1 reaches 2.53.
					if ((currentScale >= minScale) && (currentScale <= maxScale)) {
						if (scaleDelta != 1) {
							userMatrix.postScale(scaleDelta, scaleDelta, pivot[0], pivot[1]);
							invalidate();
						}

					} else if ((currentScale < minScale) && (scaleDelta > 1)) {
						userMatrix.postScale(scaleDelta, scaleDelta, pivot[0], pivot[1]);
						invalidate();

					} else if ((currentScale > maxScale) && (scaleDelta < 1)) {
						userMatrix.postScale(scaleDelta, scaleDelta, pivot[0], pivot[1]);
						invalidate();
					}
					userMatrix.getValues(matrixValues);
					currentScale = matrixValues[0];
					// The parent is kept from intercepting only while the image is magnified past
					// 1.
					if (currentScale > 1) {
						requestParentIntercept(true);
					} else {
						requestParentIntercept(false);
					}
					// Each step is measured against the previous move, not the pinch start, so
					// steps multiply together.
					oldSpacing = tempSpacing;
				} else {
					scrollImage(x - lastX, y - lastY);
				}
				lastX = x;
				lastY = y;
				break;

			case MotionEvent.ACTION_POINTER_UP: // 松开其中一个手指的时候，则按松开状态处理，不滚动
				requestParentIntercept(true);
				// Tracking continues from the finger that stays down: if pointer 0 lifts, pointer
				// 1's position is used.
				lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
				lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
				// Falls through to the release handling, so lifting one finger also runs
				// resetZoom; the click check is skipped because multiTouch is already true.
				zooming = false;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A click fires on up or cancel when only one finger touched and the first pointer
				// ended within touch slop of the down position.
				if ((clickListener != null) && !multiTouch) {
					// The distance is truncated to int before the comparison, e.g. with a slop of
					// 16 a move of 15.9 pixels becomes 15 and counts as a tap.
					int dis = (int) distance(event.getX(0), event.getY(0), downX, downY);
					if (touchSlop > dis) {
						clickListener.onClick(this);
					}
				}
				resetZoom();
				break;

			default:
				break;
		}
		// Always consumes the event so this view keeps receiving the rest of the gesture.
		return true;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			bitmapAspect = bitmapWidth * 1.0f / bitmapHeight;
			// A bitmap that is relatively wider than the display fits the display width and is
			// centred vertically; otherwise it fits the height and is centred horizontally.
			// Example: on 1080 by 1920, a 2000 by 1000 bitmap gets scale 0.54, a fitted size of
			// 1080 by 540 and a vertical offset of (1920 - 540) / 2 = 690.
			if (bitmapAspect > screenAspect) {
				fitWidth = screenWidth;
				fitHeight = fitWidth * bitmapHeight / bitmapWidth;

				baseScale = screenWidth * 1.0f / bitmapWidth;
				baseMatrix.setScale(baseScale, baseScale, 0, 0);
				baseMatrix.postTranslate(0, (screenHeight - fitHeight) / 2);
			} else {
				fitHeight = screenHeight;
				fitWidth = fitHeight * bitmapWidth / bitmapHeight;

				baseScale = screenHeight * 1.0f / bitmapHeight;
				baseMatrix.setScale(baseScale, baseScale, 0, 0);
				baseMatrix.postTranslate((screenWidth - fitWidth) / 2, 0);

			}

			imageTopLeft[0] = 0;
			imageTopLeft[1] = 0;
			imageBottomRight[0] = bitmapWidth;
			imageBottomRight[1] = bitmapHeight;

			// mappedTopLeft serves as a scratch copy of each corner, so the corner arrays can be
			// overwritten with their positions under the base matrix.
			drawMatrix.set(baseMatrix);
			copyPoint(mappedTopLeft, imageTopLeft);
			drawMatrix.mapPoints(imageTopLeft, mappedTopLeft);
			copyPoint(mappedTopLeft, imageBottomRight);
			drawMatrix.mapPoints(imageBottomRight, mappedTopLeft);
			invalidate();
		}
	}

	/**
	 * Stores the listener for onTouchEvent's own tap detection instead of handing it to View.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
}

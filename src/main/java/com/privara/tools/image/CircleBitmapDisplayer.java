/*
 * Universal Image Loader displayer that shows a loaded bitmap through CircleDrawable. The drawable
 * takes the largest centered square of the bitmap, stretches it to the drawable bounds minus a
 * margin, and paints it as a rectangle whose corners are rounded by the given radius. The shader
 * matrix is built in onBoundsChange, so nothing is painted until bounds are set.
 */
package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

class CircleBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

	final private int radius;
	final private int margin;

	/**
	 * The public constructor passes a margin of 0; the two-argument constructor is private.
	 */
	public CircleBitmapDisplayer(int radius) {
		this(radius, 0);
	}

	private CircleBitmapDisplayer(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
			com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
		// Only ImageViewAware targets are accepted; any other ImageAware gets an
		// IllegalArgumentException.
		if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new CircleDrawable(bitmap, radius, margin));
	}

	static public class CircleDrawable extends Drawable {

		final float radius;
		final int margin;

		final RectF destRect = new RectF();
		final BitmapShader shader;
		final RectF srcRect;

		final Paint paint;

		public CircleDrawable(Bitmap bitmap, int radius, int margin) {
			this.radius = radius;
			this.margin = margin;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// centered square crop of the bitmap
			final int wid = bitmap.getWidth();
			final int hei = bitmap.getHeight();
			// For a 200 by 100 bitmap this gives size 100, left 50 and top 0, so the source square
			// is (50, 0, 150, 100).
			final int size = wid > hei ? hei : wid;
			final int left = wid > hei ? (wid - hei)/2 : 0;
			final int top = hei > wid ? (hei - wid)/2 : 0;
			srcRect = new RectF(left, top, left+size, top+size);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(destRect, radius, radius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Only width and height are used, so destRect starts at (margin, margin) whatever the
			// bounds' left and top are. FILL ignores aspect ratio: with bounds of 120 by 80 and
			// margin 0, the 100 square is scaled by 1.2 across and 0.8 down.
			destRect.set(margin, margin, bounds.width() - margin, bounds.height()
					- margin);

			Matrix matrix = new Matrix();
			matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}

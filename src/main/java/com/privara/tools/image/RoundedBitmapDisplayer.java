package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

class RoundedBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

	final private int radius;
	final private int margin;
	final private float saturation;

	/**
	 * @param radius
	 *            The desired roundness of the corners (0 == square, higher
	 *            numbers are rounder).
	 */
	public RoundedBitmapDisplayer(int radius) {
		this(radius, 0, 1.0f);
	}

	/**
	 * @param radius
	 *            The desired roundness of the corners (0 == square, higher
	 *            numbers are rounder).
	 * @param margin
	 *            The desired margin around the image
	 */
	public RoundedBitmapDisplayer(int radius, int margin) {
		this(radius, margin, 1.0f);
	}

	/**
	 * @param radius
	 *            The desired roundness of the corners (0 == square, higher
	 *            numbers are rounder).
	 * @param margin
	 *            The desired margin around the image
	 * @param saturation
	 *            0.0 represents a completely desaturated image, as though using
	 *            {@link ColorMatrix#setSaturation(float) } with argument 0;
	 *            1.0 is the default and represents the original saturation of
	 *            the image.
	 */
	public RoundedBitmapDisplayer(int radius, int margin, float saturation) {
		this.radius = radius;
		this.margin = margin;
		this.saturation = saturation;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
			com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
		if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, radius, margin, this.saturation));
	}

	/**
	 * A sub-class of {@link android.graphics.drawable.Drawable} that is used by
	 * {@link RoundedBitmapDisplayer} for displaying rounded image.
	 */
	static public class RoundedDrawable extends Drawable {

		final float radius;
		final int margin;
		final float roundness;

		final RectF destRect = new RectF();
		final BitmapShader shader;
		final RectF srcRect;

		final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int radius, int margin, float roundness) {
			this.radius = radius;
			this.margin = margin;
			this.roundness = roundness;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			srcRect = new RectF(margin, margin, bitmap.getWidth() - margin,
					bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			if (1.0f != roundness) {
				android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
				cm.setSaturation(roundness);
				android.graphics.ColorMatrixColorFilter cmcf = new android.graphics.ColorMatrixColorFilter(
						cm);
				paint.setColorFilter(cmcf);
			}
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

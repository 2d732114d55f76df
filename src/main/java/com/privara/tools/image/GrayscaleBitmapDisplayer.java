/*
 * Universal Image Loader displayer that shows the bitmap through GrayscaleDrawable, which draws
 * the whole bitmap stretched to the drawable bounds using a ColorMatrix saturation filter, where 0
 * gives gray and 1 keeps the original colors.
 */
package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class GrayscaleBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

	final private float saturation;

	public GrayscaleBitmapDisplayer(float saturation) {
		this.saturation = saturation;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
			com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
		// Any target other than ImageViewAware is rejected with an IllegalArgumentException.
		if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.setImageDrawable(new GrayscaleDrawable(bitmap, this.saturation));
	}

	static public class GrayscaleDrawable extends Drawable {
		final Bitmap bitmap;
		final Paint paint;
		final Rect srcRect;
		final float saturation;

		public GrayscaleDrawable(Bitmap bitmap, float saturation) {
			this.saturation = saturation;
			// The source is the full bitmap, and draw scales it to getBounds without keeping the
			// aspect ratio.
			this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			this.bitmap = bitmap;
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
			cm.setSaturation(saturation);
			android.graphics.ColorMatrixColorFilter cmcf = new android.graphics.ColorMatrixColorFilter(
					cm);
			this.paint.setColorFilter(cmcf);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawBitmap(this.bitmap, this.srcRect, getBounds(), this.paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			this.paint.setAlpha(alpha);
		}

		/**
		 * A filter passed here replaces the saturation filter set in the constructor, so from then
		 * on the image is drawn with cf alone.
		 */
		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paint.setColorFilter(cf);
		}
	}
}

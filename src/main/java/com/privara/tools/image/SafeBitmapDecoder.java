/*
 * Universal Image Loader decoder that chooses its own inSampleSize and turns decoding exceptions
 * into a null result. Every scale type other than NONE and NONE_SAFE uses the FIT_INSIDE
 * power-of-two rule, and in low-memory mode that rule is applied to twice the source size.
 */
package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privara.config.PerformanceConfig;

public class SafeBitmapDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {

	public SafeBitmapDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) {
		// Exceptions from the base decoder are printed and give null; OutOfMemoryError is an
		// Error, not an Exception, so it still propagates.
		Bitmap bitmap = null;
		try {
			bitmap = super.decode(decodingInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected BitmapFactory.Options prepareDecodingOptions(com.nostra13.universalimageloader.core.assist.ImageSize targetImageSize,
			com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) {

		int scale = 1;
		com.nostra13.universalimageloader.core.assist.ImageScaleType scaleType = decodingInfo.getImageScaleType();
		if (scaleType == com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE) {
			scale = 1;
		} else if (scaleType == com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE) {
			scale = com.nostra13.universalimageloader.utils.ImageSizeUtils.computeMinImageSampleSize(targetImageSize);
		} else {
			com.nostra13.universalimageloader.core.assist.ImageSize targetSize = decodingInfo.getTargetSize();
			boolean powerOf2 = (true);
			if (PerformanceConfig.lowMemory) {
				// doubling the source size yields a larger sample size and a smaller bitmap
				targetImageSize = targetImageSize.scale(2.0F);
			}
			// targetImageSize may have been doubled above, so in low-memory mode the log below
			// reports the doubled size.
			scale = com.nostra13.universalimageloader.utils.ImageSizeUtils.computeImageSampleSize(targetImageSize, targetSize,
					com.nostra13.universalimageloader.core.assist.ViewScaleType.FIT_INSIDE, powerOf2);
		}

		if (scale > 1 && loggingEnabled) {
			com.nostra13.universalimageloader.utils.L.d("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", targetImageSize,
					targetImageSize.scaleDown(scale), scale, decodingInfo.getImageKey());
		}

		BitmapFactory.Options bitmapOptions = decodingInfo.getDecodingOptions();
		// BitmapFactory decodes to 1/scale of each dimension, so scale 4 turns a 4000 by 3000
		// image into about 1000 by 750.
		bitmapOptions.inSampleSize = scale;
		return bitmapOptions;
	}

}

package com.privara.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privara.config.PerformanceConfig;

public class SafeBitmapDecoder extends com.a.a.b.b.a_2 {

	public SafeBitmapDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap a(com.a.a.b.b.c_2 decodingInfo) {
		Bitmap bitmap = null;
		try {
			bitmap = super.a(decodingInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected BitmapFactory.Options a(com.a.a.b.a.e_2 targetImageSize,
			com.a.a.b.b.c_2 decodingInfo) {

		int scale = 1;
		com.a.a.b.a.d_2 scaleType = decodingInfo.e();
		if (scaleType == com.a.a.b.a.d_2.NONE) {
			scale = 1;
		} else if (scaleType == com.a.a.b.a.d_2.NONE_SAFE) {
			scale = com.a.a.c.b_2.a(targetImageSize);
		} else {
			com.a.a.b.a.e_2 targetSize = decodingInfo.d();
			boolean powerOf2 = (true);
			if (PerformanceConfig.lowMemory) {
				// doubling the source size yields a larger sample size and a smaller bitmap
				targetImageSize = targetImageSize.a(2.0F);
			}
			scale = com.a.a.c.b_2.a(targetImageSize, targetSize,
					com.a.a.b.a.h.FIT_INSIDE, powerOf2);
		}

		if (scale > 1 && f) {
			com.a.a.c.d_2.a("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", targetImageSize,
					targetImageSize.a(scale), scale, decodingInfo.a());
		}

		BitmapFactory.Options bitmapOptions = decodingInfo.j();
		bitmapOptions.inSampleSize = scale;
		return bitmapOptions;
	}

}

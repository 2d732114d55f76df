package com.privara.libs.toolkit;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: a box blur of the given radius run horizontally and vertically,
 * three times, which comes close to a gaussian blur.
 */
public class FastBlur {

	private static final int PASSES = 3;

	/**
	 * With reuse the source bitmap (when mutable) receives the result; otherwise a copy does.
	 */
	public static Bitmap doBlur(Bitmap source, int radius, boolean reuse) {
		Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(source.getConfig() != null
				? source.getConfig() : Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < PASSES; pass++) {
			boxBlur(pixels, buffer, w, h, radius, 1, w);
			boxBlur(buffer, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each run of length `length` (step between neighbours `step`); `lines` runs start
	 * `lineStep` apart. Edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radius; k <= radius; k++) {
				int p = in[base + clamp(k, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int leaving = in[base + clamp(i - radius, length) * step];
				int entering = in[base + clamp(i + radius + 1, length) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}

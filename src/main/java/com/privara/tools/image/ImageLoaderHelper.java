/*
 * Builds Universal Image Loader display presets, supplies loading listeners that fade or rotate
 * images once they finish, and downloads an image over HTTP into a file cache before decoding a
 * downsampled copy. Most public presets are thin calls into buildOptions, which picks
 * placeholders, corner rounding and bitmap format from its flags. A few presets build their own
 * options around PlaceholderDrawable and a custom displayer. Every preset that sets a bitmap
 * format switches to RGB_565 when PerformanceConfig.lowMemory is on. downloadBitmap runs the
 * network copy and then the two-pass decode, in sequence, on the calling thread.
 */
package com.privara.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.privara.config.PerformanceConfig;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {

    /**
     * A null view is ignored. Otherwise alpha eases from startAlpha up to fully opaque over
     * duration milliseconds, slowing toward the end.
     */
    private static void fadeIn(ImageView v, float startAlpha, long duration) {
        if (v != null) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(anim);}
    }

    /**
     * Fades every successfully loaded image in from 20% alpha over 600 ms, on each completion. The
     * view must be an ImageView, or the cast throws ClassCastException.
     */
    public static class FadeInDisplayListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        @Override
        public void onLoadingComplete(String uri, View v, Bitmap b) {
            if (b != null) {
                fadeIn((ImageView) v, 0.2f, 600);
            }
        }
    }

    /**
     * Uses generated placeholders without the rounded background (stub flag false). Because the
     * radius is zero, the library's default displayer is used.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions plainOptions() {
        return buildOptions(-1, true, true, 0, 0, false, null, false);
    }

    /**
     * Sets only caching and EXIF handling. No placeholders, scale type or bitmap format are set,
     * so the library defaults apply to those.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions simpleOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        return b.build();
    }

    /**
     * Passing number as true forces RGB_565 even when memory is not low.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions plainFlagOptions(boolean number) {
        return buildOptions(-1, true, true, 0, 0, false, null, number);
    }

    /**
     * A positive radius rounds the loaded bitmap through the library's RoundedBitmapDisplayer. It
     * also rounds the generated placeholder's background by the same amount.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions radiusOptions(int radius) {
        return buildOptions(-1, true, true, radius, 0, true, null, false);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions radiusFlagOptions(int radius, boolean number) {
        return buildOptions(-1, true, true, radius, 0, true, null, number);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions() {
        return buildOptions(-1, true, true, 0, 0, true, null, false);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultFlagOptions(boolean number) {
        return buildOptions(-1, true, true, 0, 0, true, null, number);
    }

    /**
     * Rounds only the placeholders, using 25 dp converted to pixels; see roundCornerOptions.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultRoundedOptions() {
        return roundCornerOptions(ViewUtils.dp2px(25));
    }

    /**
     * Placeholders get neither corner radius nor inset. The saturation value is handed to
     * GrayscaleBitmapDisplayer, which draws the loaded bitmap.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions(float saturation) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        b.showImageForEmptyUri(new PlaceholderDrawable(0, 0)).showImageOnFail(new PlaceholderDrawable(0, 0))
                .showImageOnLoading(new PlaceholderDrawable(0, 0));
        b.displayer(new GrayscaleBitmapDisplayer(saturation));

        if (PerformanceConfig.lowMemory)
            b.bitmapConfig(Bitmap.Config.RGB_565);
        else
            b.bitmapConfig(Bitmap.Config.ARGB_8888);

        return b.build();
    }

    /**
     * The same size value serves as the placeholders' corner radius and as the argument to
     * CircleBitmapDisplayer.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions circleOptions(int size) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        b.showImageForEmptyUri(new PlaceholderDrawable(size, 0)).showImageOnFail(new PlaceholderDrawable(size, 0))
                .showImageOnLoading(new PlaceholderDrawable(size, 0));
        b.displayer(new CircleBitmapDisplayer(size));

        if (PerformanceConfig.lowMemory)
            b.bitmapConfig(Bitmap.Config.RGB_565);
        else
            b.bitmapConfig(Bitmap.Config.ARGB_8888);

        return b.build();
    }

    /**
     * borderPx and saturation go to the three-argument RoundedBitmapDisplayer of this package, not
     * the library class used by buildOptions.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions borderedOptions(float saturation, int borderPx) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        b.showImageForEmptyUri(new PlaceholderDrawable(0, 0)).showImageOnFail(new PlaceholderDrawable(0, 0))
                .showImageOnLoading(new PlaceholderDrawable(0, 0));
        b.displayer(new RoundedBitmapDisplayer(borderPx, 0, saturation));

        if (PerformanceConfig.lowMemory)
            b.bitmapConfig(Bitmap.Config.RGB_565);
        else
            b.bitmapConfig(Bitmap.Config.ARGB_8888);

        return b.build();
    }

    /**
     * A stub of zero or more is used as the drawable resource for the empty, failed and loading
     * states. A negative stub falls back to generated placeholders.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageFlagOptions(int stub, boolean number) {
        return buildOptions(stub, true, true, 0, 0, true, null, number);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageOptions(int stub) {
        return buildOptions(stub, true, true, 0, 0, true, null, false);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageRadiusFlagOptions(int stub, int radius,
                                                            boolean number) {
        return buildOptions(stub, true, true, radius, 0, true, null, number);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageRadiusOptions(int stub, int radius) {
        return buildOptions(stub, true, true, radius, 0, true, null, false);
    }

    /**
     * size only sets the generated placeholder's inset, so it has no effect when stub is a
     * resource id (zero or more).
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageSizeOptions(int stub, int radius, int size) {
        return buildOptions(stub, true, true, radius, size, true, null, false);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageSizeFlagOptions(int stub, int radius, int size,
                                                          boolean number) {
        return buildOptions(stub, true, true, radius, size, true, null, number);
    }

    /**
     * options sets the decoding options the loader uses for the bitmap itself.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageDecodeOptions(int stub, int radius,
                                                        int size, BitmapFactory.Options options) {
        return buildOptions(stub, true, true, radius, size, true, options, false);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions stubImageDecodeFlagOptions(int stub, int radius,
                                                            int size, BitmapFactory.Options options, boolean number) {
        return buildOptions(stub, true, true, radius, size, true, options, number);
    }

    /**
     * The placeholders are rounded by radius, but RadiusDisplayer is given a zero radius. Loaded
     * bitmaps are therefore drawn center-cropped with square corners.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions roundCornerOptions(int radius) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        b.showImageForEmptyUri(new PlaceholderDrawable(0, radius)).showImageOnFail(new PlaceholderDrawable(0, radius))
                .showImageOnLoading(new PlaceholderDrawable(0, radius));
        b.displayer(new RadiusDisplayer(0));

        if (PerformanceConfig.lowMemory)
            b.bitmapConfig(Bitmap.Config.RGB_565);
        else
            b.bitmapConfig(Bitmap.Config.ARGB_8888);

        return b.build();
    }

    /**
     * Shared builder behind the flag presets. A stubOrDefault below zero selects
     * PlaceholderDrawable placeholders, with the stub flag deciding whether they draw a rounded
     * background; otherwise stubOrDefault is a resource id for all three states. number set to
     * true, like low memory, selects RGB_565 (2 bytes a pixel) over ARGB_8888 (4 bytes).
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions buildOptions(int stubOrDefault,
                                               boolean cache, boolean disk, int radius, int size,
                                               boolean stub, BitmapFactory.Options options, boolean number) {
        // Placeholder inset is two thirds of size, truncated: size 90 gives 60, and size 100 gives
        // 66 (100 / 1.5 = 66.67).
        int inset = (int) (1.0f * size / 1.5);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.cacheInMemory(cache).cacheOnDisk(disk)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).considerExifParams(true);

        if (stubOrDefault < 0) {
            b.showImageForEmptyUri(new PlaceholderDrawable(radius, inset, stub))
                    .showImageOnFail(new PlaceholderDrawable(radius, inset, stub))
                    .showImageOnLoading(new PlaceholderDrawable(radius, inset, stub));
        } else {
            b.showImageForEmptyUri(stubOrDefault).showImageOnFail(stubOrDefault)
                    .showImageOnLoading(stubOrDefault);
        }

        if (options != null) {
            b.decodingOptions(options);
        }

        // With a radius of zero or less no displayer is set, and the library default is used.
        if (radius > 0) {
            b.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius, 0));
        }

        if (PerformanceConfig.lowMemory || number)
            b.bitmapConfig(Bitmap.Config.RGB_565);
        else
            b.bitmapConfig(Bitmap.Config.ARGB_8888);

        return b.build();
    }

    /**
     * Fades an image in from 20% alpha over 800 ms, only the first time its URI completes in this
     * process.
     */
    public static class FirstLoadFadeListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * 页面会被再次加载的图片要记住实现滑动一次
         */
        static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        @Override
        public void onLoadingComplete(String uri, View v, Bitmap b) {
            if (b != null) {
                ImageView imageView = (ImageView) v;
                // shownUrls is static, so one record is shared by every instance and kept for the
                // life of the process. It grows by one entry per distinct URI, and contains()
                // scans it linearly.
                boolean firstDisplay = !shownUrls.contains(uri);
                if (firstDisplay) {
                    fadeIn(imageView, 0.2f, 800);
                    shownUrls.add(uri);
                }
            }
        }
    }

    /**
     * For a landscape bitmap (wider than tall), sets an image matrix that rotates it 90 degrees.
     * It then fades the image in from 20% alpha over 800 ms, whether rotated or not.
     */
    public static class RotateOnLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        static final List<String> cachedUrls = Collections.synchronizedList(new LinkedList<String>());
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        @Override
        public void onLoadingComplete(String uri, View v, Bitmap b) {
            if (b != null) {
                ImageView imageView = (ImageView) v;
                int iw = b.getWidth(), ih = b.getHeight();
                DisplayMetrics dm = imageView.getContext().getResources()
                        .getDisplayMetrics();
                int tw = dm.widthPixels, th = dm.heightPixels;
                if (iw > ih) {
                    Matrix matrix = new Matrix();
                    // The pivot is the screen centre taken from display metrics, not the view
                    // centre, using integer halves: a 1080 x 1920 screen gives a pivot of 540,
                    // 960. The matrix only takes effect when the ImageView's scale type is MATRIX.
                    matrix.setRotate(90.0f, tw / 2, th / 2);
                    imageView.setImageMatrix(matrix);
                }
                fadeIn(imageView, 0.2f, 800);
            }
        }
    }

    /**
     * Blocking: it performs network and file I/O on the calling thread, so call it off the main
     * thread. The response body overwrites the cache file for url, and the file is then decoded
     * with fixedSize as the smallest dimension to keep. Connection and stream failures propagate
     * as IOException; a file that does not decode yields null.
     */
    public static Bitmap downloadBitmap(Context context, String url,
                                        String cacheDir, int fixedSize) throws IOException {
        File cachedFile = new FileCache(context, cacheDir).getCacheFile(url);
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        // Connect and read each time out after 30 seconds, so a stalled server fails with an
        // IOException instead of hanging.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = conn.getInputStream();
            os = new FileOutputStream(cachedFile);
            // A read/write error removes the partial cache file and is reported as IOException.
            try {
                copyStream(is, os);
            } catch (IOException e) {
                cachedFile.delete();
                throw e;
            }
        } finally {
            // Streams are closed before disconnect, and the nested finally still disconnects if a
            // close throws.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } finally {
                conn.disconnect();
            }
        }
        Bitmap bitmap = decodeSampled(cachedFile, fixedSize);
        return bitmap;
    }

    private static Bitmap decodeSampled(File f, int REQUIRED_SIZE) {
        try {
            // decode image size
            Bitmap bitmap;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixel memory.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves both sides while each half stays at least REQUIRED_SIZE. For example, a 4000
            // x 3000 image with REQUIRED_SIZE 700 passes 2000 x 1500 and 1000 x 750, then stops
            // because 500 < 700, giving scale 4. The positive-size checks end the loop when
            // REQUIRED_SIZE is zero or less, and an unreadable file reporting -1 sizes leaves
            // scale at 1.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE
                        || width_tmp / 2 <= 0 || height_tmp / 2 <= 0) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            // The second pass decodes at the reduced resolution and returns null if the data is
            // not a decodable image.
            bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (IOException e) {
            // I/O errors are printed, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks until read() returns -1, writing only the bytes read each time.
     * Neither stream is flushed or closed here; the caller owns them.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }
}

/*
 * Decodes one image file off the UI thread at a resolution scaled down to about the screen's pixel
 * area. The constructor reads the display's width and height in pixels. doInBackground passes its
 * string parameters to decodeSampled, which reads only the image bounds, derives a sample factor,
 * and then decodes. Callers subclass the task and override onPostExecute to receive the Bitmap,
 * which can be null.
 */
package com.wellezo.activity.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 图片加载任务
 */
class BitmapLoadTask extends AsyncTask {

    private final int screenWidth;
    private final int screenHeight;

    public BitmapLoadTask(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * args[0] is the file path. A null array, an empty array or an empty path returns null without
     * touching the file.
     */
    protected Bitmap decodeSampled(String... args) {
        Bitmap bitmap = null;
        if (args != null && args.length >= 1 && !TextUtils.isEmpty(args[0])) {
            String path = args[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            //compute sample size
            int sampleSize = (int) Math.sqrt(options.outWidth * options.outHeight * 1.f / (screenWidth * screenHeight));
            // The factor is the truncated square root of the image-to-screen area ratio. A
            // 4000x3000 image on a 1080x1920 screen gives sqrt(12,000,000 / 2,073,600) ≈ 2.4, so
            // 2. Images no larger than the screen give 0, which is raised to 1 here.
            sampleSize = sampleSize >= 1 ? sampleSize : 1;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Throwable e) {
                e.printStackTrace();
                if (e instanceof OutOfMemoryError) {
                    // On OutOfMemoryError the retry uses four times the sample factor and two-byte
                    // RGB_565 pixels. Any other error leaves the result null.
                    options.inSampleSize = sampleSize * 4;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    try {
                        bitmap = BitmapFactory.decodeFile(path, options);
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeSampled((String[]) params);
    }
}

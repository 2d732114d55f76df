/*
 * Downloads an image from a URL on a new background thread, decodes it into a Bitmap and reports
 * the outcome on the activity's UI thread. The activity passed to the constructor is used only to
 * post that callback. Each loadBitmap call starts its own thread, so concurrent calls finish in no
 * fixed order.
 */
package com.privara.module.forum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.net.URL;

public class ImageLoader {

    public interface Callback<T> {
        void onSuccess(T bitmap);
        void onFailure();
    }

    private final Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadBitmap(final String url, final Callback<Bitmap> callback) {
        new Thread() {
            @Override
            public void run() {
                BufferedInputStream inStream = null;
                try {
                    // Uses a 2 KB buffer; an exception while building the URL or opening the
                    // connection is printed and leaves inStream null instead of ending the thread.
                    inStream = new BufferedInputStream(new URL(url).openStream(), 2 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The result is posted to the UI thread so callbacks may touch views; a null
                // bitmap selects onFailure, otherwise onSuccess receives the decoded image.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}

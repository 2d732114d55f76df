/*
 * Loads bitmaps from the network, from disk or from files, caches them as PNG, turns them into
 * bytes and decodes them downsampled and rotated to their EXIF orientation. The file-decoding
 * helpers get the angle from getBitmapRotate and then rotate the decoded bitmap with a Matrix.
 * Most methods catch their own exceptions, print them and return null or 0 instead of throwing.
 */
package com.privara.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * Shared by every getBitmapOptions call and handed back to callers, so each call overwrites
     * the fields an earlier caller received.
     */
    private static final BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Tries the file at savePath first. Only when that file is missing or fails to decode does it
     * download from urlString, and a decoded download is then written back to savePath as PNG. Any
     * exception yields null, even if a bitmap was already decoded.
     */
    public static Bitmap GetCachableBitmap(String urlString, String savePath) {
        Bitmap btpMap = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            File file = new File(savePath);
            if (file.exists())
                btpMap = BitmapFactory.decodeFile(savePath);
            if (btpMap == null) {
                is = new URL(urlString).openStream();
                btpMap = BitmapFactory.decodeStream(is);

                if (btpMap != null) {
                    file.createNewFile();
                    os = new FileOutputStream(file);
                    // A quality of 0 loses no detail, because PNG is lossless and ignores the
                    // quality argument.
                    btpMap.compress(Bitmap.CompressFormat.PNG, 0, os);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            btpMap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return btpMap;
    }

    /**
     * Downloads and decodes without caching. Returns null on any exception or when the data does
     * not decode as an image.
     */
    public static Bitmap GetNetBitmap(String urlString) {
        Bitmap bitmap;
        InputStream is = null;
        try {
            is = new URL(urlString).openStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 比特图转化为字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression must happen before recycle, since a recycled bitmap's pixels can no longer
        // be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 比特图本地缓存
     */
    public static void cacheBitmap(Bitmap bmp, String savePath) {
        // Creates the file if it is missing and overwrites it with a PNG of bmp. Failures are only
        // printed, so the caller gets no signal.
        OutputStream os = null;
        try {
            File file = new File(savePath);
            file.createNewFile();
            os = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 0, os);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缩放图片
     */
    public static Bitmap decodeScaleImage(String imagePath, int scaledWidth, int scaledMaxHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);

            //计算缩放比
            int scale;
            // The sample size is the integer ratio of the image width to the target width. A 1000
            // px image with scaledWidth 300 gives 3. With no target, a 1000 px image gives
            // 1000/200 = 5, and widths of 200 or less give 1. A target wider than the image gives
            // 0, which the decoder treats like 1.
            if (scaledWidth > 0) {
                scale = opts.outWidth / scaledWidth;
            } else {
                if (opts.outWidth > 200) {
                    scale = opts.outWidth / 200;
                } else {
                    scale = 1;
                }
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;
            // The orientation comes from the file's EXIF data, separately from the pixel decode.
            int degree = getBitmapRotate(imagePath);
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Fills outWidth and outHeight of the shared options with the file's size without decoding
     * pixels. The 75 x 75 preset is what remains if the decode does not overwrite them.
     */
    public static BitmapFactory.Options getBitmapOptions(String imagePath) {
        options.inJustDecodeBounds = true;
        options.outWidth = 75;
        options.outHeight = 75;
        BitmapFactory.decodeFile(imagePath, options);
        return options;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270. Normal, flipped or missing tags and unreadable files give 0.
     */
    public static int getBitmapRotate(String path) {
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int angle = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (angle) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the whole file with the caller's inSampleSize used as given, e.g. 4 for a quarter of
     * each side, then applies the EXIF rotation. A failure gives null, or the unrotated bitmap if
     * only the rotation failed.
     */
    public static Bitmap loadImage(String path, int scale) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            int degree = getBitmapRotate(path);
            bitmap = BitmapFactory.decodeFile(path, opts);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}

/*
 * Shrinks large local images: each method walks a list of paths and skips files that do not exist.
 * Files of at most 409600 bytes are kept as they are, and larger ones are re-encoded as JPEG in
 * the cache directory after being rotated by the angle from BitmapUtils.getBitmapRotate.
 * compressToPaths returns file paths, and compressToBodies wraps the same files in FileBody parts.
 * Both write to tmpimage<index>.jpg, so a later call reuses and overwrites an earlier call's
 * files. If anything goes wrong with one image, the Throwable is logged and the original file is
 * used instead.
 */
package com.privara.module.game3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class ImageCompressor {
    /**
     * Returns one path per existing input, in input order; missing files are dropped, so the
     * result can be shorter than the input and its positions need not match the input's.
     */
    public static List<String> compressToPaths(List<String> images) {
        List<String> resultList = new ArrayList<>();
        File file = null;

        for (int index = 0; index < images.size(); index++) {
            try {
                String imagePath = images.get(index);
                file = new File(imagePath);
                if (file.exists()) {
                    long fileLength = file.length();
                    // Quality scales with how far the file exceeds 409600 bytes: a 1228800-byte
                    // file gives (1228800 - 409600) / 4 / 409600 = 0.5, so quality is (int)(85 -
                    // 5) = 80.
                    if (fileLength > 409600) {
                        float compressRatio = (fileLength - 409600) * 1.0f / 4 / 409600;

                        // The ratio is capped at 1 for files of 2048000 bytes or more, which keeps
                        // JPEG quality at 75 or above.
                        if (compressRatio > 1.0f) {
                            compressRatio = 1.0f;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel and drops alpha, which halves decode
                        // memory compared with ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        int orientation = BitmapUtils.getBitmapRotate(imagePath);
                        Bitmap bitmap;
                        try {
                            // Only an Exception thrown by decodeFile triggers the retries at
                            // sample size 2 and then 4. decodeFile returns null rather than
                            // throwing when it cannot decode, and a null bitmap then fails further
                            // down and lands in the outer catch.
                            bitmap = BitmapFactory.decodeFile(imagePath, options);
                        } catch (Exception e) {
                            try {
                                options.inSampleSize = 2;
                                bitmap = BitmapFactory.decodeFile(imagePath, options);
                            } catch (Exception e2) {
                                options.inSampleSize = 4;
                                bitmap = BitmapFactory.decodeFile(imagePath, options);
                            }
                        }
                        // Temp files are named by position in the list, so distinct images in one
                        // call get distinct files.
                        String tempFilePath = DeviceUtils.getCacheFilePath() + "/tmpimage" + index + ".jpg";

                        File tempFile = new File(tempFilePath);
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        try {
                            if (orientation != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(orientation);
                                // The bitmap is redrawn through the rotation matrix with
                                // filtering, so the saved JPEG carries the rotation in its pixels.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (85 - 10 * compressRatio), fos);
                            bitmap.recycle();
                        } finally {
                            // Closing in finally releases the stream even when createBitmap or
                            // compress throws.
                            fos.close();
                        }
                        resultList.add(tempFile.getAbsolutePath());
                    } else {
                        resultList.add(imagePath);
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable also covers an OutOfMemoryError during decoding.
                DebugLogger.writeError(e, "Compressed failed", e.getMessage());
                // Falls back to the untouched original, so one failing image does not drop out of
                // the result.
                if (file != null && file.exists()) {
                    resultList.add(file.getAbsolutePath());
                }
            }
        }
        return resultList;
    }

    /**
     * 压缩图片,返回ContentBody
     *
     * @param images 本地图片路径
     */
    public static List<ContentBody> compressToBodies(List<String> images) {
        // Follows the same steps, threshold and quality formula as compressToPaths; only the
        // result type differs.
        List<ContentBody> resultList = new ArrayList<>();
        File file = null;

        for (int index = 0; index < images.size(); index++) {
            try {
                String imagePath = images.get(index);
                file = new File(imagePath);
                if (file.exists()) {
                    long fileLength = file.length();
                    if (fileLength > 409600) {
                        float compressRatio = (fileLength - 409600) * 1.0f / 4 / 409600;

                        if (compressRatio > 1.0f) {
                            compressRatio = 1.0f;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        int orientation = BitmapUtils.getBitmapRotate(imagePath);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeFile(imagePath, options);
                        } catch (Exception e) {
                            try {
                                options.inSampleSize = 2;
                                bitmap = BitmapFactory.decodeFile(imagePath, options);
                            } catch (Exception e2) {
                                options.inSampleSize = 4;
                                bitmap = BitmapFactory.decodeFile(imagePath, options);
                            }
                        }
                        // Shares the tmpimage<index>.jpg names with compressToPaths, so calling
                        // both on one list writes the same cache files.
                        String tempFilePath = DeviceUtils.getCacheFilePath() + "/tmpimage" + index + ".jpg";

                        File tempFile = new File(tempFilePath);
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        try {
                            if (orientation != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(orientation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (85 - 10 * compressRatio), fos);
                            bitmap.recycle();
                        } finally {
                            fos.close();
                        }
                        // The FileBody refers to the temp file rather than holding its bytes, so
                        // the file is read again when the body is written.
                        resultList.add(new FileBody(tempFile));
                    } else {
                        resultList.add(new FileBody(file));
                    }
                }
            } catch (Throwable e) {
                DebugLogger.writeError(e, "Compressed failed", e.getMessage());
                if (file != null && file.exists()) {
                    resultList.add(new FileBody(file));
                }
            }
        }
        return resultList;
    }

}

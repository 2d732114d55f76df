/*
 * Queries the external media store for images off the UI thread, newest DATE_TAKEN first, and
 * reads each row's file path and album name into an ImageItem. doInBackground passes its string
 * parameters to queryImages, which treats the first as a SQL selection and the rest as the
 * selection's bound arguments. setLimit caps how many rows are read. Callers subclass the task and
 * receive the list, or null, in onPostExecute.
 */
package com.wellezo.activity.imageselector;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查询任务
 */
public class ImageQueryTask extends AsyncTask {

    private final ContentResolver resolver;
    private final String sortOrder;
    private final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    /**
     * The default of Integer.MAX_VALUE means no practical cap.
     */
    private int limit = Integer.MAX_VALUE;

    public ImageQueryTask(Context context) {
        this.resolver = context.getContentResolver();
        sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    }

    /**
     * Returns this so the call can be chained before execute.
     */
    public ImageQueryTask setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * args[0] is the selection, the remaining elements are its arguments
     */
    protected List<ImageItem> queryImages(String... args) {
        List<ImageItem> images = null;
        String selection = null;
        String[] selectionArgs = null;
        if (args != null && args.length >= 1 && !TextUtils.isEmpty(args[0])) {
            selection = args[0];
            // For {"bucket_display_name=?", "Camera"}, the selection is the first string and
            // selectionArgs becomes {"Camera"}. When args[0] is null or empty, all images are
            // queried and any remaining elements are ignored.
            selectionArgs = new String[args.length - 1];
            System.arraycopy(args, 1, selectionArgs, 0, args.length - 1);
        }
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        // An empty result returns null, not an empty list, just as a null cursor does.
        if (cursor != null && cursor.moveToFirst()) {
            images = new ArrayList<>();
            int count = 0;
            do {
                ImageItem image = new ImageItem();
                image.setPath(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)));
                image.setBucket(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                images.add(image);
                // The pre-increment counts the row just added, so with a limit of 30 the loop
                // stops after the 30th item. A limit of 0 or less still yields one item.
                if (++count >= limit)
                    break;
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return images;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryImages((String[]) params);
    }
}

/*
 * Shows a list of ImageItems as pager pages. Each page is a new ZoomImageView whose file is
 * decoded in a BitmapLoadTask, and the task passes the bitmap to the view when decoding finishes.
 * Pages are added to and removed from the container directly. The page object returned to the
 * pager is the view itself, which is why isViewFromObject compares references.
 */
package com.wellezo.activity.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览适配器
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final List<ImageItem> items;
    private final Context context;

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    private View.OnClickListener clickListener = null;

    public ImagePagerAdapter(Context context, List<ImageItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ZoomImageView imageView = new ZoomImageView(context);
        imageView.setClickable(true);
        imageView.setId(-position);
        String path = items.get(position).getPath();
        // The task decodes at a screen-sized sample factor. Its result, which can be null, is
        // passed to setBitmap on the UI thread.
        new BitmapLoadTask(context) {
            protected void showBitmap(Bitmap bitmap) {
                imageView.setBitmap(bitmap);
            }

            @Override
            protected void onPostExecute(Object result) {
                showBitmap((Bitmap) result);
            }
        }.execute(new String[]{path});
        // The listener is attached only when a page is created, so setClickListener affects only
        // pages built after the call.
        if (clickListener != null) imageView.setOnClickListener(clickListener);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

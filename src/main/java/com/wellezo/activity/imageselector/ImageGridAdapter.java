/*
 * Feeds a grid of local images in which adapter position 0 can be a camera tile, so every image
 * position is shifted by one while showCamera is set. getCount, getItem and getImageItem all apply
 * that offset. getView inflates either the camera layout or an image cell a third of the screen
 * wide, loads the thumbnail with a fade-in, and shows the selection state. Tapping a cell's
 * checkbox area flips the ImageItem's selected flag, updates the cell in place and reports the
 * change through OnSelectionChangeListener, so the host can count the selections or undo the
 * change.
 */
package com.wellezo.activity.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;

/**
 * 图片适配器
 */
public class ImageGridAdapter extends Adapter {


    /**
     * 交互监听接口
     */
    public interface OnSelectionChangeListener {
        /**
         * Called after the item's flag and the cell's visuals have already changed. position is
         * the adapter position, with the camera tile counted.
         */
        void onItemCheckChanged(int position, boolean isSelect);
    }

    /**
     * There is one holder per recycled image cell, and it is also the checkbox click listener. Its
     * position must therefore be refreshed on every bind, or a click would toggle the item the
     * view showed before it was recycled.
     */
    class GridViewHolder implements View.OnClickListener {
        ImageView thumbnail, maskView, checkIcon;
        LinearLayout checkContainer;
        int position;

        public void bindClick() {
            checkContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getImageItem converts the adapter position to a data index by subtracting the camera
            // offset.
            ImageItem item = getImageItem(position);
            if (item.isSelected()) {
                item.setSelected(false);
                maskView.setVisibility(View.GONE);
                checkIcon.setImageResource(R.drawable.wellezo_ic_box_unselected);
                if (listener != null) listener.onItemCheckChanged(position, false);
            } else {
                item.setSelected(true);
                maskView.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(R.drawable.wellezo_ic_box_selected);
                if (listener != null) listener.onItemCheckChanged(position, true);
            }
        }
    }

    private final int itemSize;
    private boolean showCamera = true;
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    private OnSelectionChangeListener listener;

    private int dpToPx(float dp) {
        final float SCALE = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 6 dp at density 3.0 gives 18.5, which
        // truncates to 18.
        return (int) (dp * SCALE + 0.5f);
    }

    /**
     * Animates only the view's alpha, from fromAlpha to fully opaque, with a decelerating curve. A
     * null view is ignored.
     */
    private static void fadeIn(ImageView view, float fromAlpha, long duration) {
        if (view != null) {
            AlphaAnimation fadeinAnim = new AlphaAnimation(fromAlpha, 1.f);
            fadeinAnim.setDuration(duration);
            fadeinAnim.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeinAnim);
        }
    }

    public ImageItem getImageItem(int position) {
        // With the camera tile shown, position 0 maps to null and position n maps to data item
        // n-1. Without it, positions map directly to data items. Callers that loop over images
        // start at getItemOffset so they never receive the null.
        return showCamera ? (position < 1 ? null : (ImageItem) super.getItem(position - 1)) : (ImageItem) super.getItem(position);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Toggling the camera tile shifts every position and changes the view type at position 0, so
     * the whole grid is invalidated. Passing the current value does nothing.
     */
    public void setShowCamera(boolean show) {
        if (showCamera != show) {
            showCamera = show;
            notifyDataSetInvalidated();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Returns the first adapter position that holds a real image.
     */
    public int getItemOffset() {
        return showCamera ? 1 : 0;
    }

    public ImageGridAdapter(Context context) {
        super(context);
        // Cell side in pixels is (screen width − 6 dp) / 3. For example, (1080 − 18) / 3 = 354 at
        // density 3.0.
        itemSize = (int) ((context.getResources().getDisplayMetrics().widthPixels - dpToPx(6)) * 1f / 3f);
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        // Adds one slot for the camera tile.
        return showCamera ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, camera tile (0) and image cell (1), the grid never hands a camera
        // view to the image branch, where getTag would not return a GridViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder itemHolder;
        if (position == 0 && showCamera) {
            // The camera tile has no per-position content, so a recycled view is returned
            // unchanged.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.wellezo_it_camera, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
        } else {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.wellezo_it_image_grid, null);
                itemHolder = new GridViewHolder();
                itemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
                itemHolder.maskView = (ImageView) convertView.findViewById(R.id.iv_image_mask);
                itemHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checkbox);
                itemHolder.checkContainer = (LinearLayout) convertView.findViewById(R.id.ll_checkbox);
                itemHolder.bindClick();
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (GridViewHolder) convertView.getTag();
            }
            // The position is stored first so the holder's click handler acts on the item this
            // view now shows.
            itemHolder.position = position;
            ImageItem item = getImageItem(position);
            // The placeholder color hides the recycled cell's old thumbnail until the loader
            // replaces it.
            itemHolder.thumbnail.setImageResource(R.color.black_28);
            imageLoader.displayImage("file://" + item.getPath(), itemHolder.thumbnail, displayOptions, new FadeInDisplayListener());
            // The mask and checkbox are set on every bind because recycled views keep the previous
            // item's state.
            if (item.isSelected()) {
                itemHolder.maskView.setVisibility(View.VISIBLE);
                itemHolder.checkIcon.setImageResource(R.drawable.wellezo_ic_box_selected);
            } else {
                itemHolder.maskView.setVisibility(View.GONE);
                itemHolder.checkIcon.setImageResource(R.drawable.wellezo_ic_box_unselected);
            }
        }
        return convertView;
    }

    /**
     * Fades a thumbnail in from 20% to full opacity over 600 ms once the loader delivers a
     * non-null bitmap.
     */
    static public class FadeInDisplayListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView displayedImageView = (ImageView) view;
                fadeIn(displayedImageView, 0.2f, 600);
            }
        }
    }
}

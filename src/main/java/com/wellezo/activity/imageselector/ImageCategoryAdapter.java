/*
 * Draws each ImageCategory as a list row with a title, a cover thumbnail and a check icon that is
 * visible only for the chosen category. Rows are recycled through a CategoryViewHolder kept in the
 * view's tag, so each bind looks the child views up only once. The cover is loaded asynchronously
 * from its local file by the shared Universal Image Loader instance, using the options below.
 */
package com.wellezo.activity.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;

/**
 * 图片分类
 */
public class ImageCategoryAdapter extends Adapter<ImageCategory> {


    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory at the cost
     * of transparency. Memory caching lets the list show covers again without decoding them anew.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).build();

    class CategoryViewHolder {
        ImageView thumbnail, checkIcon;
        TextView titleView;
    }

    public ImageCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder itemHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.wellezo_it_image_category, null);
            itemHolder = new CategoryViewHolder();
            itemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
            itemHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_yes);
            itemHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (CategoryViewHolder) convertView.getTag();
        }
        ImageCategory item = getItem(position);
        itemHolder.titleView.setText(item.getName());
        //icon
        itemHolder.thumbnail.setImageResource(R.color.gray_88c3);
        imageLoader.displayImage("file://" + item.getCoverPath(), itemHolder.thumbnail, displayOptions);
        //isSelected
        if (item.isSelected()) itemHolder.checkIcon.setVisibility(View.VISIBLE);
        else itemHolder.checkIcon.setVisibility(View.GONE);
        return convertView;
    }
}

/*
 * Builds and fills a grid cell showing a profile's nickname, hometown and avatar, sized so three
 * cells fit across the screen. The constructor computes the image box size once and createItemView
 * applies it. setItemData then writes into the views that createItemView stored in the shared
 * ItemViews, so it must run after createItemView on the same holder.
 */
package com.privara.fragment.recommend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.UserProfile;
import com.privara.model2.RecommendItem;
import com.privara.tools.image.ImageLoaderHelper;

public class GridVideoHolder implements Holder {
	private final ContentAdapter fragment;
	private final ItemViews views = new ItemViews();
	private final ImageLoader imageLoader;
	private final DisplayImageOptions imageOptions;
	private final int imageWidth;
	private final int imageHeight;

	public GridVideoHolder(ContentAdapter fragment) {
		this.fragment = fragment;
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageLoaderHelper.defaultOptions();
		
		// Cell width is the screen width less 36dp, split in three. On a 1080-pixel screen at
		// density 3 that is (1080 - 108) / 3 = 324, giving an image box 194 pixels high and 283
		// wide after truncation.
		int itemWidth = (fragment.getContext().getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(36)) / 3;
		imageHeight = (int)(itemWidth * 0.6f);
		imageWidth = (int)(itemWidth * 0.875f);
	}

	@Override
	public View createItemView(int position) {
		View v = View.inflate(fragment.getContext(), R.layout.list_video_item, null);
		views.title = (TextView)v.findViewById(R.id.video_item_title);
		views.time = (TextView)v.findViewById(R.id.video_item_time);
		views.image = (ImageView)v.findViewById(R.id.video_item_image);
		views.imageLayout = (RelativeLayout)v.findViewById(R.id.video_item_image_layout);
		views.imageLayout.getLayoutParams().height = imageHeight;
		views.imageLayout.getLayoutParams().width = imageWidth;
		return v;
	}

	@Override
	public void setItemData(int position) {
		RecommendItem item = fragment.getItem(position);
		// The cast requires the item's data to be a UserProfile.
		UserProfile profile = (UserProfile)item.getData();
		
		views.title.setText(profile.getNickname());
		views.time.setText(profile.getHometown());
		imageLoader.displayImage(profile.getAvatarUrl(), views.image, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
	}

	/**
	 * Holds the child views of the most recently created cell; there is one instance per holder,
	 * and setItemData reuses it.
	 */
	class ItemViews {
		TextView title;
		TextView time;
		ImageView image;
		RelativeLayout imageLayout;
	}
}

/*
 * Pages a set of image URLs, one per page. Each page is a new ImageView whose picture is loaded by
 * the shared ImageLoader with fixed display options. Views are removed from the container when the
 * pager destroys them, and no pager state is saved or restored.
 */
package com.privara.activity.shop;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.tools.image.ImageLoaderHelper;

class ShopBannerAdapter extends PagerAdapter {
	private final String[] imageUrls;
	private final Context context;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions imageOptions = null;

	public ShopBannerAdapter(String[] imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageLoaderHelper.stubImageRadiusOptions(Color.WHITE , 1);

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null URL array yields zero pages instead of failing.
		return imageUrls != null ? imageUrls.length : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh ImageView is made for every page and is itself the key object returned, which is
		// why isViewFromObject compares by identity.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_END);
		imageLoader.displayImage(imageUrls[position], imageView, imageOptions);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}

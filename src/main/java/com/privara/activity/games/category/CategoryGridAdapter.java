/*
 * Binds each Article into a category grid cell. The string from getAuthor is loaded as the icon
 * image, getTitle gives the name and getLevel is shown as the count. Views are recycled through a
 * GridItemHolder stored in each cell's tag.
 */
package com.privara.activity.games.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.Article;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

class CategoryGridAdapter extends Adapter<Article> {
	
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions imageOptions;
	
	public CategoryGridAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Built once in the constructor and reused for every cell the adapter binds.
		imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, 0, ViewUtils.dp2px(35.0F));
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup vg) {
		GridItemHolder holder = null;
		// The item is fetched before any recycling check, so every call reads the Article at pos.
		Article item = getItem(pos);
		if (v == null) {
			v = inflater.inflate(R.layout.it_category_grid, null);
			holder = new GridItemHolder();
			holder.iconView = (ImageView) v.findViewById(R.id.category_grid_item_image);
			holder.titleView = (TextView) v.findViewById(R.id.category_grid_item_title);
			holder.countView = (TextView) v.findViewById(R.id.category_grid_item_gamecount);
			holder.countIconView = (ImageView) v.findViewById(R.id.category_grid_item_gamecount_image);
			v.setTag(holder);
		} else {
			holder = (GridItemHolder) v.getTag();
		}
		// The getAuthor string is passed to the image loader as the image address for the icon.
		imageLoader.displayImage(item.getAuthor(), holder.iconView, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		holder.titleView.setText(item.getTitle());
		// %d formats the int with the default locale.
		holder.countView.setText(String.format("%d", item.getLevel()));
		return v;
	}
	
	class GridItemHolder {
		ImageView iconView;
		ImageView countIconView;
		TextView titleView;
		TextView countView;
	}

}

/*
 * Shows one ImageView page per ListItem. initSlider stores the listener, data and scale type in
 * fields and then passes a new SliderAdapter, with the indicator, to the superclass's setAdapter.
 * The adapter reads those fields each time it builds a page, so a later initSlider call swaps the
 * data for every page built afterwards. A click on a page sends that item's fields and the page
 * position to the listener. The image is only loaded when the shared ImageLoader has been
 * initialised.
 */
package com.privara.libs.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.base.widget.CircleViewPager;
import com.privara.base.widget.PagerIndicatorIII;
import com.privara.model.ListItem;
import com.privara.model.RequestParams;

import java.util.List;

/**
 * 广告轮播：每页一张图（ListItem的title是图片地址），点击时把该页的ListItem交给监听。
 * 循环与自动滚动由CircleViewPager完成，数据首尾各多一页。
 */
public class DefaultAdvertSlider extends CircleViewPager {
	/**
	 * The adapter reads this list live; when it is null the count is zero and no page is built.
	 */
	private List<ListItem> viewPagerListData;
	private OnClickDefaultAdvertSliderItemListener itemListener;
	/**
	 * Used until initSlider replaces it, and applied to each page when that page is created.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public DefaultAdvertSlider(Context context) {
		super(context);
	}

	public DefaultAdvertSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 用数据重建轮播
	 * @param listener 点击监听
	 * @param data 各页数据（多于一页时首尾已各加一页）
	 * @param indicator 页码指示器
	 * @param scaleType 图片缩放方式
	 */
	public void initSlider(OnClickDefaultAdvertSliderItemListener listener, List<ListItem> data,
			PagerIndicatorIII indicator, ImageView.ScaleType scaleType) {
		this.itemListener = listener;
		this.viewPagerListData = data;
		this.scaleType = scaleType;
		setAdapter(new SliderAdapter(), indicator);
	}

	public List<ListItem> getViewPagerListData() {
		return viewPagerListData;
	}

	private class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count is the raw list size, so any extra pages at the ends are counted as
			// ordinary pages.
			return viewPagerListData == null ? 0 : viewPagerListData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The position indexes the list directly, so a pager position and a list index are the
			// same number.
			final ListItem item = viewPagerListData.get(position);
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(scaleType);
			// Without an initialised ImageLoader the page is still added and clickable, but it
			// shows no image.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(item.getTitle(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, a click does nothing.
					if (itemListener != null) {
						// The link type travels in index and the link in description, as the
						// slide scheduler fills them.
						itemListener.clickDefaultAdvertSliderItem(item.getIndex(), position, item.getCount(),
								item.getName(), item.getTitle(), item.getDescription(),
								item.getRequestParams(), item.getLabel());
					}
				}
			});
			// The page fills the container. Returning the view itself is what lets
			// isViewFromObject match it by identity.
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}

	public interface OnClickDefaultAdvertSliderItemListener {
		/**
		 * @param position 链接类型（ListItem的index）
		 * @param subPosition 页在轮播中的位置
		 * @param type ListItem的count
		 * @param name 标题
		 * @param title 图片地址
		 * @param description 链接
		 * @param params 下载类广告的参数
		 * @param extension ListItem的label
		 */
		void clickDefaultAdvertSliderItem(int position, int subPosition, int type, String name, String title,
				String description, RequestParams params, String extension);
	}
}

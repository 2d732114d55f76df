/*
 * Runs a paged product search through a ProductQueryScheduler, ten Task items per request, and
 * shows each one with a circular image, a title and a per-person limit. search requests the
 * current page. The callback sets the data on page 1 and appends it later, marks the end on a
 * short page, advances page and reports the result. reset returns page to 1 and clears noMore
 * without calling the base class.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.model2.Task;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.mall2.ProductQueryScheduler;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class ShopAdapter extends BaseSearchAdapter<Task> {
	private ProductQueryScheduler scheduler = null;
	/**
	 * Page number for the next request, starting at 1; it advances only on success.
	 */
	private int page = 1;
	private boolean noMore = false;
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The images are drawn as circles, using 10 dp converted to pixels.
	 */
	private final DisplayImageOptions imageOptions = ImageLoaderHelper.circleOptions(ViewUtils.dp2px(10.0F));
	
	public ShopAdapter(Context context) {
		super(context);
		initListener();
	}
	
	private void initListener() {
		scheduler = new ProductQueryScheduler() {
			
			@Override
			protected void onSuccess(List<Task> list, boolean hasNext, boolean cached) {
				if (1 == page) {
					setData(list);
				} else {
					addData(list);
				}
				
				// A short page, for example 6 items, sets noMore. It stays true until reset.
				if (list.size() < 10) {
					noMore = true;
				}
				page++;
				onSearchResult(getCount() > 0, noMore);
			}
			
			@Override
			protected void onFailed(int reason, String message) {
				// A failure leaves the paging state as it was and reports only whether rows
				// already exist.
				onSearchResult(getCount() > 0, noMore);
			}
		};

	}

	@Override
	public void search(String keyword, int type) {
		// Passes the keyword, the page and a page size of 10; type is not used.
		scheduler.queryProductsByName(keyword, page, 10);
	}

	@Override
	public void reset() {
		noMore = false;
		page = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task item = getItem(position);
		ShopViewHolder holder;
		if (null == convertView) {
			// This reuses the gift search row layout but binds only the icon, title and content;
			// the other views keep whatever the layout inflates with.
			convertView = View.inflate(getContext(), R.layout.it_searchgift_list, null);
			holder = new ShopViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}
		
		// The image URL comes from getDetail and the title from getCode.
		String url = item.getDetail();
		imageLoader.displayImage(url, holder.icon, imageOptions);
		
		holder.title.setText(item.getCode());
		// A quota of 2 shows "每人限领2件"; a quota of 0 or less shows the text for no limit.
		if (item.getQuota() > 0) {
			holder.content.setText(String.format("每人限领%d件", item.getQuota()));
		} else {
			holder.content.setText("每人领取数不限");
		}
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while the adapter is empty; the context must be an Activity for
		// ShopGoodDetail.start.
		if (getCount() > 0) {
			Task item = getItem(position);
			ShopGoodDetail.start((Activity) getContext(), item);
		}
	}
	
	class ShopViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
	}
}

/*
 * Runs a paged product search through a ProductListScheduler2, ten Questionnaire items per
 * request, and shows each one with an icon, a title, content text, a price and a percentage.
 * search requests the current page. The callback sets the data on page 1 and appends it later,
 * marks the end on a short page, advances page and reports the result. isAllLoaded returns noMore.
 * Both clear and reset return page to 1; only reset also clears noMore, and only clear calls the
 * base class.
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
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.gift.ProductListScheduler2;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class GiftAdapter extends BaseSearchAdapter<Questionnaire>{
	/**
	 * Created in initListener during construction, so search can use it straight away.
	 */
	private ProductListScheduler2 scheduler = null;
	/**
	 * Page number for the next request, starting at 1; it advances only on success.
	 */
	private int page = 1;
	private boolean noMore = false;
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
	
	public GiftAdapter(Context context) {
		super(context);
		initListener();
	}

	private void initListener() {
		scheduler = new ProductListScheduler2() {

			@Override
			protected void onSuccess(List<Questionnaire> items, boolean hasNext,
					boolean cached) {
				if (1 == page) {
					setData(items);
				} else {
					addData(items);
				}
				// Fewer than 10 items, for example 3, ends paging. noMore is never set back to
				// false here, only in reset.
				if (items.size() < 10) {
					noMore = true;
				}
				page++;
				onSearchResult(getCount() > 0, noMore);
			}

			@Override
			protected void onFailed(int reason, String message) {
				// A failure keeps page and noMore unchanged, so a later search retries the same
				// page.
				onSearchResult(getCount() > 0, noMore);
			}
		};
	}
	
	@Override
	public void search(String text, int queryType) {
		// This scheduler takes the page size of 10 first, then the page, then the text; queryType
		// is not used.
		scheduler.searchProducts(10, page, text);
	}
	
	@Override
	public void clear() {
		// page is reset before the base class clears its data, but noMore is left as it is.
		page = 1;
		super.clear();
	}
	
	@Override
	public void reset() {
		noMore = false;
		page = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Questionnaire item = getItem(position);
		
		GiftViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.it_searchgift_list, null);
			holder = new GiftViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.prize = (TextView) convertView.findViewById(R.id.tv_prize);
			holder.left = (TextView) convertView.findViewById(R.id.tv_left);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		
		// The image URL comes from getTitle, while the title view shows getPicUrl and the content
		// view shows getName.
		String url = item.getTitle();
		imageLoader.displayImage(url, holder.icon, imageOptions);
		
		// A positive getSortOrder shows as a price, for example 50 becomes "50游币"; 0 or less shows
		// 免费.
		if (item.getSortOrder() > 0) {
			holder.prize.setText(String.format("%d游币", item.getSortOrder()));
		} else {
			holder.prize.setText("免费");
		}
		
		// The %% escape prints a literal percent sign, so a value of 35 shows as "35%".
		holder.left.setText(String.format("%s%%", item.getPercent()));
		holder.title.setText(item.getPicUrl());
		holder.content.setText(item.getName());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while the adapter is empty; the context must be an Activity for
		// GiftDetail.start.
		if (getCount() > 0) {
			Questionnaire item = getItem(position);
			GiftDetail.start((Activity) getContext(), item);
		}
	}

	@Override
	public boolean isAllLoaded() {
		return noMore;
	}

	class GiftViewHolder {
		ImageView icon;
		TextView title;
		TextView prize;
		TextView left;
		TextView content;
	}
}

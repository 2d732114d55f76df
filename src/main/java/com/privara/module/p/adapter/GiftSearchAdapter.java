/*
 * Lists searched activities, held as Questionnaire rows, with paging. search requests the current
 * page of 10; the scheduler's onSuccess replaces or appends rows, advances page and reports to the
 * listener. The adapter also tracks allLoaded for isAllLoaded and resets page in clear, which lets
 * SearchAllAdapter reuse it as a sub-loader.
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
import com.privara.activity.acts.ActivityDetail;
import com.privara.model2.Questionnaire;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.activity.ActivitySearchScheduler;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 
 * 搜索活动l礼包列表适配器。
 * 
 */
public class GiftSearchAdapter extends BaseSearchAdapter<Questionnaire> {
	private ActivitySearchScheduler dataLoader = null;
	private int page = 1;
	private boolean allLoaded = false;
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions imageOptions = ImageLoaderHelper.circleOptions(ViewUtils.dp2px(10.0F));
	
	public GiftSearchAdapter(Context activity) {
		super(activity);

		createLoader();
	}
	
	private void createLoader() {
		dataLoader = new ActivitySearchScheduler() {
			@Override
			protected void onFailed(int stateCode, String msg) {
				// A failure leaves page unchanged and still reports, so the listener can stop
				// waiting. hasResult reflects rows loaded earlier.
				onSearchResult(getCount() > 0, allLoaded);
			};
			
			@Override
			protected void onSuccess(List<Questionnaire> actLists,
					boolean pageable, boolean preferCacheData) {
				if (1 == page) {
					setData(actLists);
				} else {
					addData(actLists);
				}

				// Fewer than 10 rows means this was the last page.
				if (actLists.size() < 10) {
					allLoaded = true;
				}
				page++;
				onSearchResult(getCount() > 0, allLoaded);
			}
		};
	}
	
	@Override
	public void search(String keyword, int searchType) {
		dataLoader.searchActivities(10, page, keyword);
	}

	@Override
	public void clear() {
		// page goes back to 1 so that the next successful load replaces rows rather than appending
		// them.
		page = 1;
		super.clear();
	}
	
	@Override
	public void reset() {
		allLoaded = false;
		page = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Questionnaire act = getItem(position);
		GiftViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.it_searchgift_list, null);
			holder = new GiftViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.leftTitle = (TextView)convertView.findViewById(R.id.tv_left_title);
				
			// These views are hidden once, when the row is inflated. Recycled rows come from the
			// same layout, so they stay hidden.
			convertView.findViewById(R.id.tv_prize_title).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.tv_prize).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.tv_left).setVisibility(View.INVISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder)convertView.getTag();
		}
		
		// getTitle is passed to the image loader as the icon address, and getPicUrl is shown as
		// the title text.
		String imgUrl = act.getTitle();
		imageLoader.displayImage(imgUrl, holder.icon, imageOptions);
		holder.title.setText(act.getPicUrl());
		holder.content.setText(act.getName());
		String leftTitle = "";
		try {
			// compareDates gives 1, 2 or 3 for not started, ended and running. Any other value, or
			// an exception, leaves the label empty.
			int tag = Questionnaire.compareDates(act.getCode(), act.getUnit());
			if (1 == tag) {
				leftTitle = "活动未开始";
				holder.leftTitle.setTextColor(0xFFAAAAAA);
			} else if (2 == tag) {
				leftTitle = "活动已结束";
				holder.leftTitle.setTextColor(0xFFAAAAAA);
			} else if (3 == tag) {
				leftTitle = "正在进行中";
				holder.leftTitle.setTextColor(0xFF0F9AFF);
			}
		} catch (Exception e) {
			e.printStackTrace();
			leftTitle = "";
		}
		holder.leftTitle.setText(leftTitle);
		return convertView;
	}

	class GiftViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView leftTitle;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getCount() > 0) {
			Questionnaire act = getItem(position);
			// Level 1 with a positive type opens the ad link route for that type. Every other row
			// opens the detail screen by its parent id.
			if (1 == act.getLevel() && act.getType() > 0) {
				AdLinkRouter.dispatchAdLink((Activity) getContext(),
						act.getType(), act.getAnswerText());
			} else {
				ActivityDetail.start((Activity) getContext(),
						act.getParentId());
			}
		}
	}

	@Override
	boolean isAllLoaded() {
		return allLoaded;
	}
}

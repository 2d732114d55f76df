/*
 * Shows Questionnaire records as gift card rows and keeps them in descending order of getCode()
 * whenever data is set or added. setData sorts the incoming list. addData merges the incoming list
 * with the rows already held and sorts the whole set before passing it to the base adapter. Each
 * row is built by GiftItemHolder, which inflates the layout once in createItemView and fills it in
 * setItemData; the row's copy button puts its result text on the clipboard.
 */
package com.privara.activity.gift;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model2.Questionnaire;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftHolderAdapter extends HolderAdapter<Questionnaire> {

	/**
	 * Sorts by getCode() from high to low because rhs is compared with lhs: for two items whose
	 * codes compare as x < y, compare(x, y) is positive, so y sorts first.
	 */
	private final Comparator<Questionnaire> dateComparator = new Comparator<Questionnaire>() {

		@Override
		public int compare(Questionnaire lhs, Questionnaire rhs) {
			return rhs.getCode().compareTo(lhs.getCode());
		}

	};
	
	private final DisplayImageOptions displayOptions;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public GiftHolderAdapter(Context context) {
		super(context);
		this.displayOptions = ImageLoaderHelper.stubImageSizeOptions(
				-1, ViewUtils.dp2px(10), 0);
	}

	/**
	 * Each view is optional. A null argument is skipped, so callers can pass a layout that lacks
	 * one of the three views.
	 */
	private void setVisibilities(TextView tip, int tipVisibility, ImageView arrow,
			int arrowVisibility, TextView copyCard, int copyCardVisibility) {
		if (tip != null) {
			tip.setVisibility(tipVisibility);
		}
		if (arrow != null) {
			arrow.setVisibility(arrowVisibility);
		}
		if (copyCard != null) {
			copyCard.setVisibility(copyCardVisibility);
		}
	}
	
	@Override
	public void addData(List<Questionnaire> list) {
		// The caller's list is changed in place: the current rows are appended to it and the
		// combined list is sorted, so new and old rows interleave by code instead of the new rows
		// going to the end. super.setData is called directly because the list is already sorted. A
		// null or empty list is passed to it unchanged.
		if(list != null && list.size() > 0) {
			if(getCount() > 0) {
				list.addAll(getDataList());
				Collections.sort(list, dateComparator);
			} else {
				Collections.sort(list, dateComparator);
			}
		}
		super.setData(list);
	}

	@Override
	protected Holder createHolder() {
		return new GiftItemHolder();
	}

	@Override
	public void setData(List<Questionnaire> items) {
		if(items != null && items.size() > 0) {
			Collections.sort(items, dateComparator);
		}
		super.setData(items);
	}
	
	class GiftItemHolder implements Holder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		TextView infoTitle;
		TextView infoContent;
		TextView tip;
		ImageView arrow;
		TextView copyCard;

		@Override
		public View createItemView(int index) {
			// The looked-up views are stored in this holder's fields, so setItemData must run on
			// the same holder after createItemView.
			View view = View.inflate(GiftHolderAdapter.this.getContext(), R.layout.it_gift_list, null);
			icon = (ImageView) view.findViewById(R.id.activity_list_item_icon);
			arrow = (ImageView) view.findViewById(R.id.activity_list_item_arrow);
			title = (TextView) view.findViewById(R.id.activity_list_item_title);
			subtitle = (TextView) view.findViewById(R.id.activity_list_item_subtitle);
			infoTitle = (TextView) view.findViewById(R.id.activity_list_item_otherinfo_title);
			infoContent = (TextView) view.findViewById(R.id.activity_list_item_otherinfo_content);
			tip = (TextView) view.findViewById(R.id.activity_list_item_tip);
			copyCard = (TextView) view.findViewById(R.id.activity_list_item_copycard);
			return view;
		}

		@Override
		public void setItemData(int index) {
			final Questionnaire item = getItem(index);
			
			infoContent.requestFocus();
			infoContent.setSelected(true);
			
			// The icon URL is read from getTitle() and the title text from getPicUrl().
			// FirstLoadFadeListener is attached to each load.
			imageLoader.displayImage(item.getTitle(), icon, displayOptions,
					new ImageLoaderHelper.FirstLoadFadeListener());
			title.setText(item.getPicUrl());
			subtitle.setTextColor(getContext().getResources().getColor(
					R.color.default_hint));
			subtitle.setText(item.getName());
			bindActionView(tip, arrow, copyCard, item);
			
			infoTitle.setTextColor(getContext().getResources().getColor(
					R.color.default_hint));
			infoTitle.setText("卡号：");
			infoContent.setTextColor(getContext().getResources().getColor(
					R.color.default_type));
			// Formatting with %s turns a null result text into the text null instead of throwing.
			infoContent.setText(String.format("%s", item.getResultText()));
		}
		
		/**
		 * 绑定按钮操作动作
		 */
		private void bindActionView(TextView tip, ImageView arrow,
				final TextView copyCard, final Questionnaire item) {
			// Tip and arrow are always hidden and the copy button is always shown, so every row in
			// this adapter behaves as a card row.
			setVisibilities(tip, View.GONE, arrow, View.GONE, copyCard, View.VISIBLE);
			copyCard.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// 复制卡号
					SystemUtils.copyStrToClipboard(getContext(),
							item.getResultText());
					ToastUtils.showShort("卡号已成功复制！");
				}
		
			});
		}
		
	}

}

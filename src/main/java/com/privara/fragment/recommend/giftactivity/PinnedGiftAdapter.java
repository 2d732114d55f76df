/*
 * Adapter for a pinned-header gift list that mixes tag rows and gift rows on top of PinnedAdapter.
 * Tag rows are Questionnaire objects made by createTagItem with the tag flag and tag text.
 * getTagView draws tag rows as a hot or new section header, and getDataView draws gift rows the
 * same way GiftListAdapter does. configurePinnedHeader fills the floating header from the item
 * just above the given position, and paddingTop, set from outside, is applied only to the tag row
 * at position 0.
 */
package com.privara.fragment.recommend.giftactivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.PinnedAdapter;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 礼包列表Pinned Section 数据适配器
 */
public class PinnedGiftAdapter extends PinnedAdapter implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {
	private final Context context;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;
	/**
	 * Top padding in pixels for the tag row at position 0; tag rows at other positions get a top
	 * padding of 0.
	 */
	private int paddingTop = 0;

	public PinnedGiftAdapter(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10.0F), 0);
	}

	public int getPaddingTop() {
		return this.paddingTop;
	}

	@Override
	public ListTag getListTag(String tag) {
		return createTagItem(tag);
	}

	public Questionnaire createTagItem(String tagString) {
		// Only the tag flag and the tag text are set; every other field keeps the value a new
		// Questionnaire starts with.
		Questionnaire sbe = new Questionnaire();
		sbe.setTag(true);
		sbe.setTagStr(tagString);
		return sbe;
	}

	public void setPaddingTop(int i) {
		this.paddingTop = i;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		// At position 0 there is no item above, so the header view is left unchanged.
		if (position > 0) {
			// The header shows the item one above the given position, cast to Questionnaire, so
			// every item in the list must be a Questionnaire.
			Questionnaire sbe = (Questionnaire) getItem(position - 1);
			String tagStr = sbe.getTagStr();

			LinearLayout LocationLinear = (LinearLayout) headerView.findViewById(R.id.gift_tag_hot);
			TextView LocationTextTV = (TextView) headerView.findViewById(R.id.gift_tag_hot_text);
			ImageView LocationTextIV = (ImageView) headerView.findViewById(R.id.gift_tag_hot_img);

			// Hidden first, so a null tag text leaves the header hidden.
			LocationLinear.setVisibility(View.GONE);
			if (tagStr != null) {
				// An inactive item whose tag text is not "热门礼包" gets the new label and image. An
				// active item, or one tagged "热门礼包", gets the hot label.
				if (!sbe.isActive() && !tagStr.equals("热门礼包")) {
					LocationLinear.setVisibility(View.VISIBLE);
					LocationTextTV.setText("最新礼包");
					LocationTextIV.setBackgroundResource(R.drawable.pic_new);
				} else {
					LocationLinear.setVisibility(View.VISIBLE);
					LocationTextTV.setText("热门礼包");
					LocationTextIV.setBackgroundResource(R.drawable.pic_hot);
				}
			}
		}
	}

	@Override
	public View getDataView(int position, View convertview) {
		PinnedGiftItemHolder viewHolder;
		// Gift rows use the same layout, holder fields and binding rules as
		// GiftListAdapter.getView.
		final Questionnaire gift = (Questionnaire) getItem(position);
		if (convertview == null) {
			// A recycled view already holds its PinnedGiftItemHolder as its tag, so lookups run
			// only for newly inflated rows.
			convertview = View.inflate(getContext(), R.layout.lv_gift_item, null);
			viewHolder = new PinnedGiftItemHolder();
			viewHolder.icon = (ImageView) convertview.findViewById(R.id.gift_item_icon);
			viewHolder.gameName = (TextView) convertview.findViewById(R.id.gift_item_game_name);
			viewHolder.title = (TextView) convertview.findViewById(R.id.gift_item_title);
			viewHolder.leftText = (TextView) convertview.findViewById(R.id.gift_item_left);
			viewHolder.needCurrency = (TextView) convertview.findViewById(R.id.gift_item_need_currency);
			viewHolder.getButton = (TextView) convertview.findViewById(R.id.gift_item_btn_get);
			viewHolder.mixButton = (TextView) convertview.findViewById(R.id.gift_item_btn_mix);
			viewHolder.layout = (RelativeLayout) convertview.findViewById(R.id.gift_item_layout);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (PinnedGiftItemHolder) convertview.getTag();
		}

		String resultText = gift.getResultText();
		// Checked in order: "0.0" with multi choice, "0.0" without it, a claimed item with
		// position 1 and rank 4, and then the default blue claim button. getPercent must not be
		// null.
		if (gift.getPercent().equals("0.0") && gift.isMultiChoice()) {
			// No text or colors are set here; the recycled button keeps its earlier look but is
			// hidden.
			viewHolder.mixButton.setVisibility(View.VISIBLE);
			viewHolder.getButton.setVisibility(View.GONE);
		} else if (gift.getPercent().equals("0.0") && !gift.isMultiChoice()) {
			// These branches reset every property of both buttons, so recycled rows do not keep
			// another state's look.
			viewHolder.getButton.setText("已领完");
			viewHolder.getButton.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
			viewHolder.getButton.setTextColor(context.getResources().getColor(R.color.gray_ffd));
			viewHolder.mixButton.setVisibility(View.GONE);
			viewHolder.getButton.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(resultText) && gift.getPosition() == 1 && gift.getRank() == 4) {
			viewHolder.getButton.setText("已领取");
			viewHolder.getButton.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
			viewHolder.getButton.setTextColor(context.getResources().getColor(R.color.gray_ffd));
			viewHolder.mixButton.setVisibility(View.GONE);
			viewHolder.getButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.getButton.setText("领取");
			viewHolder.getButton.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
			viewHolder.getButton.setTextColor(context.getResources().getColor(R.color.main_blue_background));
			viewHolder.mixButton.setVisibility(View.GONE);
			viewHolder.getButton.setVisibility(View.VISIBLE);
		}
		// The icon URL is taken from getTitle and loaded with the shared display options.
		imageLoader.displayImage(gift.getTitle(), viewHolder.icon, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		viewHolder.gameName.setText(gift.getPicUrl());
		viewHolder.title.setText(gift.getName());
		// A percent of "12.0" is shown as "12.0%".
		viewHolder.leftText.setText(String.format("%s%%", gift.getPercent()));
		// A positive sort order shows the cost, for example 5 gives "消耗：5游币"; any other value
		// shows the free text.
		if (gift.getSortOrder() > 0) {
			viewHolder.needCurrency.setText(String.format("消耗：%d游币", gift.getSortOrder()));
		} else {
			viewHolder.needCurrency.setText("消耗：免费");
		}
		// A fresh listener per bind ties the click to this position's item.
		viewHolder.layout.setOnClickListener(new PinnedGiftClickListener(gift));
		return convertview;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for every position; CompatiblePinnedHeaderListView decides what 0 means.
		return 0;
	}

	@Override
	public View getTagView(int position, View convertview, String tag) {
		PinnedTagHolder viewHolder;
		// The item at a tag position is cast to Questionnaire, as createTagItem returns.
		final Questionnaire sbe = (Questionnaire) getItem(position);
		if (convertview == null) {
			convertview = View.inflate(getContext(), R.layout.pt_gift_list_pinne, null);
			// 設置分組佈局
			viewHolder = new PinnedTagHolder();
			viewHolder.tagLayout = (LinearLayout) convertview.findViewById(R.id.gift_tag_hot);
			viewHolder.tagImage = (ImageView) convertview.findViewById(R.id.gift_tag_hot_img);
			viewHolder.tagText = (TextView) convertview.findViewById(R.id.gift_tag_hot_text);
			// A transparent background is set once, when the tag view is inflated.
			convertview.setBackgroundResource(R.color.transparent);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (PinnedTagHolder) convertview.getTag();
		}

		String tagStr = sbe.getTagStr();

		// Starts hidden, so an item with null tag text shows an empty row.
		viewHolder.tagLayout.setVisibility(View.GONE);

		if (tagStr != null) {
			// Same label rule as configurePinnedHeader, so the scrolling tag row and the pinned
			// header match.
			if (!sbe.isActive() && !tagStr.equals("热门礼包")) {
				viewHolder.tagLayout.setVisibility(View.VISIBLE);
				viewHolder.tagText.setText("最新礼包");
				viewHolder.tagImage.setBackgroundResource(R.drawable.pic_new);
			} else {
				viewHolder.tagLayout.setVisibility(View.VISIBLE);
				viewHolder.tagText.setText("热门礼包");
				viewHolder.tagImage.setBackgroundResource(R.drawable.pic_hot);
			}

			// The padding is set only when tag text is present, so a recycled tag view whose item
			// has no tag text keeps its earlier top padding.
			if (position == 0) {
				convertview.setPadding(convertview.getPaddingLeft(),
						paddingTop,
						convertview.getPaddingRight(),
						convertview.getPaddingBottom());
			} else {
				convertview.setPadding(convertview.getPaddingLeft(),
						0, convertview.getPaddingRight(),
						convertview.getPaddingBottom());
			}
		}

		return convertview;
	}

	/**
	 * 礼包条目viewHolder封装
	 */
	class PinnedGiftItemHolder {
		ImageView icon;
		TextView gameName;
		TextView title;
		TextView leftText;
		TextView needCurrency;
		TextView getButton;
		TextView mixButton;
		RelativeLayout layout;
	}

	/**
	 * Caches the tag row's layout, image and text views, so rebinding a recycled row avoids
	 * lookups.
	 */
	class PinnedTagHolder {
		LinearLayout tagLayout;
		ImageView tagImage;
		TextView tagText;
	}

	/**
	 * Keeps the item it was made for and sends it to GiftDetail under the "gift" extra.
	 */
	class PinnedGiftClickListener implements View.OnClickListener {
		private final Questionnaire gift;

		public PinnedGiftClickListener(Questionnaire gift) {
			this.gift = gift;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, GiftDetail.class);
			intent.putExtra("gift", gift);
			context.startActivity(intent);
		}
	}
}

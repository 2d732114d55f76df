/*
 * Renders a gift list divided by tag rows, in one of two modes fixed at construction. MODE_CARD
 * rows show a copy button and the card number from getResultText(). MODE_RECEIVE rows show a
 * status label, an arrow and a remaining percentage. Tag rows are Questionnaire objects flagged
 * with setTag(true) and built by createTagItem through getListTag. getTagView draws a tag row in
 * place, while configurePinnedHeader redraws the pinned header from the tag string of the row
 * before the given position. Both paths share one rule: hide all seven tag views, then show the
 * hot tag, one of the fixed labels, or the raw string in the date view.
 */
package com.privara.activity.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model2.Questionnaire;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.PinnedAdapter;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Arrays;
import java.util.List;

public class GiftPinnedAdapter extends PinnedAdapter implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * The two values that bindActionView and bindCardInfo branch on.
	 */
	public static final int MODE_RECEIVE = 1;
	public static final int MODE_CARD = 2;

	// Top padding of the tag view at position 0
	private int headerPadding = 0;

	private final int mode;
	
	private final DisplayImageOptions displayOptions;
	/**
	 * Fixed tag labels. A tag string found in tagLabelList is shown by its own view; any other
	 * string goes to the date view.
	 */
	private final String[] tagLabels = new String[] { 
		"热门礼包", "今天", "昨天", "过去一周" 
	};
	private final List<String> tagLabelList = Arrays.asList(tagLabels);
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public GiftPinnedAdapter(Context context, int mode) {
		super(context);
		this.mode = mode;
		this.displayOptions = ImageLoaderHelper.stubImageSizeOptions(
				-1, ViewUtils.dp2px(10), 0);
	}

	public int getHeaderPadding() {
		return headerPadding;
	}

	/**
	 * Only the tag flag and the tag string are set on the new record.
	 */
	public Questionnaire createTagItem(String title) {
		Questionnaire tag = new Questionnaire();
		tag.setTag(true);
		tag.setTagStr(title);
		return tag;
	}

	/**
	 * Applied only when getTagView next binds position 0, so that row must be redrawn before a
	 * change shows.
	 */
	public void setHeaderPadding(int padding) {
		this.headerPadding = padding;
	}

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
		// Position 0 leaves the header as it is. Otherwise the header shows the tag of the row at
		// position - 1; for example, position 5 reads the tag string of item 4.
		if (position > 0) {
			Questionnaire gift = (Questionnaire) this.getItem(position - 1);
			String tag = gift.getTagStr();

			final TextView todayTag = (TextView) v.findViewById(R.id.tag_today);
			final TextView yesterdayTag = (TextView) v.findViewById(R.id.tag_yesterday);
			final TextView hotTag = (TextView) v.findViewById(R.id.tag_hot);
			final TextView preWeekTag = (TextView) v.findViewById(R.id.tag_preweek);
			final TextView nextWeekTag = (TextView) v.findViewById(R.id.tag_nextweek);
			final TextView tomorrowTag = (TextView) v.findViewById(R.id.tag_tomorrow);
			final TextView dateTag = (TextView) v.findViewById(R.id.tag_date);

			// All seven views are hidden first because the header view is reused, so only the view
			// chosen below stays visible. This method never shows the next-week and tomorrow views
			// again.
			dateTag.setVisibility(View.GONE);
			hotTag.setVisibility(View.GONE);
			nextWeekTag.setVisibility(View.GONE);
			preWeekTag.setVisibility(View.GONE);
			todayTag.setVisibility(View.GONE);
			tomorrowTag.setVisibility(View.GONE);
			yesterdayTag.setVisibility(View.GONE);

			if (tag == null) {
				return;
			} else if(gift.isEnabled() || tag.equals("热门礼包")) {
				hotTag.setVisibility(View.VISIBLE);
				hotTag.setText("热门礼包");
			} else {
				todayTag.setVisibility(tag.equals("今天") ? View.VISIBLE
						: View.GONE);
				yesterdayTag.setVisibility(tag.equals("昨天") ? View.VISIBLE
						: View.GONE);
				preWeekTag.setVisibility(tag.equals("过去一周") ? View.VISIBLE
						: View.GONE);
				// A tag string outside the four labels, such as a formatted day, is shown as it is
				// in the date view. A listed label never reaches the date view.
				if (!tagLabelList.contains(tag)) {
					dateTag.setVisibility(View.VISIBLE);
					dateTag.setText(tag);
				}
			}
		}
	}

	@Override
	public View getDataView(int position, View view) {
		Questionnaire item = (Questionnaire) getItem(position);
		GiftViewHolder holder;
		// Views are looked up once per inflated row and kept in the view's tag, so recycled rows
		// skip findViewById.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.it_gift_list, null);
			holder = new GiftViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.activity_list_item_icon);
			holder.arrow = (ImageView) view.findViewById(R.id.activity_list_item_arrow);
			holder.title = (TextView) view.findViewById(R.id.activity_list_item_title);
			holder.subtitle = (TextView) view.findViewById(R.id.activity_list_item_subtitle);
			holder.infoTitle = (TextView) view.findViewById(R.id.activity_list_item_otherinfo_title);
			holder.infoContent = (TextView) view.findViewById(R.id.activity_list_item_otherinfo_content);
			holder.tip = (TextView) view.findViewById(R.id.activity_list_item_tip);
			holder.copyCard = (TextView) view.findViewById(R.id.activity_list_item_copycard);
			view.setTag(holder);
		} else {
			holder = (GiftViewHolder) view.getTag();
		}

		holder.infoContent.requestFocus();
		holder.infoContent.setSelected(true);
		
		imageLoader.displayImage(item.getTitle(), holder.icon, displayOptions,
				new ImageLoaderHelper.FirstLoadFadeListener());
		holder.title.setText(item.getPicUrl());
		holder.subtitle.setTextColor(getContext().getResources().getColor(
				R.color.default_hint));
		holder.subtitle.setText(item.getName());
		bindActionView(holder.tip, holder.arrow, holder.copyCard, item);
		// Both binders run on every call because a recycled row still carries the previous item's
		// visibility, text and click listener.
		bindCardInfo(holder.infoTitle, holder.infoContent, item);

		return view;
	}

	@Override
	public ListTag getListTag(String tagStr) {
		return createTagItem(tagStr);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// Returns 0 for an empty list or for a position outside 1..count-1. Returns 1 when this
		// row's tag string equals the previous row's and both are non-null, and 2 otherwise. For
		// example, two adjacent rows with the same label give 1, and a null tag on either side
		// gives 2.
		if (getCount() == 0 || realPosition <= 0 || realPosition >= getCount())
			return 0;

		String previousTagStr = ((Questionnaire) this.getItem(realPosition - 1))
				.getTagStr();
		String currentTagStr = ((Questionnaire) this.getItem(realPosition))
				.getTagStr();
		if (previousTagStr != null && currentTagStr != null && previousTagStr.equals(currentTagStr)) {
			return 1;
		}

		return 2;
	}

	@Override
	public View getTagView(int position, View view, String tagStr) {
		Questionnaire item = (Questionnaire) getItem(position);
		PinnedTagViewHolder holder;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.pt_list_pinne, null);
			holder = new PinnedTagViewHolder();
			holder.tagDate = (TextView) view.findViewById(R.id.tag_date);
			holder.tagHot = (TextView) view.findViewById(R.id.tag_hot);
			holder.tagNextWeek = (TextView) view.findViewById(R.id.tag_nextweek);
			holder.tagPreWeek = (TextView) view.findViewById(R.id.tag_preweek);
			holder.tagToday = (TextView) view.findViewById(R.id.tag_today);
			holder.tagTomorrow = (TextView) view.findViewById(R.id.tag_tomorrow);
			holder.tagYesterday = (TextView) view.findViewById(R.id.tag_yesterday);
			// The background and the timeline marker are set only when the row is inflated, so a
			// recycled row keeps them.
			view.setBackgroundResource(R.color.transparent);
			view.findViewById(R.id.tv_tag_timeline).setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			holder = (PinnedTagViewHolder) view.getTag();
		}
		
		String tag = item.getTagStr();

		TextView todayTag = holder.tagToday;
		TextView yesterdayTag = holder.tagYesterday;
		TextView hotTag = holder.tagHot;
		TextView preWeekTag = holder.tagPreWeek;
		TextView nextWeekTag = holder.tagNextWeek;
		TextView tomorrowTag = holder.tagTomorrow;
		TextView dateTag = holder.tagDate;

		dateTag.setVisibility(View.GONE);
		hotTag.setVisibility(View.GONE);
		nextWeekTag.setVisibility(View.GONE);
		preWeekTag.setVisibility(View.GONE);
		todayTag.setVisibility(View.GONE);
		tomorrowTag.setVisibility(View.GONE);
		yesterdayTag.setVisibility(View.GONE);

		// A null tag leaves every tag view hidden, and the padding step below is not reached.
		if (tag == null)
			return view;

		if(item.isEnabled() || tag.equals("热门礼包")) {
			hotTag.setVisibility(View.VISIBLE);
			hotTag.setText("热门礼包");
		} else {
			todayTag.setVisibility(tag.equals("今天") ? View.VISIBLE : View.GONE);
			yesterdayTag.setVisibility(tag.equals("昨天") ? View.VISIBLE : View.GONE);
			preWeekTag.setVisibility(tag.equals("过去一周") ? View.VISIBLE : View.GONE);
	
			if (!tagLabelList.contains(tag)) {
				dateTag.setVisibility(View.VISIBLE);
				dateTag.setText(tag);
			}
		}
		
		// Top padding is set on every bound row because views are reused. Only position 0 gets
		// headerPadding; for example, a padding of 24 applies at position 0 and 0 at any other
		// position.
		if (position == 0) {
			view.setPadding(view.getPaddingLeft(), headerPadding,
					view.getPaddingRight(), view.getPaddingBottom());
		} else {
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
					view.getPaddingBottom());
		}

		return view;
	}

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

	/**
	 * Skips a null view, so a layout without that view is tolerated.
	 */
	private void setTextWithColor(TextView view, int colorRes, String text) {
		if (view != null) {
			view.setTextColor(getContext().getResources().getColor(colorRes));
			view.setText(text);
		}
	}

	/**
	 * 绑定按钮操作动作
	 */
	private void bindActionView(TextView tip, ImageView arrow,
			final TextView copyCard, final Questionnaire item) {
		// In card mode the tip and arrow are hidden, and the copy button copies getResultText() to
		// the clipboard and shows a short toast.
		if (mode == MODE_CARD) {
			setVisibilities(tip, View.GONE, arrow, View.GONE, copyCard,
					View.VISIBLE);
			copyCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 复制卡号
					SystemUtils.copyStrToClipboard(getContext(),
							item.getResultText());
					Toast.makeText(getContext(), "卡号已成功复制！",
							Toast.LENGTH_SHORT).show();
				}

			});
		} else if (mode == MODE_RECEIVE) {
			// The checks run in a fixed order and the first match wins. Rank 2 gives the grey
			// expired label. Next, a non-empty result text gives the blue claimed label. Next, a
			// voted count of 0 or less gives the grey none-left label. Otherwise the row gets the
			// blue claim label. For example, an item with rank 2 and a result text still shows as
			// expired.
			setVisibilities(tip, View.VISIBLE, arrow, View.VISIBLE, copyCard,
					View.GONE);
			if (2 == item.getRank()) {
				// 显示灰色的已过期标记
				setTextWithColor(tip, R.color.default_hint, "已过期");
				arrow.setImageResource(R.drawable.ic_arrow_gray_right);
			} else if (!TextUtils.isEmpty(item.getResultText())) {
				// 显示已领取状态
				setTextWithColor(tip, R.color.default_type, "已领取");
				arrow.setImageResource(R.drawable.ic_arrow_blue_right);
			} else if (item.getVotedCount() <= 0) {
				// 显示已领完状态
				setTextWithColor(tip, R.color.default_hint, "已领完");
				arrow.setImageResource(R.drawable.ic_arrow_gray_right);
			} else {
				// 显示领取状态
				setTextWithColor(tip, R.color.default_type, "领取");
				arrow.setImageResource(R.drawable.ic_arrow_blue_right);
			}
		}
	}

	/**
	 * 卡号、剩余标签绑定
	 */
	private void bindCardInfo(TextView title, TextView content, Questionnaire item) {
		// The title colour is set in both modes. The content colour and the texts are set only in
		// the branch for the current mode.
		title.setTextColor(getContext().getResources().getColor(R.color.default_hint));

		if (mode == MODE_CARD) {
			title.setText("卡号：");
			content.setTextColor(getContext().getResources().getColor(
					R.color.default_type));
			content.setText(String.format("%s", item.getResultText()));
		} else if (mode == MODE_RECEIVE) {
			title.setText("剩余：");
			// The content takes the hint colour once getVotedCount() is 0 or below, which matches
			// the grey status that bindActionView shows for the same count.
			if (item.getVotedCount() > 0) {
				content.setTextColor(getContext().getResources().getColor(
						R.color.default_type));
			} else {
				content.setTextColor(getContext().getResources().getColor(
						R.color.default_hint));
			}
			// The doubled percent sign prints a literal percent, so a getPercent() of 35 shows as
			// 35%.
			content.setText(String.format("%s%%", item.getPercent()));
		}
	}
	
	class GiftViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		TextView infoTitle;
		TextView infoContent;
		TextView tip;
		ImageView arrow;
		TextView copyCard;
	}

	class PinnedTagViewHolder {
		TextView tagDate;
		TextView tagHot;
		TextView tagNextWeek;
		TextView tagPreWeek;
		TextView tagToday;
		TextView tagTomorrow;
		TextView tagYesterday;
	}

}

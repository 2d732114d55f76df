/*
 * Binds each Questionnaire to a recycled gift row and opens GiftDetail with that item when the row
 * is tapped. getView inflates lv_gift_item only when no view is recycled, and caches the row's
 * child views in a GiftItemHolder stored as the view's tag. The claim button's look is chosen from
 * percent, isMultiChoice, resultText, position and rank, and then the icon, texts and cost line
 * are filled in.
 */
package com.privara.fragment.recommend.giftactivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 礼包列表数据适配器
 */
class GiftListAdapter extends Adapter<Questionnaire> {
	/**
	 * Used to inflate rows, look up colors and start GiftDetail.
	 */
	private final Context context;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;

	public GiftListAdapter(Context actualListView) {
		super(actualListView);
		this.context = actualListView;
		imageLoader = ImageLoader.getInstance();
		// Built once and shared by all rows; the middle argument is 10 dp converted to pixels.
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10.0F), 0);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final Questionnaire gift = getItem(position);
		GiftItemHolder viewHolder;
		// A recycled row already carries its holder as its tag, so findViewById runs only for
		// newly inflated rows.
		if (convertview == null) {
			convertview = View.inflate(context, R.layout.lv_gift_item, null);
			viewHolder = new GiftItemHolder();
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
			viewHolder = (GiftItemHolder) convertview.getTag();
		}
		String resultText = gift.getResultText();
		// The branches are checked in order. Percent exactly "0.0" with multi choice shows only
		// mixButton. "0.0" without it shows a gray sold-out button. A non-empty resultText with
		// position 1 and rank 4 shows a gray claimed button. Anything else shows a blue claim
		// button. The match is on the string, so getPercent must not be null.
		if (gift.getPercent().equals("0.0") && gift.isMultiChoice()) {
			// This branch sets no text or colors on getButton; a recycled row keeps its earlier
			// values, but the button is hidden.
			viewHolder.mixButton.setVisibility(View.VISIBLE);
			viewHolder.getButton.setVisibility(View.GONE);
		} else if (gift.getPercent().equals("0.0") && !gift.isMultiChoice()) {
			// The remaining branches each reset text, background, color and both visibilities,
			// because a recycled row may carry another branch's settings.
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
		// The icon is loaded from the value of getTitle, using the shared options and a fade
		// listener from ImageLoaderHelper.
		imageLoader.displayImage(gift.getTitle(), viewHolder.icon, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		viewHolder.gameName.setText(gift.getPicUrl());
		viewHolder.title.setText(gift.getName());
		// Adds a literal percent sign, so a percent of "35.5" shows as "35.5%".
		viewHolder.leftText.setText(String.format("%s%%", gift.getPercent()));
		// A positive sort order is shown as a cost: 20 gives "消耗：20游币". Zero or a negative value
		// shows the free text.
		if (gift.getSortOrder() > 0) {
			viewHolder.needCurrency.setText(String.format("消耗：%d游币", gift.getSortOrder()));
		} else {
			viewHolder.needCurrency.setText("消耗：免费");
		}
		// Each bind sets a new listener that holds the current item, replacing the one left from
		// the row's previous item.
		viewHolder.layout.setOnClickListener(new GiftClickListener(gift));
		return convertview;
	}

	/**
	 * 礼包列表viewHolder封装
	 */
	class GiftItemHolder {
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
	 * Keeps the item it was made for and passes it to GiftDetail under the "gift" extra, which
	 * needs Questionnaire to match a putExtra overload.
	 */
	class GiftClickListener implements View.OnClickListener {
		private final Questionnaire gift;

		public GiftClickListener(Questionnaire gift) {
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

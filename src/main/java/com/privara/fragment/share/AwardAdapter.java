/*
 * Builds one row per reward for a selectable list, each row showing a selected or unselected
 * marker, an icon and the reward's text. The chosen row is tracked by position, and changing it
 * redraws the list so that only the row at that position shows the selected marker. Types 1 and 4
 * use bundled icons. Other rewards load their goods image from its URL, and rows whose stock is
 * zero or less get the bordered image style and a hidden marker.
 */
package com.privara.fragment.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.order.Reward;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

class AwardAdapter extends Adapter<Reward>{
	
	/**
	 * Position of the chosen row. getView only compares it for equality, so a value that matches
	 * no row (for example -1, or one past the end) leaves every row unselected.
	 */
	private int selectedPosition;
	private final DisplayImageOptions roundedOptions;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions bordedOptions;

	public AwardAdapter(int selectedPosition,Context context) {
		super(context);
		this.selectedPosition = selectedPosition;
		imageLoader=ImageLoader.getInstance();
		// Both option sets are built once here and shared by every row rather than rebuilt per
		// getView call; 12 dp is converted to pixels for the current screen density.
		roundedOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12), 0);
		this.bordedOptions = ImageLoaderHelper.borderedOptions(0.0F, ViewUtils.dp2px(12));
	}
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Redraws all rows, so the old row loses the selected marker and the new one gains it.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Reward rd = getItem(position);
		View view = View.inflate(getContext(), R.layout.pp_select_award_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.awardBtn = (ImageView) view.findViewById(R.id.select_award_btn);
		viewHolder.awardImg = (ImageView) view.findViewById(R.id.select_award_img);
		viewHolder.awardTitle = (TextView) view.findViewById(R.id.select_award_title);
		view.setTag(viewHolder);
		
		if(this.selectedPosition == position) {
			viewHolder.awardBtn.setImageResource(R.drawable.ic_award_selected);
		} else {
			viewHolder.awardBtn.setImageResource(R.drawable.ic_award_unselect);
		}
		
		if(rd.getType() == 1 || rd.getType() == 4) {//RMB、游币
			if(rd.getType() == 4) {
				viewHolder.awardImg.setImageResource(R.drawable.ic_rmb);
			} else {
				viewHolder.awardImg.setImageResource(R.drawable.ic_currency);
			}
			viewHolder.awardBtn.setVisibility(View.VISIBLE);
		} else {
			// For out-of-stock goods the marker becomes INVISIBLE rather than GONE, so the row
			// keeps its layout but shows no marker; AwardSelectPopup also refuses to select such
			// rows.
			if(rd.getGoods().getStock() > 0) {
				imageLoader.displayImage(rd.getGoods().getImageUrl(),viewHolder.awardImg,this.roundedOptions);
				viewHolder.awardBtn.setVisibility(View.VISIBLE);
			} else {
				imageLoader.displayImage(rd.getGoods().getImageUrl(),viewHolder.awardImg,this.bordedOptions);
				viewHolder.awardBtn.setVisibility(View.INVISIBLE);
			}
		} 
		// The title is whatever the reward's toString returns.
		viewHolder.awardTitle.setText(rd.toString());
		return view;
	}
	
	class ViewHolder {
		ImageView awardBtn;
		ImageView awardImg;
		TextView awardTitle;
	}
}

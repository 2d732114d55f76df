/*
 * Lists Choice records as subscription rows, with a selection mode that swaps each row's action
 * button for a checkbox and a way to delete the checked rows. checkedStates holds one flag per row
 * and is recreated, all false, by setData, so every data change clears the checks. toggleChecked,
 * isChecked and removeCheckedItems read this array, so setData must have run first, since the
 * array starts null.
 */
package com.privara.activity.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.Choice;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderGiftAdapter extends Adapter<Choice> {
	
	private boolean selectionMode = false;
	private boolean[] checkedStates = null;
	private final DisplayImageOptions displayOptions;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	
	public OrderGiftAdapter(Context context) {
		super(context);
		this.displayOptions = ImageLoaderHelper.radiusOptions(ViewUtils.dp2px(10));
	}
	
	/**
	 * Flips the flag for one row and redraws the list. The index must be within 0..getCount()-1,
	 * or the array access throws.
	 */
	public void toggleChecked(int index) {
		checkedStates[index] = !checkedStates[index];
		notifyDataSetChanged();
	}
	
	public void setSelectionMode(boolean mode) {
		selectionMode = mode;
		
		notifyDataSetChanged();
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}
	
	/**
	 * Keeps each unchecked row in its order and replaces the data only when at least one row was
	 * checked. For example, 5 rows with rows 1 and 3 checked leave 3 rows, and setData then sizes
	 * checkedStates to 3, all unchecked.
	 */
	public void removeCheckedItems() {
		List<Choice> items = new ArrayList<Choice>();
		for(int i = 0; i < checkedStates.length; ++i) {
			if(!checkedStates[i]) {
				items.add(getItem(i));
			}
		}
		
		if(items.size() != getCount()) {
			checkedStates = new boolean[getCount()];
			setData(items);
		}
	}
	
	public boolean isChecked(int index) {
		return checkedStates[index];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGiftViewHolder holder;
		if (convertView == null) {
			holder = new OrderGiftViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.it_order_gifts_list, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.button = (TextView) convertView.findViewById(R.id.tv_btn_go);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
			holder.divider = (ImageView) convertView.findViewById(R.id.iv_divider);
			convertView.setTag(holder);
		} else {
			holder = (OrderGiftViewHolder) convertView.getTag();
		}

		// The first row hides its divider and every other row shows it. The divider is set on each
		// bind because rows are recycled.
		if(position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		Choice choice = getItem(position);
		
		// The icon URL is read from getSubtitle().
		imageLoader.displayImage(choice.getSubtitle(), holder.icon,
				displayOptions);
		holder.title.setText(choice.getTitle());
		
		// A selected Choice gets the red button and the new-gift text. Any other Choice gets the
		// blue button and the pending text.
		if(choice.isSelected()) {
			holder.content.setText("已经有新的礼包");
			holder.button.setText("快去领取");
			holder.button.setBackgroundResource(R.drawable.sp_btn_red_5dp);
		} else {
			holder.content.setText("目前还没有新的礼包");
			holder.button.setText("预约中");
			holder.button.setBackgroundResource(R.drawable.sp_btn_blue_5dp);
		}
		
		if(selectionMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the button's space in the layout. Outside selection mode the
			// checkbox is GONE and takes no space.
			holder.button.setVisibility(View.INVISIBLE);
			
			if(checkedStates[position]) {
				holder.checkbox.setImageResource(R.drawable.ic_selected);
			} else {
				holder.checkbox.setImageResource(R.drawable.ic_unselected);
			}
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.button.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class OrderGiftViewHolder {
		ImageView icon;
		ImageView checkbox;
		ImageView divider;
		TextView content;
		TextView title;
		TextView button;
	}

	@Override
	public void setData(List<Choice> items) {
		super.setData(items);
		// Runs after super.setData, so getCount() gives the size of the new list.
		checkedStates = new boolean[getCount()];
	}
	
}

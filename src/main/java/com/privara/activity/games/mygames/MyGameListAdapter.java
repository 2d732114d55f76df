/*
 * Binds Game items to list rows with an icon, title, score, rating, info line and a checkbox whose
 * state is stored as the item's top flag. Each row keeps a ViewHolder that records which position
 * it shows, so a checkbox change is written to the right game and then forwarded to the listener
 * given to the constructor. getSelectedItems and getSelectedCount read the selection back by
 * scanning isTop on every item. The edit-mode flag is only stored and returned; getView does not
 * read it.
 */
package com.privara.activity.games.mygames;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

class MyGameListAdapter extends Adapter<com.privara.game.state.Game> {

	/**
	 * Holds one row's views and acts as that row's checkbox listener. Its position must be updated
	 * on each bind before the checkbox state is set, or the callback would write to the item the
	 * row showed before.
	 */
	class ViewHolder implements CompoundButton.OnCheckedChangeListener {
		int position;
		ImageView icon;
		ImageView videoIcon;
		TextView titleView;
		TextView scoreView;
		TextView otherInfoView;
		CheckBox checkBox;
		RatingBar ratingBar;

		void bindCheckListener() {
			checkBox.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			// The check state goes into the model first, so selection counts read from the items
			// match what the checkbox shows.
			getItem(position).setTop(checked);
			if (null != onCheckedChangeListener) {
				onCheckedChangeListener.onCheckedChanged(compoundButton, checked);
			}
		}
	}

	private boolean editMode = false;
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10), 0);

	public MyGameListAdapter(Context context, CompoundButton.OnCheckedChangeListener listener) {
		super(context);
		onCheckedChangeListener = listener;
	}

	public List<com.privara.game.state.Game> getSelectedItems() {
		// Returns null, not an empty list, when the adapter has no items. With items but none
		// checked, it returns an empty list.
		List<com.privara.game.state.Game> result = null;
		if (getCount() > 0) {
			result = new ArrayList<com.privara.game.state.Game>();
			for (int i = 0; i < getCount(); i++) {
				com.privara.game.state.Game game = getItem(i);
				if (game.isTop()) {
					result.add(game);
				}
			}
		}
		return result;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Uses the same scan as getSelectedItems but only counts matches, giving 0 for an empty
	 * adapter.
	 */
	public int getSelectedCount() {
		int count = 0;
		if (getCount() > 0) {
			for (int i = 0; i < getCount(); i++) {
				com.privara.game.state.Game game = getItem(i);
				if (game.isTop()) count++;
			}
		}
		return count;
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.it_game_list, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.game_list_item_icon);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.game_list_item_videoicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.game_list_item_title);
			holder.scoreView = (TextView) convertView.findViewById(R.id.game_list_item_score);
			holder.otherInfoView = (TextView) convertView.findViewById(R.id.game_list_item_otherinfo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.game_list_item_checkbox);
            holder.ratingBar=(RatingBar)convertView.findViewById(R.id.game_list_comment_star);
			holder.bindCheckListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clamps an out-of-range position to the last item: position 5 with 5 items becomes 4.
		// With zero items this gives -1.
		if (position >= getCount()) {
			position = getCount() - 1;
		}
		// This is set before setChecked below, so the listener, which fires when the checked state
		// changes, writes back to this game and not to the previous one.
		holder.position = position;

		com.privara.game.state.Game game = getItem(position);
		imageLoader.displayImage(game.getIconUrl(), holder.icon, displayOptions,
				new ImageLoaderHelper.FirstLoadFadeListener());
		holder.videoIcon.setVisibility(game.isRecommended() ? View.VISIBLE: View.GONE);
		holder.titleView.setText(game.getTitle());
        // The score text and the star count both come from getRatingWeight.
        holder.scoreView.setText(String.format("%s分", game.getRatingWeight()));
        holder.ratingBar.setRating((float) game.getRatingWeight());
		// Pinned games get a third segment built from the record count text.
		if (game.isPinned()) {
			holder.otherInfoView.setText(String.format("%s  |  %s  |  周下载%s",
					game.getDescription(), game.getDeveloper(), game.getRecordCountText()));
		} else {
			holder.otherInfoView.setText(String.format("%s  |  %s", game.getDescription(), game.getDeveloper()));
		}
		// The checkbox shows only for games with no video available, and its state is reset from
		// isTop on every bind because recycled rows keep their old state.
		if (!game.isVideoAvailable()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(game.isTop());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}
	
}

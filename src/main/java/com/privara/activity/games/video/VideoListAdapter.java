/*
 * Adapter that turns UserProfile items into rows of the video list, each with a cover image,
 * title, date and, when enabled, a watch count. Rows are recycled through a ViewHolder kept in the
 * view tag, and images load through the shared ImageLoader singleton.
 */
package com.privara.activity.games.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.model.UserProfile;
import com.privara.tools.image.ImageLoaderHelper;

class VideoListAdapter extends Adapter<UserProfile> {

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private final DisplayImageOptions displayOptions = ImageLoaderHelper
			.defaultOptions();

	/**
	 * Off by default; when off, the watch-count view is never set and shows whatever the layout
	 * provides.
	 */
	private boolean showWatchNum;

	public VideoListAdapter(Context context) {
		super(context);
	}

	public void setShowWatchNum(boolean showWatchNum) {
		this.showWatchNum = showWatchNum;
	}

	/**
	 * Inflates it_video_list only when no row is offered for reuse, and otherwise takes the
	 * ViewHolder from the tag, so setTag and getTag must stay paired. Cover, title and date are
	 * set on every call, so a reused row shows the new item.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		UserProfile c = getItem(position);
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.it_video_list, null);

			holder = new ViewHolder();
			holder.cover = (ImageView) view
					.findViewById(R.id.video_list_item_image);
			holder.title = (TextView) view
					.findViewById(R.id.video_list_item_title);
			holder.date = (TextView) view
					.findViewById(R.id.video_list_item_date);
			holder.watchNum = (TextView) view
					.findViewById(R.id.video_list_item_watch_num);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// avatarUrl is drawn as the cover and hometown as the date, the same fields
		// VideoDetailActivity uses for the cover image and update time.
		imageLoader.displayImage(c.getAvatarUrl(),
				holder.cover, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		holder.title.setText(c.getNickname());
		holder.date.setText(c.getHometown());

		if (showWatchNum) {
			holder.watchNum.setText(c.formatFollowerCount());
		}

		return view;
	}

	/**
	 * Caches a row's four views, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {

		ImageView cover;

		TextView title;

		TextView date;

		TextView watchNum;
	}
}

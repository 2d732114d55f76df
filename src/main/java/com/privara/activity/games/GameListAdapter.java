/*
 * Binds Game items to list rows showing the icon, title, a numeric score with a matching rating
 * bar, and a line of description and developer, adding weekly download text for pinned games. Rows
 * are reused through a GameHolder kept in the view tag. The adapter satisfies
 * CompatiblePinnedHeaderListView.PinnedHeaderAdapter with a state of 0 for every position and a
 * header configuration that does nothing.
 */
package com.privara.activity.games;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.Game;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 游戏列表adapter
 */
public class GameListAdapter extends Adapter<Game> implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {
	/**
	 * Shared by all rows; the options are built once per adapter instance.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10.0F), 0);

	public GameListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_game_list, null);
			holder = new GameHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.game_list_item_icon);
			holder.videoIconView = (ImageView) convertView.findViewById(R.id.game_list_item_videoicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.game_list_item_title);
			holder.scoreView = (TextView) convertView.findViewById(R.id.game_list_item_score);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.game_list_comment_star);
			holder.otherInfoView = (TextView) convertView.findViewById(R.id.game_list_item_otherinfo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.game_list_item_checkbox);
			convertView.setTag(holder);
		}
		else {
			holder = (GameHolder) convertView.getTag();
		}

		int uiPosition = position >= getCount() ? getCount() : position;
		Game game = getItem(uiPosition);
		imageLoader.displayImage(game.getIconUrl(), holder.iconView, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		// The recommended flag alone controls the video icon, and each bind sets it explicitly so
		// recycled rows don't keep the previous game's visibility.
		holder.videoIconView.setVisibility(game.isRecommended() ? View.VISIBLE : View.GONE);
		holder.titleView.setText(game.getTitle());
		// The same rating weight feeds both the text, e.g. 4.5 gives "4.5分", and the rating bar as
		// a float.
		holder.scoreView.setText(String.format("%s分", game.getRatingWeight()));
		holder.ratingBar.setRating((float) game.getRatingWeight());
		if (game.isPinned()) {
			// Pinned games get a third segment, "周下载" followed by the record count text; other
			// games show only description and developer.
			holder.otherInfoView.setText(String.format("%s  |  %s  |  周下载%s", game.getDescription(),
					game.getDeveloper(), game.getRecordCountText()));
		}
		else {
			holder.otherInfoView.setText(String.format("%s  |  %s", game.getDescription(), game.getDeveloper()));
		}
		// The checkbox is hidden on every row of this list.
		holder.checkBox.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// The same state is returned for every position, and configurePinnedHeader ignores its
		// arguments.
		return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	/**
	 * 视图复用
	 */
	class GameHolder {
		ImageView iconView;
		ImageView videoIconView;
		TextView titleView;
		TextView scoreView;
		TextView otherInfoView;
		CheckBox checkBox;
		RatingBar ratingBar;
	}
}

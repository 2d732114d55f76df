/*
 * Runs a paged game search through a GameSearchScheduler, ten games per request, and shows each
 * Game as a row with an icon, a score, a star rating and a line of details. search requests the
 * current page. The callback sets the data on page 1 and appends it on later pages, recomputes
 * noMore from the page size, advances page and reports the result. isAllLoaded exposes noMore to
 * callers. reset clears the paging state and then calls super.reset. A click opens the game's
 * detail screen and logs an analytics event.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.game.state.Game;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.game.GameSearchScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class GameAdapter extends BaseSearchAdapter<Game> {
	
	/**
	 * Created in initListener, which the constructor calls after the inflater and image fields are
	 * set.
	 */
	private GameSearchScheduler searchScheduler = null;
	/**
	 * Page number for the next request, starting at 1; it advances only when a page arrives.
	 */
	private int page = 1;
	private boolean noMore = false;
	
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions imageOptions;

	
	public GameAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Icon options are built once with 10 dp converted to pixels.
		imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(10.0F), 0);
		initListener();
	}
	
	private void initListener() {
		searchScheduler = new GameSearchScheduler() {
			
			@Override
			protected void onSuccess(List<Game> list, boolean hasNext, boolean cached) {
				if (1 == page) {
					setData(list);
				} else {
					addData(list);
				}
				// noMore is recomputed on every page instead of only being set: 10 items gives
				// false and 4 items gives true.
				noMore = (list.size() < 10);
				page++;
				onSearchResult(getCount() <= 0 ? false : true, noMore);
			}
			
			@Override
			protected void onFailed(int reason, String message) {
				// Any failure reports no results and marks everything as loaded, whatever rows
				// earlier pages left in the adapter.
				onSearchResult(false, true);
			}
		};
	}
	
	@Override
	public void search(String keyword, int type) {
		// Here the argument order is keyword, page, then a page size of 10; type is not used.
		searchScheduler.searchGames(keyword, page, 10);
	}
	
	@Override
	public void reset() {
		page = 1;
		noMore = false;
		// The local paging state is reset first, then the base class reset runs.
		super.reset();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.it_game_list, null);
			holder = new GameViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.game_list_item_icon);
			holder.videoIcon = (ImageView)convertView.findViewById(R.id.game_list_item_videoicon);
			holder.title = (TextView)convertView.findViewById(R.id.game_list_item_title);
			holder.score = (TextView)convertView.findViewById(R.id.game_list_item_score);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.game_list_comment_star);
			holder.otherInfo = (TextView)convertView.findViewById(R.id.game_list_item_otherinfo);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.game_list_item_checkbox);
			// The divider is hidden only when the view is first created. Recycled rows keep it
			// hidden because nothing shows it again.
			convertView.findViewById(R.id.tv_divider).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (GameViewHolder)convertView.getTag();
		}
		
		Game item = getItem(position >= getCount() ? getCount() : position);
		imageLoader.displayImage(item.getIconUrl(), holder.icon, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		// The video icon is shown only for games that return true from isRecommended.
		holder.videoIcon.setVisibility(item.isRecommended() ? View.VISIBLE : View.GONE);
		holder.title.setText(item.getTitle());
		// The same rating weight is shown twice: as text with a 分 suffix, and cast to float for
		// the RatingBar.
		holder.score.setText(String.format("%s分", item.getRatingWeight()));
		holder.ratingBar.setRating((float)item.getRatingWeight());
		// Pinned games get a third segment with the weekly download text, for example "A  |  B  |
		// 周下载C". Other games show only description and developer.
		if (item.isPinned()) {
			holder.otherInfo.setText(String.format("%s  |  %s  |  周下载%s", item.getDescription(), item.getDeveloper(), item.getRecordCountText()));
		} else {
			holder.otherInfo.setText(String.format("%s  |  %s", item.getDescription(), item.getDeveloper()));
		}
		// The checkbox is never used in search results, so it is hidden on every bind.
		holder.checkBox.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Game item = getItem(position);
		// Nothing happens when getItem gives null. Otherwise the detail screen is opened first and
		// then the event is tracked with the 游戏搜索 label.
		if (null != item) {
			GameDetailActivity.startGameDetail((Activity) getContext(), item.getGameId());
			Analytics.trackEventWithAttribute(getContext(), "goGameDetailEvent", "goGameDetailEvent", "游戏搜索");
		}
	}
	
	@Override
	public boolean isAllLoaded() {
		// True once a page shorter than 10 has arrived or a request has failed, and false again
		// after reset.
		return noMore;
	}

	class GameViewHolder {
		ImageView icon;
		ImageView videoIcon;
		TextView title;
		TextView score;
		RatingBar ratingBar;
		TextView otherInfo;
		CheckBox checkBox;
	}
}

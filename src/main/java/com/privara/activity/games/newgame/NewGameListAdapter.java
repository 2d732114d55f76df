/*
 * Binds new-game rows and their group labels for a list with a pinned header. Each row is a
 * TagItem, and tag rows and game rows use TagHolder and ItemHolder. TagHolder and the pinned
 * header go through applyTagVisibility, which shows exactly one label view or the free-text date
 * view for a tag string. getPinnedHeaderState compares the tags of adjacent items so the list can
 * tell whether the header is still inside one group. Only TagItem objects are expected from
 * getItem, since every lookup casts to TagItem.
 */
package com.privara.activity.games.newgame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.Game;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Arrays;
import java.util.List;

public class NewGameListAdapter extends HolderPinnedAdapter implements
		CompatiblePinnedHeaderListView.PinnedHeaderAdapter {

	private final ImageLoader imageLoader = ImageLoader.getInstance();// 全局变量--单例模式
	private final DisplayImageOptions imageOptions = ImageLoaderHelper
			.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);

	/**
	 * Labels with a dedicated view in the header layout; any other non-hot tag, such as a date
	 * string NewGameListFragment left unchanged, is written into tagDate instead.
	 */
	private final String[] tagNames = { "今天", "昨天", "明天", "未来一周", "过去一周" };
	private final List<String> tagNameList = Arrays.asList(tagNames);

	// 每一个集合（昨天、明天。。。）的title回显
	private void applyTagVisibility(String tag, TextView tagHot,
			TextView tagDate, TextView tagToday, TextView tagTomorrow,
			TextView tagNextWeek, TextView tagYesterday, TextView tagPreWeek) {
		// "热门推荐" shows only tagHot. Any other tag hides tagHot and shows at most one fixed view,
		// e.g. "明天" shows tagTomorrow and hides tagDate. A tag not in tagNameList hides every
		// fixed view and shows its text in tagDate. A null tag throws here.
		if (tag.equals("热门推荐")) {
			tagHot.setVisibility(View.VISIBLE);
			tagDate.setVisibility(View.GONE);
			tagToday.setVisibility(View.GONE);
			tagTomorrow.setVisibility(View.GONE);
			tagNextWeek.setVisibility(View.GONE);
			tagYesterday.setVisibility(View.GONE);
			tagPreWeek.setVisibility(View.GONE);
		} else {
			tagHot.setVisibility(View.GONE);
			tagToday.setVisibility(tag.equals("今天") ? View.VISIBLE : View.GONE);
			tagTomorrow.setVisibility(tag.equals("明天") ? View.VISIBLE
					: View.GONE);
			tagNextWeek.setVisibility(tag.equals("未来一周") ? View.VISIBLE
					: View.GONE);
			tagYesterday.setVisibility(tag.equals("昨天") ? View.VISIBLE
					: View.GONE);
			tagPreWeek.setVisibility(tag.equals("过去一周") ? View.VISIBLE
					: View.GONE);
			if (tagNameList.contains(tag)) {
				tagDate.setVisibility(View.GONE);
			} else {
				tagDate.setVisibility(View.VISIBLE);
				tagDate.setText(tag);
			}
		}
	}

	/**
	 * Wraps a tag string as a list item; its getTagStr(Game) reads the tag the fragment stored on
	 * each game.
	 */
	public TagItem<Game> newTagItem(String tag) {
		return new TagItem<Game>(tag) {

			@Override
			protected String getTagStr(Game data) {
				return readTagStr(data);
			}

			protected String readTagStr(Game t) {
				return t.getTagStr();
			}

		};
	}

	public NewGameListAdapter(Context c) {
		super(c);
	}

	@Override
	protected Holder createTagHolder() {
		return new TagHolder();
	}

	@Override
	protected Holder createDataHolder() {
		return new ItemHolder();
	}

	@Override
	public ListTag getListTag(String tag) {
		return newTagItem(tag);
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Position 0 is skipped, and the header takes its label from the item just before
		// position, so position must be at least 1 for the lookup.
		if (position > 0) {
			TextView tagDate = (TextView) header.findViewById(R.id.tag_date);
			TextView tagHot = (TextView) header.findViewById(R.id.tag_hot);
			TextView tagNextWeek = (TextView) header
					.findViewById(R.id.tag_nextweek);
			TextView tagPreWeek = (TextView) header
					.findViewById(R.id.tag_preweek);
			TextView tagToday = (TextView) header.findViewById(R.id.tag_today);
			TextView tagTomorrow = (TextView) header
					.findViewById(R.id.tag_tomorrow);
			TextView tagYesterday = (TextView) header
					.findViewById(R.id.tag_yesterday);
			TagItem<?> tagItem = (TagItem<?>) getItem(position - 1);
			applyTagVisibility(tagItem.getTagStr(), tagHot, tagDate, tagToday,
					tagTomorrow, tagNextWeek, tagYesterday, tagPreWeek);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// An empty list, position 0, or a position at or past the end returns 0. Otherwise equal
		// tags give 1 and different tags give 2. For example, if items 4 and 5 are both "今天",
		// position 5 gives 1, and "明天" at 5 gives 2.
		if (getCount() == 0 || position <= 0 || position >= getCount()) {
			return 0;
		}
		TagItem<?> nextItem = (TagItem<?>) getItem(position);
		TagItem<?> curItem = (TagItem<?>) getItem(position - 1);
		// 相邻两项标签相同返回 1，否则返回 2
		if (curItem.getTagStr().equals(nextItem.getTagStr())) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Holds the views found in createItemView; setItemData relies on that call having run first on
	 * the same holder.
	 */
	class ItemHolder implements Holder {

		RelativeLayout firstTipLayout;// 招牌

		ImageView icon;

		TextView title;

		TextView time;

		TextView type;

		TextView state;

		@Override
		public View createItemView(int arg0) {
			View v = View.inflate(getContext(), R.layout.it_newgame_v2, null);

			firstTipLayout = (RelativeLayout) v
					.findViewById(R.id.newgame_list_item_v2_firsttiplayout);
			icon = (ImageView) v.findViewById(R.id.newgame_list_item_v2_icon);
			title = (TextView) v.findViewById(R.id.newgame_list_item_v2_title);
			time = (TextView) v.findViewById(R.id.newgame_list_item_v2_time);
			type = (TextView) v.findViewById(R.id.newgame_list_item_v2_type);
			state = (TextView) v.findViewById(R.id.newgame_list_item_v2_state);

			return v;
		}

		@Override
		public void setItemData(int arg0) {
			// The game is the payload of the TagItem at this position; only featured games show
			// firstTipLayout.
			Game g = (Game) ((TagItem<?>) getItem(arg0)).getT();
			// 第一位招牌显示
			firstTipLayout.setVisibility(g.isFeatured() ? View.VISIBLE
					: View.GONE);
			// The shared singleton loader draws the icon with imageOptions and fades it in through
			// FirstLoadFadeListener.
			imageLoader.displayImage(g.getIconUrl(), icon, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
			title.setText(g.getTitle());
			// Shows getDownloadUrl, the same field NewGameListFragment compares as a yyyy-MM-dd
			// date to group games.
			time.setText(g.getDownloadUrl());
			type.setText(g.getLanguage());
			state.setText(g.getShortDesc());
		}
	}

	class TagHolder implements Holder {

		TextView tagDate;

		TextView tagHot;

		TextView tagNextWeek;

		TextView tagPreWeek;

		TextView tagToday;

		TextView tagTomorrow;

		TextView tagYesterday;

		@Override
		public View createItemView(int arg0) {
			View v = View.inflate(getContext(), R.layout.pt_list_pinne, null);

			tagDate = (TextView) v.findViewById(R.id.tag_date);
			tagHot = (TextView) v.findViewById(R.id.tag_hot);
			tagNextWeek = (TextView) v.findViewById(R.id.tag_nextweek);
			tagPreWeek = (TextView) v.findViewById(R.id.tag_preweek);
			tagToday = (TextView) v.findViewById(R.id.tag_today);
			tagTomorrow = (TextView) v.findViewById(R.id.tag_tomorrow);
			tagYesterday = (TextView) v.findViewById(R.id.tag_yesterday);

			// In-list tag rows show the timeline view on a transparent background;
			// configurePinnedHeader changes only label visibility on the pinned header.
			v.findViewById(R.id.tv_tag_timeline).setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.color.transparent);

			return v;
		}

		@Override
		public void setItemData(int arg0) {
			// Unchecked cast: any item reaching a tag row is assumed to be a TagItem of Game.
			TagItem<Game> tg = (TagItem<Game>) getItem(arg0);

			applyTagVisibility(tg.getTagStr(), tagHot, tagDate, tagToday,
					tagTomorrow, tagNextWeek, tagYesterday, tagPreWeek);
		}
	}

}

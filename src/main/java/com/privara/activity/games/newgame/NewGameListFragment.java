/*
 * Loads one tab of the new-game list and groups its games under date labels. dateType (1, 2 or 3)
 * is set by NewGameTabsFragment and both goes with each page request and chooses the labelling
 * rules. onPrepareList creates listLoader, which loadData needs, so onPrepareList must run first.
 * On success, the date strings are refreshed and each game is labelled. For dateType 1 only hot
 * and today's games are kept, and the rest are passed to onDataLoaded. Tapping a game row opens
 * its detail page and logs an event.
 */
package com.privara.activity.games.newgame;

import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.game.state.Game;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.utils.DateUtils;
import com.privara.base.fragment.PinnedListFragment;
import com.privara.module.game.article.GameFirstScheduler;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

public class NewGameListFragment extends PinnedListFragment {
	/**
	 * 列表数据加载器，数据模式：新游表
	 */
	private GameFirstScheduler listLoader;
	/**
	 * 日期类型（1、2、3），决定本地分组标签，并作为请求参数
	 */
	private int dateType = 1;

	public int getDateType() {
		return dateType;
	}
	
	
	/**
	 * These dates are recomputed each time a page of data arrives, so grouping follows the
	 * current day. yyyy-MM-dd strings sort the same lexically as by date, which the compareTo
	 * checks below rely on.
	 */
	private String today = DateUtils.getDateOfToday("yyyy-MM-dd");//今天
	/**
	 * Day offsets are int milliseconds: one day is 86,400,000 and a week is 604,800,000, both
	 * within int range.
	 */
	private String yesterday = DateUtils.getDateTimeFromTimeStamp(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy-MM-dd");//昨天
	private String lastWeek = DateUtils.getDateTimeFromTimeStamp(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd");//一周前
	private String tomorrow = DateUtils.getDateTimeFromTimeStamp(System.currentTimeMillis() + 24 * 60 * 60 * 1000, "yyyy-MM-dd");//明天
	private String nextWeek = DateUtils.getDateTimeFromTimeStamp(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd");//一周后

	/**
	 * One timestamp is shared by all four offsets, so they cannot straddle midnight differently.
	 */
	private void refreshDates() {
		long now = System.currentTimeMillis();
		today = DateUtils.getDateOfToday("yyyy-MM-dd");
		yesterday = DateUtils.getDateTimeFromTimeStamp(now - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
		lastWeek = DateUtils.getDateTimeFromTimeStamp(now - 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd");
		tomorrow = DateUtils.getDateTimeFromTimeStamp(now + 24 * 60 * 60 * 1000, "yyyy-MM-dd");
		nextWeek = DateUtils.getDateTimeFromTimeStamp(now + 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd");
	}
	
	/**
	 * Hot games always get "热门推荐". For dateType 1, today is "今天", up to seven days ahead is
	 * "未来一周", and past dates newer than lastWeek are "过去一周". For dateType 2, tomorrow is "明天" and
	 * later dates up to nextWeek are "未来一周". For dateType 3, yesterday is "昨天" and earlier dates
	 * down to lastWeek inclusive are "过去一周". Anything else keeps the raw date, e.g. a date eight
	 * days ahead.
	 */
	private String tagLabelFor(boolean isHot, int dateType,String inListTag) {
		String tag = isHot ? "热门推荐" : inListTag;
		if (isHot) {
			tag = "热门推荐";
		} else {
			if (dateType == 1) {
				if (today.equals(inListTag)) {
					tag = "今天";// 今天
				} else if (inListTag.compareTo(today) > 0 && inListTag.compareTo(nextWeek) <= 0) {
					tag = "未来一周";// 本周后
				} else if (inListTag.compareTo(today) < 0 && inListTag.compareTo(lastWeek) > 0) {
					tag = "过去一周";// 本周前
				}
			} else if (dateType == 2) {
				if (inListTag.equals(tomorrow)) {
					tag = "明天"; // 明天
				} else if (inListTag.compareTo(tomorrow) > 0 && inListTag.compareTo(nextWeek) <= 0) {
					tag = "未来一周";// 本周后
				}
			}else if (dateType == 3) {
				if (inListTag.equals(yesterday)) {
					tag = "昨天"; // 昨天
				} else if (inListTag.compareTo(yesterday) < 0 && inListTag.compareTo(lastWeek) >= 0) {
					tag = "过去一周";// 本周前
				}
			}
		}
		return tag;
	}

	/**
	 * 为游戏数据创建列表项
	 * @param data
	 * @return
	 */
	protected TagItem<Game> newDataItem(Game data) {
		return new TagItem<Game>(data) {

			@Override
			protected String getTagStr(Game data) {
				return readTagStr(data);
			}

			protected String readTagStr(Game t) {
				return t.getTagStr();
			}

		};
	}
	

	@Override
	protected void onItemSelected(TagItem tagItem) {
		// Only game rows react; tapping a group label does nothing.
		if (!tagItem.isTag()) {
			// 打开游戏详情并统计
			GameDetailActivity.startGameDetail(getActivity(), ((Game) tagItem.getT()).getGameId());
			Analytics.trackEventWithAttribute(getActivity(),"goGameDetailEvent", "goGameDetailEvent", "新游表");
		}
	}

	@Override
	protected void onPrepareList() {
		// 初始化列表数据加载器
		listLoader = new GameFirstScheduler() {

			@Override
			protected void onFailed(int err, String errorMsg) {
				onLoadError(err, errorMsg);
			}

			@Override
			protected void onSuccess(List<Game> data, boolean isCache, boolean hasNext) {
				refreshDates();
				List<Game> f = new ArrayList<Game>();
				for (Game g : data) {
					// 本地分组
					g.setTagStr(tagLabelFor(g.isHot(), dateType, g.getDownloadUrl()));
					/*
					 * 1=>热门 2=>今天 3=>未来一周 4=>过去一周 5=>其他
					 */
					if (dateType == 1) {// 全部日期
						if (g.isHot()) {
							g.setVisitCount(1);// 热门
						} else if (today.equals(g.getDownloadUrl())) {
							g.setVisitCount(2);// 今天
						} else if (g.getDownloadUrl().compareTo(today) > 0 && g.getDownloadUrl().compareTo(nextWeek) <= 0) {// 本周后  7天
							g.setVisitCount(3);
						} else if (g.getDownloadUrl().compareTo(today) < 0 && g.getDownloadUrl().compareTo(lastWeek) >= 0) {
							g.setVisitCount(4);// 本周前
						} else {
							g.setVisitCount(5);// 其他
						}
						if (g.getVisitCount() < 3) {
							f.add(g);
						}

					} else {
						f.add(g);
					}
				}
				// 10 matches the page size requested in loadData. Dropping games for dateType 1
				// can leave a full page with fewer than 10, which then passes false.
				if (f.size() < 10) {
					onDataLoaded(f, false, hasNext);
				} else {
					onDataLoaded(f, true, hasNext);
				}
			}

		};
	}

	@Override
	protected HolderPinnedAdapter<Game> createAdapter() {
		return new NewGameListAdapter(getActivity());
	}

	@Override
	protected void loadData(int index) {
		// Uses listLoader, so onPrepareList must already have run; index picks the page.
		listLoader.requestGameFirst(dateType, 10, index);
	}

    @Override
    protected TagItem createTagItem(Object t) {
        return newDataItem((Game) t);
    }

    /**
     * 设置日期类型
     */
    public void setDateType(int tag) {
        // Called right after construction in NewGameTabsFragment, before any load, since both the
        // request and the labels read it.
        this.dateType = tag;

    }
    
}

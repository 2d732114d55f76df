/*
 * Shows a paged, pull-to-load list of games filtered by category, sort values and a keyword.
 * loadPage asks the loader for pages of 10 using the fields last set by setQuery. A page with
 * fewer than 10 games is reported as the last one. Tapping a game opens its detail screen.
 */
package com.privara.activity.games.category;

import com.privara.activity.games.GameListAdapter;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.base.fragment.PullListFragment;
import com.privara.game.state.Game;
import com.privara.libs.base.adapter.Adapter;
import com.privara.module.games.list.GameListScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class CategoryGameFragment extends PullListFragment {
	private int categoryId;
	/**
	 * Created in onListReady; loadPage dereferences it, so pages can only load after that
	 * callback.
	 */
	private GameListScheduler loader;
	//排序方式
	private int currentPage = 1;
	private int sortType = 0;
	private String keyword = "";
	/***************************************************************
	 * 继承下来的事件方法
	 ***************************************************************/
	@Override
	protected void onListReady() {
		loader = new GameListScheduler() {
			
			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				onLoadError(errorCode, errorMsg);
			}
			
			@Override
			protected void onSuccess(List<Game> data, boolean goon, boolean orderByLevel) {
				// The scheduler's goon flag is ignored; for example, 7 games end paging, while
				// exactly 10 allow another request.
				if (data.size() < 10) {
					onDataLoaded(data, false, orderByLevel);
				} else {
					onDataLoaded(data, true, orderByLevel);
				}
			}
		};
	}
	/***************************************************************
	 * 逻辑支配方法
	 ***************************************************************/
	public void setQuery(int orderType, int page, String filter){
		// Stored by position: orderType goes to currentPage, page goes to sortType and filter goes
		// to keyword.
		this.currentPage = orderType;
		this.sortType = page;
		this.keyword = filter;
		hasNetwork();
	}
	@Override
	protected void loadPage(int page, boolean forward) {
		// Arguments in order: category, page size 10, requested page, then the three values from
		// setQuery.
		loader.loadFilteredPage(categoryId, 10, page, currentPage, sortType, keyword);
	}
	
	/***************************************************************
	 * 系统控件的响应事件处理
	 ***************************************************************/
	protected void onGameClick(Game game) {
		// A null game is ignored, so nothing opens and nothing is tracked.
		if (game != null) {
			GameDetailActivity.startGameDetail(getActivity(), game.getGameId());
			Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "找游戏");
		}
	}
	@Override
	protected void onItemSelected(Object item) {
		// The cast holds because createAdapter supplies a GameListAdapter of Game items.
		onGameClick((Game) item);
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/* (non-Javadoc)
	 * @see com.privara.base.fragment.PullListFragment#createAdapter()
	 */
	@Override
	public Adapter<Game> createAdapter() {
		Adapter<Game> b = new GameListAdapter(getActivity());
		return b;
	}
}

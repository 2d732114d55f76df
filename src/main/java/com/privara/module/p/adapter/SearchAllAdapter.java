/*
 * Builds the mixed search list from three child search adapters: one for gifts, one for activities
 * and one for games. search parses the keyword into an ordered tab list, clears the children and
 * loads the first tab. loadListener rebuilds the flat item list after each result and starts the
 * next tab; after the last tab it reports upward. buildItems flattens title rows, child rows and
 * expand/collapse footers into one list, recording where each child's rows begin so that getView
 * and onItemClick can map positions back to the child. reset must run before search, since it
 * installs loadListener and the 5-row caps on the children.
 */
package com.privara.module.p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.model2.Questionnaire;
import com.privara.game.state.Game;
import com.privara.module.search.SearchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 全部标签下的数据适配器。
 * 
 */
public class SearchAllAdapter extends BaseSearchAdapter<Object> {
	private final GiftAdapter giftLoader;
	private final GameAdapter gameLoader;
	private final GiftSearchAdapter actLoader;
	private final SearchKeyword keywordParser;
	private final List<String> tabs;
	/**
	 * Index of each child's first data row in the flat list, or -1 when that child has no rows.
	 */
	private int gameOffset = 0, giftOffset = 0, actOffset = 0;
	/**
	 * Index into tabs of the next child to load.
	 */
	private int nextTab = 0;
	private int searchType;

	public SearchAllAdapter(Context context) {
		super(context);

		giftLoader = new GiftAdapter(context);
		gameLoader = new GameAdapter(context);
		actLoader = new GiftSearchAdapter(context);
		keywordParser = new SearchKeyword();
		tabs = new ArrayList<String>();
	}

	private View getHeaderView(int position, View contentView) {
		HeaderHolder holder = null;
		if (contentView == null) {
			contentView = View.inflate(getContext(),
					R.layout.it_searchall_header, null);
			holder = new HeaderHolder();
			holder.titleView = (TextView) contentView.findViewById(R.id.tv_title);
			contentView.setTag(holder);
		} else {
			holder = (HeaderHolder) contentView.getTag();
		}

		TitleItem title = (TitleItem) getItem(position);
		holder.titleView.setText(title.title);
		return contentView;
	}

	private View getFooterView(int position, View contentView) {
		FooterHolder holder = null;
		if (contentView == null) {
			contentView = View.inflate(getContext(), R.layout.it_search_footer,
					null);
			holder = new FooterHolder();
			holder.label = (TextView) contentView.findViewById(R.id.tv_text);
			holder.arrow = (ImageView) contentView.findViewById(R.id.iv_arrow);
			contentView.setTag(holder);
		} else {
			holder = (FooterHolder) contentView.getTag();
		}

		ExpandableSection section = (ExpandableSection) getItem(position);
		if (section.expanded) {
			holder.label.setText("收起");
			holder.arrow.setImageResource(R.drawable.ic_arrows_up);
		} else {
			holder.label.setText("展开");
			holder.arrow.setImageResource(R.drawable.ic_arrows_down_blue);
		}
		return contentView;
	}

	private void loadTab(int tabIdx) {
		// Any tab name other than gift or acts loads games.
		String tab = tabs.get(tabIdx);
		if ("gift".equals(tab)) {
			giftLoader.search(keywordParser.getKeyword(), searchType);
		} else if ("acts".equals(tab)) {
			actLoader.search(keywordParser.getKeyword(), searchType);
		} else {
			gameLoader.search(keywordParser.getKeyword(), searchType);
		}
	}

	private boolean buildItems() {
		// Example: with tabs game then gift, 7 games capped at 5 and 2 gifts, the list holds a
		// title at 0, games at 1-5, a footer at 6, a title at 7 and gifts at 8-9. So gameOffset is
		// 1 and giftOffset is 8.
		gameOffset = giftOffset = actOffset = -1;
		List<Object> items = new ArrayList<Object>();
		
		for (String tab : tabs) {
			if ("gift".equals(tab)) {
				if (giftLoader.getDataSize() > 0) {
					items.add(new TitleItem("礼包"));
					giftOffset = items.size();
					
					List<Questionnaire> gifts = giftLoader.getDataList();
					int dataSize = giftLoader.getDataSize();
					// Only sections with more than 5 rows get a footer. A positive limit shows the
					// first limit rows (5 after reset) as a collapsed section; no limit shows all
					// rows as an expanded section.
					if (dataSize > 5) {
						if (giftLoader.getLimit() > 0) {
							items.addAll(gifts.subList(0, giftLoader.getLimit()));
							items.add(new ExpandableSection("礼包", false, giftLoader));
						} else {
							items.addAll(gifts);
							items.add(new ExpandableSection("礼包", true, giftLoader));
						}
					} else {
						items.addAll(gifts);
					}
				}
			} else if ("acts".equals(tab)) {
				if (actLoader.getDataSize() > 0) {
					items.add(new TitleItem("活动"));
					actOffset = items.size();
					
					List<Questionnaire> acts = actLoader.getDataList();
					int dataSize = actLoader.getDataSize();
					if (dataSize > 5) {
						if (actLoader.getLimit() > 0) {
							items.addAll(acts.subList(0, actLoader.getLimit()));
							items.add(new ExpandableSection("活动", false, actLoader));
						} else {
							items.addAll(acts);
							items.add(new ExpandableSection("活动", true, actLoader));
						}
					} else {
						items.addAll(acts);
					}
				}
			} else {
				if (gameLoader.getDataSize() > 0) {
					items.add(new TitleItem("游戏"));
					gameOffset = items.size();

					List<Game> games = gameLoader.getDataList();
					int dataSize = gameLoader.getDataSize();
					if (dataSize > 5) {
						if (gameLoader.getLimit() > 0) {
							items.addAll(games.subList(0, gameLoader.getLimit()));
							items.add(new ExpandableSection("游戏", false, gameLoader));
						} else {
							items.addAll(games);
							items.add(new ExpandableSection("游戏", true, gameLoader));
						}
					} else {
						items.addAll(games);
					}
				}
			}
		}
		boolean hasData = items.size() > 0;
		setData(items);
		return hasData;
	}
	
	private final SearchListener loadListener = new SearchListener() {
		@Override
		public void onSearchStarted(String keyword) {
		}
		
		@Override
		public void onSearchResult(boolean hasResult, boolean allLoaded) {
			boolean hasData = buildItems();
			// Children load one after another: each result starts the next tab. Only after the
			// last tab does the adapter report, always with allLoaded true.
			if (nextTab < tabs.size()) {
				loadTab(nextTab);
				nextTab++;
			} else {
				SearchAllAdapter.this.onSearchResult(hasData, true);
			}
		}
		
		@Override
		public void onSearchCancelled() {
		}

		@Override
		public void onSuggestionSelected(String sug) {
		}
	};

	@Override
	public void search(String keyword, int searchType) {
		this.searchType = searchType;
		keywordParser.parse(keyword);
		DebugLogger.logDebug("Search for：" + keywordParser.toString());
		tabs.clear();
		// A keyword that names gifts or activities limits the tabs to what it names, adding games
		// only if they are named too. Otherwise all three are searched, with games first.
		if (keywordParser.hasGift() || keywordParser.hasActivity()) {
			if (keywordParser.hasGift()) {
				tabs.add("gift");
			}

			if (keywordParser.hasActivity()) {
				tabs.add("acts");
			}

			if (keywordParser.hasGame()) {
				tabs.add("game");
			}
		} else {
			tabs.add("game");
			tabs.add("gift");
			tabs.add("acts");
		}

		// Clearing drops the previous keyword's rows, so buildItems never mixes results from two
		// keywords.
		giftLoader.clear();
		actLoader.clear();
		gameLoader.clear();
		nextTab = 0;
		loadTab(nextTab);
		nextTab++;
	}

	@Override
	public void reset() {
		nextTab = 0;

		// The cap of 5 makes each section start collapsed. Setting loadListener on each child
		// replaces any listener set by earlier ExpandableSection footers.
		giftLoader.setLimit(5);
		gameLoader.setLimit(5);
		actLoader.setLimit(5);
		
		giftLoader.setListener(loadListener);
		gameLoader.setListener(loadListener);
		actLoader.setListener(loadListener);
		
		giftLoader.reset();
		actLoader.reset();
		gameLoader.reset();
	}

	@Override
	public boolean isPageable() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof TitleItem) {
			return 0;
		} else if (item instanceof ExpandableSection) {
			return 1;
		} else if (item instanceof Game) {
			return 2;
		} else if (item instanceof Questionnaire) {
			// Questionnaire rows with id 0 are treated as activities and the rest as gifts.
			// getViewTypeCount must stay 5 to cover types 0 to 4.
			return ((Questionnaire) item).getId() == 0 ? 3 : 4;
		}
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			return getHeaderView(position, contentView);
		case 1:
			return getFooterView(position, contentView);
		case 2:
			// Subtracting the offset turns the flat position into the child's own index, so the
			// child's getView and getItem see positions starting from 0.
			position -= gameOffset;
			return gameLoader.getView(position, contentView, null);
		case 3:
			position -= actOffset;
			return actLoader.getView(position, contentView, null);
		case 4:
			position -= giftOffset;
			return giftLoader.getView(position, contentView, null);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (getItemViewType(position)) {
		case 0:
			break;
		case 1:
			ExpandableSection section = (ExpandableSection) getItem(position);
			BaseSearchAdapter<?> adapter = null;
			if ("礼包".equals(section.title)) {
				adapter = giftLoader;
			} else if ("活动".equals(section.title)) {
				adapter = actLoader;
			} else {
				adapter = gameLoader;
			}
			// Collapsing caps the child at 5 again. Expanding lifts the cap to show the rows
			// already held. When the cap is already lifted, the section was fully shown but not
			// all loaded, so the child fetches its next page, and that result rebuilds the list
			// through the footer's listener.
			if (section.expanded) {
				adapter.setLimit(5);
				buildItems();
			} else {
				if (adapter.getLimit() < 0) {
					adapter.setLimit(-1);
					adapter.search(keywordParser.getKeyword(), searchType);
				} else {
					adapter.setLimit(-1);
					buildItems();
				}
			}
			break;
		case 2:
			position -= gameOffset;
			gameLoader.onItemClick(parent, view, position, id);
			break;
		case 3:
			position -= actOffset;
			actLoader.onItemClick(parent, view, position, id);
			break;
		case 4:
			position -= giftOffset;
			giftLoader.onItemClick(parent, view, position, id);
			break;
		}
	}

	class HeaderHolder {
		TextView titleView;
	}

	class TitleItem {
		final String title;
		public TitleItem(String title) {
			this.title = title;
		}
	}
	
	class FooterHolder {
		TextView label;
		ImageView arrow;
	}
	
	class ExpandableSection implements SearchListener {
		final String title;
		final BaseSearchAdapter<?> adapter;
		boolean expanded = false;
		
		/**
		 * An expanded footer only stays expanded when the child reports that everything is loaded;
		 * otherwise it offers expand again, and a click then fetches more. Registering as the
		 * child's listener sends later results here instead of to loadListener, until reset is
		 * called.
		 */
		public ExpandableSection(String title, final boolean expand, final BaseSearchAdapter<?> adapter) {
			this.title = title;
			this.expanded = expand;
			this.adapter = adapter;
			adapter.setListener(this);
			
			if (expand) {
				if (!adapter.isAllLoaded()) {
					this.expanded = false;
				}
			}
		}

		@Override
		public void onSuggestionSelected(String sug) {
		}
		
		@Override
		public void onSearchStarted(String keyword) {
		}
		
		@Override
		public void onSearchResult(boolean hasResult, boolean allLoaded) {
			// Any further page from the child just rebuilds the flat list.
			buildItems();
		}
		
		@Override
		public void onSearchCancelled() {
		}
	}
}

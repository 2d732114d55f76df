/*
 * Shows a list of Feeds handed in by setData and opens the matching detail screen when a row is
 * tapped. onCreateView only finds the ListView, and onActivityCreated builds the adapter from the
 * stored feeds, so setData must come first. gameId travels on to the series and video screens.
 */
package com.privara.activity.games.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.fragment.BaseFragment;
import com.privara.game.state.Feed;

import java.util.List;

/**
 * 文章列表fragment
 * 
 */
public class ArticleListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView = null;

	private ArticleListAdapter adapter = null;

	private List<Feed> feeds = null;

	/**
	 * Stays -1 unless setData supplies a game id.
	 */
	private int gameId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_single_list, null);
		listView = (ListView) view.findViewById(R.id.listview);
		return view;
	}

	/**
	 * Must be called before onActivityCreated runs, which hands the feeds to a new adapter; later
	 * calls do not refresh the list.
	 */
	public void setData(List<Feed> feeds, int gid) {
		this.gameId = gid;
		this.feeds = feeds;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		adapter = new ArticleListAdapter(getActivity());
		adapter.setData(feeds);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes the adapter's current data, which is the feeds list given to setData.
		Feed feed = adapter.getItem(position);

		// Same routing as SeriesListActivity.onItemClick.
		if (feed.isSeries()) {
			SeriesListActivity.start(getActivity(), feed.getArticleId(),
					feed.getTitle(), feed.getTypeId(), gameId);
		}
		else if (feed.isVideo() && 5 == feed.getTypeId()) {
			GameVideoDetail.start(getActivity(), feed.getArticleId(), gameId);
		}
		else {
			GameArticleDetail.start(getActivity(), feed.getArticleId(),
					feed.getTypeId());
		}
	}

}

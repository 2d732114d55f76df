/*
 * Shows the current user's forum topics in a pull-to-refresh list, loaded in pages of PAGE_SIZE
 * through a TopicListScheduler, and opens a topic's detail on row click. Loaded pages are
 * collected in topics, and the whole list is handed to the adapter after each success.
 * Pull-to-refresh and hasNetwork start over at page 1 through reload, which clears topics;
 * reaching the last item loads the current page unless a short page has marked the end.
 */
package com.privara.activity.community.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.community.adapter2.MyTopicsAdapter;
import com.privara.activity.games.detail.GamePicturesActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.game.state.Detail;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.module.forum.TopicListScheduler;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class MyTopicsFragment extends LoadingFragment {

	private static final int PAGE_SIZE = 20;
	private View rootView;
	private PullToRefreshListView listView;
	private MyTopicsAdapter adapter;
	private boolean reachedEnd = false;
	private boolean loading = false;
	private int page = 1;
	/**
	 * Holds every page loaded since the last reload; it is created in initViews, so reload must
	 * not run before initViews.
	 */
	private List<Detail> topics = null;
	private TopicListScheduler loader = null;

	@Override
	public View createContentView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fg_my_topics, null);
		return rootView;
	}

	public void openPictures(List<String> pictures, int choosed) {
		GamePicturesActivity.startPictures(getActivity(), pictures, choosed);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(rootView);
	}

	@Override
	public boolean hasNetwork() {
		if (!loading) {
			reload();
			return true;
		}
		return false;
	}

	private void reload() {
		loading = true;
		page = 1;
		reachedEnd = false;
		// Cleared before the request so the first page after a reload is not appended to the old
		// rows.
		topics.clear();
		loadPage(page);
	}

	private void initViews(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.list_my_topics);
		listView.setOnLastItemVisibleListener(new TopicsLoadMoreListener());
		listView.setOnRefreshListener(new TopicsRefreshListener());
		listView.setOnItemClickListener(itemClickListener);
		adapter = new MyTopicsAdapter(this);
		listView.setAdapter(adapter);
		topics = new ArrayList<Detail>();

		createTopicLoader();

		page = 1;
		showEmpty();
		loader.loadTopics(UserCenter.getCurrentUid(), page, PAGE_SIZE);

	}

	private void loadPage(int page) {
		if (!loading) {
			loading = true;
		}
		loader.loadTopics(UserCenter.getCurrentUid(), page, PAGE_SIZE);

	}

	private void updateEmptyState() {
		if (adapter.getCount() == 0) {
			showLoading();
			hideLoading();
		} else {
			showNetworkError();
			finishPage();
		}
	}

	private class TopicsRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {
		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			if (!loading) {
				reload();
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	private class TopicsLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Skipped while a request runs or once a short page has set reachedEnd; in both cases
			// the refresh indicator is ended.
			if (!loading && !reachedEnd) {
				loading = true;
				loadPage(page);
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	private void createTopicLoader() {
		loader = new TopicListScheduler() {
			@Override
			protected void onFailed(int what, String content) {
				onRetry();
				listView.onRefreshComplete(false);
				loading = false;
				updateEmptyState();
			}

			@Override
			protected void onSuccess(List<Detail> data, boolean hasNextPage, boolean isCached) {
				listView.onRefreshComplete();
				loading = false;
				onRetry();
				// The new page is appended to topics and the full list is passed to setData, so
				// the adapter receives every row loaded so far.
				topics.addAll(data);
				adapter.setData(topics);

				// page becomes the number of the next page to request: after page 1 succeeds it is
				// 2.
				page += 1;
				// With PAGE_SIZE 20, a page of 13 items sets reachedEnd and stops load-more
				// requests until a reload.
				if (data.size() < PAGE_SIZE) {
					reachedEnd = true;
				}

				updateEmptyState();
			}
		};
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
			// skip the list's header row (the pull-to-refresh header)
			index -= 1;
			// After the decrement a click on the header gives -1, which is ignored, as are clicks
			// when the adapter is empty.
			if (adapter.getCount() > 0 && index >= 0) {
				Detail item = adapter.getItem(index);
				TopicDetail.startWithTid(getActivity(), item.getTitle());
			}
		}
	};

}

/*
 * Loads list data page by page into a pull-to-refresh list, with the paging rules in the base
 * class and the data handling in subclasses. onActivityCreated wires the listeners, gets the
 * adapter from createAdapter and asks for page 1. Subclasses fetch in loadData and answer through
 * onDataLoaded, or through refreshFooter on failure. Either one updates the rows and the footer
 * and then calls finishLoading. The loading flag is shared by every entry point and blocks
 * overlapping requests: pull-to-refresh and hasNetwork restart at page 1, and reaching the last
 * row asks for the current pageIndex.
 */
package com.privara.base.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListFragment<T> extends LoadingFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<CompatibleListView> {

	/**
	 * Set by loadPage and cleared only by finishLoading(false) or resetPage; while it is true,
	 * every new page request is dropped.
	 */
	private boolean loading = false;
	private PullToRefreshListView listView;
	private HolderPinnedAdapter<T> adapter;

	private View footerView;
	/**
	 * One-based index of the next page to request; onDataLoaded advances it, and the refresh paths
	 * reset it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Taken from the latest onDataLoaded; it gates onLastItemVisible and decides whether the
	 * footer is shown.
	 */
	private boolean hasMore = true;

	/**
	 * The caller sets the flag, the pull-refresh animation always ends, and the state calls are
	 * chosen by whether the adapter holds any rows.
	 */
	private void finishLoading(boolean isLoading) {
		loading = isLoading;
		onRetry();
		listView.onRefreshComplete();
		if (adapter.getCount() > 0) {
			showNetworkError();
			finishPage();
		} else {
			showLoading();
			hideLoading();
		}
	}

	private void loadPage(int pageIndex) {
		// The flag is set before loadData, so a subclass that answers synchronously still clears
		// it through onDataLoaded.
		if (!loading) {
			loading = true;
			loadData(pageIndex);
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		return inflater.inflate(getLayoutId(), null);
	}

	/**
	 * errorCode and errorMessage are not read here; the footer follows the same rule as
	 * onDataLoaded, and the loading flag is always cleared.
	 */
	protected void refreshFooter(int errorCode, String errorMessage) {
		if (adapter.getCount() > 0 && this.hasMore) {
			this.footerView = ViewUtils.addFooterView(listView.getContext(), listView.getRefreshableView(), this.footerView, R.layout.wellezo_pt_public_list_footer);
		} else {
			this.footerView = ViewUtils.removeFooterView(listView.getRefreshableView(), this.footerView);
		}
		finishLoading(false);
	}

	protected abstract void onItemClicked(TagItem<T> tagItem);

	protected void onDataLoaded(List<T> datas, boolean hasMore, boolean isLoading) {
		// Returning here leaves the loading flag set.
		if (!BaseActivity.isActivityAlive(getActivity()))
			return;

		this.hasMore = hasMore;
		// On page 1 the old rows are cleared even when the new batch is empty.
		if (pageIndex == 1)
			adapter.clear();

		// When isLoading is true the index stays put and the flag stays set. A normal page 1
		// delivery with false gives pageIndex 2 and loading false.
		if (!isLoading)
			pageIndex++;

		if (datas != null && datas.size() > 0) {
			List<TagItem<T>> list = new ArrayList<TagItem<T>>();
			for (T t : datas)
				list.add(toTagItem(t));
			if (isRefreshMode())
				adapter.setData(list);
			else {
				if (adapter.getCount() > 0)
					adapter.addData(list);
				else
					adapter.setData(list);
			}
		}

		// The footer needs both rows and more pages, so an empty list never shows one.
		if (adapter.getCount() > 0 && this.hasMore) {
			this.footerView = ViewUtils.addFooterView(listView.getContext(), listView.getRefreshableView(), this.footerView, R.layout.wellezo_pt_public_list_footer);
		} else {
			this.footerView = ViewUtils.removeFooterView(listView.getRefreshableView(), this.footerView);
		}
		finishLoading(isLoading);
	}

	protected int getLayoutId() {
		return R.layout.fg_listview;
	}

	protected Drawable getDividerDrawable() {
		return null;
	}

	public HolderPinnedAdapter<T> getAdapter() {
		return adapter;
	}

	protected int getPageIndex() {
		return pageIndex;
	}

	protected boolean isRefreshMode() {
		return false;
	}

	protected abstract HolderPinnedAdapter<T> createAdapter();

	protected abstract void initLoader();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader runs before the list view or the adapter exists.
		initLoader();
		listView = (PullToRefreshListView) getView().findViewById(R.id.plv_listview);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		Drawable drawable = getDividerDrawable();
		if (drawable != null)
			listView.getRefreshableView().setDivider(drawable);
		listView.setOnItemClickListener(this);
		this.adapter = createAdapter();
		listView.setAdapter(adapter);
		pageIndex = 1;
		showEmpty();
		hideLoading();
		loadPage(pageIndex);
	}

	protected abstract void loadData(int pageIndex);

	protected abstract TagItem<T> toTagItem(T t);

	/*******************
	 * Listener
	 *******************/

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions run one ahead of adapter positions, so position 0 is ignored, and only
		// adapter view type 1 reaches onItemClicked.
		if (position > 0 && 1 == adapter.getItemViewType(position - 1)) {
			onItemClicked(adapter.getItem(position - 1));
		}
	}

	@Override
	public void onLastItemVisible() {
		// pageIndex was already advanced by onDataLoaded, so this asks for the following page.
		if (hasMore)
			loadPage(pageIndex);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
		if (!loading) {
			pageIndex = 1;
			loadPage(pageIndex);
		} else {
			// A pull made during a load is ended at once instead of being queued.
			listView.onRefreshComplete();
		}
	}

	@Override
	public boolean hasNetwork() {
		// Returns whether a reload from page 1 was actually started.
		boolean ret = true;
		if (!loading) {
			pageIndex = 1;
			loadPage(pageIndex);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Back to page 1 with the loading flag cleared, so a following hasNetwork always reloads.
	 */
	public void resetPage() {
		pageIndex = 1;
		loading = false;
	}
}

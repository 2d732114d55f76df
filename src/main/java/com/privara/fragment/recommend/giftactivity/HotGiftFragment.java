/*
 * Shows the hot gift list as pages in a pull-to-refresh list, filled through
 * ProductRecommendScheduler.requestHotProducts with the flag true and the current user's uid.
 * initViews, run from onActivityCreated, wires the listeners and adapter, builds the loader and
 * asks for page 1. Refresh and hasNetwork restart at page 1, and the last visible item asks for
 * the next page, unless loading is set. On success the callbacks replace or append rows and
 * advance page; on failure they show the server's message as a toast, and both end in
 * updateFooter.
 */
package com.privara.fragment.recommend.giftactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.privara.R;
import com.privara.base.fragment.LoadingFragment;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.module.gift.ProductRecommendScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

/**
 * 礼包列表，下拉刷新，滑到底部加载下一页
 */
public class HotGiftFragment extends LoadingFragment {
	private View rootView;
	/**
	 * true from requestPage until either callback runs; it gates refresh, hasNetwork and last-item
	 * requests.
	 */
	private boolean loading = false;
	/**
	 * Becomes true once a reply holds fewer than pageSize rows, and is reset by refresh or
	 * hasNetwork.
	 */
	private boolean noMoreData = false;
	/**
	 * The next page to fetch; a successful load increments it, and a failure leaves it so the same
	 * page is retried.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private PullToRefreshListView listView;
	private GiftListAdapter adapter;
	private ProductRecommendScheduler loader;
	/**
	 * Footer views owned by ViewUtils calls, which return the view to keep here for later reuse or
	 * removal.
	 */
	private View footer, emptyFooter;

	private void createLoadCallback() {
		loader = new ProductRecommendScheduler() {
			@Override
			protected void onProductsLoaded(
					List<Questionnaire> products, boolean hasMore) {
				onRetry();
				finishPage();
				listView.onRefreshComplete();
				loading = false;
				// The page just requested decides the mode: 1 replaces the list, higher numbers
				// append to it.
				if (page > 1) {
					adapter.addData(products);
				} else {
					adapter.setData(products);
				}
				page++;
				// With pageSize 10, a reply of 10 rows leaves paging open, while 9 or fewer closes
				// it.
				if (products.size() < pageSize) {
					noMoreData = true;
				}
				updateFooter();
			}

			@Override
			protected void onFailed(int errCode, String errMsg) {
				// Unlike the two sibling fragments, a failure here also shows errMsg as a short
				// toast.
				ToastUtils.showShort(errMsg);
				onRetry();
				listView.onRefreshComplete(false);
				loading = false;
				updateFooter();
			}
		};
	}

	private void updateFooter() {
		// With rows, the loading footer is shown only while noMoreData is false. Without rows,
		// only the empty view remains.
		if (adapter.getCount() > 0) {
			// show footer
			ViewUtils.removeEmptyFooterView(listView.getRefreshableView(), emptyFooter);
			if (!noMoreData) {
				footer = ViewUtils.addFooterView(listView.getContext(),
						listView.getRefreshableView(), footer,
						R.layout.wellezo_pt_public_list_footer);
			} else {
				footer = ViewUtils.removeFooterView(listView.getRefreshableView(), footer);
			}
		} else {
			// show empty footer
			emptyFooter = ViewUtils.addEmptyFooterView(
					listView.getContext(), listView.getRefreshableView(),
					emptyFooter, R.layout.pt_single_image_empty,
					R.id.public_single_image_parent, 280);
			footer = ViewUtils.removeFooterView(listView.getRefreshableView(), footer);
		}
		if (adapter.getDataList() == null || adapter.getDataList().size() == 0) {
			showLoading();
			hideLoading();
		} else {
			showNetworkError();
			finishPage();
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.gift_public_activity_listview);
		listView.setOnLastItemVisibleListener(new HotGiftLastItemListener());
		listView.setOnRefreshListener(new HotGiftRefreshListener());
		adapter = new GiftListAdapter(getActivity());
		listView.setAdapter(adapter);
		page = 1;
		showEmpty();
		hideLoading();
		noMoreData = false;
		// The loader must exist before requestPage, which calls it straight away.
		createLoadCallback();
		requestPage();
	}

	private void requestPage() {
		// Flagged first so that listener events arriving before the reply are ignored.
		loading = true;
		loader.requestHotProducts(page, pageSize, true, UserCenter.getCurrentUid());
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.at_gift_public_listview, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		initViews();
	}

	@Override
	public boolean hasNetwork() {
		// Restarts from page 1 when idle, and reports true in every case.
		if (!loading) {
			page = 1;
			noMoreData = false;
			requestPage();
		}
		return true;
	}

	private class HotGiftRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			// Ignored while a request runs, so a pull during loading does not reset paging.
			if (!loading) {
				page = 1;
				noMoreData = false;
				requestPage();
			}

		}

	}

	private class HotGiftLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Both checks must pass: no request may be running and the last page must not have
			// been reached.
			if (!loading && !noMoreData) {
				requestPage();
			}
		}

	}

}

/*
 * Shows the latest gift list in the same paged pull-to-refresh form, requesting requestHotProducts
 * with the flag false and the current user's uid. onActivityCreated calls initViews, which sets
 * listeners and a GiftListAdapter, creates the loader and fetches page 1. Pull-to-refresh and
 * hasNetwork start over at page 1, and the last visible item loads the next page, each only while
 * loading is false. The loader's success callback fills or extends the adapter and advances page,
 * the failure callback keeps page, and both finish with updateFooter.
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

import java.util.List;

/**
 * 礼包列表，下拉刷新，滑到底部加载下一页
 */
public class LatestGiftFragment extends LoadingFragment {
	private View rootView;
	/**
	 * Raised in requestPage and lowered in both callbacks; it keeps refresh and paging from
	 * starting a second request.
	 */
	private boolean loading = false;
	/**
	 * Marks that the last reply was short; last-item requests stop until a refresh or hasNetwork
	 * resets it.
	 */
	private boolean noMoreData = false;
	/**
	 * Next page number; only a successful load moves it forward.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private PullToRefreshListView listView;
	private GiftListAdapter adapter;
	private ProductRecommendScheduler loader;
	/**
	 * Views that ViewUtils adds and removes; each add or remove call returns the view to keep for
	 * the next update.
	 */
	private View footer, emptyFooter;

	private void createLoadCallback() {
		loader = new ProductRecommendScheduler() {
			@Override
			protected void onProductsLoaded(
					List<Questionnaire> products, boolean hasMore) {
				onRetry();
				finishPage();
				// Passes true on success, where the failure callback passes false.
				listView.onRefreshComplete(true);
				loading = false;
				// page 1 replaces the rows and later pages append; a refresh sets page to 1, so
				// its reply replaces the list.
				if (page > 1) {
					adapter.addData(products);
				} else {
					adapter.setData(products);
				}
				page++;
				// A reply shorter than pageSize ends paging: 4 rows against 10 sets noMoreData.
				if (products.size() < pageSize) {
					noMoreData = true;
				}
				updateFooter();
			}

			@Override
			protected void onFailed(int errCode, String errMsg) {
				onRetry();
				// page is left unchanged, so the next scroll or refresh repeats the failed page.
				listView.onRefreshComplete(false);
				loading = false;
				updateFooter();
			}
		};
	}

	private void updateFooter() {
		// The footer shown depends on whether the adapter holds rows and whether more pages may
		// exist.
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
		listView.setOnLastItemVisibleListener(new LatestGiftLastItemListener());
		listView.setOnRefreshListener(new LatestGiftRefreshListener());
		adapter = new GiftListAdapter(getActivity());
		listView.setAdapter(adapter);
		// page is reset here, so the first request for the new adapter always asks for page 1.
		page = 1;
		showEmpty();
		hideLoading();
		noMoreData = false;
		createLoadCallback();
		requestPage();
	}

	private void requestPage() {
		// The flag is raised before the loader call so that overlapping listener events are
		// skipped.
		loading = true;
		// Same loader call as the hot list, but with the third argument false.
		loader.requestHotProducts(page, pageSize, false, UserCenter.getCurrentUid());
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
		// When idle, resets paging and reloads from page 1; returns true whether or not a request
		// was made.
		if (!loading) {
			page = 1;
			noMoreData = false;
			requestPage();
		}
		return true;
	}

	private class LatestGiftRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			// Skipped while a load runs, keeping page consistent with the reply still to come.
			if (!loading) {
				page = 1;
				noMoreData = false;
				requestPage();
			}

		}

	}

	private class LatestGiftLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Loads the next page only when idle and more pages may exist.
			if (!loading && !noMoreData) {
				requestPage();
			}
		}

	}

}

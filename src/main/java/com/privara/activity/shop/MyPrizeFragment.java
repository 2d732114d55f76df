/*
 * Shows the current user's account products in a pull-to-refresh list through ShopGoodAdapter,
 * fetched in pages of pageSize. Three paths restart from page 1: first setup in initLoader,
 * pull-to-refresh and hasNetwork. Reaching the last visible item asks for the next page. The
 * shared loading flag lets only one request run at a time, and every scheduler callback clears it.
 * onSuccess replaces or appends adapter data, advances pageIndex, and adds or removes the list
 * footer depending on whether more pages may exist.
 */
package com.privara.activity.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.fragment.LoadingFragment;
import com.privara.model2.Task;
import com.privara.module.mall2.AccountProductListScheduler;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.wellezo.activity.debug.DebugLogger;

import java.util.List;

public class MyPrizeFragment extends LoadingFragment implements PullToRefreshBase.OnLastItemVisibleListener {
	private PullToRefreshListView listView;
	private ShopGoodAdapter adapter;
	private View footerView;
	private AccountProductListScheduler loader;
	private View prizeLayout;

	/**
	 * The next page to request. It starts at 1 and only onSuccess advances it.
	 */
	private int pageIndex = 1;

	private boolean loading = false;

	/**
	 * Set once a page returns fewer than pageSize items, which stops onLastItemVisible from
	 * requesting more.
	 */
	private boolean hasNoMore = false;

	private final int pageSize = 20;

	@Override
	public View createContentView(LayoutInflater inflater) {
		prizeLayout = inflater.inflate(R.layout.at_shop_my_prize, null);
		return prizeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (PullToRefreshListView) prizeLayout.findViewById(R.id.my_prize_list);
		adapter = new ShopGoodAdapter(getActivity());
		listView.setOnLastItemVisibleListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new MyPrizeRefreshListener());

		// Reset so a re-created view starts again from the first page with no request considered
		// in flight.
		pageIndex = 1;
		loading = false;
		hasNoMore = false;

		initLoader();
	}

	@Override
	public void onLastItemVisible() {
		// Skips the request while one is running or after the last page, so repeated scroll
		// callbacks cannot issue duplicate queries.
		if (!loading && !hasNoMore) {
			loading = true;
			loader.queryAccountProducts(pageIndex, UserCenter.getCurrentUid());
		}
	}

	private class MyPrizeRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			if (!loading) {
				pageIndex = 1;
				hasNoMore = false;
				loading = true;
				loader.queryAccountProducts(pageIndex, UserCenter.getCurrentUid());
			}
		}
	}

	@Override
	public boolean hasNetwork() {
		if (!loading) {
			loading = true;
			hasNoMore = false;
			pageIndex = 1;
			loader.queryAccountProducts(pageIndex, UserCenter.getCurrentUid());
		}
		return true;
	}

	private void initLoader() {
		if (loader == null) {
			// The scheduler is built only once. Later calls only re-issue the first-page query
			// below.
			loader = new AccountProductListScheduler() {

				@Override
				protected void onFailed(int errorCode, String errorMsg) {
					onRetry();
					finishPage();
					listView.onRefreshComplete(false);
					// Only error code 0 shows the message as a toast, while every failure is
					// logged.
					if (errorCode == 0) {
						ToastUtils.showLong(errorMsg);
					}
					DebugLogger.logError(errorMsg);
					loading = false;
					if (adapter.getCount()== 0) {
						showLoading();
						footerView =  ViewUtils.removeFooterView((ListView) listView.getRefreshableView(), footerView);
					} else {
						showNetworkError();
					}
				}

				@Override
				protected void onSuccess(List<Task> ret, boolean isFromCache, boolean isLastData) {
					onRetry();
					finishPage();
					showNetworkError();
					listView.onRefreshComplete();
					loading = false;

					// pageIndex still holds the page just answered here: page 1 replaces the list
					// and later pages are appended.
					if (pageIndex > 1) {
						adapter.addData(ret);
					} else {
						adapter.setData(ret);
					}
					pageIndex++;
					// With pageSize 20, a full page of 20 keeps paging on and shows the footer. A
					// page of 7 sets hasNoMore and removes it.
					hasNoMore = ret.size() >= pageSize ? false : true;
					if (!hasNoMore) {
						footerView = ViewUtils.addFooterView(listView.getContext(),
								(ListView) listView.getRefreshableView(), footerView,
								com.privara.R.layout.wellezo_pt_public_list_footer);
					} else {
						footerView =  ViewUtils.removeFooterView((ListView) listView.getRefreshableView(), footerView);
					}
					if (adapter.getCount()== 0) {
						showLoading();
						footerView =  ViewUtils.removeFooterView((ListView) listView.getRefreshableView(), footerView);
					}
				}
			};
		}
		// The initial first-page load runs only if nothing is already loading.
		if (!loading) {
			showEmpty();
			hideLoading();
			loading = true;
			hasNoMore = false;
			pageIndex = 1;
			loader.queryAccountProducts(pageIndex, UserCenter.getCurrentUid());
		}
	}

}

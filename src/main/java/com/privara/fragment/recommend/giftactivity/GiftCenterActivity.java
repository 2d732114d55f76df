/*
 * Shows a paged gift list in a pull-to-refresh list with a pinned header and a search bar, and
 * loads products through a ProductPagingScheduler. The page, loading and noMoreData fields are
 * shared by several callers: the first load in initViews, pull-to-refresh, the last-item listener,
 * hasNetwork and the loader callbacks. A request sets loading, and the callback clears it and
 * advances page only for results that did not come from cache. Page 1 replaces the adapter data
 * and later pages append, while hasMore decides whether the loading footer stays attached.
 */
package com.privara.fragment.recommend.giftactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshPinnedHeaderListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.module.gift.ProductPagingScheduler;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

public class GiftCenterActivity extends DataLoadActivity {
	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, GiftCenterActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Guards the refresh, last-item and hasNetwork triggers so they don't start a second request
	 * while one is outstanding; it is cleared only by a non-cache result or by a failure.
	 */
	private boolean loading = false;
	private boolean noMoreData = false;
	/**
	 * Next page to request, starting at 1. It is incremented only after a non-cache result, so a
	 * cached page 1 followed by the network page 1 both go through the replace branch.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private PullToRefreshPinnedHeaderListView listView;// 显示列表
	private View footerView; // list列表 footer

	/**
	 * Sent as the first argument of every request; initViews overwrites the -1 with the current
	 * user id before the first request.
	 */
	private int categoryId = -1; // 默认

	private PinnedGiftAdapter adapter; // 适配器

	// 数据
	private ProductPagingScheduler dataLoader; // 异步加载


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_gift_center);
		showSearchText("礼包中心");
		initTitleBar();
		addRightItem(R.drawable.ic_share);
		addRightItem(R.drawable.ic_backbag);
		initViews();

	}

	private void initViews() {
		// 列表主页
		listView = (PullToRefreshPinnedHeaderListView) findViewById(R.id.gift_listView);
		listView.getRefreshableView().setPinnedHeaderView(LayoutInflater.from(this).inflate( R.layout.pt_gift_list_pinne, listView.getRefreshableView(), false));
		listView.setVisibility(View.VISIBLE);
		View searchBar =  View.inflate(this, R.layout.pt_searchbar_ii, null);
		listView.getRefreshableView().addHeaderView(searchBar);
		new SearchBarHolder(this, 7).setClickEnabled(false);;
		listView.onRefreshComplete();

		adapter = new PinnedGiftAdapter(this);
		listView.setAdapter(adapter);
		footerView = ViewUtils.addFooterView(this, listView.getRefreshableView(),
				footerView, R.layout.wellezo_pt_public_list_footer);

		listView.setOnRefreshListener(new RefreshListener());
		listView.setOnLastItemVisibleListener(new LastItemListener());

		// The loading view covers the screen until the first callback swaps in the content, or the
		// error view when a failure leaves the adapter empty.
		hideContentView();
		showLoadingView();
		hideErrorView();
		loading = true;
		page = 1;
		categoryId = UserCenter.getCurrentUid();
		// 数据异步加载
		initDataLoader();
		dataLoader.requestProducts(categoryId, page, pageSize);
	}

	class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			if (!noMoreData && !loading) {
				loading = true;
				dataLoader.requestProducts(categoryId, page, pageSize);
			}
		}
	}

	private void initDataLoader() {
		dataLoader = new ProductPagingScheduler() {
			@Override
			protected void onProductsLoaded(List<Questionnaire> listItem, boolean hasMore, boolean fromCache) {
				listView.onRefreshComplete();
				hideLoadingView();
				showContentView();
				hideErrorView();
				// Page is 1 for both the first load and a refresh, since refresh resets it before
				// requesting, so both replace the list; any later page appends.
				if (page == 1) {
					adapter.setData(listItem);
				} else {
					adapter.addData(listItem);
				}
				// A cache hit leaves loading set and page unchanged, so the network result for the
				// same page is still expected and fills the same slot.
				if (!fromCache) {
					loading = false;
					page++;
				}
				// Without more data the footer is removed and the last-item listener stops
				// requesting; otherwise the footer is re-added.
				if (!hasMore) {
					noMoreData = true;
					footerView = ViewUtils.removeFooterView(listView.getRefreshableView(), footerView);
				} else {
					noMoreData = false;
					footerView = ViewUtils.addFooterView(GiftCenterActivity.this, 
							listView.getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer);
				}
				if(listItem.size() == 0){
				}
				// A short network page that still reports more, e.g. 6 items for a page size of
				// 10, is topped up at once with the next page, since such a list may be too short
				// to scroll to its last item.
				if(!fromCache && hasMore && listItem.size() < pageSize){
					loading = true;
					requestProducts(categoryId, page, pageSize);
				}
			}

			@Override
			protected void onFailed(int error, String e) {
				loading = false;
				listView.onRefreshComplete(false);
				hideLoadingView();

				// On failure, rows already loaded stay visible; the error view appears only when
				// nothing has been loaded.
				if (adapter.getCount() > 0) {
					hideErrorView();
					showContentView();
				} else {
					hideContentView();
					showErrorView();
				}
			}
		};
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public boolean isNoMoreData() {
		return noMoreData;
	}
	
	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}
	
	/**
	 * Index 0 is the share icon and 1 the backpack icon, in the order addRightItem was called in
	 * onCreate. The backpack opens the gift list for a logged-in user and the login screen
	 * otherwise.
	 */
	@Override
	public void onRightItemClick(int index) {
		if (index == 0) {
			ToastUtils.showShort("分享");
		} else if(index == 1){
			if (UserCenter.getInstance().isLoggedIn()) {
				GiftListHosts.start(this,0);
			} else {
				LoginActivity.start2(this);
			}
		}
	}

	/**
	 * 下拉刷新时触发
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatiblePinnedHeaderListView> {
		@Override
		public void onRefresh(PullToRefreshBase<CompatiblePinnedHeaderListView> refreshView) {
			if (!loading) {
				page = 1;
				noMoreData = false;
				loading = true;
				dataLoader.requestProducts(categoryId, page, pageSize);
			}
		}
	}

	/**
	 * Restarts loading from page 1, like a pull-to-refresh, and returns true only when a request
	 * was actually started.
	 */
	@Override
	public boolean hasNetwork() {
		if (!loading) {
			page = 1;
			noMoreData = false;
			loading = true;
			dataLoader.requestProducts(categoryId, page, pageSize);
			return true;
		}
		return false;
	}
}

/*
 * Lists the products of one shop category page by page. Pulling to refresh restarts at page 1, and
 * reaching the last item loads the next page. The title passed to start() picks the category id
 * and is also shown at the top. pageIndex, loading and noMoreData are shared by the request
 * methods and the loader callbacks: loading blocks overlapping requests, pageIndex advances only
 * on a successful response, and a short page sets noMoreData to stop further paging.
 */
package com.privara.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Task;
import com.privara.module.mall2.ProductQueryScheduler;

import java.util.List;

public class ShopListActivity extends DataLoadActivity implements PullToRefreshBase.OnLastItemVisibleListener{

	private PullToRefreshListView listView;
	private ProductQueryScheduler dataLoader = null;
	private ShopGoodRowAdapter adapter;
	/**
	 * This is the page to request next, starting at 1. onSuccess also uses it to tell a first
	 * page, which replaces the rows, from a later one, which appends.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	private View moreFooterView;
	private boolean loading = false;
	private boolean noMoreData = false;
	private String goodsTypeId;
	private View emptyFooterView;
	
	public static void start(Activity activity, String title){
		Intent intent = new Intent(activity, ShopListActivity.class);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	private void initViews() {
		
		String title = getIntent().getStringExtra("title");
		showSearchText(title);
		
		// Each known category title maps to a fixed type id. Any other title leaves goodsTypeId
		// null, and null is what gets queried.
		switch (title) {
		case "数码生活":
			goodsTypeId = "8a2135d64c46f349014c4a6907030026";
			break;
		case "游戏周边":
			goodsTypeId = "8a2135d64c46f349014c4a687bc30025";
			break;
		case "虚拟点卡":
			goodsTypeId = "8a2135d64c3a5746014c3b69c9df0001";
			break;
		case "授权商品":
			goodsTypeId = "8a7c5a7d5190aa8101519f69b5f20501";
			break;
		}

		listView = (PullToRefreshListView) findViewById(R.id.plv_listview);
		listView.setOnRefreshListener(new PullRefreshListener());
		listView.setOnLastItemVisibleListener(this);
		listView.setShowIndicator(false);
		adapter = new ShopGoodRowAdapter(this);
		listView.setAdapter(adapter);
		// dataLoader must exist before loadFirstPage(), because loadNextPage() uses it without a
		// null check.
		initDataLoader();
		
		loadFirstPage();
	}
	
	private void loadFirstPage() {
		showLoading();
		
		pageIndex = 1;
		// Clearing loading lets a first-page request start even while an earlier page request is
		// still pending.
		loading = false;
		
		loadNextPage();
	}
	
	private void loadNextPage(){
		if (!loading) {
			loading = true;
			// noMoreData is cleared at each request and set again only by a response shorter than
			// pageSize.
			noMoreData = false;
			dataLoader.queryProductsByCategory(pageIndex, pageSize, goodsTypeId);
		}
	}

	private void initDataLoader() {
		dataLoader = new ProductQueryScheduler(){

			@Override
			protected void onSuccess(List<Task> tasks, boolean fromCache, boolean hasMoreData) {
				listView.setLoadedCompleteHint("");
				hideLoading();
				listView.onRefreshComplete();
				loading = false;
				if (tasks != null) {
					// pageIndex has not been advanced yet here, so a value of 1 still means this
					// response is the first page.
					if (pageIndex > 1) {
						adapter.addData(tasks);
					} else {
						adapter.setData(tasks);
					}
					pageIndex += 1;
					// With pageSize 10, a first page of 10 rows sets pageIndex to 2 and keeps the
					// more-footer. A second page of 4 rows appends, sets pageIndex to 3 and sets
					// noMoreData, which removes the footer and stops onLastItemVisible() from
					// loading.
					if (tasks.size() < pageSize) {
						noMoreData = true;
					}
					ViewUtils.removeEmptyFooterView((ListView)listView.getRefreshableView(), emptyFooterView);
					if (!noMoreData){
						// Each footer call's result is stored back in its field and passed in on
						// the next call, so the same footer view is added or removed each time.
						moreFooterView = ViewUtils.addFooterView(listView.getContext(), (ListView)listView.getRefreshableView(), moreFooterView, R.layout.wellezo_pt_public_list_footer);
					} else {
						moreFooterView = ViewUtils.removeFooterView((ListView)listView.getRefreshableView(), moreFooterView);
					}
					if (adapter.getCount()==0){
						emptyFooterView = ViewUtils.addEmptyFooterView(adapter.getContext(), (ListView)listView.getRefreshableView(), emptyFooterView, R.layout.pt_single_image_empty, R.id.public_single_image_parent, 280);
						moreFooterView = ViewUtils.removeFooterView((ListView)listView.getRefreshableView(), moreFooterView);
					}
				}
			}

			@Override
			protected void onFailed(int errorCode, String errorDesc) {
				listView.setLoadedCompleteHint("");
				hideLoading();
				listView.onRefreshComplete();
				loading = false;
				if (adapter.getCount()==0){
					emptyFooterView = ViewUtils.addEmptyFooterView(adapter.getContext(), (ListView)listView.getRefreshableView(), emptyFooterView, R.layout.pt_single_image_empty, R.id.public_single_image_parent, 280);
				}
				// A failure leaves pageIndex unchanged, so the next request asks for the same page
				// again.
				moreFooterView = ViewUtils.removeFooterView((ListView)listView.getRefreshableView(), moreFooterView);
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_list_goods);
		
		initViews();
	}
	
	private class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView>{

		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			pageIndex = 1;
			loading = false;
			loadNextPage();
		}
		
	}
	
	@Override
	public void onLastItemVisible() {
		if (!noMoreData) {
			loadNextPage();
		}
	}
}

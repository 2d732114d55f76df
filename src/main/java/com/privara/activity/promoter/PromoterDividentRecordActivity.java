/*
 * Shows a paginated, pull-to-refresh list of dividend records for the promoter account stored in
 * the account preferences. Pages of ten rows are requested through a PromoterStanceScheduler,
 * whose success callback either replaces or appends adapter data, advances currentPage and marks
 * the end once a page comes back short. The refresh and last-item listeners share the loading and
 * noMoreData flags, so only one request runs at a time and paging stops after the last page.
 * updateFooters then switches between a loading footer and an empty footer.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privara.R;
import com.privara.activity.promoter.adapter.DividendRecordAdapter;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.account2.PromoterStanceScheduler;
import com.privara.tools.PrefsManager;

import java.util.List;

public class PromoterDividentRecordActivity extends DataLoadActivity  {
	
	private PullToRefreshListView listView;
	private PromoterStanceScheduler loader;
	/**
	 * Set just before each request and cleared in both loader callbacks; while it is set, both
	 * listeners ignore new requests.
	 */
	private boolean loading = false;
	private DividendRecordAdapter adapter;
	private boolean noMoreData = false;
	private final int pageSize = 10;
	/**
	 * Page number sent with the next request; it starts at 1 and grows by one after each
	 * successful load.
	 */
	private int currentPage = 1;
	private View emptyFooterView;
	private View loadingFooterView;

	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PromoterDividentRecordActivity.class);
		activity.startActivity(intent);
	}
	
	
	private void initList(){
		listView=(PullToRefreshListView) findViewById(R.id.divident_record_list);
		listView.setOnLastItemVisibleListener(new DividentLoadMoreListener());
		listView.setOnRefreshListener(new DividentRefreshListener());
		adapter =new DividendRecordAdapter(PromoterDividentRecordActivity.this);
		listView.setAdapter(adapter);
		// The loader has to exist before loadPage, which calls it straight away.
		initLoader();
		loadPage();
		showLoading();
		hideContent();
		hideEmptyView();
	}
	
	private void initLoader(){
		loader = new PromoterStanceScheduler() {

			@Override
			protected void onFailed(int code, String msg) {
				hideLoading();
				hideContent();
				showEmptyView();
				loading = false;
				// Clearing loading here lets a later pull-to-refresh retry; onRefreshComplete
				// stops the pull indicator.
				listView.onRefreshComplete();
			}

			@Override
			protected void onSuccess(List<PromoterOrder> dataList,
					boolean isFromCache, boolean changed) {
				listView.onRefreshComplete();
				hideLoading();
				showContent();
				hideEmptyView();
				loading = false;
				// Page 1 replaces the rows and later pages append. With 10 rows then 4: the first
				// call sets 10 rows and moves currentPage to 2; the second appends 4, moves it to
				// 3 and sets noMoreData because 4 < 10.
				if (currentPage > 1) {
					adapter.addData(dataList);
				} else {
					adapter.setData(dataList);
				}
				currentPage++;
				if (dataList.size() < pageSize) {
					noMoreData = true;
				}
				updateFooters();
			}
		};
	}

	
	private void loadPage(){
		String mobile=PrefsManager.getAccountPrefs().getString("account", "");
		loading = true;
		loader.loadByPromoterMobile(pageSize, currentPage, mobile);
	}
	
	
	/*** 刷新 */
	private class DividentRefreshListener implements
			PullToRefreshBase.OnRefreshListener<CompatibleListView> {
		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			if (!loading) {
				// A refresh restarts from page 1 and turns paging back on, but a pull made while a
				// request is running is ignored.
				currentPage = 1;
				noMoreData = false;
				loadPage();
			}
		}
	}

	/*** 加载更多 */
	private class DividentLoadMoreListener implements
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			if (!loading && !noMoreData) {
				loadPage();
			}
		}
	}
	
	
	private void updateFooters(){
		// The footer fields are reassigned from the helper return values, so the next call adds or
		// removes the same view instances.
		if(adapter.getCount()>0){
			ViewUtils.removeEmptyFooterView(listView.getRefreshableView(),emptyFooterView);
			if(!noMoreData){
				loadingFooterView =ViewUtils.addFooterView(listView.getContext(),listView.getRefreshableView(), loadingFooterView,R.layout.wellezo_pt_public_list_footer);
			}else{
				loadingFooterView = ViewUtils.removeFooterView(listView.getRefreshableView(), loadingFooterView);
			}
		}else{
			emptyFooterView = ViewUtils.addEmptyFooterView(listView.getContext(),listView.getRefreshableView(), emptyFooterView,
					R.layout.pt_single_image_empty,R.id.public_single_image_parent, 280);
			loadingFooterView = ViewUtils.removeFooterView(listView.getRefreshableView(), loadingFooterView);
		}
		
		// The main empty view follows the adapter's data list, so it shows when that list is null
		// or has no rows.
		if(adapter.getDataList()!=null&&adapter.getDataList().size()!=0){               //数据不为空
			hideEmptyView();
			showContent();
		}else{
			showEmptyView();
			hideContent();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initList looks up the list view.
		setContentView(R.layout.at_divident_record_list);
		showSearchText("分成记录");
		initList();
	}
}

/*
 * Shows a paged, pull-to-refresh list of promoter users recruited by the account stored in the
 * account prefs, and lets the user re-sort it by promote time or by contribution from a popup that
 * the title bar's right item toggles. Every load goes through one PromoterUserListScheduler, whose
 * callbacks clear the loading flag, replace or append adapter data depending on pageIndex, advance
 * the page and rebuild the footers. Refresh, last-item scrolling and the sort clicks share
 * loading, pageIndex, noMoreData and currentSort, and each new query resets pageIndex to 1 and
 * noMoreData to false before it loads. currentSort decides which loader method continues paging.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.promoter.adapter.RecruitRecordAdapter;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.account2.PromoterUserListScheduler;
import com.privara.tools.PrefsManager;

import java.util.List;

public class PromoterRecruitQuantityActivity extends DataLoadActivity implements View.OnClickListener{

	private PullToRefreshListView listView;
	private RecruitRecordAdapter recruitAdapter;
	private boolean popupShowing = false;
	private View footerView,emptyFooterView;
	/**
	 * Guards against overlapping requests: it is set true before each request and cleared only in
	 * the scheduler callbacks, so refresh, scroll and sort clicks that arrive meanwhile are
	 * ignored.
	 */
	private boolean loading = false;
	/**
	 * Set once a page returns fewer than pageSize rows; it stops further last-item loads until a
	 * refresh or a new sort resets it.
	 */
	private boolean noMoreData = false;
	private final int pageSize = 10;
	/**
	 * 1-based number of the page to request next, incremented after each successful page.
	 */
	private int pageIndex = 1;
	private String currentSort = ""; // null: the contribution order that loadByContribution asks for
	private RelativeLayout sortPopup;
	private PromoterUserListScheduler recruitLoader;
	private final int defaultSortType = 1;
	/**
	 * Sort key for the sorted load, also kept in currentSort so later pages keep the same order.
	 */
	private static final String PROMOTE_TIME_SORT = "ps.PromoteUser.PromoteTime";

	public static void launch(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, PromoterRecruitQuantityActivity.class);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.at_recruit_quantity_list);
		initViews();
		showSearchText("已招募");
	}

	/**
	 * initRecruitLoader must run before loadRecruitList, because the load calls recruitLoader, which is
	 * null until initRecruitLoader creates it.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.recruit_quantity_list);
		listView.setOnLastItemVisibleListener(new LastItemListener());
		listView.setOnRefreshListener(new RefreshListener());
		sortPopup = (RelativeLayout)findViewById(R.id.recruit_sort_pop);
		ImageView popupBg = (ImageView)findViewById(R.id.pop_recruit_bg);
		TextView recruitTimeView = (TextView)findViewById(R.id.recruit_time);
		TextView contributionView = (TextView)findViewById(R.id.contribution_high_low);
		popupBg.setOnClickListener(this);
		recruitTimeView.setOnClickListener(this);
		contributionView.setOnClickListener(this);

		recruitAdapter = new RecruitRecordAdapter(this);
		listView.setAdapter(recruitAdapter);
		initRecruitLoader();
		loadRecruitList("");
		showEmpty();
		hideLoading();
		showNetworkError();
	}


	private void loadByContribution() {
		// The account is read with an empty default, so an empty string is sent when none is
		// stored.
		String account = PrefsManager.getAccountPrefs().getString("account", "");
		loading = true;
		recruitLoader.loadPromoterUsers(pageSize, pageIndex,account);
	}

	private void loadRecruitList(String sort) {
		String account = PrefsManager.getAccountPrefs().getString("account", "");
		loading = true;
		recruitLoader.loadPromoterUsersSorted(pageSize, pageIndex,account,sort);
	}


	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView>{
		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			// A refresh always returns to the "" sort and page 1, whichever sort was chosen
			// before.
			if(!loading){
				pageIndex = 1;
				noMoreData = false;
				currentSort = "";
				loadRecruitList("");
			}
		}
	}

	private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{
		@Override
		public void onLastItemVisible() {
			if(!loading && !noMoreData){
				// A null currentSort means contribution order was picked, so scrolling continues
				// with loadByContribution; "" and the time key both page through loadRecruitList.
				if(currentSort == null){
					loadByContribution();
				}else{
					loadRecruitList(currentSort);
				}
			}
		}
	}

	private void initRecruitLoader() {
		recruitLoader = new PromoterUserListScheduler(){
			@Override
			protected void onSuccess(List<PromoterOrder> res,boolean fromCache,boolean hasCache) {
				refreshTitleBar();
				addRightIcon(R.drawable.ic_filter);
				listView.onRefreshComplete();
				onRetry();
				finishPage();
				showNetworkError();
				loading = false;
				// pageIndex still holds the page just requested because it is incremented
				// afterwards; page 1 replaces the list and later pages append to it.
				if(pageIndex > 1){
					recruitAdapter.addData(res);
				}else{
					recruitAdapter.setData(res);
				}
				pageIndex++;
				// With pageSize 10, a page of 7 rows marks the end, while a full page of 10 keeps
				// paging, so a total that is an exact multiple of 10 takes one more request that
				// returns fewer rows.
				if(res.size() < pageSize){
					noMoreData = true;
				}
				updateFooters();
			}
			@Override
			protected void onFailed(int error,String msg) {
				refreshTitleBar();
				listView.onRefreshComplete();
				onRetry();
				hideLoading();
				showLoading();
				loading = false;
			}
		};
	}

	/**
	 * A non-empty list with more data shows the loading footer, a finished non-empty list drops
	 * it, and an empty list shows the empty-image footer instead; the fields keep the views
	 * ViewUtils returns so later calls can reuse or remove them.
	 */
	private void updateFooters() {
		if(recruitAdapter.getCount() > 0){
			ViewUtils.removeEmptyFooterView(listView.getRefreshableView(), emptyFooterView);
			if(!noMoreData){
				footerView = ViewUtils.addFooterView(listView.getContext(), listView.getRefreshableView(), 
						footerView, R.layout.wellezo_pt_public_list_footer);
			}else{
				footerView = ViewUtils.removeFooterView(listView.getRefreshableView(), footerView);
			}
		}else{
			emptyFooterView = ViewUtils.addEmptyFooterView(listView.getContext(), listView.getRefreshableView(), 
					emptyFooterView, R.layout.pt_single_image_empty,R.id.public_single_image_parent,280);
			footerView = ViewUtils.removeFooterView(listView.getRefreshableView(), footerView);
		}
		if(recruitAdapter.getDataList() == null || recruitAdapter.getDataList().size() == 0){
			showLoading();
			hideLoading();
			refreshTitleBar();
		}else{
			showNetworkError();
			finishPage();
		}
	}

	@Override
	public void onRightItemClick(int index) {
		super.onRightItemClick(index);
		// popupShowing mirrors the popup's visibility so each right-item click flips it.
		if(!popupShowing){
			popupShowing = true;
			sortPopup.setVisibility(View.VISIBLE);
		}else{
			popupShowing = false;
			sortPopup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_recruit_bg://关闭弹出框
			sortPopup.setVisibility(View.GONE);
			popupShowing = false;
			break;
		case R.id.recruit_time://按招募时间进行排序
			sortPopup.setVisibility(View.GONE);
			// The popup closes even while a load is pending, but the chosen sort is then dropped
			// and currentSort stays unchanged.
			if(!loading){
				pageIndex = 1;
				noMoreData = false;
				currentSort = PROMOTE_TIME_SORT;
				loadRecruitList(PROMOTE_TIME_SORT);
			}
			popupShowing = false;
			break;
		case R.id.contribution_high_low://按贡献值高低进行排序
			sortPopup.setVisibility(View.GONE);
			if(!loading){
				pageIndex = 1;
				noMoreData = false;
				currentSort = null;
				loadByContribution();
			}
			popupShowing = false;
			break;
		}
	}

}

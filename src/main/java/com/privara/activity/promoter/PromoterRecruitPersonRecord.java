/*
 * Shows one recruit's contribution: a header with the recruit's name, avatar and income, above a
 * paginated, pull-to-refresh list of that recruit's records. The recruit arrives as a serializable
 * intent extra, and its mobile number drives every page request made through a
 * PromoterStanceScheduler. Pages of ten are replaced or appended in the success callback, which
 * also advances currentPage and marks the end on a short page. The loading and noMoreData flags
 * keep the refresh and load-more listeners from overlapping requests or paging past the end.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.promoter.adapter.DividendRecordAdapter;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.account2.PromoterStanceScheduler;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

	public class PromoterRecruitPersonRecord extends DataLoadActivity{
		
		private PullToRefreshListView listView;
		private PromoterStanceScheduler loader;
		private boolean loading = false;
		private DividendRecordAdapter adapter;
		private boolean noMoreData = false;
		private final int pageSize = 10;
		private int currentPage = 1;
		/**
		 * Read from the "recruit" extra in initList; both the header and every page request depend
		 * on it.
		 */
		private PromoterOrder recruit=null;
		private View emptyFooterView;
		private View loadingFooterView;

		public static void start(Activity activity, PromoterOrder recruit) {
			Intent intent = new Intent(activity, PromoterRecruitPersonRecord.class);
			intent.putExtra("recruit", recruit);
			activity.startActivity(intent);
		}
		
		
		private void initList(){
			recruit =(PromoterOrder) getIntent().getSerializableExtra("recruit");            //得到数据
			ImageLoader imageLoader=ImageLoader.getInstance();
			DisplayImageOptions displayOptions= ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);//设置默认头像
			listView=(PullToRefreshListView) findViewById(R.id.person_income_list);
			listView.setOnLastItemVisibleListener(new RecruitLoadMoreListener());
			listView.setOnRefreshListener(new RecruitRefreshListener());
			RoundImage iv_recruit=(RoundImage)findViewById(R.id.person_income_avator);
			TextView tv_name=(TextView) findViewById(R.id.person_income_user_name);
			TextView tv_money=(TextView) findViewById(R.id.person_income_income);
			// A null or empty title falls back to a generic label, so the header never starts with
			// a blank name.
			if(recruit.getTitle()!=null&&!recruit.getTitle().equals("")){
				tv_name.setText(String.format("%s共贡献", recruit.getTitle()));
			}else {
				tv_name.setText("此用户共贡献");
			}
			
			imageLoader.displayImage(recruit.getAvatarUrl(),iv_recruit,displayOptions);
			// The income value is shown exactly as the model returns it, with no formatting.
			tv_money.setText(recruit.getIncome());
			adapter =new DividendRecordAdapter(this);
			listView.setAdapter(adapter);
			// The loader must be created before loadPage uses it.
			initLoader();
			loadPage();
			showLoading();
			hideContent();
			hideEmptyView();
		}
		
		
		
		private void loadPage(){
			loading = true;
			// Each page is requested with this recruit's mobile as the lookup value.
			loader.loadByUserMobile(pageSize, currentPage, recruit.getUserMobile());
		}
		
		private void initLoader(){
			loader = new PromoterStanceScheduler() {
	
				@Override
				protected void onFailed(int code, String msg) {
					hideLoading();
					showContent();
					// A failure shows the content area rather than the empty view, and clears
					// loading so a later pull-to-refresh can retry.
					loading = false;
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
					// Page 1 replaces rows and later pages append. For example, 10 rows then 3:
					// currentPage goes from 1 to 2 and then to 3, and noMoreData is set after the
					// second load because 3 < 10.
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
		/*** 刷新 */
		private class RecruitRefreshListener implements
				PullToRefreshBase.OnRefreshListener<CompatibleListView> {
			@Override
			public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
				if (!loading) {
					// A refresh restarts at page 1 and enables paging again; it does nothing while
					// a request is in flight.
					currentPage = 1;
					noMoreData = false;
					loadPage();
				}
			}
		}

		/*** 加载更多 */
		private class RecruitLoadMoreListener implements
				PullToRefreshBase.OnLastItemVisibleListener {

			@Override
			public void onLastItemVisible() {
				// A request for the next page starts only when no request is running and the last
				// page was full.
				if (!loading && !noMoreData) {
					loadPage();
				}
			}
		}
		
		
		private void updateFooters(){
			// Only the footers change here: with rows present, the empty footer is removed and the
			// loading footer stays while more pages may exist; with no rows, the empty footer
			// replaces the loading footer.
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
		}
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before initList looks up the header views and the list.
			setContentView(R.layout.at_person_income_record);
			initList();
			showSearchText("招募详情");
		}
}

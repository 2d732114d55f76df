/*
 * Shows the current user's redeemed goods as a paged list. loadFirstPage creates the request
 * callback once and asks for page 1. onLastItemVisible asks for the next page. The loading flag
 * stops two requests from overlapping, and isLastPage stops paging once a short page arrives. The
 * callback replaces the list data for page 1, appends it for later pages, and then advances the
 * page counter.
 */
package com.privara.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Task;
import com.privara.module.mall2.AccountProductListScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

/**
 * 查看用户已兑换的物品/购买的道具
 *
 */
public class MyGoodsActivity extends DataLoadActivity implements
		PullToRefreshBase.OnLastItemVisibleListener {
	private PullToRefreshListView listView;
	private ShopGoodAdapter goodsAdapter;
	private int page = 1;
	private boolean loading = false;
	private boolean isLastPage = false;
	/**
	 * Not sent with the request; used only to guess whether more pages exist from the size of the
	 * reply.
	 */
	private final int PAGE_SIZE = 20;
	private View emptyFooter, moreFooter;

	private AccountProductListScheduler goodsRequest;

	private void loadFirstPage() {
		if (goodsRequest == null) {
			goodsRequest = new AccountProductListScheduler() {
				@Override
				protected void onSuccess(List<Task> result, boolean isFromCache,boolean isAllDataReady) {
					hideLoading();
					hideProgress();
					loading = false;
					// page still holds the number just requested, so page 1 replaces the list and
					// later pages append.
					if (page > 1) {
						goodsAdapter.addData(result);
					} else {
						goodsAdapter.setData(result);
					}

					page++;
					// After page 1 succeeds, page becomes 2; 20 or more items keep the "more"
					// footer, while for example 7 items mark the last page and remove it.
					isLastPage = result.size() >= PAGE_SIZE ? false : true;
					if (!isLastPage) {
						moreFooter = ViewUtils.addFooterView(listView
								.getContext(), listView.getRefreshableView(),
								moreFooter,
								R.layout.wellezo_pt_public_list_footer);
					} else {
						moreFooter = ViewUtils.removeFooterView(listView
								.getRefreshableView(), moreFooter);
					}
				}

				@Override
				protected void onFailed(int errorCode, final String errorMsg) {
					hideLoading();
					hideProgress();
					// Only error code 0 shows its message as a toast; every failure is still
					// logged.
					if(errorCode == 0){
						ToastUtils.showLong(errorMsg);
					}
					hideLoading();
					DebugLogger.logError(errorMsg);
					loading = false;
					// The empty view appears only when nothing has loaded; a failed later page
					// keeps its items, and because page did not advance the next scroll retries
					// the same page.
					if (goodsAdapter.getCount() == 0) {
						emptyFooter = ViewUtils.addEmptyFooterView(goodsAdapter
								.getContext(), listView.getRefreshableView(),
								emptyFooter, R.layout.pt_single_image_empty,
								R.id.public_single_image_parent, 280);
						moreFooter = ViewUtils.removeFooterView(listView
								.getRefreshableView(), moreFooter);
					}
				}
			};
		}
		if (!loading) {
			showLoading();
			isLastPage = false;
			loading = true;
			// Resetting to 1 makes the next success replace the list instead of appending.
			page = 1;
			goodsRequest.queryAccountProducts(page, UserCenter.getCurrentUid());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_shop_my_prize);
		setTitle(R.string.my_goods);
		listView = (PullToRefreshListView) findViewById(R.id.my_prize_list);
		goodsAdapter = new ShopGoodAdapter(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setAdapter(goodsAdapter);
		page = 1;
		loading = false;
		isLastPage = false;

		loadFirstPage();

	}

	@Override
	public void onLastItemVisible() {
		// Ignores scrolls while a request is in flight or after a short page, so no page is
		// requested twice or past the end.
		if (loading || isLastPage) {
			return;
		}
		loading = true;
		goodsRequest.queryAccountProducts(page, UserCenter.getCurrentUid());
	}

}

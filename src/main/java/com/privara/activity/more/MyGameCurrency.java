/*
 * Shows the user's currency balance and a paged, pull-to-refresh history of currency operations,
 * filtered by one of four types. loadRecords dispatches on filterType to the matching
 * AccountOperationScheduler call with the current page and a page size of 20. The scheduler's
 * onSuccess or onFailed callback clears the loading flag; on success it replaces or appends
 * adapter data, advances page and sets noMore when a page comes back short. The initial load,
 * pull-to-refresh and filter changes reset page to 1, while reaching the last row requests the
 * next page. updateFooter then picks a load-more footer, no footer or an empty-list footer from
 * the adapter count and noMore.
 */
package com.privara.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.base.activity.DataLoadTransActivity;
import com.privara.config.AppConstants;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.ItemInfo;
import com.privara.module.mall2.AccountOperationScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.util.List;

public class MyGameCurrency extends DataLoadTransActivity implements
		View.OnClickListener {
	private static final int FILTER_ALL = 1;
	private static final int FILTER_INCOME = 2;
	private static final int FILTER_CONSUME = 3;
	private static final int FILTER_DIVIDE_INTO = 4;
	private PullToRefreshListView listView;
	private View footer;
	private View emptyFooter;
	private CurrencyRecordAdapter adapter;
	private int filterType = FILTER_ALL;
	private AccountOperationScheduler currencyLoader;
	/**
	 * Next page to request, starting at 1; each successful result advances it by one.
	 */
	private int page = 1;
	private final int pageSize = 20;
	/**
	 * Set by every load method and cleared in both scheduler callbacks. Paging, pull-to-refresh
	 * and filter taps check it before starting a request.
	 */
	private boolean loading = false;
	/**
	 * True once a page returns fewer than pageSize rows; it stops last-item paging and removes the
	 * load-more footer.
	 */
	private boolean noMore = false;
	private ImageView filterBackground;
	private LinearLayout filterPanel;

	/**
	 * Requests the next page when the last row becomes visible, unless a request is pending or the
	 * last page was short.
	 */
	private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			if (!MyGameCurrency.this.loading && !MyGameCurrency.this.noMore) {
				MyGameCurrency.this.loadRecords();
			}
		}
	}

	/**
	 * Restarts from page 1 with paging reopened. A pull made while loading starts nothing.
	 */
	private class PullRefreshListener implements
			PullToRefreshBase.OnRefreshListener<CompatibleListView> {
		@Override
		public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
			if (!MyGameCurrency.this.loading) {
				MyGameCurrency.this.page = 1;
				MyGameCurrency.this.noMore = false;
				MyGameCurrency.this.loadRecords();
			}
		}
	}

	private void createLoaderCallback() {
		currencyLoader = new AccountOperationScheduler() {
			@Override
			protected void onFailed(int code, String message) {
				// Page and noMore are left unchanged, so the next trigger asks for the same page
				// again.
				MyGameCurrency.this.listView
						.setLoadedCompleteHint("MainFragmentV2.REFRESH_FAILED");
				ToastUtils.showShort(message);
				MyGameCurrency.this.hideLoading();
				MyGameCurrency.this.listView.onRefreshComplete();
				MyGameCurrency.this.loading = false;
				MyGameCurrency.this.updateFooter();
			}

			@Override
			protected void onSuccess(List<ItemInfo> data, boolean fromCache,
					boolean success) {
				MyGameCurrency.this.listView
						.setLoadedCompleteHint("MainFragmentV2.REFRESH_SUCCESS");
				MyGameCurrency.this.hideLoading();
				MyGameCurrency.this.showContent();
				MyGameCurrency.this.listView.onRefreshComplete();
				MyGameCurrency.this.loading = false;
				// Any page above 1 is a follow-on page and is appended. Page 1 replaces the list,
				// which covers the first load, refresh and filter switches.
				if (MyGameCurrency.this.page > 1) {
					MyGameCurrency.this.adapter.addData(data);
				} else {
					MyGameCurrency.this.adapter.setData(data);
				}
				// Incremented after add-versus-set is chosen, so after page 1 arrives page becomes
				// 2 and the next last-item load appends.
				MyGameCurrency.this.page++;
				// A short page such as 7 rows ends paging. A full 20 keeps paging open; if the
				// next page then comes back empty, 0 < 20 ends it.
				if (data.size() < pageSize) {
					MyGameCurrency.this.noMore = true;
				}
				MyGameCurrency.this.updateFooter();
			}
		};
	}

	/**
	 * 更新foot
	 */
	private void updateFooter() {
		// A non-empty list drops the empty footer and shows the load-more footer only while more
		// pages may exist. An empty list shows the empty footer and removes the load-more footer.
		if (this.adapter.getCount() > 0) {
			ViewUtils.removeEmptyFooterView(this.listView.getRefreshableView(),
					emptyFooter);
			if (!this.noMore) {
				this.footer = ViewUtils.addFooterView(
						this.listView.getContext(),
						this.listView.getRefreshableView(), this.footer,
						R.layout.wellezo_pt_public_list_footer);
			} else {
				this.footer = ViewUtils.removeFooterView(
						this.listView.getRefreshableView(), this.footer);
			}
		} else {
			this.emptyFooter = ViewUtils.addEmptyFooterView(
					this.listView.getContext(),
					this.listView.getRefreshableView(), emptyFooter,
					R.layout.pt_single_image_empty,
					R.id.public_single_image_parent, 280);
			this.footer = ViewUtils.removeFooterView(
					this.listView.getRefreshableView(), this.footer);
		}
	}

	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MyGameCurrency.class);
		activity.startActivity(intent);
	}

	private void setFilterVisible(int value) {
		this.filterPanel.setVisibility(value);
		this.filterBackground.setVisibility(value);
	}

	/**
	 * A filterType outside the four cases starts no request and leaves loading false.
	 */
	private void loadRecords() {
		switch (filterType) {
		case FILTER_ALL:
			loadAllRecords();
			break;
		case FILTER_INCOME:
			loadIncomeRecords();
			break;
		case FILTER_CONSUME:
			loadExpenseRecords();
			break;
		case FILTER_DIVIDE_INTO:
			loadDivideIntoRecords();
			break;
		default:
			break;
		}
	}

	private void loadAllRecords() {
		loading = true;
		currencyLoader.loadOperations(page, pageSize);
	}

	private void loadIncomeRecords() {
		loading = true;
		currencyLoader.loadIncomeOperations(page, pageSize);
	}

	private void loadExpenseRecords() {
		loading = true;
		currencyLoader.loadExpenseOperations(page, pageSize);
	}

	private void loadDivideIntoRecords() {
		loading = true;
		currencyLoader.loadOperationsByType(page, pageSize, "promote_reward");
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnLastItemVisibleListener(new LastItemListener());
		listView.setOnRefreshListener(new PullRefreshListener());
		TextView tvEarn = (TextView) findViewById(R.id.tv_earn_currency_btn);
		TextView tvChange = (TextView) findViewById(R.id.tv_exchange_btn);
		filterPanel = (LinearLayout) findViewById(R.id.pop_filtrate);
		TextView tvFilter = (TextView) findViewById(R.id.tv_filtrate_click);
		TextView tvBalance = (TextView) findViewById(R.id.my_currency_current_currency);
		filterBackground = (ImageView) findViewById(R.id.pop_filtrate_bg);
		TextView tvAll = (TextView) findViewById(R.id.pop_filtrate_all);
		TextView tvIncome = (TextView) findViewById(R.id.pop_filtrate_income);
		TextView tvDivideInto = (TextView) findViewById(R.id.pop_filtrate_divide_into);
		TextView tvConsume = (TextView) findViewById(R.id.pop_filtrate_consume);
		setFilterVisible(View.GONE);
		tvEarn.setOnClickListener(this);
		tvChange.setOnClickListener(this);
		filterBackground.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvIncome.setOnClickListener(this);
		tvDivideInto.setOnClickListener(this);
		tvConsume.setOnClickListener(this);
		// The balance text is set once here, before onCreate calls refreshBalances.
		tvBalance.setText(String.format("%d", BalanceManager.getInstance()
				.getMoney()));
		tvFilter.setOnClickListener(this);
		adapter = new CurrencyRecordAdapter(this);
		listView.setAdapter(adapter);

		// Must run before the first loadRecords call below, since the loader is null until then.
		createLoaderCallback();

		// Without a logged-in user no first request starts and the list stays empty.
		if (UserCenter.getInstance().isLoggedIn()) {
			showLoading();
			page = 1;
			noMore = false;
			loadRecords();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(this, R.layout.at_my_currency, null));
		initTitleBar();
		setTitleLeftIcon(R.drawable.wellezo_ic_back_unselected);
		showSearchText("我的游币");
		setBackgroundAlpha(0, false);
		setTitleColor(getResources().getColor(R.color.white));
		addRightText(R.string.currency_strategy,
				getResources().getColor(R.color.white));
		// Runs after setContentView because every findViewById in initViews needs the inflated
		// layout.
		initViews();
		Analytics.trackModuleClick("我的游币");
		BalanceManager.getInstance().refreshBalances();
	}

	@Override
	public void onRightItemClick(int step) {
		setFilterVisible(View.GONE);
		HtmlActivity.startWithTitle(this, AppConstants.getBaseUrl()
				+ "rule?type=ybgl", "游币攻略");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_earn_currency_btn:
			setFilterVisible(View.GONE);
			CommonActivity.start(this, 19);
			break;
		case R.id.tv_exchange_btn:
			setFilterVisible(View.GONE);
			CommonTransActivity.start(this, 20);
			break;
		case R.id.tv_filtrate_click:
			setFilterVisible(View.VISIBLE);
			break;
		case R.id.pop_filtrate_bg:
			setFilterVisible(View.GONE);
			break;
		case R.id.pop_filtrate_all:
			// Choosing a different filter closes the panel, resets page and noMore, shows the
			// loading state and reloads. Choosing the active filter only closes the panel. While a
			// load is pending the tap is ignored and the panel stays open. The three other filter
			// cases below follow the same rule.
			if (!loading && filterType != FILTER_ALL) {
				setFilterVisible(View.GONE);
				filterType = FILTER_ALL;
				page = 1;
				noMore = false;
				showLoading();
				loadRecords();
			} else if (!loading) {
				setFilterVisible(View.GONE);
			}
			break;
		case R.id.pop_filtrate_income:
			if (!loading && filterType != FILTER_INCOME) {
				setFilterVisible(View.GONE);
				filterType = FILTER_INCOME;
				page = 1;
				noMore = false;
				showLoading();
				loadRecords();
			} else if (!loading) {
				setFilterVisible(View.GONE);
			}
			break;
		case R.id.pop_filtrate_consume:
			if (!loading && filterType != FILTER_CONSUME) {
				setFilterVisible(View.GONE);
				filterType = FILTER_CONSUME;
				page = 1;
				noMore = false;
				showLoading();
				loadRecords();
			} else if (!loading) {
				setFilterVisible(View.GONE);
			}
			break;
		case R.id.pop_filtrate_divide_into:
			if (!loading && filterType != FILTER_DIVIDE_INTO) {
				setFilterVisible(View.GONE);
				filterType = FILTER_DIVIDE_INTO;
				page = 1;
				noMore = false;
				showLoading();
				loadRecords();
			} else if (!loading) {
				setFilterVisible(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Lists the user's withdrawal records in a pull-to-refresh list, fetching ten per page through
 * CashListScheduler. The refresh and scroll listeners and the loader callbacks share the loading
 * flag, currentPage and noMoreData: loadPage sets loading, each callback clears it, success
 * advances the page, and a short page stops further scroll loads. Pull-to-refresh resets to page
 * 1, whose result replaces the adapter data instead of appending. After each successful load
 * updateFooters shows either an empty-state footer or a loading footer, depending on the row count
 * and noMoreData.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.privara.R;
import com.privara.activity.promoter.adapter.WithdrawDetailAdapter;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.account2.CashListScheduler;
import com.privara.module.user.UserCenter;

import java.util.List;

public class PromoterAccountWithdrawActivity extends DataLoadActivity {
    private CashListScheduler withdrawLoader;
    private PullToRefreshListView listView;
    private WithdrawDetailAdapter withdrawAdapter;
    private View loadingFooterView, emptyFooterView;

    /**
     * Set by loadPage and cleared by both loader callbacks; it blocks overlapping requests from
     * scrolling or refresh.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    private final int pageSize = 10;
    /**
     * Next page to request, counted from 1; advanced only after a successful load.
     */
    private int currentPage = 1;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PromoterAccountWithdrawActivity.class);
        activity.startActivity(intent);
    }

    private void updateFooters(Adapter adapter) {
        int count = adapter.getCount();
        // With rows, the empty footer is removed and the loading footer stays only while more
        // pages may exist; with none, the empty footer is shown and the loading footer removed,
        // and the returned views are kept in the fields for the next call.
        if (count > 0) {
            ViewUtils.removeEmptyFooterView(listView.getRefreshableView(), emptyFooterView);
            if (!noMoreData) {
                loadingFooterView = ViewUtils.addFooterView(listView.getContext(),
                        listView.getRefreshableView(),
                        loadingFooterView,
                        R.layout.wellezo_pt_public_list_footer);
            } else {
                loadingFooterView = ViewUtils.removeFooterView(
                        listView.getRefreshableView(),
                        loadingFooterView);
            }
        } else {

            emptyFooterView = ViewUtils.addEmptyFooterView(listView.getContext(),
                    listView.getRefreshableView(),
                    emptyFooterView,
                    R.layout.pt_single_image_empty_nothing,
                    R.id.public_single_image_parent,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingFooterView = ViewUtils.removeFooterView(
                    listView.getRefreshableView(),
                    loadingFooterView);
        }
    }

    private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            // Reaching the end while a request is pending, or after a short page, starts no load.
            if (loading || noMoreData) {
                return;
            }
            loadPage();
        }

    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

        @Override
        public void onRefresh(final PullToRefreshBase<CompatibleListView> refreshView) {
            // A refresh during a pending load is ignored; the refresh indicator stops when that
            // load's callback calls onRefreshComplete.
            if (loading) {
                return;
            }
            // Resetting both makes the first page replace the list and lets scrolling load again.
            currentPage = 1;
            noMoreData = false;
            loadPage();
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.account_detail_list_listview);
        listView.setOnLastItemVisibleListener(new LastItemListener());
        listView.setOnRefreshListener(new RefreshListener());
        withdrawAdapter = new WithdrawDetailAdapter(this);
        listView.setAdapter(withdrawAdapter);
        initWithdrawLoader();
        // The first load is started before the loading dialog is shown and the content hidden; the
        // callbacks later reverse both.
        loadPage();
        showLoadingDialog();
        hideContentView();
        hideErrorView();
    }

    private void loadPage() {
        loading = true;
        withdrawLoader.loadCashList(pageSize, currentPage, UserCenter.getCurrentUid());
    }

    private void initWithdrawLoader() {
        withdrawLoader = new CashListScheduler() {
            @Override
            protected void onSuccess(List<PromoterOrder> dataList, boolean fromCache, boolean isEmpty) {
                listView.onRefreshComplete();
                dismissLoadingDialog();
                showContentView();
                hideErrorView();
                loading = false;
                // Page 1 replaces the data, which covers both the first load and a refresh; later
                // pages append.
                if (currentPage > 1) {
                    withdrawAdapter.addData(dataList);
                } else {
                    withdrawAdapter.setData(dataList);
                }
                currentPage++;
                // A page shorter than pageSize ends paging: 10 rows keep it open, 4 rows set
                // noMoreData.
                if (dataList.size() < pageSize) {
                    noMoreData = true;
                }
                updateFooters(withdrawAdapter);
            }

            @Override
            protected void onFailed(int code, String message) {
                listView.onRefreshComplete();
                dismissLoadingDialog();
                // Failure hides the list behind the error view and leaves currentPage unchanged,
                // so the next load retries the same page.
                hideContentView();
                showErrorView();
                loading = false;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_account_detail_list);
        showSearchText("提现记录");
        initViews();
    }
}

/*
 * Lists the promoter's earnings records ten per page in a pull-to-refresh list whose paging and
 * adapter handling come from PullRefreshActivity. The base class calls loadPage with the page to
 * fetch, which queries the scheduler, and the scheduler's callbacks report back through
 * onLoadSuccess or onLoadFailed.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellezo.base.activity.PullRefreshActivity;
import com.wellezo.base.recycler.adapter.BaseListAdapter;
import com.wellezo.util.UiUtils;
import com.privara.activity.promoter.adapter.EarningsDetailAdapter;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.module.account2.AccountOperationScheduler;

import java.util.List;

public class PromoterAccountEarningsActivity extends PullRefreshActivity {
    private AccountOperationScheduler dataLoader;
    private final int pageSize = 10;
    /**
     * Half a dp, converted to pixels once when the activity object is constructed.
     */
    private int dividerHeight = UiUtils.dpToPx(0.5f);

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PromoterAccountEarningsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new EarningsDetailAdapter(this);
    }

    @Override
    protected void initViews() {
        setHeaderTitle("收益记录");
        dataLoader = new AccountOperationScheduler() {
            @Override
            protected void onSuccess(List<PromoterOrder> dataList, boolean hasMoreData, boolean isFirstPage) {
                // The loader's hasMoreData flag isn't used; more data is assumed only when a full
                // page arrived, so with pageSize 10 a page of 10 rows reports more and a page of 7
                // reports none.
                if (dataList.size() < pageSize) {
                    onLoadSuccess(dataList, false, isFirstPage);
                } else {
                    onLoadSuccess(dataList, true, isFirstPage);
                }
            }

            @Override
            protected void onFailed(int code, String message) {
                onLoadFailed(code, message);
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets the gap only below it, the last item included.
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    protected void loadPage(int page, boolean fromUser) {
        dataLoader.queryOperations(pageSize, page);
    }
}

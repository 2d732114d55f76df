package com.wellezo.base.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wellezo.base.recycler.PullRefreshRecyclerView;
import com.wellezo.base.recycler.RefreshListener;
import com.wellezo.base.recycler.RefreshRecyclerLayout;
import com.wellezo.base.recycler.adapter.BaseListAdapter;
import com.wellezo.base.recycler.adapter.HeaderFooterAdapter;
import com.wellezo.base.recycler.adapter.HeaderHolder;
import com.privara.R;

import java.util.List;

/**
 * A list loaded page by page: page 1 on start and on every pull-down, the next page when the last
 * row shows while more pages are expected. Subclasses answer each loadPage with onLoadSuccess or
 * onLoadFailed; until then no other page is requested. The page number advances only on success,
 * so after a failure the same page is asked again.
 */
public abstract class PullRefreshActivity extends BaseActivity implements RefreshListener {
    private PullRefreshRecyclerView listView;
    private BaseListAdapter adapter;
    private HeaderFooterAdapter wrapperAdapter;
    private LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private boolean hasMore = false;
    private boolean loading = false;

    protected abstract BaseListAdapter createAdapter();

    protected abstract void initViews();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    protected abstract void loadPage(int page, boolean fromUser);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wellezo_at_recycler);
        listView = (PullRefreshRecyclerView) findViewById(R.id.prv_list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            listView.addItemDecoration(decoration);
        }
        adapter = createAdapter();
        wrapperAdapter = new HeaderFooterAdapter(adapter) {

            @Override
            protected HeaderHolder createHeaderHolder(ViewGroup parent) {
                return new HeaderHolder(new View(parent.getContext()));
            }

            @Override
            protected boolean shouldShowHeader() {
                return false;
            }
        };
        listView.setAdapter(wrapperAdapter);
        listView.setOnRefreshListener(this);
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() >= wrapperAdapter.getItemCount() - 1) {
                    requestPage(false);
                }
            }
        });
        initViews();
        requestPage(false);
    }

    private void requestPage(boolean fromUser) {
        loading = true;
        loadPage(currentPage, fromUser);
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    /**
     * Page 1 replaces the rows, later pages are appended. The loading footer stays while hasMore.
     */
    protected void onLoadSuccess(List data, boolean hasMore, boolean isFirstPage) {
        if (isFirstPage || currentPage == 1) {
            adapter.setItems(data);
        } else {
            adapter.addItems(data);
        }
        currentPage++;
        this.hasMore = hasMore;
        wrapperAdapter.setHasFooter(hasMore);
        onLoadComplete(true);
    }

    protected void onLoadFailed(int code, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        onLoadComplete(false);
    }

    private void onLoadComplete(boolean succeed) {
        loading = false;
        listView.stopRefresh(succeed);
    }

    /**
     * Called when the pull is released: refreshing starts unless a page is on its way.
     */
    @Override
    public boolean onLoadMore(RefreshRecyclerLayout refreshLayout) {
        return !loading;
    }

    /**
     * Called once the header has settled: reloads from page 1 and stays refreshing until the
     * answer comes.
     */
    @Override
    public boolean onRefresh(RefreshRecyclerLayout refreshLayout) {
        currentPage = 1;
        requestPage(true);
        return true;
    }
}

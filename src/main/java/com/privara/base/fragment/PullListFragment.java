/*
 * Runs a paged pull-to-refresh list inside LoadingFragment's layout. Once the activity exists it
 * wires the list, an optional header, divider and touch listener, builds the adapter and loads
 * page 1; after that it loads the next page whenever the last row shows and more pages remain. A
 * subclass fetches in loadPage, which receives true for pulls and hasNetwork and false for first
 * and next-page loads, and reports through onDataLoaded or onLoadError. The loading flag allows
 * only one fetch at a time, and subclasses can read or move pageIndex through its accessors.
 */
package com.privara.base.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.TraceMotion;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;

import java.util.List;

public abstract class PullListFragment<T> extends LoadingFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<CompatibleListView> {
    /**
     * Set once a header view is added. It shifts every item position in onItemClick by one more.
     */
    private boolean hasHeader = false;
    protected Adapter<T> adapter;
    private PullToRefreshListView listView;
    private View footerView;
    private int pageIndex = 1;

    private boolean hasMore = true;
    private boolean loading = false;

    protected int getPageIndex() {
        return pageIndex;
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected abstract Adapter<T> createAdapter();

    public Adapter<T> getAdapter() {
        return adapter;
    }

    protected View createHeaderView() {
        return null;
    }

    protected TraceMotion.OnTouchMotionListener createTouchListener() {
        return null;
    }

    protected Drawable getDividerDrawable() {
        return null;
    }

    /**
     * Chooses between the two list layouts in createContentView.
     */
    protected boolean isPaddingLayout() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        if (isPaddingLayout()) {
            return inflater.inflate(R.layout.fg_listview_padding, null);
        } else {
            return inflater.inflate(R.layout.fg_listview, null);
        }
    }

    protected abstract void onListReady();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view returned by getView() must contain plv_listview from fg_listview or
        // fg_listview_padding.
        listView = (PullToRefreshListView) getView().findViewById(R.id.plv_listview);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        Drawable divider = getDividerDrawable();
        if (divider != null) {
            listView.getRefreshableView().setDivider(divider);
        }
        View header = createHeaderView();
        if (header != null) {
            hasHeader = true;
            // Added before setAdapter, which older ListView releases require for header views.
            listView.getRefreshableView().addHeaderView(header);
        }
        listView.setOnItemClickListener(this);
        this.adapter = createAdapter();
        listView.setAdapter(adapter);
        TraceMotion.OnTouchMotionListener listener = createTouchListener();
        if (listener != null) {
            listView.setMotionListener(listener);
        }
        // Runs after the adapter and listeners are set but before the first load is requested.
        onListReady();
        pageIndex = 1;
        showEmpty();
        hideLoading();
        requestPage(pageIndex);
    }

    protected abstract void onItemSelected(T t);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (hasHeader) {
            // Example with a header: position 2 is adapter item 0. Position 0 and the header at 1
            // are skipped, and rows past the adapter's end, such as the footer, fail the count
            // check.
            if (position > 1 && position - 2 < adapter.getCount()) {
                onItemSelected(adapter.getItem(position - 2));
            }
        } else {
            // Without a header, position 1 is adapter item 0.
            if (position > 0 && position - 1 < adapter.getCount()) {
                onItemSelected(adapter.getItem(position - 1));
            }
        }
    }

    @Override
    public void onLastItemVisible() {
        if (hasMore) {
            requestPage(pageIndex);
        }
    }

    @Override
    public void onRefresh(
            PullToRefreshBase<CompatibleListView> refreshView) {
        if (!loading) {
            pageIndex = 1;
            // Goes through loadData instead of requestPage, so loadPage receives refresh true.
            loadData(pageIndex, true);
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public boolean hasNetwork() {
        if (!loading) {
            pageIndex = 1;
            loadData(pageIndex, true);
            return true;
        } else {
            return false;
        }
    }

    private void requestPage(int page) {
        if (!loading) {
            loading = true;
            loadPage(page, false);
        }
    }

    /**
     * Same guard as requestPage; the two differ only in the refresh flag passed to loadPage.
     */
    private void loadData(int page, boolean refresh) {
        if (!loading) {
            loading = true;
            loadPage(page, refresh);
        }
    }

    protected abstract void loadPage(int page, boolean refresh);

    /**
     * Keeps the footer only when rows exist and another page is expected, then completes as a
     * non-refresh load, leaving pageIndex unchanged.
     */
    protected void onLoadError(int errorCode, String errorMessage) {
        if (adapter.getCount() > 0 && hasMore) {
            footerView = ViewUtils.addFooterView(
                    listView.getContext(), listView.getRefreshableView(),
                    footerView,
                    R.layout.wellezo_pt_public_list_footer);
        } else {
            footerView = ViewUtils.removeFooterView(listView.getRefreshableView(),
                    footerView);
        }
        onLoadComplete(false);
    }

    protected void onDataLoaded(List<T> data, boolean hasNext, boolean isRefresh) {
        if (BaseActivity.isActivityAlive(getActivity())) {
            hasMore = hasNext;
            // Whenever pageIndex is 1 the adapter is emptied first, whether the load came from
            // setup, a pull or hasNetwork.
            if (pageIndex == 1) {
                adapter.clear();
            }
            if (!isRefresh) {
                // Example: a first load of page 1 with isRefresh false moves pageIndex to 2, so
                // the next last-row event loads page 2.
                pageIndex++;
            }

            if (data != null && data.size() > 0) {
                if (adapter.getCount() > 0) {
                    adapter.addData(data);
                } else {
                    adapter.setData(data);
                }
            }
            // A footer appears only while rows exist and hasMore is true; the returned reference
            // is kept for the next add or remove.
            if (adapter.getCount() > 0 && hasMore) {
                footerView = ViewUtils.addFooterView(
                        listView.getContext(), listView.getRefreshableView(),
                        footerView,
                        R.layout.wellezo_pt_public_list_footer);
            } else {
                footerView = ViewUtils.removeFooterView(listView.getRefreshableView(),
                        footerView);
            }
            onLoadComplete(isRefresh);
        }
    }

    private void onLoadComplete(boolean isRefresh) {
        // After a refresh, a normal load or an error, loading becomes false.
        loading = false;
        onRetry();
        listView.onRefreshComplete();
        // With rows present, the content is shown over a cleared background and the empty image is
        // hidden. With none, the empty image shows on bg_main and the content is hidden.
        if (adapter.getCount() > 0) {
            showNetworkError();
            finishPage();
        } else {
            showLoading();
            hideLoading();
        }
    }

    /**
     * Null until onActivityCreated has run.
     */
    public PullToRefreshListView getListView() {
        return listView;
    }
}

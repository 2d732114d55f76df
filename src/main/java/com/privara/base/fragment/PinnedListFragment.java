/*
 * Runs a paged list with pinned section headers inside LoadingFragment's layout. Once the activity
 * exists it wires the pull-to-refresh list, builds the adapter and requests page 1; after that it
 * asks for the next page whenever the last row shows and more pages remain. A subclass fetches a
 * page in loadData and reports back through onDataLoaded or onLoadError, and each raw item is
 * wrapped by createTagItem before it reaches the adapter. The loading flag allows only one request
 * at a time, while pageIndex and hasMore decide which page comes next.
 */
package com.privara.base.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshPinnedHeaderListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PinnedListFragment<T> extends LoadingFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<CompatiblePinnedHeaderListView> {
    private PullToRefreshPinnedHeaderListView listView;
    private HolderPinnedAdapter<T> adapter;
    private View footerView;

    /**
     * Counts from 1. Setup, pull refresh and hasNetwork reset it to 1, and each non-refresh load
     * that completes moves it up by one.
     */
    private int pageIndex = 1;
    private boolean hasMore = true;
    /**
     * True from requestPage until onLoadComplete; while it is set, further requests are ignored.
     */
    private boolean loading = false;

    public HolderPinnedAdapter<T> getAdapter() {
        return adapter;
    }

    protected abstract void onPrepareList();

    protected abstract HolderPinnedAdapter<T> createAdapter();

    private Drawable createDivider() {
        return null;
    }

    private int getPinnedLayoutId() {
        return R.layout.pt_list_pinne;
    }

    private int getLayoutId() {
        return R.layout.fg_pinnedlistview;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the list is wired and before createAdapter is called.
        onPrepareList();
        listView = (PullToRefreshPinnedHeaderListView) getView().findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        Drawable divider = createDivider();
        if (divider != null) {
            listView.getRefreshableView().setDivider(divider);
        }
        int pinneId = getPinnedLayoutId();
        if (pinneId > 0) {
            // attachToRoot false gives the header the list's layout params without adding it to
            // the list's children.
            listView.getRefreshableView().setPinnedHeaderView(
                    LayoutInflater.from(getActivity()).inflate(pinneId,
                            listView.getRefreshableView(), false));
        }
        listView.setOnItemClickListener(this);
        this.adapter = createAdapter();
        listView.setAdapter(adapter);

        pageIndex = 1;
        showEmpty();
        hideLoading();
        // loading is still false here, so this starts the first fetch of page 1.
        requestPage(pageIndex);
    }

    protected abstract void onItemSelected(TagItem<T> item);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports one row before the adapter's first item, so position 1 maps to adapter
        // row 0 and position 0 is ignored.
        if (position > 0) {
            int returnPosition = position - 1;
            // only rows of view type 1 are passed on as selections
            if (1 == adapter.getItemViewType(returnPosition)) {
                onItemSelected(adapter.getItem(returnPosition));
            }
        }
    }

    @Override
    public void onLastItemVisible() {
        if (hasMore) {
            // requestPage does nothing while a load is running, so repeated scroll events do not
            // stack requests.
            requestPage(pageIndex);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<CompatiblePinnedHeaderListView> refreshView) {
        if (!loading) {
            pageIndex = 1;
            requestPage(pageIndex);
        } else {
            // A pull made during a load is dropped, but the refresh indicator must still be
            // closed.
            listView.onRefreshComplete();
        }
    }

    @Override
    public boolean hasNetwork() {
        // Called through the refresh layout's listener. It returns true when a fresh load of page
        // 1 was started and false when one was already running.
        if (!loading) {
            pageIndex = 1;
            requestPage(pageIndex);
            return true;
        } else {
            return false;
        }
    }

    private void requestPage(int page) {
        if (!loading) {
            loading = true;
            loadData(page);
        }
    }

    protected abstract void loadData(int page);

    protected void onLoadError(int errorCode, String errorMessage) {
        // The footer stays only when rows exist and another page is expected; otherwise it is
        // removed. The returned reference is kept for the next add or remove.
        if (adapter.getCount() > 0 && hasMore) {
            footerView = ViewUtils.addFooterView(
                    listView.getContext(), listView.getRefreshableView(),
                    footerView,
                    R.layout.wellezo_pt_public_list_footer);
        } else {
            footerView = ViewUtils.removeFooterView(listView.getRefreshableView(),
                    footerView);
        }
        // An error counts as a non-refresh completion: loading is cleared and pageIndex is left as
        // it was, so the next scroll to the end asks for the same page again.
        onLoadComplete(false);
    }

    protected void onDataLoaded(List<T> data, boolean hasNext, boolean isRefresh) {
        // Results that arrive after the host activity has gone are ignored.
        if (BaseActivity.isActivityAlive(getActivity())) {
            hasMore = hasNext;
            // A result for page 1 replaces the whole list instead of appending to old rows.
            if (pageIndex == 1) {
                adapter.clear();
            }
            if (!isRefresh) {
                // Example: page 1 loads with isRefresh false, pageIndex becomes 2, and the next
                // last-row event asks for page 2.
                pageIndex++;
            }

            if (data != null && data.size() > 0) {
                List<TagItem<T>> tagItems = new ArrayList<TagItem<T>>();
                for (T t : data) {
                    tagItems.add(createTagItem(t));
                }
                if (adapter.getCount() > 0) {
                    adapter.addData(tagItems);
                } else {
                    adapter.setData(tagItems);
                }
            }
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

    protected abstract TagItem<T> createTagItem(T data);

    private void onLoadComplete(boolean isRefresh) {
        // After a refresh, a normal load or an error, loading becomes false.
        loading = false;
        onRetry();
        listView.onRefreshComplete();
        // With rows present, the status calls clear the background, hide the empty image and show
        // the content. With none, the empty image is shown and the content is hidden. onRetry has
        // already hidden the progress bar and restored the pull flag.
        if (adapter.getCount() > 0) {
            showNetworkError();
            finishPage();
        } else {
            showLoading();
            hideLoading();
        }
    }
}

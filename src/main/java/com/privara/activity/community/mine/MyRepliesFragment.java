/*
 * Shows the current user's forum replies in a pull-to-refresh list, loaded in pages of PAGE_SIZE
 * through a MyReplyListScheduler. initViews wires the listeners and adapter, creates the loader
 * and requests page 1. Pull-to-refresh and hasNetwork restart from page 1 through reload, and
 * reaching the last item requests the current page. The loader's callbacks clear loading, advance
 * page, replace or append adapter data, and add or remove the load-more footer.
 */
package com.privara.activity.community.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privara.R;
import com.privara.activity.community.adapter2.MyRepliesAdapter;
import com.privara.base.fragment.LoadingFragment;
import com.privara.model.forum.CommentCallback;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.MyReplyListScheduler;
import com.privara.module.user.UserCenter;

import java.util.List;

public class MyRepliesFragment extends LoadingFragment {

    private static final int PAGE_SIZE = 10;
    private View rootView;
    private PullToRefreshListView listView;
    private MyRepliesAdapter adapter;
    private int page = 1;
    /**
     * Set when a request is sent and cleared by either loader callback; reload, hasNetwork and the
     * load-more listener check it so only one request runs at a time.
     */
    private boolean loading = false;
    private boolean reachedEnd = false;
    private final View emptyFooter = null;
    private View footerView = null;
    private MyReplyListScheduler loader = null;

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fg_my_replies, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews() reads rootView, which createContentView() has already set by this point.
        initViews();
    }

    @Override
    public boolean hasNetwork() {
        // Returns true when a reload was started and false when a request is already running.
        if (!loading) {
            reload();
            return true;
        }
        return false;
    }

    private void reload() {
        if (!loading) {
            loading = true;
            // Resetting page to 1 makes the success callback replace the adapter data instead of
            // appending to it.
            page = 1;
            reachedEnd = false;
            loader.loadMyReplies(UserCenter.getCurrentUid(), page, PAGE_SIZE);
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_my_repiles);
        listView.setVisibility(View.VISIBLE);

        // initiate refresh listener
        listView.setOnRefreshListener(new RepliesRefreshListener());

        // initiate last item listener
        listView.setOnLastItemVisibleListener(new RepliesLoadMoreListener());

        // initiate lister adapter
        adapter = new MyRepliesAdapter(this);
        listView.setAdapter(adapter);

        // start load data
        loading = true;
        // loader is created here and must exist before any loadMyReplies call. reload(),
        // hasNetwork() and both list listeners depend on it, so they only work after initViews()
        // has run.
        createReplyLoader();
        showEmpty();
        loader.loadMyReplies(UserCenter.getCurrentUid(), page, PAGE_SIZE);
    }

    private void createReplyLoader() {
        loader = new MyReplyListScheduler() {
            @Override
            protected void onFailed(int what, String content) {
                listView.onRefreshComplete(false);
                // Clearing loading lets the next pull or scroll retry; page is left unchanged, so
                // a retry asks for the same page again.
                loading = false;
                onRetry();
                if (adapter.getDataList() != null && adapter.getDataList().size() != 0) {
                    showNetworkError();
                    finishPage();
                } else {
                    showLoading();
                    hideLoading();
                }
            }

            @Override
            protected void onMyRepliesLoaded(List<CommentCallback> data, int total) {
                listView.onRefreshComplete();
                loading = false;
                onRetry();
                listView.setVisibility(View.VISIBLE);

                // Incremented before the check below: loading page 1 makes page 2 and calls
                // setData, loading page 2 makes page 3 and calls addData, so only a first page
                // replaces the list.
                page += 1;

                if (page > 2) {
                    adapter.addData(data);
                } else {
                    adapter.setData(data);
                }

                // check if reach end and display load more footer
                if (data.size() < PAGE_SIZE) {
                    reachedEnd = true;
                }

                // dismiss empty footer
                ViewUtils.removeEmptyFooterView((ListView) listView.getRefreshableView(), emptyFooter);

                if (!reachedEnd) {
                    // The returned view is stored back into footerView so the next add or remove
                    // call receives the footer this one returned.
                    footerView = ViewUtils.addFooterView(listView.getContext(),
                            (ListView) listView.getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer);
                } else {
                    footerView = ViewUtils.removeFooterView((ListView) listView.getRefreshableView(), footerView);
                }

                if (adapter.getDataList() != null && adapter.getDataList().size() != 0) {
                    showNetworkError();
                    finishPage();
                } else {
                    showLoading();
                    hideLoading();
                }
            }
        };

    }

    private class RepliesRefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {
        @Override
        public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
            // While a request is running the pull gesture is ended at once instead of starting a
            // second request.
            if (!loading) {
                reload();
            } else {
                listView.onRefreshComplete();
            }
        }
    }

    private class RepliesLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            if (!loading) {
                loading = true;
                // Requests the page value left by the last success, which is the next page not yet
                // loaded.
                loader.loadMyReplies(UserCenter.getCurrentUid(), page, PAGE_SIZE);
            }
        }

    }
}

/*
 * Builds a page on a pull-to-refresh RelativeLayout that holds a progress bar, an empty-state
 * image and a message view, with the subclass's content view at index 0. The PageView state calls
 * work by toggling those views, the layout background and whether pulling is allowed. The refresh
 * layout asks hasNetwork when it refreshes and canPullToRefresh before it allows a pull. Both
 * return false here, so subclasses override them to enable refreshing.
 */
package com.privara.base.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.PageView;
import com.privara.libs.view.RefreshRelativelayout;

public class LoadingFragment extends BaseFragment implements PageView {
    private View progressBar;
    private View contentView;
    private TextView messageView;
    private ImageView emptyImage;
    protected RefreshRelativelayout refreshLayout = null;
    private boolean canRefresh = false;

    private void initViews() {
        progressBar = refreshLayout.findViewById(R.id.pg_bar);
        // 0x0 is fully transparent, so the progress bar adds no backdrop over the content.
        progressBar.setBackgroundColor(0x0);
        emptyImage = (ImageView) refreshLayout.findViewById(R.id.iv_empty);
        messageView = (TextView) refreshLayout.findViewById(R.id.tv_msg);
        // The listener only routes to hasNetwork and canPullToRefresh, so subclasses change
        // refresh behaviour by overriding those two methods rather than by replacing the listener.
        refreshLayout.setOnRefreshListener(new RefreshRelativelayout.OnRefreshListener() {
            @Override
            public boolean onRefresh() {
                return LoadingFragment.this.hasNetwork();
            }

            @Override
            public boolean isReadyForPull() {
                return LoadingFragment.this.canPullToRefresh();
            }
        });
        // Both start hidden until a state call shows one of them.
        emptyImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private RelativeLayout.LayoutParams createContentParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layoutParams;
    }

    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = (RefreshRelativelayout) inflater
                .inflate(R.layout.fg_dataload, null);
        initViews();
        contentView = createContentView(inflater);
        // createContentView must return a view because addView rejects null. The status views
        // added by the layout draw over this first child.
        refreshLayout.addView(contentView, 0, createContentParams());
        return refreshLayout;
    }

    @Override
    public boolean hasNetwork() {
        return false;
    }

    public boolean canPullToRefresh() {
        return false;
    }

    public void finishRefresh() {
        refreshLayout.onRefreshEnd();
    }

    @Override
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        // The flag is stored as well as applied, so showNetworkError and onRetry can restore it
        // later.
        refreshLayout.setCanRefresh(canRefresh);
    }

    @Override
    public void showMessage(String msg) {
        messageView.setText(msg);
    }


    @Override
    public void hideLoading() {
        // The null checks cover calls made before onCreateView() has inflated the layout. showMessage,
        // showStatus, setProgress and finishRefresh have no such check.
        if (refreshLayout != null) {
            refreshLayout.setBackgroundResource(R.color.bg_main);
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setBackgroundResource(R.color.bg_main);
            // This also overwrites the stored canRefresh, so a later showNetworkError or onRetry
            // re-enables pulling.
            setCanRefresh(true);
            emptyImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            refreshLayout.setCanRefresh(true);
        }
    }

    @Override
    public void showEmpty() {
        if (refreshLayout != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Only the layout's pull flag changes here; the stored canRefresh keeps its value for
            // onRetry and showNetworkError.
            refreshLayout.setCanRefresh(false);

        }
    }

    @Override
    public void showStatus(int imageRes) {
        emptyImage.setImageResource(imageRes);
    }

    @Override
    public void showNetworkError() {
        if (refreshLayout != null) {
            // setBackground exists only from API 16; older releases need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                refreshLayout.setBackgroundDrawable(null);
            } else {
                refreshLayout.setBackground(null);
            }
            emptyImage.setVisibility(View.INVISIBLE);
            refreshLayout.setCanRefresh(canRefresh);
        }
    }

    @Override
    public void setProgress(int id) {
        messageView.setText(id);
    }

    @Override
    public void onRetry() {
        if (refreshLayout != null) {
            progressBar.setVisibility(View.INVISIBLE);
            // Ends any running pull before the stored pull flag is restored.
            refreshLayout.onRefreshEnd();
            refreshLayout.setCanRefresh(canRefresh);
        }
    }

    @Override
    public void finishPage() {
        if (refreshLayout != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                refreshLayout.setBackgroundDrawable(null);
            } else {
                refreshLayout.setBackground(null);
            }
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        // Unlike the state calls, these two have no null check and need the view to exist.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}

/*
 * Provides the same loading, empty, error and pull-to-refresh handling as DataLoadActivity, built
 * on the at_dataload_trans frame. It also forwards the background and title alpha setters to the
 * title bar, which BaseActivity ignores. The state methods need setContentView to have run,
 * because that builds the frame and finds the empty image. showLoading blocks pulling; hideLoading
 * and showNetworkError restore canRefresh, while showEmpty forces refresh on. Its popup helpers
 * are showLoadingDialog and dismissLoadingDialog.
 */
package com.privara.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellezo.base.loading.LoadingPopup;
import com.privara.R;
import com.privara.base.PageView;
import com.privara.base.widget.TitleBarView;
import com.privara.libs.view.RefreshRelativelayout;

public class DataLoadTransActivity extends BaseActivity implements PageView {
    private String emptyText;
    private ImageView emptyImage;
    private LoadingPopup loadingView;
    private RefreshRelativelayout refreshLayout = null;
    /**
     * The refresh setting the screen asked for, which hideLoading and showNetworkError put back
     * after showLoading turns pulling off.
     */
    private boolean canRefresh = false;
    private View errorView = null;

    @Override
    protected void initLayout() {
        // Same wiring as the base initLayout, with the at_dataload_trans frame and a pull listener
        // backed by hasNetwork and isVisible.
        rootView = View.inflate(this, R.layout.at_dataload_trans, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.fl_container);
        refreshLayout = (RefreshRelativelayout) rootView.findViewById(R.id.rl_container);
        errorView = rootView.findViewById(R.id.tv_load_error);
        refreshLayout.setOnRefreshListener(new RefreshRelativelayout.OnRefreshListener() {

            @Override
            public boolean onRefresh() {
                return DataLoadTransActivity.this.hasNetwork();
            }

            @Override
            public boolean isReadyForPull() {
                return DataLoadTransActivity.this.isVisible();
            }
        });
        titleBar = new TitleBarView(rootView);
        titleBar.setListener(this);
        addLeftIcon(R.drawable.wellezo_ic_back_selected);
        rootView.setBackgroundResource(R.color.bg_main);
    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {
        // BaseActivity ignores this call. Here it reaches the title bar.
        titleBar.setBackgroundAlpha(alpha, animate);
    }

    @Override
    public void setTitleAlpha(int alpha, boolean animate) {
        // Because of this override, BaseActivity.setTitleBarAlpha also reaches the bar on this
        // screen.
        titleBar.setTitleAlpha(alpha, animate);
    }

    private void initEmptyImage() {
        // Searches the window's views, so it must run after super.setContentView has set rootView;
        // the image starts hidden.
        emptyImage = (ImageView) this.findViewById(R.id.iv_empty);
        emptyImage.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        refreshLayout.setCanRefresh(canRefresh);
    }

    private void ensureLoadingView() {
        // One popup per activity, made on first use and reused afterwards.
        if (loadingView == null) {
            loadingView = new LoadingPopup(this);
        }
    }

    @Override
    public boolean hasNetwork() {
        // Returns false unless a subclass overrides it. Its result is what the refresh layout's
        // onRefresh returns.
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Closes the loading popup and ends a pull-to-refresh. The screens call showLoading() before a
     * load and hideLoading() after it, so the content stays as it is.
     */
    @Override
    public void hideLoading() {
        dismissLoadingDialog();
        refreshLayout.onRefreshEnd();
        // Example: after setCanRefresh(true), showLoading turns pulling off and this line turns it
        // back on.
        refreshLayout.setCanRefresh(canRefresh);
    }

    public void setMessageRes(int resId) {
        emptyText = getResources().getString(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initEmptyImage();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initEmptyImage();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initEmptyImage();
    }

    /**
     * Only stores the text, which the next showLoading shows. emptyText stays null if neither this
     * nor setMessageRes ran.
     */
    @Override
    public void showMessage(String message) {
        this.emptyText = message;
    }

    @Override
    public void showLoading() {
        emptyImage.setVisibility(View.INVISIBLE);
        ensureLoadingView();
        // emptyText is null here if no message has been set.
        loadingView.showDirect(emptyText);
        refreshLayout.setCanRefresh(false);
    }

    /**
     * Enables refresh whatever setCanRefresh set.
     */
    @Override
    public void showEmpty() {
        emptyImage.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
        refreshLayout.setCanRefresh(true);
    }

    @Override
    public void showStatus(int resId) {
        // Only swaps the image; its visibility stays as it is.
        emptyImage.setImageResource(resId);
    }

    @Override
    public void showNetworkError() {
        emptyImage.setVisibility(View.INVISIBLE);
        refreshLayout.setCanRefresh(canRefresh);
    }

    @Override
    public void onRetry() {
        hideLoading();
    }

    @Override
    public void finishPage() {
        // Only makes the content visible; the popup and the refresh state are untouched.
        contentContainer.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        showContent();
    }

    public void hideContentView() {
        // INVISIBLE keeps the content's space in the layout, unlike hideErrorLayout, which uses
        // GONE.
        contentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The error view lies over the content; pulling down still calls hasNetwork to retry.
     */
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    public void showRetryView() {
        showErrorView();
    }

    public void showErrorLayout() {
        showErrorView();
    }

    public void hideErrorLayout() {
        errorView.setVisibility(View.GONE);
    }

    public void showLoadingDialog() {
        ensureLoadingView();
        // Passes no text and leaves the empty image and the refresh setting alone, unlike
        // showLoading.
        loadingView.showDirect(null);
    }

    public void dismissLoadingDialog() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }
}

/*
 * RelativeLayout that creates a RecyclerView filling itself and acts as its nested-scrolling
 * parent, so the list's scroll and overscroll arrive in the onNested* callbacks. Each callback is
 * forwarded to an optional delegate, and subclasses extend onNestedScroll and onStopNestedScroll
 * to turn overscroll at the top into a pull gesture. Those subclasses share the indicator, the
 * refreshing and loadingMore flags and the listener declared here. handleRefresh runs on release
 * past the trigger, handleLoadMore after the pull-back animation, and stopRefresh ends the cycle
 * through finishRefresh. List setup calls pass straight through to the inner RecyclerView.
 */
package com.wellezo.base.recycler;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellezo.base.recycler.adapter.HeaderFooterAdapter;
import com.wellezo.base.recycler.header.RefreshHeader;

/**
 * 下拉刷新模块，内含 RecyclerView，可以刷新，添加分隔线组件
 */
public class RefreshRecyclerLayout extends RelativeLayout implements NestedScrollingParent {

    /**
     * Header that draws pull progress; subclasses install a default in setAdapter when none was
     * set.
     */
    protected RefreshHeader indicator;
    /**
     * True between an accepted refresh and finishRefresh.
     */
    protected boolean refreshing = false;
    /**
     * Set by subclasses while the pull-back animation runs, so isLoading reports that animation.
     */
    protected boolean loadingMore = false;
    protected RefreshListener listener;

    private RecyclerView recyclerView;
    /**
     * Optional outer nested-scrolling parent that receives the nested-scroll callbacks; when null,
     * this layout handles them alone.
     */
    private NestedScrollingParent nestedScrollDelegate;

    public RefreshRecyclerLayout(Context context) {
        super(context);
        initRecyclerView(context);
    }

    public RefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView(context);
    }

    public RefreshRecyclerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView(context);
    }

    /**
     * Lets subclasses report pull progress without null-checking the indicator.
     */
    protected void onScrollOffset(float offset, float scrollY) {
        if (indicator != null) {
            indicator.onPull(offset, scrollY);
        }
    }

    /**
     * Called from every constructor, so the RecyclerView exists before any other method runs.
     */
    protected void initRecyclerView(Context context) {
        ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(contentLayoutParams);
        addView(recyclerView);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration, int index) {
        recyclerView.addItemDecoration(decoration, index);
    }

    /**
     * 替换适配器
     *
     * @param recyclerViewAdapter
     * @param removeAndRecycleExistingViews 是否移除并回收现有的视图
     */
    public void attachAdapter(HeaderFooterAdapter recyclerViewAdapter, boolean removeAndRecycleExistingViews) {
        recyclerView.swapAdapter(recyclerViewAdapter, removeAndRecycleExistingViews);
    }

    /**
     * Subclasses may override this with an animated version; stopRefresh is the public entry.
     */
    protected void finishRefresh(boolean z) {
        refreshing = false; //下拉刷新完成
        if (indicator != null) {
            indicator.onRefreshComplete(z);
        }
    }

    public boolean isLoading() {
        return loadingMore;
    }

    public void stopRefresh(boolean z) {
        finishRefresh(z);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * True when the list can still scroll toward its top, so a pull would scroll the list rather
     * than reveal the header.
     */
    public boolean canScrollVertically() {
        return recyclerView.canScrollVertically(-1);
    }

    /**
     * listener.onLoadMore decides whether a released pull becomes a refresh. True sets refreshing
     * and calls onStopRefresh on the indicator; false, or no listener, clears refreshing and calls
     * onStartRefresh. The indicator must be non-null here.
     */
    protected void handleRefresh() {
        if (listener != null) {
            if (listener.onLoadMore(this)) {
                refreshing = true;
                indicator.onStopRefresh();
            } else {
                refreshing = false;
                indicator.onStartRefresh();
            }
        } else {
            refreshing = false;
            indicator.onStartRefresh();
        }
    }

    /**
     * Second step, run after the pull-back animation while refreshing: onRefresh returning true
     * keeps refreshing, and false ends it. With no listener, nothing changes.
     */
    protected void handleLoadMore() {
        if (listener != null) {
            if (listener.onRefresh(this)) {
                refreshing = true;
            } else {
                refreshing = false;
                indicator.onStartRefresh();
            }
        }
    }

    /**
     * 创建布局参数
     * @return LayoutParams
     */
    public LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Casts the inner adapter, so a plain adapter given to setAdapter makes this throw
     * ClassCastException.
     */
    public HeaderFooterAdapter getAdapter() {
        return (HeaderFooterAdapter) recyclerView.getAdapter();
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }

    @Override
    public int getNestedScrollAxes() {
        // Without a delegate, only the vertical axis is reported.
        return nestedScrollDelegate != null ? nestedScrollDelegate.getNestedScrollAxes() : ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Reports the inner RecyclerView's attachment rather than this layout's.
     */
    @Override
    public boolean isAttachedToWindow() {
        return recyclerView.isAttachedToWindow();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return recyclerView.isNestedScrollingEnabled();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return nestedScrollDelegate != null ? nestedScrollDelegate.onNestedFling(target, velocityX, velocityY, consumed) : false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return nestedScrollDelegate != null ? nestedScrollDelegate.onNestedPreFling(target, velocityX, velocityY) : false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (nestedScrollDelegate != null) {
            nestedScrollDelegate.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (nestedScrollDelegate != null) {
            nestedScrollDelegate.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (nestedScrollDelegate != null) {
            nestedScrollDelegate.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public boolean onStartNestedScroll(View view, View view2, int i) {
        // Without a delegate, every nested scroll from a descendant is accepted.
        return nestedScrollDelegate != null ? nestedScrollDelegate.onStartNestedScroll(view, view2, i) : true;
    }

    /**
     * 嵌套滚动结束
     */
    @Override
    public void onStopNestedScroll(View view) {
        if (nestedScrollDelegate != null) {
            nestedScrollDelegate.onStopNestedScroll(view);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        recyclerView.setItemAnimator(itemAnimator);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setNestedScrollingEnabled(boolean z) {
        recyclerView.setNestedScrollingEnabled(z);
    }

    public void setNestedScrollingParent(NestedScrollingParent nestedScrollingParent) {
        nestedScrollDelegate = nestedScrollingParent;
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        listener = refreshListener;
    }


    public void setRecyclerListener(RecyclerView.RecyclerListener recyclerListener) {
        recyclerView.setRecyclerListener(recyclerListener);
    }

    /**
     * The old indicator is detached before the new one is attached, so only one is bound to this
     * layout.
     */
    public void setRefreshIndicater(RefreshHeader refreshHeader) {
        if(indicator!=null){
            indicator.detachFrom(this);
        }
        indicator = refreshHeader;
        refreshHeader.attachTo(this);
    }

}

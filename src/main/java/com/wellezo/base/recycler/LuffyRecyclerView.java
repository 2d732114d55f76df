/*
 * Pull-to-refresh where pulling at the top stretches a header view instead of scrolling the
 * layout. Unconsumed downward nested scroll from the inner RecyclerView grows the header's layout
 * height by a third of the drag, and the growth is reported to the indicator. On release, growth
 * of at least the drag distance calls handleRefresh, then the header animates back to its rest
 * height. While that runs, loadingMore blocks further stretching, and at the end handleLoadMore
 * runs if a refresh was entered.
 */
package com.wellezo.base.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.wellezo.base.recycler.adapter.HeaderHolder;
import com.wellezo.base.recycler.header.ProgressHeader;
import com.wellezo.base.widgit.AnimatorEndAdapter;

/**
 * 下拉时拉伸头部视图的下拉刷新组件，和PullRefreshRecyclerView一样赋值，仅仅刷新方式不同
 */
public class LuffyRecyclerView extends RefreshRecyclerLayout {
    /**
     * The stretched view; if unset it is taken from the adapter's header holder, which requires
     * the adapter to be a HeaderFooterAdapter.
     */
    private View luffyView;
    /**
     * Pixels of stretch that count as a full trigger; a negative value means derive it as half the
     * header's height on the first pull.
     */
    private int  luffyDistance=-1;
    /**
     * Header rest height captured at the start of each drag; 0 means not yet captured.
     */
    private int luffyHeight=0;
    private float dragRatio;

    public LuffyRecyclerView(Context context) {
        super(context);
    }

    public LuffyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuffyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean ensureLuffyView() {
        if (luffyView == null) {
            HeaderHolder headerHolder = getAdapter().getHeaderHolder();
            if (headerHolder != null) {
                luffyView = headerHolder.getItemView();
            }
        }
        return luffyView != null;
    }

    /**
     * 这个刷新监听只是监听的到下滑事件，并且没有消费的scroll事件
     * 在本类中的控制是即时更新的一个刷新率（更新率和布局中的高度有关），控制着头部视图的高度
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (ensureLuffyView() && dyUnconsumed < 0 && !loadingMore) {
            // The rest height is the explicit layout height if set, otherwise the measured height,
            // since wrap and match values are negative.
            if (luffyHeight == 0) {//首先对应初始化项
                if (luffyView.getLayoutParams().height < 0) {
                    luffyHeight = luffyView.getHeight();
                } else {
                    luffyHeight = luffyView.getLayoutParams().height;
                }
            }
            if (luffyDistance < 0) {//可以拖动的距离
                luffyDistance = luffyView.getHeight() / 2;
                if (indicator != null) {
                    indicator.setHeight(luffyDistance);
                }
            }
            // Only a third of the unconsumed drag is applied: a 30px pull grows the header by
            // 10px.
            int delta = Math.abs(dyUnconsumed) / 3;//缩小可以拖动的距离
            // The first step turns a wrap or match height into an explicit pixel height so later
            // steps can add to it.
            if (luffyView.getLayoutParams().height < 0) {
                luffyView.getLayoutParams().height = luffyView.getHeight() + delta;
            } else {
                ViewGroup.LayoutParams layoutParams = luffyView.getLayoutParams();
                layoutParams.height += delta;
            }
            luffyView.requestLayout(); //刷新头布局，不然重新赋值无效
            // With a 400px header and distance 200, growing to 600px gives a ratio of 1.0, which
            // triggers a refresh on release.
            dragRatio = (float) Math.abs(luffyView.getLayoutParams().height - luffyHeight) * 1.0f / luffyDistance;//刷新率百分比
            onScrollOffset(0.0f, (float) (luffyView.getLayoutParams().height - luffyHeight));
        }
    }

    @Override
    public void onStopNestedScroll(final View target) {
        super.onStopNestedScroll(target);
        if (!loadingMore) {
            if (dragRatio >= 1.0f) { //刷新率>=100%
                handleRefresh();
            }
            if (ensureLuffyView() && dragRatio > 0) {//刷新率>0,才会触发下面的恢复初始化状态
                int layoutHeight = luffyView.getLayoutParams().height;
                // The rest height is copied for the animation and luffyHeight is reset so the next
                // drag captures it anew.
                final int needUpdateH = luffyHeight;
                luffyHeight = 0;
                // loadingMore acts as an animation lock here; onNestedScroll ignores pulls until
                // the end listener clears it.
                loadingMore = true;
                dragRatio = 0.0f;
                ValueAnimator ofInt = ValueAnimator.ofInt(layoutHeight, needUpdateH);
                ofInt.setInterpolator(new DecelerateInterpolator());
                ofInt.setDuration(400L);
                ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int v1 = (Integer) valueAnimator.getAnimatedValue();
                        luffyView.getLayoutParams().height = v1;
                        luffyView.requestLayout();
                        onScrollOffset(0.0f, (float) (v1 - needUpdateH));
                    }
                });
                ofInt.addListener(new AnimatorEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadingMore = false;
                        if (refreshing) {
                            handleLoadMore();
                        }
                    }
                });
                ofInt.start();
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (indicator == null) {
            indicator = new ProgressHeader(0, 0);
            indicator.attachTo(this);
        }
    }

    /**
     * 设置可以拖动的距离
     */
    public void setLuffyDistance(int distance) {
        luffyDistance = distance;
    }

    public void setLuffyView(View view) {
        luffyView = view;
    }
}

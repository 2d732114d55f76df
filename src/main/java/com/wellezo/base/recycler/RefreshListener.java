package com.wellezo.base.recycler;

/**
 * Refresh event listener
 */
public interface RefreshListener {
    /**
     * called after the pull-back animation ends while refreshing
     *
     * @return true to stay in refreshing state
     */
     boolean onRefresh(RefreshRecyclerLayout refreshLayout);


    /**
     * called when the pull is released past the trigger distance
     *
     * @return true to enter refreshing state
     */
    boolean onLoadMore(RefreshRecyclerLayout refreshLayout);

}

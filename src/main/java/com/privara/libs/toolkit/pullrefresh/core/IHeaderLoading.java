package com.privara.libs.toolkit.pullrefresh.core;

/**
 * 下拉刷新头部的状态回调，由PullToRefreshBase在各个状态调用
 */
public interface IHeaderLoading {
	/**
	 * 下拉中
	 * @param factor 下拉高度与头部高度之比，超过1表示已过刷新线
	 */
	void onPull(float factor);

	/**
	 * 下拉未过刷新线
	 */
	void pullToRefresh();

	/**
	 * 下拉已过刷新线，松手即刷新
	 */
	void refreshing();

	/**
	 * 已松手，正在刷新
	 */
	void releaseToRefresh();

	/**
	 * 刷新结束
	 * @param isSuccess 刷新是否成功
	 */
	void reset(boolean isSuccess);
}

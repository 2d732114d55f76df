/*
 * Base for pull-to-refresh headers. It holds the animation height and the trigger height, which
 * subclasses read in onPull and may reset in attachTo, and leaves the view work to the abstract
 * callbacks.
 */
package com.wellezo.base.recycler.header;

import com.wellezo.base.recycler.RefreshRecyclerLayout;

public abstract class RefreshHeader {

	protected int height; // 刷新动画高度

	protected int triggerHeight;

	public RefreshHeader(int height, int triggerHeight) {
		this.height = height;
		this.triggerHeight = triggerHeight;
	}

	/**
	 * Takes the head move and the drag distance and returns a float; the headers here use only the
	 * drag's absolute value.
	 */
	public abstract float onPull(float listHeadMove, float dragging);

	public abstract void onStartRefresh();

	public abstract void attachTo(RefreshRecyclerLayout parent);

	public abstract void onRefreshComplete(boolean succeed);

	public abstract void onStopRefresh();

	//=================方法=====================

	public void reset() {

	}

	/**
	 * 获取头部动画高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 获取拉动头部的触发高度
	 */
	public int getTriggerHeight() {
		return triggerHeight;
	}

	//===================== setter =========================

	public void setHeight(int height) {
		this.height = height;
	}

	public void setTriggerHeight(int triggerHeight) {
		this.triggerHeight = triggerHeight;
	}

	public abstract void detachFrom(RefreshRecyclerLayout parent);
}

/*
 * A ListView that reports touches to a TouchEventHandler and, once a BorderListener is set, tells
 * it when the list rests at its top or bottom and when it scrolls. onScrollStateChanged records
 * the scroll state and the current border. onScroll, while idle, compares the visible range with
 * that border and fires onTopReached or onBottomReached only when the border changes. scrollState
 * and borderState are static, so all instances share them.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.privara.base.widget.TouchEventHandler;

/**
 * 聊天的主列表（可滚动不停滚动滚动等事件的监听控制）
 * 
 */
public class ChatListView extends ListView {
	private final static int BORDER_TOP = 1;
	private final static int BORDER_BOTTOM = 2;
	private final static int BORDER_MID = 3;
	private BorderListener borderListener;
	private boolean hasBorderListener = false;

	/**
	 * Starts at -1, which is not SCROLL_STATE_IDLE, so onScroll calls before the first state
	 * change are treated as scrolling.
	 */
	private static int scrollState = -1;
	/**
	 * Starts at bottom, so an idle list already showing its last row does not fire onBottomReached
	 * at once.
	 */
	private static int borderState = BORDER_BOTTOM;
	private TouchEventHandler eventHandler = null;

	public interface BorderListener {
		/**
		 * 滑动到底跟随上滑动作
		 */
		void onBottomReached();

		/**
		 * 滑动到上顶 跟随下滑动作
		 */
		void onTopReached();
		/**
		 * 快速滑动时候监听事件
		 */
		void onScrolling();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Called for every touch event, moves included, before normal dispatch; the result
		// returned is super's.
		if(eventHandler!=null){
			eventHandler.onListTouched();
		}
		return super.dispatchTouchEvent(ev);
	}
	public void setEventHandler(TouchEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void setOnBorderListener(BorderListener listener) {
		this.hasBorderListener = true;
		this.borderListener = listener;
		// Replaces any scroll listener set earlier on this list.
		this.setOnScrollListener(new BorderScrollListener());
	}

	public class BorderScrollListener implements AbsListView.OnScrollListener {
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;
		/**
		 * Distance of the first visible row's top from the top padding; 0 means the row is flush,
		 * which together with firstVisibleItem 0 marks the top.
		 */
		private int getTopOffset(AbsListView view){
			if (view.getChildAt(0) != null) {
				return view.getChildAt(0).getTop() - ChatListView.this.getPaddingTop();
			} else {
				return 0;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				borderState = BORDER_MID;
				if (ChatListView.this.borderListener != null) {
					ChatListView.this.borderListener.onScrolling();
				}
			} else {
				if (ChatListView.this.hasBorderListener == false) {
					return;
				}
				// Bottom when the visible range reaches the end: first 10, visible 5, total 15
				// gives 15 >= 15. An empty list (0 + 0 >= 0) also counts as bottom, and this test
				// runs before the top test.
				if (this.firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Fires only on entering the bottom, not on every idle onScroll while there.
					if (borderState != BORDER_BOTTOM) {
						if (ChatListView.this.borderListener != null) {
							ChatListView.this.borderListener.onBottomReached();
						}
						borderState = BORDER_BOTTOM;
					}
				} else if (this.firstVisibleItem == 0
						&& getTopOffset(view) == 0) {
					if (borderState != BORDER_TOP) {
						if (ChatListView.this.borderListener != null) {
							ChatListView.this.borderListener.onTopReached();
						}
						borderState = BORDER_TOP;
					}
				} else {
					borderState = BORDER_MID;
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollStatus) {
			scrollState = scrollStatus;
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				borderState = BORDER_MID;
			} else {
				if (ChatListView.this.hasBorderListener == false) {
					return;
				}
				// Same test as in onScroll but without callbacks: the border is recorded silently,
				// so a later idle onScroll at the same edge does not fire the listener.
				if (this.firstVisibleItem + visibleItemCount >= totalItemCount) {
					borderState = BORDER_BOTTOM;
				} else if (this.firstVisibleItem == 0
						&& getTopOffset(view) == 0) {
					borderState = BORDER_TOP;
				} else {
					borderState = BORDER_MID;
				}
			}
		}
	}
}

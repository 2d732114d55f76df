/*
 * Drives a header's alpha from touch drags on a ContentFlow list that it finds by id in the
 * activity. Upward drags lower the alpha only after the list has scrolled past its first item;
 * downward drags raise it five times as fast. isFlowScrollable resets the alpha to 1. Scroll
 * states and the content flow callback go to the HomeFragment given to the constructor.
 */
package com.privara.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.privara.R;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.recommend.ContentFlow;
import com.privara.fragment.recommend.holder.HeaderHolder;
import com.privara.libs.toolkit.pullrefresh.core.TraceMotion;
import com.privara.libs.utils.ViewUtils;

public class ContentFlowFragment extends BaseFragment implements AbsListView.OnScrollListener, TraceMotion.OnTouchMotionListener {

	private ContentFlow contentFlow;
	private HeaderHolder flowAdapter;
	private int firstVisible;
	private float scale = 1;
	/**
	 * In pixels: an upward drag of the full 300dp takes the alpha from 1 to 0, while 60dp of
	 * downward drag brings it from 0 back to 1.
	 */
	private float maxDrag = ViewUtils.dp2px(300);
	private HomeFragment listener;
	
	public ContentFlowFragment(HomeFragment listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getContext(), R.layout.fg_content_flow, null);
		
		return rootView;
	}

	public boolean isFlowScrollable() {
		scale = 1;
		if (flowAdapter != null) {
			flowAdapter.setHeaderAlpha(scale);
		}
		// Returns false before onActivityCreated has found the content flow.
		return contentFlow != null ? contentFlow.tryRefresh() : false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must already exist in the activity, because the result is used without a
		// null check.
		contentFlow = (ContentFlow) getActivity().getSupportFragmentManager().findFragmentById(R.id.fg_contentflow);
		contentFlow.setCallback(listener);
		contentFlow.setOnScrollListener(this);
		contentFlow.setTouchMotionListener(this);
		flowAdapter = new HeaderHolder(getActivity());
		flowAdapter.bindView(getView());
		flowAdapter.reload();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the cases fall through on purpose
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			listener.setRefreshing(true);
		case SCROLL_STATE_FLING:
			contentFlow.hideTip();
			listener.setRefreshing(true);
		case SCROLL_STATE_TOUCH_SCROLL:
			contentFlow.hideTip();
			listener.setRefreshing(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// onUpMove reads this to keep the header fully visible while the first item is at the top.
		firstVisible = firstVisibleItem;
	}

	@Override
	public void onDownMove(float deltaY) {
		// Capped at 1 only. A deltaY of one tenth of maxDrag raises the alpha by 0.5.
		scale += 5 * deltaY / maxDrag;
		if (scale > 1) {
			scale = 1;
		}
		flowAdapter.setHeaderAlpha(scale);
	}

	@Override
	public void onUpMove(float deltaY) {
		if (firstVisible > 0) {
			// Floored at 0 only. A deltaY of half of maxDrag lowers the alpha by 0.5.
			scale -= deltaY / maxDrag;
			if (scale < 0) {
				scale = 0;
			}
			flowAdapter.setHeaderAlpha(scale);
		}
	}
	
}

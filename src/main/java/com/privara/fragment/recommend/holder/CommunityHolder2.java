/*
 * Wraps a VoteView as a list row. createItemView builds the view and setItemData fills it from the
 * adapter item at that position, so the two must be called in that order on the same instance.
 */
package com.privara.fragment.recommend.holder;

import android.app.Activity;
import android.view.View;

import com.privara.activity.community.VoteView;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.model2.RecommendItem;
import com.privara.model.community.VoteItem;

public class CommunityHolder2 implements Holder {
	private final ContentAdapter fragment;
	private VoteView communityView;
	public CommunityHolder2(ContentAdapter fragment) {
		this.fragment = fragment;
	}

	@Override
	public View createItemView(int position) {
		// The adapter's context is cast to Activity, so this holder works only when that context
		// is an Activity.
		communityView = new VoteView((Activity) fragment.getContext(),true);
		return communityView.getRootView();
	}

	@Override
	public void setItemData(int position) {
		RecommendItem item = fragment.getItem(position);
		communityView.setData((VoteItem) item.getData());
	}
}

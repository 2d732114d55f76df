/*
 * Wraps a GuessView as a recommend-list row. createItemView builds the view against the adapter's
 * context, which must be an Activity for the cast to succeed. setItemData then hands the item's
 * CommunityData to that view, so the two calls must happen in that order.
 */
package com.privara.fragment.recommend.holder;

import android.app.Activity;
import android.view.View;

import com.privara.activity.community.GuessView;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.model.community.CommunityData;
import com.privara.model2.RecommendItem;

public class CommunityHolder implements Holder {
    private GuessView communityView;
    private final ContentAdapter adapter;

    public CommunityHolder(ContentAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public View createItemView(int position) {
        communityView = new GuessView((Activity) adapter.getContext(), true);
        return communityView.getRootView();
    }

    @Override
    public void setItemData(int position) {
        RecommendItem item = adapter.getItem(position);
        communityView.setData((CommunityData) item.getData());
    }
}

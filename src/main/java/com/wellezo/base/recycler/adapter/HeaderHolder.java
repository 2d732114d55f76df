/*
 * Header holder that only keeps its view. bind does nothing, so the header's content is set
 * through getItemView.
 */
package com.wellezo.base.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderHolder extends BaseViewHolder {

	private View itemView;

	public View getItemView(){
		return itemView;
	}

	public HeaderHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
	}

	@Override
	public void bind(RecyclerView.Adapter adapter, int position) {

	}
}

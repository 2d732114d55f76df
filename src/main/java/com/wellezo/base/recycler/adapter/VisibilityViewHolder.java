/*
 * Holder whose visibility is remembered in a field and reapplied on every bind, so a hidden or
 * shown state survives rebinding. hide uses INVISIBLE, which keeps the row's space, and isVisible
 * reads the view itself rather than the field.
 */
package com.wellezo.base.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class VisibilityViewHolder extends BaseViewHolder {

	private int visibility = View.VISIBLE;
	private View itemView;

	public VisibilityViewHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
		this.itemView.setVisibility(visibility);
	}

	public void show() {
		this.visibility = View.VISIBLE;
		this.itemView.setVisibility(visibility);
	}

	public void hide() {
		this.visibility = View.INVISIBLE;
		this.itemView.setVisibility(visibility);
	}

	public boolean isVisible() {
		return itemView.getVisibility() == View.VISIBLE;
	}

	public abstract void showReloading();

	@Override
	public void bind(RecyclerView.Adapter adapter, int position) {
		itemView.setVisibility(visibility);
	}
}

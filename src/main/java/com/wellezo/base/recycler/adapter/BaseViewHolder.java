/*
 * Base holder for these adapters: subclasses fill their views in bind, given the adapter and
 * position.
 */
package com.wellezo.base.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind(RecyclerView.Adapter adapter,int position);

}

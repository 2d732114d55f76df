/*
 * Wraps another adapter and adds an optional header at position 0 and an optional footer at the
 * end, shifting each wrapped position by one while the header is shown. View types, ids and
 * binding are answered here for the header and footer and passed on for other positions, while
 * holder lifecycle calls all go to the wrapped adapter. A DataObserver on the wrapped adapter
 * repeats its change notifications with the same shift. The footer's load state lives in
 * loadState, so state set before a footer holder exists is applied once it is built. Subclasses
 * supply the header holder.
 */
package com.wellezo.base.recycler.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privara.R;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter{

	private RecyclerView.Adapter<BaseViewHolder> wrappedAdapter;

	private boolean hasHeader = true;
	private boolean hasFooter = false;
	private HeaderHolder headerHolder;//头布局Holder
	private VisibilityViewHolder footerHolder;
	/**
	 * Header and footer view types. The wrapped adapter must not use 1001 or 1002 itself, or
	 * createHolder would build a header or footer for its rows.
	 */
	private static final int HEADER_VIEW_TYPE= 1001;
	private static final int FOOTER_VIEW_TYPE = 1002;

	/**
	 * Current footer state, read by the FooterHolder constructor so a newly created footer starts
	 * in it.
	 */
	private LoadState loadState = LoadState.LOADING;

	private enum LoadState{
		INVISIABLE,LOADING,RELOADING
	}

	public HeaderFooterAdapter(RecyclerView.Adapter<BaseViewHolder> adapter) {
		this.wrappedAdapter = adapter;
		wrappedAdapter.registerAdapterDataObserver(new DataObserver());
		// Called from the constructor, before subclass fields are initialised, so an override must
		// not depend on them.
		this.hasHeader = shouldShowHeader();
	}

	@Override
	public int getItemCount() {
		// Wrapped count plus one for each extra row: 10 items with a header and a footer give 12.
		int count;
		if (hasHeader) {
			if (hasFooter) {
				count = wrappedAdapter == null ? 2 : wrappedAdapter.getItemCount() + 2;
			} else {
				count = wrappedAdapter == null ? 1 : wrappedAdapter.getItemCount() + 1;
			}
		} else {
			if (hasFooter) {
				count = wrappedAdapter == null ? 1 : wrappedAdapter.getItemCount() + 1;
			} else {
				count = wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
			}
		}

		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (hasHeader && position == 0) {
			viewType = HEADER_VIEW_TYPE;
		}else if (hasFooter && position == getItemCount() - 1) {
			viewType = FOOTER_VIEW_TYPE;
		}else {
			// Outside the header and footer, the position is shifted back past the header: with a
			// header, position 5 asks the wrapped adapter for its item 4.
			viewType = wrappedAdapter.getItemViewType(hasHeader ? position - 1 : position);
		}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	protected abstract HeaderHolder createHeaderHolder(ViewGroup parent);

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		attachHolder((BaseViewHolder) holder);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BaseViewHolder) holder, position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// In a grid, the header and footer take the full span count so they fill a row, and every
		// other position takes one span. This replaces any span lookup already set on the manager.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
				@Override
				public int getSpanSize(int position) {
					return ((position == 0 && hasHeader) || (HeaderFooterAdapter.this.getItemCount() - 1 == position && hasFooter)) ? layoutManager.getSpanCount() : 1;
				}
			});
		}
		wrappedAdapter.onAttachedToRecyclerView(recyclerView);
	}

	public void bindHolder(BaseViewHolder holder,int position)
	{
		if (hasHeader && position == 0) {
			holder.bind(this, 0);
			return;
		}
		if (hasFooter && position == getItemCount() - 1) {
			// Each bind of a visible footer calls canLoadMore, and its result is ignored here.
			if(footerHolder.isVisible()) {
				canLoadMore();
			}
			holder.bind(this, position);
		} else {
			wrappedAdapter.onBindViewHolder(holder, hasHeader ? position - 1 : position);
		}
	}

	@Override
	public void setHasStableIds(boolean hasStableIds){
		super.setHasStableIds(hasStableIds);
	}

	@Override
	public long getItemId(int position){
		long itemId;
		if (hasHeader && position == 0) {
			// Fixed ids for the header and footer. With stable ids on, the wrapped adapter's ids
			// must avoid -1 and -2.
			itemId = -1;
		}else if (hasFooter && position == getItemCount() - 1) {
			itemId = -2;
		}else {
			itemId = wrappedAdapter.getItemId(hasHeader ? position - 1 : position);
		}
		return itemId;
	}

	protected VisibilityViewHolder createFooterHolder(ViewGroup parent){
		// Inflated without a parent, so layout params are set by hand to fill the width.
		View itemView = View.inflate(parent.getContext(), R.layout.wellezo_pt_public_list_footer,null);
		itemView.setLayoutParams(createLayoutParams());
		return new FooterHolder(itemView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
		return canRecycleHolder((BaseViewHolder) holder);
	}

	/**
	 * Forwards onViewRecycled to the wrapped adapter for every holder, header and footer included.
	 */
	public void attachHolder(BaseViewHolder holder) {
		wrappedAdapter.onViewRecycled(holder);
	}

	public boolean canRecycleHolder(BaseViewHolder holder) {
		return wrappedAdapter.onFailedToRecycleView(holder);
	}

	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		switch (viewType) {
			case HEADER_VIEW_TYPE:
				// Keeps only the most recently created header or footer holder, so showLoading,
				// showReloading, hideFooter and getHeaderHolder act on that instance.
				headerHolder = createHeaderHolder(parent);
				holder = headerHolder;
				break;
			case FOOTER_VIEW_TYPE:
				footerHolder = createFooterHolder(parent);
				holder = footerHolder;
				break;
			default:
				holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
				break;
		}

		return holder;
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		recycleHolder((BaseViewHolder) holder);
	}

	public void recycleHolder(BaseViewHolder holder) {
		wrappedAdapter.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		detachHolder((BaseViewHolder) holder);
	}

	public void detachHolder(BaseViewHolder holder) {
		wrappedAdapter.onViewDetachedFromWindow(holder);
	}

	/**
	 * Returns false by default, so tapping the reload footer changes nothing; only a true result
	 * switches the footer back to loading.
	 */
	protected boolean canLoadMore() {
		return false;
	}

	/**
	 * Decides once, at construction, whether the header row exists.
	 */
	protected boolean shouldShowHeader() {
		return true;
	}

	public void setHasFooter(boolean hasFooter) {
		if (this.hasFooter && !hasFooter) {
			this.hasFooter = hasFooter;
			notifyItemRemoved(getItemCount() - 1);
		} else if (!this.hasFooter && hasFooter) {
			// The flag is set first so that getItemCount() - 1 already counts the footer and points at its
			// new last position.
			this.hasFooter = hasFooter;
			notifyItemInserted(getItemCount() - 1);
		}
	}

	public boolean getHasFooter() {
		return this.hasFooter;
	}

	/**
	 * The state is stored even while no footer holder exists, and the holder picks it up when
	 * created. An existing footer is shown and its click listener is removed.
	 */
	public void showLoading() {
		loadState = LoadState.LOADING;
		if (footerHolder != null) {
			footerHolder.show();
			if (footerHolder instanceof FooterHolder) {
				FooterHolder holder = (FooterHolder) footerHolder;
				holder.rootView.setOnClickListener(null);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.hintView.setText("数据加载中");
			}
		}
	}

	public void showReloading() {
		loadState = LoadState.RELOADING;
		if (footerHolder != null) {
			footerHolder.showReloading();
		}
	}

	public void hideFooter() {
		// Hiding uses INVISIBLE, so the footer row keeps its space while hasFooter stays true.
		loadState = LoadState.INVISIABLE;
		if (footerHolder != null) {
			footerHolder.hide();
		}
	}

	public HeaderHolder getHeaderHolder() {
		return headerHolder;
	}

	protected RecyclerView.LayoutParams createLayoutParams(){
		return new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
	}

	class FooterHolder extends VisibilityViewHolder implements View.OnClickListener{

		private View rootView;
		private ProgressBar progressBar;
		private TextView hintView;

		public FooterHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			progressBar = (ProgressBar) itemView.findViewById(R.id.wellezo_progressbar);
			hintView = (TextView) itemView.findViewById(R.id.wellezo_tv_foothint);
			// Applies the state current when the holder is created, which covers state set while
			// no footer existed.
			switch (loadState) {
				case INVISIABLE:
					hide();
					break;
				case LOADING:
					show();
					loadState = LoadState.LOADING;
					rootView.setOnClickListener(null);
					progressBar.setVisibility(View.VISIBLE);
					hintView.setText("数据加载中");
					break;
				case RELOADING:
					showReloading();
					break;
			}
		}

		@Override
		public void showReloading() {
			loadState = LoadState.RELOADING;
			progressBar.setVisibility(View.GONE);
			hintView.setText("加载失败,点击重新加载");
			// Only in this state is the row clickable, so a tap can ask canLoadMore to try again.
			rootView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Switches back to loading and drops the listener only when canLoadMore agrees, so
			// further taps during loading do nothing.
			if (canLoadMore()) {
				loadState = LoadState.LOADING;
				rootView.setOnClickListener(null);
				progressBar.setVisibility(View.VISIBLE);
				hintView.setText("数据加载中");
			}
		}
	}

	// Forwards changes of the wrapped adapter, shifting positions past the header
	class DataObserver extends RecyclerView.AdapterDataObserver {
		@Override
		public void onChanged() {
			HeaderFooterAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// With a header, a change reported at wrapped position 0 becomes outer position 1.
			HeaderFooterAdapter.this.notifyItemRangeChanged(hasHeader ? positionStart + 1 : positionStart, itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			HeaderFooterAdapter.this.notifyItemRangeInserted(hasHeader ? positionStart + 1 : positionStart, itemCount);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			HeaderFooterAdapter.this.notifyItemRangeChanged(hasHeader ? positionStart + 1 : positionStart, itemCount, payload);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			HeaderFooterAdapter.this.notifyItemRangeRemoved(hasHeader ? positionStart + 1 : positionStart, itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// Both ends shift by one under a header: a move from 2 to 4 becomes a move from 3 to
			// 5.
			HeaderFooterAdapter.this.notifyItemMoved(hasHeader ? fromPosition + 1 : fromPosition, hasHeader ? toPosition + 1 : toPosition);
		}
	}
}

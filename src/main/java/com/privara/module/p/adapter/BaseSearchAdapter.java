/*
 * Base for the search tabs' list adapters. It stores one SearchListener and forwards every search
 * callback to it, dropping the callbacks while none is set, and it caps how many rows getCount
 * exposes. Subclasses supply search and the views; the defaults describe a pageable tab whose data
 * is never reported as fully loaded.
 */
package com.privara.module.p.adapter;

import android.content.Context;
import android.widget.AdapterView;

import com.privara.libs.base.adapter.Adapter;
import com.privara.module.search.SearchListener;

/**
 * 
 * 所有搜索列表适配器的基类。
 * 
 */
public abstract class BaseSearchAdapter<T> extends Adapter<T> implements
		AdapterView.OnItemClickListener, SearchListener {
	private SearchListener listener = null;
	private int limit = -1;

	protected BaseSearchAdapter(Context context) {
		super(context);
	}

	/**
	 * 输出最大数据条目。-1表示数据全部输出。
	 * 
	 * @param limit 最大条目
	 */
	void setLimit(int limit) {
		// Any value of 0 or less means no cap. Notifying redraws the list at once.
		this.limit = limit;
		notifyDataSetChanged();
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuggestionSelected(String keyword) {
		if (listener != null) {
			listener.onSuggestionSelected(keyword);
		}
	}
	
	/**
	 * 发起搜索。
	 * 
	 * @param keyword
	 *            关键字
	 * @param searchType
	 *            搜索类型
	 */
	public abstract void search(String keyword, int searchType);

	@Override
	public void onSearchResult(boolean hasResult, boolean allLoaded) {
		if (listener != null) {
			listener.onSearchResult(hasResult, allLoaded);
		}
	}

	/**
	 * 获取标签名称。
	 * @return 标签名称。
	 */
	public String getTitle() {
		return null;
	}

	@Override
	public void onSearchStarted(String keyword) {
		if (listener != null) {
			listener.onSearchStarted(keyword);
		}
	}

	@Override
	public void onSearchCancelled() {
		if (listener != null) {
			listener.onSearchCancelled();
		}
	}

	/**
	 * 重置搜索适配器。包括状态。
	 */
	public void reset() {
	}

	/**
	 * 搜索内容是否支持分页。
	 * 
	 * @return 是否支持分页。
	 */
	public boolean isPageable() {
		return true;
	}
	

	public SearchListener getListener() {
		return listener;
	}
	
	int getLimit() {
		return limit;
	}

	@Override
	public int getCount() {
		// Example: 8 rows with limit 5 gives 5, 3 rows with limit 5 gives 3, and limit -1 gives 8.
		return limit > 0 && limit <= super.getCount() ? limit : super.getCount();
	}

	boolean isAllLoaded() {
		// Default for subclasses that do not track loading. SearchAllAdapter uses this to decide
		// whether a fully shown section can still offer more.
		return false;
	}

	/**
	 * Number of rows held, ignoring the limit that getCount applies.
	 */
	int getDataSize() {
		return getDataList().size();
	}
}

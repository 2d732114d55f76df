/*
 * Wraps the search EditText found in a root view. Every edit is cached in text and passed to the
 * SearchListener's onQueryChanged. The keyboard's search action hands the cached text to onSearch.
 * The listener's answer decides what follows: false closes the soft keyboard, and true shows a
 * toast about an empty keyword.
 */
package com.privara.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.R;
import com.privara.tools.ToastUtils;

/**
 * 搜索框控制器，处理文字变化、搜索等事件
 * <p>
 */
public class SearchBoxController implements TextWatcher, TextView.OnEditorActionListener {

	private EditText editText = null;
	/**
	 * Only afterTextChanged writes this field, so it is null until the first edit and onSearch can
	 * receive null.
	 */
	private String text = null;
	private InputMethodManager inputMethodManager = null;
	private SearchListener listener = null;

	public SearchBoxController(View rootView) {
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		editText = (EditText) rootView.findViewById(R.id.tv_search_hint);
		inputMethodManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);
	}

	public void setHintRes(int hintRes) {
		editText.setHint(hintRes);
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Other editor actions, and the search action without a listener, return false so the
		// EditText's default handling runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (null != listener) {
				if (!listener.onSearch(text)) {
					// Hides the keyboard through the field's window token; flags 0 adds no extra
					// conditions.
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				} else {
					ToastUtils.showShort("搜索关键字不能为空");
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change, including programmatic setText calls.
		String text = s.toString();
		this.text = text;
		if (null != listener) {
			listener.onQueryChanged(text);
		}
	}

	public interface SearchListener {

		/**
		 * 搜索触发事件
		 * <p>
		 * 
		 * @param query
		 *            搜索关键字，为空时返回true
		 * @return 搜索有效返回false，搜索关键字为空返回true
		 */
		boolean onSearch(String query);

		/**
		 * 搜索关键字变化时触发
		 * <p>
		 * 
		 * @param query
		 *            最新的搜索关键字
		 */
		void onQueryChanged(String query);
	}

}

/*
 * Callback with one no-argument method, onChanged, signalling that data changed.
 */
package com.privara.module.chat.db;

public interface ChangeListener {

	/**
	 * 数据发生改变
	 */
	public void onChanged();
}

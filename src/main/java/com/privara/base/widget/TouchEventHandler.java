/*
 * Callback that EventListView invokes each time a touch event reaches it.
 */
package com.privara.base.widget;

public interface TouchEventHandler {
	public void onListTouched();
}

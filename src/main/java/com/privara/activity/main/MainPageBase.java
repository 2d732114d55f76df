/*
 * Abstract fragment base requiring pages to implement refresh and reset.
 */
package com.privara.activity.main;

import com.privara.base.fragment.BaseFragment;

public abstract class MainPageBase extends BaseFragment {

	public abstract void refresh();

	public abstract void reset();
}

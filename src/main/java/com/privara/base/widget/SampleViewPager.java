/*
 * A ViewPager subclass that only passes the code and layout-inflation constructors on to the
 * platform pager, adding no behaviour.
 */
package com.privara.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * CircleViewPager的基类，普通的ViewPager
 */
public class SampleViewPager extends ViewPager {

	public SampleViewPager(Context context) {
		super(context);
	}

	public SampleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

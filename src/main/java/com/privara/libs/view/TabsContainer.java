/*
 * Keeps a list of tabs and a ViewPager in step in both directions. A tab click selects the tabs
 * and then moves the pager, and a page change reported through onPageSelected reselects the tabs.
 * The constructor installs the adapter and registers this object as a page listener. Each of the
 * three pager events is then passed on to the optional extra listener.
 */
package com.privara.libs.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一组页签与ViewPager绑定：点页签翻到对应页，翻页时更新页签的选中状态
 */
public class TabsContainer implements ViewPager.OnPageChangeListener {
	private final ViewPager.OnPageChangeListener pageChangeListener;
	private final ViewPager viewPager;
	/**
	 * A tab's index in this list is the page position it stands for, so the order of adding
	 * matters.
	 */
	private final List<FragmentViewPagerTab> tabs = new ArrayList<FragmentViewPagerTab>();

	/**
	 * @param listener 另外要通知的翻页监听，可为null
	 * @param viewPager 页面容器
	 * @param offscreenPageLimit 当前页两侧保留的页数
	 * @param adapter 页面适配器
	 */
	public TabsContainer(ViewPager.OnPageChangeListener listener, ViewPager viewPager, int offscreenPageLimit,
			PagerAdapter adapter) {
		this.pageChangeListener = listener;
		this.viewPager = viewPager;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * 按添加顺序，第n个页签对应第n页
	 */
	public void addTabViews(FragmentViewPagerTab tab) {
		// Taken before the add, so the first tab gets 0. The click listener keeps this value for
		// good.
		final int position = tabs.size();
		tabs.add(tab);
		// The tab starts out selected only if the pager already shows its page; for example, if
		// the current item is 2, the third tab added starts selected.
		tab.setSelected(position == viewPager.getCurrentItem());
		tab.getLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabAtPosition(position, true);
			}
		});
	}

	/**
	 * 选中页签并翻到对应页
	 * @param smoothScroll 是否带动画翻页
	 */
	public void setTabAtPosition(int position, boolean smoothScroll) {
		// The tabs update before the pager moves. If the pager then reports the change through
		// onPageSelected, selectTab runs again with the same position and the result is the same.
		selectTab(position);
		viewPager.setCurrentItem(position, smoothScroll);
	}

	private void selectTab(int position) {
		// At most one tab ends up selected; a position outside the list leaves every tab
		// unselected.
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs right when the page changes by swiping as well as by a tab click.
		selectTab(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}

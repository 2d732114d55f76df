/*
 * Hosts the benefits tab of the main page: a pull-to-refresh scroll view whose linear layout is
 * filled with child fragments from FragmentFactory, separated by 10dp dividers. A reload happens
 * on pull, on page init, on game data changes, and when refresh sees a different user id. Each
 * reload runs onPageInit on the first child at once and on the remaining children only after a
 * "mygame.success" broadcast. The title bar fades with scrolling, and PerformanceConfig picks both
 * the layout and the title handling.
 */
package com.privara.fragment.home;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.privara.R;
import com.privara.activity.main.MainPageBase;
import com.privara.base.fragment.BaseFragment;
import com.privara.base.widget.DividerLinearLayout;
import com.privara.config.PerformanceConfig;
import com.privara.fragment.FragmentFactory;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.toolkit.pullrefresh.core.CompatibleScrollView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshScrollView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.game2.GameManager;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.UserCenter;
import com.privara.tools.ActionReceiver;
import com.privara.tools.LocalBroadcastHelper;
import com.privara.tools.PrefsManager;

import java.util.List;

public class BenefitMainFragment extends MainPageBase implements CompatibleScrollView.OnMyScrollListener, PullToRefreshBase.OnRefreshListener<ScrollView>, GameManager.OnDataChangeListener{

	private PullToRefreshScrollView refreshView;
	/**
	 * Set to the current uid in onActivityCreated; refresh compares against it.
	 */
	private int lastUserId = -2;
	private List<String> tabTags;
	private int titleAlpha = 0xff;
	private int lastScrollY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(!PerformanceConfig.isEnabled()){
			refreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fg_benefit, null);
		}else{
			refreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fg_benefit2, null);
		}
		return refreshView;
	}

	@Override
	public void onHiddenChanged(boolean visible) {
		refreshTitle(visible);
		super.onHiddenChanged(visible);
	}
	
	/**
	 * With PerformanceConfig enabled and a false argument, it hides the search bar, restores full
	 * background alpha, reapplies the current titleAlpha and sets the hint from the "search_hint"
	 * pref, falling back to a default text when the pref is empty.
	 */
	private void refreshTitle(boolean visible) {
		if (!PerformanceConfig.isEnabled()) {
			showSearchBar();
		} else if (!visible) {
			hideSearchBar();
			setTitleBackgroundAlpha(0xff, false);
			setTitleBarAlpha(titleAlpha, false);
			SharedPreferences prefs = PrefsManager.getConfigsPrefs();
			String query = prefs.getString("search_hint", "");
			if(TextUtils.isEmpty(query)){
				setSearchHint("游戏多、福利多");
			}else{
				setSearchHint(query);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshTitle(false);
		refreshView.setOnRefreshListener(this);
		CompatibleScrollView scrollView = (CompatibleScrollView) refreshView.getRefreshableView();
		scrollView.setOverScrollMode(CompatibleScrollView.OVER_SCROLL_NEVER);
		scrollView.setOnScrollListener(this);
		DividerLinearLayout linearLayout = (DividerLinearLayout) refreshView.findViewById(R.id.dll);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		Drawable divider = new DividerDrawable(ViewUtils.dp2px(10));
		linearLayout.setDividerDrawable(divider);
		Bundle args = new Bundle();
		args.putBoolean("isMain", true);
		// The returned tags are the only handle reloadFragments has to find the children again.
		tabTags = FragmentFactory.replaceFragments(getActivity(), R.id.dll, 10, 7, 12, 13, 14);
		lastUserId = UserCenter.getCurrentUid();
		// Only one listener is held; onDestroy clears it.
		GameManager.getInstance().setListener(this);
	}
	
	@Override
	public void onDestroy() {
		GameManager.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	public void refresh() {
		int uid = UserCenter.getCurrentUid();
		// Reloads only when the user id changed since the last check, so repeated calls by the
		// same user do nothing.
		if (lastUserId != uid) {
			lastUserId = uid;
			reloadFragments();
		}
	}
	private void reloadFragments() {
		if (tabTags != null && tabTags.size() > 0) {
			// The pull indicator is closed after 1800 ms whether or not the children have finished
			// loading.
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1800);
			FragmentManager fm = getFragmentManager();
			// the remaining tabs are reloaded once the first one reports success
			ActionReceiver receiver = new ActionReceiver() {
				@Override
				public void onAction(String action) {
					FragmentManager fm = getFragmentManager();
					// Starts at 1 because the first tab is reloaded directly below.
					for (int i = 1; i < tabTags.size(); i++) {
						Fragment fragment = fm.findFragmentByTag(tabTags.get(i));
						if (fragment != null && fragment instanceof BaseFragment) {
							((BaseFragment)fragment).onPageInit();
						}
					}
				}
			};
			// The receiver is marked to unregister automatically.
			receiver.setAutoUnregister(true);
			LocalBroadcastHelper.register(receiver, "mygame.success");
			Fragment fragment = fm.findFragmentByTag(tabTags.get(0));
			if (fragment != null && fragment instanceof BaseFragment) {
				((BaseFragment)fragment).onPageInit();
			}
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		reloadFragments();
	}
	
	@Override
	public void onPageInit() {
		reloadFragments();
	}
	
	private SearchBarHolder popupManager;
	@Override
	public void onSearchBarClick() {
		// Created on the first click and reused after that.
		if (popupManager == null) {
			popupManager = new SearchBarHolder(getActivity(), 0);
		}
		popupManager.show();
	}

	@Override
	public void onDataChanged() {
		reloadFragments();
	}

	@Override
	public void onScroll() {
		int scrollY = refreshView.getRefreshableView().getScrollY();
		// With distance fixed at 0, lastDy is the negated previous offset, so for non-negative
		// offsets the first branch is taken. Scrolling up 5px from 100 lowers the alpha by 50;
		// scrolling down 5px raises it by 20.
		int distance = 0;
		if (scrollY > lastScrollY) { // 向上
			int scrollDy = scrollY - lastScrollY;
			int lastDy = distance - lastScrollY;
			if (lastDy < 200) {
				titleAlpha -= scrollDy * 10;
			} else {
				titleAlpha -= scrollDy * 4;
			}
		} else { // 向下
			int scrollDy = lastScrollY - scrollY;
			int lastDy = distance - lastScrollY;
			if (lastDy < 200) {
				titleAlpha += scrollDy * 4;
			} else {
				titleAlpha += scrollDy * 10;
			}
		}
		lastScrollY = scrollY;
		// Clamped to a byte alpha: 30 lowered by 50 becomes 0 rather than -20.
		if(titleAlpha>0xff){
			titleAlpha = 0xff;
		}else if(titleAlpha < 0x00){
			titleAlpha =0x00;
		}
		setTitleBarAlpha(titleAlpha, false);
		
	}
}

/*
 * Hosts three new-game lists in a ViewPager with a three-tab strip. Positions 0, 1 and 2 get a
 * NewGameListFragment with dateType 1, 2 and 3. Each list is created lazily once and then reused.
 * onCreateView only finds viewPager. onActivityCreated, which runs after it, builds the
 * TabsContainer from the layout's three tab views, selects tab 0, and then moves the pager to the
 * index given to the constructor.
 */
package com.privara.activity.games.newgame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.view.FragmentViewPagerTab;
import com.privara.libs.view.TabsContainer;

@SuppressLint("ValidFragment")
public class NewGameTabsFragment extends Fragment {
	@SuppressLint("ValidFragment")
	public NewGameTabsFragment(int index) {
		// The index comes from the constructor, not from fragment arguments. Field initializers
		// run before this body, so the initialTab = 0 below does not overwrite it.
		initialTab = index;
	}
	
	private int initialTab = 0;
	private NewGameListFragment allDatesFragment;//全部日期tab目录
	private NewGameListFragment tomorrowFragment;//明日tab目录
	private NewGameListFragment yesterdayFragment;//昨日表tab目录
	private ViewPager viewPager;

	/**
	 * FragmentPagerAdapter asks getItem only for pages it does not already hold; each getter
	 * caches its fragment so repeated calls return the same list.
	 */
	class TabsPagerAdapter extends FragmentPagerAdapter {
		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * 按位置返回对应的列表 fragment，未知位置返回全部日期列表
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				f = getAllDatesFragment();
				break;
			case 1:
				f = getTomorrowFragment();
				break;
			case 2:
				f = getYesterdayFragment();
				break;
			default:
				f = getAllDatesFragment();
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// Three pages, matching the three tab views added in onActivityCreated.
			return 3;
		}
	}
	
	/**
	 *  加载布局并取得 ViewPager
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//获得当前view
		View view = inflater.inflate(R.layout.fg_newgame, null);
		// Must be set here because onActivityCreated hands it to TabsContainer.
		viewPager  = (ViewPager) view.findViewById(R.id.newgame_frag_viewpager);
		return view;
	}

	private NewGameListFragment getAllDatesFragment() {
		if (allDatesFragment == null) {
			allDatesFragment = new NewGameListFragment();
			//设置日期类型
			allDatesFragment.setDateType(1);
		}
		return allDatesFragment;
	}

	private NewGameListFragment getTomorrowFragment() {
		if (tomorrowFragment == null) {
			tomorrowFragment = new NewGameListFragment();
			//设置日期类型
			tomorrowFragment.setDateType(2);
		}
		return tomorrowFragment;
	}

	private NewGameListFragment getYesterdayFragment() {
		if (yesterdayFragment == null) {
			yesterdayFragment = new NewGameListFragment();
			//设置日期类型
			yesterdayFragment.setDateType(3);
		}
		return yesterdayFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter uses the child fragment manager, so the pages belong to this fragment's own
		// fragment manager.
		TabsContainer tabsContainer = new TabsContainer(null, viewPager,
				2,
				// The pages are this fragment's own children, so they go with its view.
				new TabsPagerAdapter(getChildFragmentManager()));
		tabsContainer.addTabViews(new FragmentViewPagerTab(getActivity(),
				(RelativeLayout)getView().findViewById(R.id.newgame_frag_tags_tag1_layout),//tag所属layout
				(TextView)getView().findViewById(R.id.newgame_frag_tags_tag1_text),//tag的textview
				(ImageView)getView().findViewById(R.id.newgame_frag_tags_tag1_image),//tag的图片
				R.color.white, R.color.white, R.color.gray_a4, R.color.blue_38,
				R.color.white, R.color.blue_38));
		tabsContainer.addTabViews(new FragmentViewPagerTab(getActivity(),
				(RelativeLayout)getView().findViewById(R.id.newgame_frag_tags_tag2_layout),//tag所属layout
				(TextView)getView().findViewById(R.id.newgame_frag_tags_tag2_text),//tag的textview
				(ImageView)getView().findViewById(R.id.newgame_frag_tags_tag2_image),//tag的图片
				R.color.white, R.color.white, R.color.gray_a4, R.color.blue_38,
				R.color.white, R.color.blue_38));
		tabsContainer.addTabViews(new FragmentViewPagerTab(getActivity(),
				(RelativeLayout)getView().findViewById(R.id.newgame_frag_tags_tag3_layout),//tag所属layout
				(TextView)getView().findViewById(R.id.newgame_frag_tags_tag3_text),//tag的textview
				(ImageView)getView().findViewById(R.id.newgame_frag_tags_tag3_image),//tag的图片
				R.color.white, R.color.white, R.color.gray_a4, R.color.blue_38,
				R.color.white, R.color.blue_38));
		//设置第一个为默认选中
		tabsContainer.setTabAtPosition(0, false);
		// Both branches end with the pager on initialTab; 0 leaves it on the tab already selected
		// above.
		if (initialTab == 0) {
			viewPager.setCurrentItem(0);
		}else {
			viewPager.setCurrentItem(initialTab);
		}
	}

}

/*
 * Hosts a two-tab task center. Each tab's child fragment is created on first selection through
 * FragmentFactory and placed in fl_content, then hidden or shown on later switches instead of
 * being recreated. onActivityCreated allocates the fragment slots, wires the tab views and selects
 * tab 0, so the slots must exist before selectTab or onActivityResult use them. Two right-side
 * icons open the sign-in calendar (for a logged-in user) and a share menu. Results for request
 * code 4096 are forwarded to the selected child.
 */
package com.privara.fragment.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.more.CalendarSign;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.FragmentFactory;
import com.privara.module.guide.GuideManager;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;

public class TaskCenterFragment2 extends BaseFragment implements View.OnClickListener{

	private TextView tab1Text, tab2Text;
	private ImageView tab1Line, tab2Line;

	/**
	 * Starts at -1, meaning nothing is selected, so the first selectTab(0) always goes through.
	 */
	private int selectedIndex = -1;
	private BaseFragment currentFragment = null;

	/**
	 * Two slots, filled the first time each tab is chosen; created children are kept for reuse.
	 */
	private BaseFragment[] fragments = null;

	/**
	 * Right item indices follow the order added here: 0 is sign-in and 1 is share, matching
	 * onRightItemClick. The items are cleared first so that repeated calls do not stack icons.
	 */
	private void initActions() {
		clearRightItems();
		addRightIcon(R.drawable.ic_sign);
		addRightIcon(R.drawable.icon_share);
	}


	/**
	 * Selecting the tab that is already selected does nothing.
	 */
	private void selectTab(int index){
		if(selectedIndex != index){
			selectedIndex = index;
			// The outgoing child is hidden rather than removed, and its delegate is cleared so
			// that only the visible child keeps this fragment as delegate.
			if(currentFragment != null){
				getFragmentManager().beginTransaction().hide(currentFragment).commit();
				currentFragment.trackPageStart(false);
				currentFragment.setDelegate(null);
			}
			BaseFragment nf = fragments[selectedIndex];
			// First visit to this tab: the factory creates the child (17 for tab 0, 18 for tab 1),
			// which is cached in its slot and added to fl_content.
			if(nf == null){ 
				switch (index) {
				case 0:
					nf = (BaseFragment) FragmentFactory.createFragment(getActivity(), 17);
					break;
				case 1:
					nf = (BaseFragment) FragmentFactory.createFragment(getActivity(), 18);
					break;
				}
				fragments[selectedIndex] = nf;
				currentFragment = nf;
				if(currentFragment != null){
					currentFragment.setDelegate(this);
					getFragmentManager().beginTransaction().add(R.id.fl_content, currentFragment).commit();
				}
			} else {
				currentFragment = nf;
				currentFragment.setDelegate(this);
				getFragmentManager().beginTransaction().show(currentFragment).commit();
				currentFragment.trackPageEnd(false);
			}
			updateTabStyle(index);
		}
	}

	/**
	 * Index 0 styles the first tab as selected; any other index styles the second tab.
	 */
	private void updateTabStyle(int index){
		if(index == 0){
			tab1Text.setSelected(true);
			tab2Text.setSelected(false);
			tab1Text.setTextColor(getResources().getColor(R.color.blue_38));
			tab2Text.setTextColor(getResources().getColor(R.color.gray_6c6));
			tab1Line.setVisibility(View.VISIBLE);
			tab2Line.setVisibility(View.GONE);
		}else{
			tab1Text.setSelected(false);
			tab2Text.setSelected(true);
			tab1Text.setTextColor(getResources().getColor(R.color.gray_6c6));
			tab2Text.setTextColor(getResources().getColor(R.color.blue_38));
			tab1Line.setVisibility(View.GONE);
			tab2Line.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The attach listener calls showSignGuide each time this view is attached to a window, not
		// only the first time.
		View fgTaskCenter = inflater.inflate(R.layout.fg_task_center, null);
		fgTaskCenter.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewDetachedFromWindow(View v) {
			}

			@Override
			public void onViewAttachedToWindow(View v) {
				GuideManager.showSignGuide(getActivity());
			}
		});
		return fgTaskCenter;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 4096 is forwarded, and only once a child exists for the selected tab. super
		// still receives every result.
		if(4096 == requestCode) {
			if(fragments != null && null != fragments[selectedIndex])
				fragments[selectedIndex].onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View contentView = getView();
		fragments = new BaseFragment[]{null,null};
		tab1Text = (TextView) contentView.findViewById(R.id.tv_tab1);
		tab2Text = (TextView) contentView.findViewById(R.id.tv_tab2);
		tab1Line = (ImageView) contentView.findViewById(R.id.iv_tabline1);
		tab2Line = (ImageView) contentView.findViewById(R.id.iv_tabline2);
		contentView.findViewById(R.id.rl_tab1).setOnClickListener(this);
		contentView.findViewById(R.id.rl_tab2).setOnClickListener(this);
		setTitleText("任务中心");
		initActions();
		selectTab(0);
		Analytics.onEvent("任务中心");
	}

	@Override
	public void onRightItemClick(int itemIndex) {
		// When logged in, index 0 starts CalendarSign with request code 4096, which
		// onActivityResult later forwards, and applies a slide transition. Otherwise it opens
		// login.
		if(itemIndex == 0) 
		{
			if(UserCenter.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(), CalendarSign.class);
				startActivityForResult(intent, 4096);
				getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
			}else {
				LoginActivity.start2(getActivity());
			}
		}else if(itemIndex == 1) {
			new ShareMenu(getActivity(), 13, "").show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab container maps to its index. Other ids are ignored.
		switch (v.getId()) {
		case R.id.rl_tab1:
			selectTab(0);
			break;
		case R.id.rl_tab2:
			selectTab(1);
			break;
		default:
			break;
		}
	}

}

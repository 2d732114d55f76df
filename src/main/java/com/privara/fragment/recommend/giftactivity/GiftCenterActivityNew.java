/*
 * Hosts three gift list fragments in a ViewPager behind three tab labels, with an underline view
 * that slides under the active tab. Pages are ordered hot, newest, recommended. Tab clicks move
 * the pager to the matching index, and the page listener recolours the labels and moves the
 * underline. The underline width is a third of the screen, computed once in initTabLine, and
 * onPageScrolled places it with the same width, so both assume three tabs. Title-bar buttons open
 * search, the gift list or the share menu.
 */
package com.privara.fragment.recommend.giftactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.community.adapter2.FragmentListAdapter;
import com.privara.activity.gift.GiftListHosts;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;

import java.util.ArrayList;

public class GiftCenterActivityNew extends DataLoadActivity implements View.OnClickListener {

	private HotGiftFragment hotFragment;
	private LatestGiftFragment newestFragment;
	private AllGiftFragment recommendFragment;

	private TextView newestTab;
	private TextView hotTab;
	private TextView recommendTab;
	private int currentPosition;
	private ViewPager pager;

	private TextView tabLine;
	/**
	 * Width of one tab in pixels, a third of the screen width; it stays zero until initTabLine
	 * runs.
	 */
	private int tabWidth;
	/**
	 * Created on the first search-button press and reused for later presses.
	 */
	private SearchBarHolder loadingDialog = null;// 需求搜索栏
	
	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, GiftCenterActivityNew.class);
		activity.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_gift_center_viewpage);
		showSearchText("礼包中心");
		initTitleBar();
		addRightItem(R.drawable.ic_search_gift);
		addRightItem(R.drawable.ic_backbag);
		addRightItem(R.drawable.ic_share);
		// This must run before initTabLine, which resizes the tabLine view looked up here.
		initViews();
		initTabLine();
		Analytics.trackModuleClick("礼包中心");// 数据统计
	}

	private void initViews() {

		pager = (ViewPager) findViewById(R.id.gift_center_content);
		newestTab = (TextView) findViewById(R.id.tv_gifttitle_newest);
		hotTab = (TextView) findViewById(R.id.tv_gifttitle_hotest);
		recommendTab = (TextView) findViewById(R.id.tv_gifttitle_recommand);
		tabLine = (TextView) findViewById(R.id.gifttitle_text_line);

		hotTab.setOnClickListener(this);
		recommendTab.setOnClickListener(this);
		newestTab.setOnClickListener(this);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The add order fixes the page indices as 0 hot, 1 newest and 2 recommended, which onClick
		// and onPageSelected both rely on.
		fragments.add(getHotFragment());
		fragments.add(getNewestFragment());
		fragments.add(getRecommendFragment());
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());
		// A limit of 2 keeps both neighbours of any of the three pages alive, so no fragment is
		// torn down while swiping between them.
		pager.setOffscreenPageLimit(2);// 不随意销毁
	}

	// 精品推荐
	private AllGiftFragment getRecommendFragment() {
		if (recommendFragment == null) {
			recommendFragment = new AllGiftFragment();
		}
		return recommendFragment;
	}

	private void initTabLine() {
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		// For a 1080-pixel screen, each tab and the underline are 360 pixels wide; integer
		// division drops any remainder.
		tabWidth = dm.widthPixels / 3;
		android.widget.LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams) tabLine.getLayoutParams();
		mParams.width = tabWidth;
		tabLine.setLayoutParams(mParams);
	}

	// 热门礼包
	private HotGiftFragment getHotFragment() {
		if (hotFragment == null) {
			hotFragment = new HotGiftFragment();
		}
		return hotFragment;
	}

	// 最新礼包
	private LatestGiftFragment getNewestFragment() {
		if (newestFragment == null) {
			newestFragment = new LatestGiftFragment();
		}
		return newestFragment;
	}

	@Override
	public void onRightItemClick(int index) {
		// Indices follow the addRightItem order in onCreate: 0 search, 1 backpack, 2 share.
		if (index == 0) {
			if (loadingDialog == null) {
				loadingDialog = new SearchBarHolder(this, 7);
			}
			loadingDialog.show();
		} else if (index == 1) {
			if (UserCenter.getInstance().isLoggedIn()) {
				GiftListHosts.start(this,0);
			} else {
				LoginActivity.start2(this);
			}
		} else if (index == 2) {
			new ShareMenu(this, 14, "").show();
		} 
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gifttitle_newest:
			pager.setCurrentItem(1);
			break;
		case R.id.tv_gifttitle_hotest:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_gifttitle_recommand:
			pager.setCurrentItem(2);
			break;
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams mParams = (android.widget.LinearLayout.LayoutParams) tabLine.getLayoutParams();
			// The currentPosition terms cancel, so the margin is (position + positionOffset) *
			// tabWidth. Halfway from page 0 to page 1 with a 360-pixel tab, that gives 0.5 * 360 =
			// 180.
			mParams.leftMargin = (int) (currentPosition * tabWidth + (position + positionOffset - currentPosition) * tabWidth);
			tabLine.setLayoutParams(mParams);
		}

		@Override
		public void onPageSelected(int position) {
			// Only the selected page's label is highlighted. Page 0 is the hot tab, not the newest
			// one, matching the fragment order.
			switch (position) {
			case 0:
				newestTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				hotTab.setTextColor(getResources().getColor(R.color.blue_0f));
				recommendTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				break;
			case 1:
				newestTab.setTextColor(getResources().getColor(R.color.blue_0f));
				hotTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				recommendTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				break;
			case 2:
				newestTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				hotTab.setTextColor(getResources().getColor(R.color.gray_6c6));
				recommendTab.setTextColor(getResources().getColor(R.color.blue_0f));
				break;
			}
			currentPosition = position;
		}
	}
}

/*
 * Download-manager screen built on a two-page pager, with download at index 0 and upload at index
 * 1. Its fragments live in static fields, so every instance of the screen reuses the same pair.
 * onCreate builds the title bar and then the pager: fragments and tab views first, then listeners,
 * tab styling and the starting page. The starting page comes from the pageIndex extra, and tab
 * clicks or a new intent move the pager and refresh the chosen fragment.
 */
package com.privara.activity.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.libs.utils.StatisticsUtils;
import com.privara.util.download.DownloadManager;

import java.util.ArrayList;

public class DownloadManagerActivity extends FragmentActivity implements
		View.OnClickListener {
	
	public static DownloadFragment downloadFragment ;
	public static UploadFragment uploadFragment ;
	public static final String KEY_IS_LOADED = "isLoaded";
	public static final String KEY_IS_LOADING = "isLoading";
	/**
	 * These serve both as tabViews indices and as pager positions, so they must match the order in
	 * which setupFragments adds the fragments.
	 */
	private static final int TAB_DOWNLOAD = 0;
	private static final int TAB_UPLOAD = 1;
	private ImageView backButton;
	private TextView downloadTab,uploadTab;
	private ViewPager viewPager;
	private ArrayList fragments;
	private TabPagerAdapter pagerAdapter;
	private TextView[] tabViews;
	
	/**
	 * Packs gid, entry and pageIndex into the intent; passing -1 for either animation skips
	 * overridePendingTransition.
	 */
	public static void start(Activity activity, int gid,int entry,int pageIndex, int enterAnim,
			int exitAnim) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, DownloadManagerActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("entry", entry);
		intent.putExtra("pageIndex", pageIndex);
		activity.startActivity(intent);
		if (enterAnim != -1 && exitAnim != -1) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}
	
	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.back_button);
		downloadTab = (TextView)findViewById(R.id.download_title);
		uploadTab = (TextView)findViewById(R.id.upload_title);
		downloadTab.setText(2131099725);
		uploadTab.setText(2131099749);
		backButton.setOnClickListener(this);
		uploadTab.setOnClickListener(this);
		uploadTab.setVisibility(View.GONE);
	}
	
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), null);
		viewPager.setAdapter(pagerAdapter);
		
		// Order matters: setupFragments creates tabViews, which setupTabListeners loops over and
		// updateTabStyle indexes.
		setupFragments();
		setupTabListeners();
		updateTabStyle();
		readPageIndex();
		
		viewPager.setCurrentItem(currentIndex);
	}
	
	private void readPageIndex() {
		Intent data = getIntent();
		if(data != null){
			currentIndex = data.getIntExtra("pageIndex", -1);
		}
		// A missing extra gives -1, and the fallback then picks page 1 when the DownloadManager
		// count is above zero and page 0 otherwise; for example, a count of 3 gives 1.
		if(currentIndex < 0){
			if(DownloadManager.getInstance().getCount() > 0){
				currentIndex = 1;
			}else{
				currentIndex = 0;
			}
		}
	}
	
	/**
	 * Both getters create their fragment lazily and keep it in the static field, so later
	 * instances of this activity get the same fragment object.
	 */
	private DownloadFragment getDownloadFragment() {
		if(downloadFragment == null){
			downloadFragment = new DownloadFragment();
		}
		return downloadFragment;
	}
	
	private UploadFragment getUploadFragment() {
		if(uploadFragment == null){
			uploadFragment = new UploadFragment();
		}
		return uploadFragment;
	}

	private void setupFragments() {
		fragments = new ArrayList();
		fragments.add(getDownloadFragment());
		fragments.add(getUploadFragment());
		
		pagerAdapter.setFragments(fragments);
		pagerAdapter.c();
		
		tabViews = new TextView[2];
		tabViews[TAB_DOWNLOAD] = (TextView) findViewById(R.id.tab_download);
		tabViews[TAB_UPLOAD] = (TextView) findViewById(R.id.tab_upload);
	}
	
	private void setupTabListeners() {
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		for(TextView tv : tabViews){
			tv.setOnClickListener(this);
		}
	}
	
	int currentIndex = 0;
	/**
	 * Colours the active tab and refreshes its fragment; the fragments are used without a null
	 * check, so setupFragments must have run first.
	 */
	final void updateTabStyle() {
		if(currentIndex == TAB_DOWNLOAD){
			tabViews[TAB_DOWNLOAD].setTextColor(getResources().getColor(2131230749));
			tabViews[TAB_DOWNLOAD].setBackgroundResource(2130837876);
			tabViews[TAB_UPLOAD].setTextColor(getResources().getColor(2131230723));
			tabViews[TAB_UPLOAD].setBackgroundColor(getResources().getColor(2131230722));
			downloadFragment.refresh();
		}else{
			tabViews[TAB_UPLOAD].setTextColor(getResources().getColor(2131230749));
			tabViews[TAB_UPLOAD].setBackgroundResource(2130837877);
			tabViews[TAB_DOWNLOAD].setTextColor(getResources().getColor(2131230723));
			tabViews[TAB_DOWNLOAD].setBackgroundColor(getResources().getColor(2131230722));
			uploadFragment.refresh();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(2130968585, 2130968590);
	}

	@Override
	public void onClick(View v) {
		// The back button finishes with the same animation pair as onBackPressed; a tab tap sets
		// currentIndex, moves the pager and refreshes that fragment if it exists.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			overridePendingTransition(2130968585, 2130968590);
			break;
		
		case R.id.tab_download:
			currentIndex = TAB_DOWNLOAD;
			viewPager.setCurrentItem(currentIndex);
			if(downloadFragment != null){
				downloadFragment.refresh();
			}
			break;
		case R.id.tab_upload:
			currentIndex = TAB_UPLOAD;
			viewPager.setCurrentItem(currentIndex);
			if(uploadFragment != null){
				uploadFragment.refresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903081);
		// Obtains the singleton before initPager, whose readPageIndex asks it for a count.
		DownloadManager.getInstance();
		initTitleBar();
		initPager();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null){
			// A new intent without pageIndex leaves currentIndex at -1 and the pager where it was.
			currentIndex = intent.getIntExtra("pageIndex", -1);
		}
		if(currentIndex >= 0){
			viewPager.setCurrentItem(currentIndex);
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("下载管理页");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtils.recordEvent(this, "downloadManagerClick", null, null);
		MobclickAgent.onPageStart("下载管理页");
		// Refreshes the download manager on every resume, not only on creation.
		DownloadManager.getInstance().refresh();
	}
}

/*
 * Shows one game's detail screen: a header with icon, name, score, version and stats, a favorite
 * toggle, a download bar, and a ViewPager of five embedded activity windows, where pages 1 to 3
 * are the guides, content and gifts tabs. onCreate builds the screen only if a stored "is_open"
 * flag and ConfigUtils allow it. It then starts a GameDetailLoader, and helper listener and
 * handler classes call back into the package-private methods such as refreshView,
 * setViewVisibilities and initDownloadTask. gameInfo, currentDownload and instance are static, so
 * other classes share the game on screen, and each onCreate or loadGame replaces it.
 */
package com.privara.activity.game.detail;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.NullActivity;
import com.privara.R;
import com.privara.activity.game.detail.activitygift.GameActivityGiftsActivity;
import com.privara.activity.game.detail.articles.GameGuidesActivity;
import com.privara.activity.game.detail.content.GameContentActivity;
import com.privara.common.widget.DownloadButtonLayout;
import com.privara.config.AppConstants;
import com.privara.util.ConfigUtils;
import com.privara.util.GameOpenListener;
import com.privara.util.ImageUtils;
import com.privara.util.download.AppSession;
import com.privara.util.download.DownloadManager;
import com.privara.libs.model.GameInfo;
import com.privara.libs.util.ImageLoadListener;
import com.privara.libs.util.ImageOptionsFactory;
import com.privara.libs.util.HttpRequest;
import com.privara.libs.util.StatisticsUtils;
import com.privara.tabpage.my.MyPageState;

import java.util.ArrayList;
import java.util.List;

public class GameDetailActivity extends ActivityGroup {
	/**
	 * Holds the most recently created screen; it is set only when onCreate passes the access
	 * check.
	 */
	public static GameDetailActivity instance = null;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Decor views in page order: placeholder, guides, content, gifts, placeholder, so page index
	 * equals tab number for tabs 1 to 3.
	 */
	List pageViews;
	private LinearLayout tabContainer;
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
	private TextView tab1Text;
	private TextView tab2Text;
	private TextView tab3Text;
	/**
	 * Read from the "entry" extra, defaulting to 8.
	 */
	int entry;
	private ImageView backButton;
	private TextView shareButton;
	private RelativeLayout headerLayout;
	private ImageView gameIcon;
	private ImageView favoriteIcon;
	private TextView favoriteText;
	private TextView gameName;
	private TextView scoreText;
	private TextView versionText;
	private TextView statsText;
	private RelativeLayout downloadLayout;
	DownloadButtonLayout downloadButton;
	private RelativeLayout adLayout;
	ImageView adImage;
	private ImageView loadingView;
	ProgressDialog progressDialog;
	private PopupWindow popupWindow;
	private TextView originalTextView;
	String originalUrl;
	String originalUrlTitle;
	/**
	 * Cleared by refreshView only when it applies a requested start tab; onResume reloads data
	 * only after that.
	 */
	private boolean firstLoad = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = ImageOptionsFactory.create(
			R.drawable.default_game_icon, 15);

	/**
	 * Tab requested through the "index" extra; -1 means none, and only 1 to 3 is applied.
	 */
	int initialTab = -1;
	/**
	 * Last tab styled by selectTab; scrollToTab compares against it to skip restyling the same
	 * tab.
	 */
	int currentTab = 0;

	public static GameInfo gameInfo;
	public static AppSession currentDownload;

	/**
	 * Looks up an existing download session for the first package; currentDownload stays unchanged
	 * when gameInfo is null or has no packages.
	 */
	public static void loadDownloadInfo() {
		if (gameInfo != null && gameInfo.getPackageCount() > 0) {
			int packageId = gameInfo.getPackage(0).getId();
			currentDownload = DownloadManager.getInstance().getSession(gameInfo.getGameId(), packageId);
		}
	}

	private final int codeA = 1;

	final void setBottomBarVisibility(int visibility) {
		downloadLayout.setVisibility(visibility);
	}

	private final int codeB = 2;

	/**
	 * Argument order is header, tabs, pager, ad, loading; loadGame passes GONE for all but the ad
	 * layout while new data loads.
	 */
	final void setViewVisibilities(int headerVisibility, int tabsVisibility,
			int pagerVisibility, int adVisibility, int loadingVisibility) {
		headerLayout.setVisibility(headerVisibility);
		tabContainer.setVisibility(tabsVisibility);
		viewPager.setVisibility(pagerVisibility);
		adLayout.setVisibility(adVisibility);
		loadingView.setVisibility(loadingVisibility);
	}

	private final int codeC = 3;
	/**
	 * Created on the thread that constructs the activity; the callback gets this instance to
	 * update views.
	 */
	Handler handler = new Handler(new GameDetailHandlerCallback(this));
	Runnable loadRunnable = new GameDetailRunnable(this);

	/**
	 * The confirm button hands both url and name to DownloadConfirmListener; cancel goes to
	 * CancelDownloadListener.
	 */
	private void showDownloadConfirm(String name, String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要下载" + name + "吗？")
				.setTitle("请确认")
				.setPositiveButton("确认下载",
						new DownloadConfirmListener(this, url, name))
				.setNegativeButton("取消",
						new CancelDownloadListener(this)).create().show();
	}

	/**
	 * Does nothing when from is null; passing -1 for either animation keeps the default
	 * transition, and tabIndex becomes initialTab.
	 */
	public static void start(Activity from, int gameId, int entry, int tabIndex,int enterAnim, int exitAnim) {
		if (from != null) {
			Intent intent = new Intent(from, GameDetailActivity.class);
			intent.putExtra("gid", gameId);
			intent.putExtra("entry", entry);
			intent.putExtra("index", tabIndex);
			from.startActivity(intent);
			if (enterAnim != -1 && exitAnim != -1) {
				from.overridePendingTransition(enterAnim, exitAnim);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the popup shows only closes the popup and stays on the screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
			this.overridePendingTransition(R.anim.main_in, R.anim.main_out);
		}
	}

	private final int codeD = 1;
	private final int codeE = 2;

	/**
	 * Replaces currentDownload with a fresh session built from gameInfo, with package id 0, so
	 * gameInfo must already be loaded.
	 */
	final void initDownloadTask() {
		currentDownload = DownloadManager.getInstance().createSession();
		currentDownload.setGameId(gameInfo.getGameId());
		currentDownload.setIconUrl(gameInfo.getIconUrl());
		currentDownload.setName(gameInfo.getName());
		currentDownload.setPackageName(gameInfo.getPackageName());
		currentDownload.setDownloadUrl(gameInfo.getDownloadUrl());
		currentDownload.setVersion(gameInfo.getPackageVersion());
		currentDownload.setPackageId(0);
	}

	/**
	 * Any index outside 1 to 3 still records currentTab but leaves all three tabs in the normal
	 * style.
	 */
	private void selectTab(int tabIndex) {
		currentTab = tabIndex;
		tab1Layout.setBackgroundResource(tabIndex == 1 ? R.drawable.tab_selected
				: R.drawable.tab_normal);
		tab1Text.setTextColor(tabIndex == 1 ? getResources().getColor(
				R.drawable.tab1_text_selected) : getResources().getColor(
				R.drawable.tab_text_normal));
		tab2Layout.setBackgroundResource(tabIndex == 2 ? R.drawable.tab_selected
				: R.drawable.tab_normal);
		tab2Text.setTextColor(tabIndex == 2 ? getResources().getColor(
				R.drawable.tab2_text_selected) : getResources().getColor(
				R.drawable.tab_text_normal));
		tab3Layout.setBackgroundResource(tabIndex == 3 ? R.drawable.tab_selected
				: R.drawable.tab_normal);
		tab3Text.setTextColor(tabIndex == 3 ? getResources().getColor(
				R.drawable.tab3_text_selected) : getResources().getColor(
				R.drawable.tab_text_normal));
	}

	/**
	 * Requires gameInfo to be loaded and fills the header from it.
	 */
	final void refreshView() {
		syncStatistics();
		imageLoader.displayImage(gameInfo.getIconUrl(), gameIcon,
				displayOptions, new ImageLoadListener());
		gameName.setText(gameInfo.getName());
		scoreText.setText(gameInfo.getScore() + "分");
		versionText.setText(gameInfo.getVersionText());
		statsText.setText(gameInfo.getGameType() + "  |  " + gameInfo.getGameSize()
				+ "  |  " + gameInfo.getDownloadCount() + "下载");
		updateFavoriteState();
		// The requested tab is applied once: with initialTab 2 the first refresh selects tab 2 and
		// page 2, and later refreshes keep whatever tab the user chose.
		if (initialTab >= 1 && initialTab <= 3 && firstLoad) {
			selectTab(initialTab);
			viewPager.setCurrentItem(initialTab);
			firstLoad = false;
		}
		// The link shows only when both url and title are non-empty; nothing here hides it again.
		if (!TextUtils.isEmpty(originalUrl)
				&& !TextUtils.isEmpty(originalUrlTitle)) {
			originalTextView.setVisibility(View.VISIBLE);
			originalTextView.setText(HttpRequest.formatText(originalUrl));
			originalTextView.setOnClickListener(new GameOpenListener(this, originalUrlTitle, false));
		}
		// The download click handler is attached only for downloadable games.
		if (gameInfo.isDownloadable()) {
			downloadButton.setOnClickListener(new DownloadClickListener(this));
		}
	}

	private final int codeF = 3;

	private final int codeG = 4;

	private final int codeH = 5;

	private final int codeI = 6;

	private final int codeJ = 7;

	private int isOpen = 2;

	/**
	 * Indexes other than 1 to 3 send no event.
	 */
	final void reportTabClick(int tabIndex) {
		switch (tabIndex) {
		case 1:
			StatisticsUtils.onEvent(this,
					"gameDetailTabClickCountEvent", null, "新闻攻略");
			break;
		case 2:
			StatisticsUtils.onEvent(this,
					"gameDetailTabClickCountEvent", null, "游戏介绍");
			break;
		case 3:
			StatisticsUtils.onEvent(this,
					"gameDetailTabClickCountEvent", null, "精彩视频");
			break;
		}
	}

	/**
	 * Copies the game's ids into static AppConstants fields so code that reads them sees the game
	 * now shown.
	 */
	private void syncStatistics() {
		AppConstants.currentGameId = gameInfo.getGameId();
		AppConstants.currentTypeId = gameInfo.getTypeId();
		AppConstants.currentTagId = gameInfo.getTagId();
	}

	// The first and last pages are empty placeholders; redirect to the nearest real tab.
	final void scrollToTab(int tabIndex) {
		// With five pages, index 0 moves to page and tab 1, index 4 to page and tab 3, and index 2
		// stays on page 2.
		if (tabIndex == pageViews.size() - 1 || tabIndex == 0) {
			if (tabIndex == 0) {
				viewPager.setCurrentItem(tabIndex + 1);
				if (currentTab != tabIndex + 1) {
					selectTab(tabIndex + 1);
				}
			} else {
				viewPager.setCurrentItem(tabIndex - 1);
				if (currentTab != tabIndex - 1) {
					selectTab(tabIndex - 1);
				}
			}
		} else {
			viewPager.setCurrentItem(tabIndex);
			if (currentTab != tabIndex) {
				selectTab(tabIndex);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("SERVER_CONFIGS",
				MODE_PRIVATE);
		isOpen = preferences.getInt("is_open", 2);
		// With the stored default of 2, ConfigUtils.isAccessAllowed must also pass; any other
		// stored value goes ahead, and a refusal finishes without setting a layout.
		if (isOpen != 2 || ConfigUtils.isAccessAllowed()) {
			this.setContentView(R.layout.activity_game_detail);
			instance = this;
			MyPageState.refreshNeeded = false;
			Intent intent = this.getIntent();
			// Only the id is known here, with 0 if the extra is missing; the loader fills in the
			// rest.
			gameInfo = new GameInfo(intent.getIntExtra("gid", 0));
			entry = intent.getIntExtra("entry", 8);
			initialTab = intent.getIntExtra("index", -1);
			backButton = (ImageView) findViewById(R.id.back_button);
			shareButton = (TextView) findViewById(R.id.share_button);
			headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
			gameIcon = (ImageView) findViewById(R.id.game_icon);
			favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
			favoriteText = (TextView) findViewById(R.id.favorite_text);
			gameName = (TextView) findViewById(R.id.game_name);
			scoreText = (TextView) findViewById(R.id.score_text);
			versionText = (TextView) findViewById(R.id.version_text);
			statsText = (TextView) findViewById(R.id.download_info_text);
			originalTextView = (TextView) findViewById(R.id.game_original_url);
			downloadLayout = (RelativeLayout) findViewById(R.id.download_layout);
			downloadButton = (DownloadButtonLayout) findViewById(R.id.download_button);
			loadingView = (ImageView) findViewById(R.id.loading_image);
			adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adImage = (ImageView) findViewById(R.id.ad_image);
			ImageUtils.showLoading(adImage);
			favoriteIcon.setOnClickListener(new CollectClickListener(this));
			// Must run after gameInfo is set, because the embedded tab activities receive its id
			// or the object itself.
			initViews();
			backButton.setOnClickListener(new BackClickListener(this));
			shareButton.setOnClickListener(new ShareClickListener(this));
			new GameDetailLoader(this, true).start();
		} else {
			this.finish();
		}
	}

	/**
	 * Starts five child activities through the local activity manager under ids activity0 to
	 * activity4 and uses their windows as pages; tab 1 gets the selected background, but
	 * currentTab stays 0.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabContainer = (LinearLayout) findViewById(R.id.game_detail_tab_layout);
		tab1Layout = (LinearLayout) findViewById(R.id.tab1_layout);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2_layout);
		tab3Layout = (LinearLayout) findViewById(R.id.tab3_layout);

		tab1Text = (TextView) findViewById(R.id.tab1_text);
		tab2Text = (TextView) findViewById(R.id.tab2_text);
		tab3Text = (TextView) findViewById(R.id.tab3_text);

		tab1Layout.setBackgroundResource(R.drawable.tab_selected);
		pageViews = new ArrayList();

		Intent intent0 = new Intent(this, NullActivity.class);
		Window w0 = getLocalActivityManager()
				.startActivity("activity0", intent0);
		View view0 = w0.getDecorView();
		pageViews.add(view0);

		Intent intent1 = new Intent(this, GameGuidesActivity.class);
		intent1.putExtra("gid", gameInfo.getGameId());
		Window w1 = getLocalActivityManager()
				.startActivity("activity1", intent1);

		View view1 = w1.getDecorView();
		pageViews.add(view1);

		Intent intent2 = new Intent(this, GameContentActivity.class);
		// The content page gets the whole GameInfo, while the guides and gifts pages get only the
		// id.
		intent2.putExtra("game", gameInfo);
		Window w2 = getLocalActivityManager()
				.startActivity("activity2", intent2);
		View view2 = w2.getDecorView();
		pageViews.add(view2);

		Intent intent3 = new Intent(this, GameActivityGiftsActivity.class);
		intent3.putExtra("gid", gameInfo.getGameId());
		Window w3 = getLocalActivityManager()
				.startActivity("activity3", intent3);
		View view3 = w3.getDecorView();
		pageViews.add(view3);

		Intent intent4 = new Intent(this, NullActivity.class);
		Window w4 = getLocalActivityManager()
				.startActivity("activity4", intent4);
		View view4 = w4.getDecorView();
		pageViews.add(view4);

		pagerAdapter = new TabPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		// Each tab listener carries the tab number, which is also its page index.
		tab1Layout.setOnClickListener(new TabClickListener(this, 1));
		tab2Layout.setOnClickListener(new TabClickListener(this, 2));
		tab3Layout.setOnClickListener(new TabClickListener(this, 3));
	}

	final void updateFavoriteState() {
		favoriteIcon
				.setImageResource(gameInfo.isFavorite() ? R.drawable.game_favorite_selected
						: R.drawable.game_favorite_normal);
		favoriteText
				.setText(gameInfo.isFavorite() ? "已收藏"
						: "收藏");
	}

	/**
	 * Switches the displayed game in place through the embedded activities' static instances,
	 * which exist only after initViews has started them; header, tabs and pager stay hidden until
	 * new data arrives.
	 */
	public void loadGame(int entry, int gid) {
		gameInfo = new GameInfo(gid);
		GameContentActivity.instance.showGame(gid);
		GameGuidesActivity.instance.loadGame(gid);
		GameActivityGiftsActivity.instance.loadGifts(gid);
		setViewVisibilities(View.GONE, View.GONE, View.GONE, View.VISIBLE,
				View.GONE);
		ImageUtils.showLoading(adImage);
		new GameDetailLoader(this, true).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadManager.getInstance().refresh();
		updateFavoriteState();
		if (!firstLoad) {
			new GameDetailLoader(this, false).start();
			GameContentActivity.instance.loadComments();
			GameActivityGiftsActivity.instance.reload();
		}
	}
}

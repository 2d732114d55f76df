/*
 * Shows a game's welfare detail page: a header with the game icon and a blurred copy of it, the
 * game name and gift count, and a swipeable set of tabs for gift activities, game extras and, only
 * when the game has top-ups, recharge discounts. onCreate resolves the game from the "gid" extra,
 * falling back to a recommended game and then to the current game, and closes if none is found. It
 * then calls initViews to build the pager and tabs, then initIndicatorWidth to size the underline.
 * The page listener moves the underline while swiping, colors the selected tab and keeps
 * currentPage; tab clicks move the pager.
 */
package com.privara.fragment.benefits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privara.R;
import com.privara.activity.community.adapter2.FragmentListAdapter;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.base.activity.TransparentBaseActivity;
import com.privara.libs.toolkit.FastBlur;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.GameRecord;
import com.privara.module.game2.GameManager;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class WelfareDetail extends TransparentBaseActivity implements
		View.OnClickListener {

	/**
	 * Width of one tab in pixels: half the screen with two tabs, a third with three. It stays 0
	 * until initIndicatorWidth runs.
	 */
	private int tabWidth;
	/**
	 * Index of the last selected page, updated in onPageSelected.
	 */
	private int currentPage;

	private TextView tabGift, tabGameRim, tabTopUp, indicatorLine;
	private ViewPager viewPager;
	private ImageView headImage;

	/**
	 * The game this page describes; onCreate guarantees it is non-null before initViews runs.
	 */
	private GameRecord gameInfo;

	/**
	 * The id goes in the "gid" extra; onCreate closes the page when it is missing or negative.
	 */
	public static void start(Activity activity, int gameId) {
		Intent intent = new Intent(activity, WelfareDetail.class);
		intent.putExtra("gid", gameId);
		activity.startActivity(intent);
	}

	private void initViews() {
		hideLeftItem(0);
		setBackIconRes(R.drawable.wellezo_ic_back_unselected);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = ImageLoaderHelper.stubImageRadiusOptions(
				R.drawable.ic_game_default, ViewUtils.dp2px(8.0F));

		ImageView gameIcon = (ImageView) findViewById(R.id.welfare_game_icon);
		TextView tvGameName = (TextView) findViewById(R.id.welfare_game_name);
		TextView tvCorrelationNum = (TextView) findViewById(R.id.welfare_correlation_num);
		TextView welfareDetail = (TextView) findViewById(R.id.welfare_game_detail);
		tabGift = (TextView) findViewById(R.id.tx_gift_activity);
		tabGameRim = (TextView) findViewById(R.id.tx_game_rim);
		tabTopUp = (TextView) findViewById(R.id.tx_top_up_discount);
		indicatorLine = (TextView) findViewById(R.id.my_welfare_text_line);
		viewPager = (ViewPager) findViewById(R.id.welfare_pager);
		headImage = (ImageView) findViewById(R.id.welfare_detail_head_title);
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.welfare_detail_head_layout);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		// The header is a third of the screen width plus 16 pixels, using integer division: a
		// 1080-pixel-wide screen gives 360 + 16 = 376.
		headImage.getLayoutParams().height = screenWidth / 3 + 16;
		headLayout.getLayoutParams().height = screenWidth / 3 + 16;

		// The header shows a blurred copy of the game icon
		imageLoader.displayImage(gameInfo.getGameInfo().getIconUrl(),
				gameIcon, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Blurs the loaded icon with radius 5 and places the result in the header;
						// a failed blur is printed and leaves the header image as it was.
						if (loadedImage != null) {
							try {
								Bitmap b = FastBlur
										.doBlur(
												loadedImage,
												5,
												false);
								headImage.setImageBitmap(b);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		tvGameName.setText(gameInfo.getGameInfo().getName());
		tvCorrelationNum.setText(String.format("共%d个福利", gameInfo.getGiftInfo()
				.getGiftCount()));

		GiftActivityFragment gaFragment = new GiftActivityFragment();
		GameRimFragment gameRimFragment = new GameRimFragment();
		TopUpDiscountFragment toudFragment = new TopUpDiscountFragment();
		OutsideFragment outsideFragment=new OutsideFragment();

		// Every fragment gets the same extras Bundle, holding the game id from the intent plus the
		// added game name.
		Bundle bundle = getIntent().getExtras();
		bundle.putString("gname", gameInfo.getGameInfo().getName());
		gaFragment.setArguments(bundle);
		gameRimFragment.setArguments(bundle);
		toudFragment.setArguments(bundle);
		outsideFragment.setArguments(bundle);

		List<Fragment> list = new ArrayList<Fragment>();
		list.add(gaFragment);
		list.add(gameRimFragment);
		// Without top-ups the third tab is hidden and its fragment is not added, so the pager has
		// two pages; initIndicatorWidth makes the same check to size the underline.
		if (gameInfo.getGiftInfo().getTopUpCount() == 0){
			tabTopUp.setVisibility(View.GONE);
		}else {
			tabTopUp.setVisibility(View.VISIBLE);
			list.add(toudFragment);
		}
		// Keeps up to three pages on each side of the current one, so the two or three pages here
		// all stay alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		FragmentListAdapter adapter = new FragmentListAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLine
								.getLayoutParams();
						// The current page cancels out, so the underline's left margin is
						// (position + offset) × tabWidth; with a 360-pixel tab, position 1 and
						// offset 0.5 give 540.
						int position = (int) (currentPage * tabWidth + (arg0
								+ arg1 - currentPage)
								* tabWidth);
						params.leftMargin = position;
						indicatorLine.setLayoutParams(params);
					}

					@Override
					public void onPageSelected(int position) {
						// Highlights the selected tab in blue, grays the other two and logs the
						// matching module click; page 2 exists only when the top-up tab is shown.
						switch (position) {
						case 0:
							tabGift.setTextColor(getResources().getColor(
									R.color.blue_0f));
							tabGameRim.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							tabTopUp.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							Analytics.trackModuleClick("礼包活动");
							break;
						case 1:
							tabGift.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							tabGameRim.setTextColor(getResources().getColor(
									R.color.blue_0f));
							tabTopUp.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							Analytics.trackModuleClick("游戏周边");
							break;
						case 2:
							tabGift.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							tabGameRim.setTextColor(getResources().getColor(
									R.color.gray_6c6));
							tabTopUp.setTextColor(getResources().getColor(
									R.color.blue_0f));
							Analytics.trackModuleClick("充值折扣");
							break;
						}
						currentPage = position;
					}
				});
		viewPager.setCurrentItem(0);
		welfareDetail.setOnClickListener(this);
		tabGift.setOnClickListener(this);
		tabGameRim.setOnClickListener(this);
		tabTopUp.setOnClickListener(this);
		headLayout.setOnClickListener(this);
	}

	/**
	 * Sizes the underline to one tab width from the display metrics; it needs indicatorLine, so it
	 * must run after initViews.
	 */
	private void initIndicatorWidth() {
		Display currDisplay = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		if (gameInfo.getGiftInfo().getTopUpCount() == 0){
			tabWidth = dm.widthPixels / 2;
		}else {
			tabWidth = dm.widthPixels / 3;
		}
		ViewGroup.LayoutParams params = indicatorLine.getLayoutParams();
		params.width = tabWidth;
		indicatorLine.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_gift_activity:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tx_game_rim:
			viewPager.setCurrentItem(1);
			break;
		// The top-up tab is clickable only when visible, so page 2 is requested only when that
		// page was added.
		case R.id.tx_top_up_discount:
			viewPager.setCurrentItem(2);
			break;
		case R.id.welfare_detail_head_layout:
		// Both the header and the detail link open the game's detail page using the resolved
		// game's id.
		case R.id.welfare_game_detail:
			GameDetailActivity.startGameDetail(this, gameInfo.getGameInfo()
					.getId());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing "gid" defaults to -1, so launches without an id close at once.
		int gid = getIntent().getIntExtra("gid", -1);
		if (gid < 0) {
			finish();
			return;
		}
		setContentView(R.layout.at_welfare_detail);
		// If none of the three lookups finds a game the page closes; when the last fallback is
		// used, the page shows the current game, which may differ from the requested id.
		gameInfo = GameManager.getInstance().getGameById(gid);
		if (gameInfo == null) {
			gameInfo = GameManager.getInstance().findRecommendedGame(gid);
			if (gameInfo == null) {
				gameInfo = GameManager.getInstance().getCurrentGame();
				if (gameInfo == null) {
					finish();
					return;
				}
			}
		}
		initViews();
		// Runs after initViews because it needs the indicator view that initViews finds.
		initIndicatorWidth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restyles the title bar each time the page resumes: alpha 0 and title color -1, which as
		// an ARGB int is white.
		setBackgroundAlpha(0, false);
		showSearchText("福利详情");
		setTitleTextColor(-1);
	}
}

/*
 * Game list for one category, opened through start with its gtid and title. onCreate reads both,
 * wires the sort, price and filter controls, runs loadRunnable on a new thread, and installs a
 * GameListFragment bound to the category. refreshList passes the current sortType, priceType and
 * keyword to that fragment through reload.
 */
package com.privara.activity.game.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.TitleBar;

public class CategoryDetailActivity extends com.privara.BaseListActivity
		implements GameGridListener {

	/**
	 * Passing -1 for either animation skips the transition override.
	 */
	public static void start(Activity activity, int gtid, String title, int enterAnim,
			int exitAnim) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, CategoryDetailActivity.class);
		intent.putExtra("gtid", gtid);
		intent.putExtra("title", title);
		activity.startActivity(intent);
		if (enterAnim != -1 && exitAnim != -1) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	private RelativeLayout sortLayout;
	TextView sortText;
	final String[] sortOptions = { "最新更新", "本周下载", "评价最高" };
	private RelativeLayout priceLayout;
	TextView priceText;
	final String[] priceOptions = { "全部价格", "免费", "收费" };
	private RelativeLayout filterLayout;
	TextView filterText;
	String[] filterItems;

	int categoryId;
	private GameListFragment listFragment;

	/**
	 * Maps a sort label to an order code: "最新更新" gives 1, "本周下载" gives 2, and anything else,
	 * including "评价最高", null or empty, gives 3.
	 */
	final int parseSortType(String sortType) {
		int orderType = 3;
		if (!TextUtils.isEmpty(sortType)) {
			if (sortType.equals("最新更新")) {
				orderType = 1;
			} else if (sortType.equals("本周下载")) {
				orderType = 2;
			}
		}
		return orderType;
	}

	/**
	 * Maps a price label to a market code: null, empty or "全部价格" gives 0, "免费" gives 1, and any
	 * other text such as "收费" keeps 3.
	 */
	final int parsePriceType(String priceText) {
		int marketTypeIn = 3;
		if (!TextUtils.isEmpty(priceText) && !priceText.equals("全部价格")) {
			if (priceText.equals("免费")) {
				marketTypeIn = 1;
			}
		} else {
			marketTypeIn = 0;
		}

		return marketTypeIn;
	}

	/**
	 * These defaults match the first sort option (1) and the all-prices option (0).
	 */
	int sortType = 1;
	int priceType = 0;
	String keyword = "";

	/**
	 * The category id is copied only when the fragment is first built, so categoryId must already
	 * have been read from the intent by then.
	 */
	private GameListFragment getListFragment() {
		if (this.listFragment == null) {
			this.listFragment = new GameListFragment();
			this.listFragment.setCategoryId(this.categoryId);
		}
		return this.listFragment;
	}

	private void initViews() {
		sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
		sortText = (TextView) findViewById(R.id.sort_text);
		priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		priceText = (TextView) findViewById(R.id.price_text);
		filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
		filterText = (TextView) findViewById(R.id.filter_text);
		sortLayout.setOnClickListener(new SortClickListener(this));
		priceLayout.setOnClickListener(new PriceClickListener(this));
		filterLayout.setOnClickListener(new FilterClickListener(this));

	}

	/**
	 * Does nothing before the fragment exists.
	 */
	final void refreshList() {
		if (listFragment != null) {
			listFragment.reload(sortType, priceType, keyword);
		}
	}

	Runnable loadRunnable = new DetailLoadRunnable(this);

	private TitleBar titleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, 2130903053, null);
		setContentView(v);
		titleBar = new TitleBar(v, this);
		titleBar.setBackIcon(2130837982);
		Intent intent = getIntent();
		titleBar.setTitle(intent.getStringExtra("title"));

		// Defaults to 0 when the extra is absent; it is read before getListFragment below so the
		// fragment receives it.
		categoryId = intent.getIntExtra("gtid", 0);
		initViews();
		new Thread(loadRunnable).start();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, getListFragment()).commit();
	}

	@Override
	public String getPageName() {
		return "游戏分类下的游戏列表";
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onBackClick() {
		this.finish();
		this
				.overridePendingTransition(
						2130968585,
						2130968590);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this
				.overridePendingTransition(
						2130968585,
						2130968590);
	}
}

/*
 * Category grid screen that first tries a cached JSON copy of the category list, and falls back to
 * loadRunnable on a worker thread when the cache cannot be used. Parsing fills tempCategories;
 * copyCategories copies those into categories, which showCategories binds to the grid adapter, and
 * view switching goes through handler messages. Each item also gets a count of new games, measured
 * against a per-category count stored in SharedPreferences. The scroll position is saved on pause
 * and restored on resume.
 */
package com.privara.activity.game.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.TitleBar;
import com.privara.config.AppConstants;
import com.privara.libs.utils.DataCache;
import com.privara.libs.utils.ListUtils;
import com.privara.libs.utils.ScreenUtils;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPageActivity extends AppBaseActivity implements
		GameGridListener {

	private RelativeLayout contentLayout;
	ImageView loadingImage;
	private ImageView emptyImage;
	private GridView gridView;
	private RelativeLayout retryLayout;
	private DataCache loader;
	SharedPreferences prefs;
	private ScrollView scrollView;
	private int scrollY;

	private TitleBar titleBar = null;

	private final int MSG_SHOW_EMPTY = 0x01;
	private final int MSG_SHOW_LOADING = 0x02;
	private final int MSG_SHOW_CONTENT = 0x03;

	List categories;
	private List tempCategories;
	com.privara.adapter.CategoryAdapter adapter;

	int count;

	boolean loaded;

	Handler handler = new Handler(new CategoryMessageCallback(this));
	Runnable loadRunnable = new CategoryLoadRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, 2130903055, null);
		setContentView(v);
		titleBar = new TitleBar(v, this);
		titleBar.setTitle(2131099872);
		titleBar.setBackIcon(2130837982);
		loader = DataCache.create(this, AppConstants.CATEGORY_TYPE);
		prefs = getSharedPreferences("com.privara", Context.MODE_PRIVATE);
		scrollView = (ScrollView) findViewById(R.id.scroll_container);
		contentLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		loadingImage = (ImageView) findViewById(R.id.empty_image);
		ImageUtils.startLoading(loadingImage);
		emptyImage = (ImageView) findViewById(R.id.iv_empty_alert);
		gridView = (GridView) findViewById(R.id.gv_category_list);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
		retryLayout.setOnClickListener(new RetryClickListener(this));
		loadFromCache();

	}

	private void loadFromCache() {
		try {
			// Any exception here, whether from reading the cache or from parsing it, falls through
			// to the network load; cached data is parsed with save set to false, so it is not
			// written back.
			JSONObject json = new JSONObject(loader.load("category_tags"));
			if (parseCategories(json, false, true)) {
				// Posted rather than handled inline, so the content is shown only after onCreate
				// returns.
				handler.sendEmptyMessage(MSG_SHOW_CONTENT);
			} else {
				loadFromNetwork();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFromNetwork();
		}
	}

	final void loadFromNetwork() {
		new Thread(loadRunnable).start();
	}

	/**
	 * Keeps the existing categories list object when there is one and refills it from
	 * tempCategories, so it needs an earlier successful parse to have built that list.
	 */
	final void copyCategories() {
		if (categories == null) {
			categories = new ArrayList();
		} else {
			ListUtils.clear(categories);
		}
		for (com.privara.libs.bean.CategoryItem item : (List<com.privara.libs.bean.CategoryItem>) tempCategories) {
			categories.add(item);
		}
	}

	private void setVisibilities(int gridViewV, int emptyLayoutV,
			int emptyImageV) {
		gridView.setVisibility(gridViewV);
		contentLayout.setVisibility(emptyLayoutV);
		emptyImage.setVisibility(emptyImageV);
	}

	/**
	 * Static bridge into the private setVisibilities for helper classes; access$300 below does the
	 * same for parseCategories.
	 */
	static void access$100(CategoryPageActivity activity, int gridViewV,
			int emptyLayoutV, int emptyImageV) {
		activity.setVisibilities(gridViewV, emptyLayoutV, emptyImageV);
	}

	final void showCategories() {
		if (adapter == null) {
			adapter = new com.privara.adapter.CategoryAdapter(this,
					categories, AppConstants.CATEGORY_TYPE);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Passes categories.size() / 2 + 1 as the row count (for example, 7 items give 4 and 8
		// give 5), with 100dp converted to pixels as the second value.
		ScreenUtils.setGridViewHeight(gridView, categories.size() / 2 + 1,
				ScreenUtils.dpToPx(this, 100.0F));
		setVisibilities(View.VISIBLE, View.GONE, View.GONE);
		ImageUtils.stopLoading(loadingImage);

	}

	/**
	 * With merge set to true, the current categories are copied in first and parsed items are
	 * appended after them; on the first load categories is still null, so nothing is merged.
	 */
	private void prepareTempList(boolean merge) {
		tempCategories = new ArrayList();
		if (merge && categories != null) {
			for (com.privara.libs.bean.CategoryItem item : (List<com.privara.libs.bean.CategoryItem>) categories) {
				tempCategories.add(item);
			}
		}
	}

	static boolean access$300(CategoryPageActivity activity, JSONObject json,
			boolean save, boolean merge) throws JSONException {
		return activity.parseCategories(json, save, merge);
	}

	private boolean parseCategories(JSONObject json, boolean save, boolean merge)
			throws JSONException {
		boolean result = false;
		// Succeeds only for a result array with errorCode 0 and at least one item; an empty array
		// returns false without touching tempCategories, and a missing errorCode throws
		// JSONException.
		if (json.has("result")) {
			if (json.getInt("errorCode") == 0) {
				JSONArray result1 = json.getJSONArray("result");
				// count is updated even when the array is empty.
				count = result1.length();
				if (count > 0) {
					prepareTempList(merge);
					for (int i = 0; i < count; i++) {
						JSONObject unit = result1.getJSONObject(i);
						com.privara.libs.bean.CategoryItem item = new com.privara.libs.bean.CategoryItem();
						int gtid = unit.getInt("gtid");
						// Example: gamecount 50 with a stored config_category_gamecount_ value of
						// 45 for that gtid gives a new count of 5; with no stored value it gives
						// 50.
						int gameCount = unit.getInt("gamecount");
						item.setTypeId(gtid);
						item.setTitle(unit.getString("title"));
						item.setImage(unit.getString("img"));

						// games added since the count last stored for this category
						item.setNewCount(gameCount
								- prefs.getInt("config_category_gamecount_"
										+ gtid, 0));
						item.setGameCount(gameCount);
						tempCategories.add(item);
					}
					// The cache load passes false here, so only callers passing true write the raw
					// JSON back under category_tags.
					if (save) {
						loader.save(json.toString(), "category_tags");
					}
					return true;
				}

			}
		}
		return result;
	}

	@Override
	public String getPageName() {
		return "游戏分类";
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this
				.overridePendingTransition(
						2130968585,
						2130968590);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏分类");
		MobclickAgent.onPause(this);
		// Saved here and restored with smoothScrollTo in onResume; before the first pause it is 0.
		scrollY = scrollView.getScrollY();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏分类");
		MobclickAgent.onResume(this);
		scrollView.smoothScrollTo(0, scrollY);
	}

}

/*
 * Loads the game categories through GameTypeScheduler and shows them in a grid. Tapping a category
 * opens CategoryDetailActivity with its type id and title, and saves its level in
 * SharedPreferences under a key built from the type. The loading, error and content views are
 * switched around every load. hasNetwork repeats the load.
 */
package com.privara.activity.games.category;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Article;
import com.privara.module.games.list.GameTypeScheduler;
import com.privara.module.search.SearchBarHolder;
import com.privara.tools.Analytics;

import java.util.List;

public class CategoryPageActivity extends DataLoadActivity {
	
	private SharedPreferences prefs;
	private CategoryGridAdapter adapter;
	private GameTypeScheduler loadCallback;
	private List<Article> categories;
	private SearchBarHolder loadingHelper = null;
	
	public static void start(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CategoryPageActivity.class);
		activity.startActivity(intent);
		Analytics.trackModuleClick("找游戏");
	}
	
	/***************************************************************
	 * 逻辑支配方法
	 ***************************************************************/
	private void initLoadCallback() {
		// After either outcome the loading view is hidden; success shows the content and failure
		// shows the error view.
		loadCallback = new GameTypeScheduler() {
			
			@Override
			public void onTypesLoaded(List<Article> data) {
				hideLoading();
				showContentView();
				hideErrorView();
				categories = data;
				// The adapter gets the list instance itself; clicks read items back through
				// adapter.getItem.
				adapter.setData(categories);
			}
			
			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				hideLoading();
				showErrorView();
				hideContentView();
			}
		};
	}
	
	/***************************************************************
	 * 内部类
	 ***************************************************************/
	private class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Article article = adapter.getItem(position);
			CategoryDetailActivity.start(CategoryPageActivity.this, article.getType(), article.getTitle());
			// For example, type 12 with level 40 stores 40 under "config_category_gamecount_12";
			// apply writes it asynchronously.
			prefs.edit().putInt("config_category_gamecount_" + article.getType(), article.getLevel()).apply();
			Analytics.trackEventWithAttribute(CategoryPageActivity.this, "everCategoryClickCount", "类别", article.getTitle());
		}
	}
	
	/***************************************************************
	 * 系统控件的响应事件处理
	 ***************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.at_category_main, null);
		setContentView(view);
		setSearchHint("搜索你想要的游戏");
		prefs = getSharedPreferences("com.privara", MODE_PRIVATE);
		GridView gridView = (GridView) findViewById(R.id.category_main_gridview);
		gridView.setOnItemClickListener(new CategoryItemClickListener());
		// The adapter must exist before the load starts, because the success callback calls
		// setData on it.
		adapter = new CategoryGridAdapter(this);
		gridView.setAdapter(adapter);
		// Must come before loadTypes, since loadCallback is null until this runs.
		initLoadCallback();
		showLoading();
		hideErrorView();
		hideContentView();
		loadCallback.loadTypes();
	}
	
	@Override
	public boolean hasNetwork() {
		// Shows the loading view and starts the load again; it always returns true.
		showLoading();
		hideErrorView();
		loadCallback.loadTypes();
		return true;
	}
	
	@Override
	public void onSearchBarClick() {
		// Created on the first search bar click and reused afterwards.
		if (loadingHelper == null) {
			loadingHelper = new SearchBarHolder(this, 3);
		}
		loadingHelper.show();
	}
}

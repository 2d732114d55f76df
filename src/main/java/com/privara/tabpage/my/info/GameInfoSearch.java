/*
 * Shows a search box with a result list for game info. onCreate inflates the layout, and initViews
 * looks up the views and attaches the editor-action listener. refreshResults then wires the click,
 * item and text listeners, creates a new empty resultList and switches between the list and the
 * empty image. Tapping a result opens GameInfoDetail_Lv3 with that item's series id and type name.
 */
package com.privara.tabpage.my.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.common.widget.ClearEditText;
import com.privara.common.widget.TextChangeListener;
import com.privara.util.ImageUtils;
import com.privara.floatview.search.SearchAdapter;
import com.privara.floatview.search.SearchItem;
import com.privara.libs.view.SearchListener;

import java.util.ArrayList;
import java.util.List;

public class GameInfoSearch extends Activity implements
		android.widget.AdapterView.OnItemClickListener, SearchListener {
	private static final int TYPE_SEARCH_A = 70, TYPE_SEARCH_B = 71;

	ListView resultListView = null;
	ImageView coverImage, emptyImage;
	RelativeLayout contentLayout;
	/** 标题栏主文本框 */
	private TextView hintView;
	/** 搜索框 */
	private ClearEditText searchInput;
	/** 搜索结果列表 */
	List resultList;

	String keyword;

	/***************** 回调初始化 **************************/

	Handler uiHandler = new Handler(new SearchUiCallback(this));

	SearchAdapter searchAdapter;

	private View.OnClickListener clickListener = new SearchClickListener(this);
	private TextChangeListener textWatcher = new SearchTextWatcher(this);

	/**
	 * addTextChangedListener adds a watcher rather than replacing one, so each call attaches
	 * textWatcher again.
	 */
	private void refreshResults() {
		hintView.setOnClickListener(clickListener);
		resultListView.setOnItemClickListener(this);
		searchInput.addTextChangedListener(textWatcher);

		// The list is new and empty here, so the check below takes the empty branch: the list is
		// hidden and the empty image is shown.
		resultList = new ArrayList();

		resultListView.setVisibility(View.VISIBLE);
		// Both branches hide contentLayout and refresh the cover; they differ only in whether the
		// list or the empty image is visible.
		if (resultList.size() <= 0) {
			resultListView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			ImageUtils.refreshImage(coverImage);
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			resultListView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			ImageUtils.refreshImage(coverImage);
			emptyImage.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		searchInput = (ClearEditText) findViewById(R.id.nav_edit_search);

		hintView = (TextView) findViewById(R.id.nav_txt_main);
		resultListView = (ListView) findViewById(R.id.list_search);
		emptyImage = (ImageView) findViewById(R.id.list_img_empty);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_common_root);
		coverImage = (ImageView) findViewById(R.id.common_img_cover);

		ImageUtils.setupImage(coverImage);

		// Only the editor-action listener is attached here; the other listeners are attached in
		// refreshResults, which uses these fields and so must run after initViews.
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(
				this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info_search);

		initViews();

		refreshResults();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intents = new Intent(this, GameInfoDetail_Lv3.class);
		// position is used directly as an index into resultList, which assumes the list view shows
		// items in resultList's order.
		intents.putExtra("series_id",
				((SearchItem) resultList.get(position)).getSeriesId());
		// series_type is a name string that the item derives from its own type code through
		// typeName.
		intents.putExtra(
				"series_type",
				((SearchItem) resultList.get(position)).typeName(((SearchItem) resultList
						.get(position)).getTypeCode()));
		startActivity(intents);
	}

	/**
	 * The SearchListener callbacks onShow and onHide do nothing in this activity.
	 */
	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}
}

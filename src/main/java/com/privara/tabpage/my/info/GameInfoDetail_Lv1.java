/*
 * First level of a game's info. onCreate reads the game id, series key and title, binds the views
 * and starts Lv1LoadRunnable on a new thread when both the id and the key are present; otherwise
 * it stops the spinner and shows the error image. parseItems turns a server JSON response into
 * ListItem rows, with one header row before each non-empty section. A row click opens
 * GameInfoDetail_Lv2 for series items and GameInfoDetail_Lv3 for the rest, passing the item's id
 * and type and this screen's title.
 */
package com.privara.tabpage.my.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.adapter.GuidesAdapter;
import com.privara.libs.bean.ListItem;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.util.ImageUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first level of game details.
 * <p/>
 * Items that are series open the second level, other items open the detail
 * page level 3.
 * 
 */
public class GameInfoDetail_Lv1 extends Activity implements
		AdapterView.OnItemClickListener {

	private static final int REQUEST_FIRST = 10;
	private static final int REQUEST_SECOND = 11;

	/** 显示列表 */
	CompatiblePinnedHeaderListView listView = null;
	/** 显示当前列表项 */
	List items;

	/** 顶部标题 */
	private TextView titleView;
	/** 顶部返回按钮 */
	private ImageView backButton;
	/** 标题内容 */
	private String title;

	RelativeLayout loadingLayout;

	ImageView emptyIcon;

	ImageView errorView;

	private String series;

	/** 对应的游戏Id */
	int gameId;

	GuidesAdapter adapter;

	/**
	 * Section titles, one added per header row that parseItems inserts.
	 */
	List titles;

	Handler handler = new Handler(new Lv1HandlerCallback(this));

	private Runnable loadRunnable = new Lv1LoadRunnable(this);

	/**
	 * The most recently clicked row.
	 */
	private ListItem selectedItem;

	/**
	 * 初始化当前页面相关内容，包括控件和变量
	 * 
	 */
	private void initViews() {
		listView = (CompatiblePinnedHeaderListView) findViewById(R.id.list);
		errorView = (ImageView) findViewById(R.id.lv1_empty_view);
		titleView = (TextView) findViewById(R.id.collection_text);
		backButton = (ImageView) findViewById(R.id.collection_back_button);
		loadingLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);
		emptyIcon = (ImageView) findViewById(R.id.activity_loading_icon);

		// The spinner starts at once; the error branch in onCreate stops it.
		ImageUtils.startSpin(emptyIcon);

		titleView.setText(title);
		// Inflating with the list as parent but not attaching it gives the header the list's
		// layout parameters.
		listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.individual_title, listView, false));
		listView.setOnItemClickListener(this);

		backButton.setOnClickListener(new Lv1BackClickListener(this));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lv_1);

		// 获取上一级别传递过来的Intent
		Intent intent = getIntent();
		// 获取当前游戏的Id
		gameId = intent.getIntExtra("gid", -1);
		// 获取序列的Id
		series = intent.getStringExtra("series");
		title = intent.getStringExtra("title");

		// 初始化页面各控件
		initViews();

		// TextUtils.isEmpty covers both null and "", so series is non-null whenever the load is
		// started here.
		if (gameId != -1 && !TextUtils.isEmpty(series)) {
			new Thread(loadRunnable).start();
		} else {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			ImageUtils.stopSpin(emptyIcon);
			errorView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Lv2 reads all three keys, and Lv3 reads the id and type.
	 */
	private void putDetailExtras(Intent parent, int seriesId, int type,
			String title) {
		parent.putExtra("series_id", seriesId);
		parent.putExtra("series_type", type);
		parent.putExtra("title_text", title);
	}

	/**
	 * Exactly one branch runs, chosen by series; any other key adds no rows. Each branch reads a
	 * different id field (gnid, goid, guid) and uses type 1, 3 or 4, the codes typeToName in
	 * GameInfoDetail_Lv3 maps to news, opinion and guide. A missing field makes org.json throw
	 * JSONException.
	 */
	final void parseItems(JSONObject response) throws JSONException {
		if (series.equals("news")) {
			JSONArray array = response.getJSONArray("news");
			int len = array.length();
			// For example, a "news" array with 2 entries adds 3 rows (the header, then 2 items)
			// and one title; an empty array adds nothing.
			if (len > 0) {
				items.add(new ListItem(1, "新闻", 0, null,
						null, false, false, true));
				titles.add("新闻");
			}
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				// Each element becomes a row carrying the section's type and name, its id, title,
				// update time and its series and video flags.
				items.add(new ListItem(1, "新闻", item
						.getInt("gnid"), item.getString("title"), item
						.getString("updatetime"), item.getBoolean("series"),
						item.getBoolean("video"), false));
			}
		} else if (series.equals("opinions")) {
			JSONArray array = response.getJSONArray("opinions");
			int len = array.length();
			if (len > 0) {
				items.add(new ListItem(3, "评测", 0, null,
						null, false, false, true));
				titles.add("评测");
			}
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				items.add(new ListItem(3, "评测", item
						.getInt("goid"), item.getString("title"), item
						.getString("updatetime"), item.getBoolean("series"),
						item.getBoolean("video"), false));
			}
		} else if (series.equals("guides")) {
			JSONArray array = response.getJSONArray("guides");
			int len = array.length();
			if (len > 0) {
				items.add(new ListItem(4, "攻略", 0, null,
						null, false, false, true));
				titles.add("攻略");
			}
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				items.add(new ListItem(4, "攻略", item
						.getInt("guid"), item.getString("title"), item
						.getString("updatetime"), item.getBoolean("series"),
						item.getBoolean("video"), false));
			}
		}
	}

	/*
	 * 系列进入第二级，非系列进入详情页第三级
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores clicks whose position falls outside items.
		if (position < 0 || position >= items.size()) {
			return;
		}
		selectedItem = (ListItem) items.get(position);
		Intent intent;
		// The series flag alone decides the target screen; both targets get the same extras.
		if (selectedItem.isSeries()) {
			intent = new Intent(GameInfoDetail_Lv1.this,
					GameInfoDetail_Lv2.class);
			putDetailExtras(intent, selectedItem.getId(),
					selectedItem.getType(), title);
			startActivity(intent);
		} else {
			intent = new Intent(GameInfoDetail_Lv1.this,
					GameInfoDetail_Lv3.class);
			putDetailExtras(intent, selectedItem.getId(),
					selectedItem.getType(), title);
			startActivity(intent);
		}
		// Both targets slide in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/*
	 * 点击返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}

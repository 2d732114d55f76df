/*
 * Shows a game's saved info entries. onCreate reads "gid" and "title", binds the views and, only
 * when a game id is present, runs CollectionLoadRunnable on a new thread; a handler built on
 * CollectionHandlerCallback is created for this activity. A click opens the video screen for
 * "video" entries and the third-level detail screen for every other type, passing the list
 * position along. Back finishes with a slide-out animation.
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
import com.privara.floatview.data.InfoEntry;
import com.privara.floatview.data.InfoLoader;

import java.util.List;

/**
 * 我的资讯收藏页面
 * 
 */
public class GameInfoCollection extends Activity implements
		AdapterView.OnItemClickListener {

	private static final int REQUEST_FIRST = 20;
	private static final int REQUEST_SECOND = 21;

	private RelativeLayout loadingLayout;

	ImageView emptyIcon;

	/** 显示列表 */
	ListView listView = null;
	/** 显示当前列表项 */
	List infoItems;

	/** 顶部标题 */
	private TextView titleView;
	/** 顶部返回按钮 */
	private ImageView backButton;

	private RelativeLayout headerLayout;

	/** 标题内容 */
	private String title;

	String subtitle;

	InfoLoader infoAdapter;

	int gameId = -1;

	Handler handler = new Handler(new CollectionHandlerCallback(this));

	private Runnable loadRunnable = new CollectionLoadRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collection_info);

		// 获取上一级别传递过来的Intent
		Intent intent = getIntent();
		// 获取当前游戏的Id
		gameId = intent.getIntExtra("gid", -1);
		title = intent.getStringExtra("title");

		initViews();
		// Without a game id nothing is loaded and the list stays as laid out.
		if (gameId != -1) {
			new Thread(loadRunnable).start();
		}
	}

	/**
	 * 初始化页面控件及相关内容
	 */
	private void initViews() {
		emptyIcon = (ImageView) findViewById(R.id.activity_empty_view);

		headerLayout = (RelativeLayout) findViewById(R.id.collection_info_header_layout);
		// The header is forced visible and the loading layout hidden at once, so this screen shows
		// no spinner.
		headerLayout.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.collection_info_list);

		titleView = (TextView) findViewById(R.id.collection_text);
		backButton = (ImageView) findViewById(R.id.collection_back_button);
		loadingLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);

		titleView.setText(title);

		loadingLayout.setVisibility(View.GONE);

		backButton.setOnClickListener(new CollectionBackClickListener(this));
	}

	/*
	 * 视频进入视频页，其他进入详情页第三级
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// The type comparison is exact and case-sensitive, and getType must not return null
		// because equals is called on it.
		if (((InfoEntry) infoItems.get(position)).getType().equals("video")) {
			intent = new Intent(GameInfoCollection.this,
					GameInfoVideo_Lv2.class);
			intent.putExtra("video_id",
					((InfoEntry) infoItems.get(position)).getId());
			// Passes this screen's game id on to the video screen.
			intent.putExtra("gid", gameId);
			intent.putExtra("position", position);
			startActivity(intent);
		} else {
			intent = new Intent(GameInfoCollection.this,
					GameInfoDetail_Lv3.class);
			intent.putExtra("series_id",
					((InfoEntry) infoItems.get(position)).getId());
			// The series type comes from toSeriesType applied to the entry's own type string.
			// GameInfoDetail_Lv3 shows its error image when this value is -1.
			intent.putExtra(
					"series_type",
					((InfoEntry) infoItems.get(position))
							.toSeriesType(((InfoEntry) infoItems.get(position))
									.getType()));
			intent.putExtra("position", position);
			startActivity(intent);
		}
		// Applied after either startActivity, so both targets slide in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/*
	 * 重写点击返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		// Ends the screen and plays the reverse slide animation.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}

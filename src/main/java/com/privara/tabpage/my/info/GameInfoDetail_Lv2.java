/*
 * Second level of a game's info, opened from a Lv1 series row. onCreate reads the series id,
 * series type and title, binds the views and runs Lv2LoadRunnable on a new thread when both
 * numbers are present; otherwise it stops the spinner and shows the error image. A row click opens
 * GameInfoDetail_Lv3 with that row's id and type, and back finishes with a slide-out animation.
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
import com.privara.adapter.GuidesAdapter;
import com.privara.libs.bean.ListItem;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The second level of game details.
 * 
 */
public class GameInfoDetail_Lv2 extends Activity implements
		AdapterView.OnItemClickListener {

	private static final int REQUEST_FIRST = 10;
	private static final int REQUEST_SECOND = 11;

	/** 显示列表 */
	ListView listView;
	/** 显示当前列表项 */
	List items;

	/** 顶部标题 */
	private TextView titleView;
	/** 顶部返回按钮 */
	private ImageView backButton;
	/** 标题名称 */
	private String title;

	/** 对应的系列的id */
	int seriesId;
	/** 对应的系列的类型 */
	int seriesType;

	RelativeLayout loadingLayout;

	ImageView emptyIcon;

	ImageView errorView;

	GuidesAdapter adapter;

	Handler handler = new Handler(new Lv2HandlerCallback(this));

	private Runnable loadRunnable = new Lv2LoadRunnable(this);

	/**
	 * 初始化当前页面相关内容，包括控件和变量
	 * 
	 */
	private void initViews() {
		errorView = (ImageView) findViewById(R.id.activity_empty_view);
		listView = (ListView) findViewById(R.id.individual_detail_listview);
		loadingLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);
		emptyIcon = (ImageView) findViewById(R.id.activity_loading_icon);

		ImageUtils.startSpin(emptyIcon);
		listView.setOnItemClickListener(this);
		// A fresh empty list is made here, before onCreate can start the load.
		items = new ArrayList();
		titleView = (TextView) findViewById(R.id.collection_text);
		// onCreate reads title before calling initViews, so the title view gets the passed text
		// rather than null.
		titleView.setText(title);
		backButton = (ImageView) findViewById(R.id.collection_back_button);
		backButton.setOnClickListener(new Lv2BackClickListener(this));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lv_2);

		// 获取上一级别传递过来的Intent
		Intent intent = getIntent();
		// 获取序列的Id
		seriesId = intent.getIntExtra("series_id", -1);
		// 获取序列的类型
		seriesType = intent.getIntExtra("series_type", -1);
		// 获取标题名称
		title = intent.getStringExtra("title_text");

		initViews();

		// Both extras default to -1 when absent, so either one missing leads to the error view.
		if (seriesId != -1 && seriesType != -1) {
			new Thread(loadRunnable).start();
		} else {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			ImageUtils.stopSpin(emptyIcon);
			errorView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * No title is passed; GameInfoDetail_Lv3 sets its own title from a string resource.
	 */
	private void putSeriesExtras(Intent parent, int seriesId, int seriesType) {
		parent.putExtra("series_id", seriesId);
		parent.putExtra("series_type", seriesType);
	}

	/*
	 * 二级点击上升到三级
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(GameInfoDetail_Lv2.this,
				GameInfoDetail_Lv3.class);
		// The row position indexes items directly, with no range check.
		putSeriesExtras(intent, ((ListItem) items.get(position)).getId(),
				((ListItem) items.get(position)).getType());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}

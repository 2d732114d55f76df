/*
 * Shows a list of goods under a fixed title. onCreate inflates the layout and binds the views.
 * Each onResume starts loadTask on a new thread while goodsList is null or empty, so data is
 * fetched on first show and tried again on later resumes until a non-empty list exists. Results
 * return through handler, whose GoodsAppHandlerCallback holds this activity. The back key and the
 * back button both finish, with different slide animations.
 */
package com.privara.activity.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;

import java.util.List;

public class GoodsApp extends Activity implements View.OnClickListener {

	private TextView titleText;
	private final int maxCount = 5;

	Context context;
	private ImageView backButton;

	List goodsList;
	GoodsAppAdapter adapter;
	ListView listView;

	/**
	 * Bound to the looper of the thread that builds the activity, so loader results are handled
	 * there and not on the loader thread.
	 */
	Handler handler = new Handler(new GoodsAppHandlerCallback(this));
	Runnable loadTask = new GoodsAppLoadRunnable(this);

	/**
	 * 初始化
	 */
	private void initViews() {

		listView = (ListView) findViewById(R.id.listview);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.backButton);

		titleText.setText(R.string.goods_app);

		backButton.setOnClickListener(this);
	}


	/**
	 * 加载数据
	 */
	private void loadData() {
		Thread t = new Thread(loadTask);
		t.start();
	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	//设置点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_game);
		context = this;

		initViews();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("更多");
		MobclickAgent.onResume(this);
		// The null check comes first because goodsList stays null until a load has set it; a
		// non-empty list skips any reload.
		if (goodsList == null || goodsList.size() == 0) {
			loadData();
		}
	}
}

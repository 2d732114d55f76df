/*
 * Shows the articles of one series for a game in a plain list, with a progress bar and an error
 * image. Two static helpers pass series type, series id, GameInfo and a title in the intent.
 * onCreate reads them, sets up the views and starts loadTask on a background thread. The handler,
 * built with SeriesHandlerCallback, processes messages on the creating thread, and setupAdapter
 * binds whatever articles holds.
 */
package com.privara.activity.game.detail.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.a.GuidesAdapter;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.b.ActivityTransitions;
import com.privara.libs.b.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class GameSeriesArticlesActivity extends BaseActivity {

	private ListView listView;
	private ProgressBar progressBar;
	private ImageView errorImage;
	
	private GuidesAdapter adapter;
	
	GameInfo game;
	int seriesType;
	int seriesId;
	List articles;
	
	private final int loadingState = 1;
	private final int errorState = 2;

	Handler handler;
	Runnable loadTask;

	/**
	 * Created at construction, so they exist before onCreate starts the first load.
	 */
	public GameSeriesArticlesActivity(){
		handler = new Handler(new SeriesHandlerCallback(this));
		loadTask = new SeriesLoadTask(this);
	}
	
	/**
	 * Argument order is list, progress bar, error image, each a View visibility constant.
	 */
	private void setViewVisibilities(int listState, int indicatorState, int errorState){
		listView.setVisibility(listState);
		progressBar.setVisibility(indicatorState);
		errorImage.setVisibility(errorState);
	}
	
	public static void start6(Activity context, int st, int sid, GameInfo gi, String gameName){
		if (context != null){
			Intent intent = new Intent(context, GameSeriesArticlesActivity.class);
			intent.putExtra("series_type", st);
			intent.putExtra("sid", sid);
			intent.putExtra("game", gi);
			intent.putExtra("title", gameName);
			context.startActivity(intent);
		}
	}
	/**
	 * Unlike start6, this accepts any Context, so it must add FLAG_ACTIVITY_NEW_TASK; -1 for
	 * either animation skips the transition call.
	 */
	public static void start5(Context context, int st, int sid, GameInfo gi, String gameName, int animin, int animout){
		if (context != null){
			Intent intent = new Intent(context, GameSeriesArticlesActivity.class);
			intent.putExtra("series_type", st);
			intent.putExtra("sid", sid);
			intent.putExtra("game", gi);
			intent.putExtra("title", gameName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (animin != -1 && animout != -1)
				ActivityTransitions.a(animin, animout);
		}
	}

	final void setupAdapter(){
		// Passes no section titles and true, the opposite choices to the guides screen's adapter.
		adapter = new GuidesAdapter(this, articles, null, true);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_series_articles_activity);
		Intent intent = getIntent();
		// Missing series extras default to 0.
		seriesType = intent.getIntExtra("series_type", 0);
		seriesId = intent.getIntExtra("sid", 0);
		// Read back with getSerializableExtra, so the GameInfo put in by the start helpers travels
		// as a Serializable.
		game = (GameInfo) intent.getSerializableExtra("game");
		b(intent.getStringExtra("title"));
		listView = (ListView) findViewById(R.id.articles_list);
		progressBar = (ProgressBar) findViewById(R.id.indicator);
		errorImage = (ImageView) findViewById(2131296806);
		listView.setOnItemClickListener(new SeriesItemClickListener(this));
		// The list is created before the load thread starts, and Thread.start makes this write
		// visible to that thread.
		articles = new ArrayList();
		new Thread(loadTask).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：资料大全系列文章列表页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：资料大全系列文章列表页");
		MobclickAgent.onResume(this);
	}
}

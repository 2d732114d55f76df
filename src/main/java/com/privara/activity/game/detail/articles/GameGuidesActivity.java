/*
 * Lists guide material for one game: a header of up to three recommended articles above a
 * pinned-header list whose rows come from four JSON categories. onCreate wires the views and
 * starts loadTask on a new thread; loadGame switches to another game and starts refreshTask
 * instead. The handler, built with GuidesHandlerCallback, processes messages on the creating
 * thread. bindSections, setupAdapter and setViewVisibilities are the package-visible steps that
 * push data into the views, reading items, titles and topGuides.
 */
package com.privara.activity.game.detail.articles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.a.GuidesAdapter;
import com.privara.e.ImageUtils;
import com.privara.libs.b.ActivityTransitions;
import com.privara.libs.b.ArticleItem;
import com.privara.libs.b.ListItem;
import com.privara.libs.c.ImageOptionsFactory;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.libs.view.PageLoadListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGuidesActivity extends Activity implements PageLoadListener {

	private CompatiblePinnedHeaderListView guideList;
	
	private ImageView errorImage;
	private RelativeLayout contentLayout;
	
	private GuidesAdapter adapter;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions defaultImage = ImageOptionsFactory.a(R.drawable.bg_game_troop_bar);
	
	private final int loadingState = 1;
	
	int gameId;

	/**
	 * Rows for the list, header rows included, in the order parseGuides appends them; titles holds
	 * one label per non-empty category in the same order.
	 */
	List items;
	List titles;
	
	public static GameGuidesActivity instance = null;
	
	private LinearLayout recommendLayout;
	private SectionView firstSection;
	private SectionView secondSection;
	private SectionView thirdSection;
	private View headerView;
	List topGuides;

	ImageView coverImage;
	
	Handler handler;
	Runnable loadTask;
	Runnable refreshTask;
	
	public GameGuidesActivity(){
		handler = new Handler(new GuidesHandlerCallback(this));
		loadTask = new GuidesLoadTask(this);
		refreshTask = new GuidesRefreshTask(this);
	}

	/**
	 * Neither PageLoadListener callback does anything on this screen.
	 */
	@Override
	public void h() {}
	@Override
	public void i() {}
	
	final void bindSections(){
		// A null or empty topGuides hides the whole recommend block.
		if(topGuides != null && topGuides.size() > 0){
			recommendLayout.setVisibility(View.VISIBLE);
			// Only the first three entries are shown. With one or two entries, the remaining
			// sections are not touched and keep what they showed before. Each entry must be an
			// ArticleItem, or the cast throws.
			int max = topGuides.size();
			if(max >= 1){
				firstSection.a(0);
				firstSection.a((ArticleItem)topGuides.get(0));
				firstSection.a(new SectionItemClickListener(this, (ArticleItem)topGuides.get(0)));
			}
			if(max >= 2){
				secondSection.a(0);
				secondSection.a((ArticleItem)topGuides.get(1));
				secondSection.a(new SectionItemClickListener(this, (ArticleItem)topGuides.get(1)));
			}
			if(max >= 3){
				thirdSection.a(0);
				thirdSection.a((ArticleItem)topGuides.get(2));
				thirdSection.a(new SectionItemClickListener(this, (ArticleItem)topGuides.get(2)));
			}
		}else{
			recommendLayout.setVisibility(View.GONE);
		}
	}
	
	final void setViewVisibilities(int guidesState, int contentState, int errorState){
		guideList.setVisibility(guidesState);
		contentLayout.setVisibility(contentState);
		errorImage.setVisibility(errorState);
	}

	/**
	 * Appends to items and titles without clearing them, so both must already exist. Categories go
	 * in a fixed order: opinions (type 3), news (1), guides (4), tools (2). Each non-empty
	 * category is preceded by a header ListItem with id 0, null text and the last flag true. For
	 * example, 2 opinions, no news, 1 guide and no tools give five rows (header 3, two opinions,
	 * header 4, one guide) and two titles. A missing key throws JSONException and leaves the rows
	 * added so far in place.
	 */
	private void parseGuides(JSONObject obj) throws JSONException{
		JSONArray opinionsArray = obj.getJSONArray("opinions");
		int n = opinionsArray.length();
		if(n > 0) {
			items.add(new ListItem(3, "评测", 0, null, null, false, false, true));
			titles.add("评测");
		}
		for (int i = 0; i < n; i++) {
			JSONObject articleItem = opinionsArray.getJSONObject(i);
			// Each category reads its id from its own key: goid, gnid, guid or toolid.
			items.add(new ListItem(3, "评测", articleItem.getInt("goid"),
					articleItem.getString("title"), articleItem.getString("updatetime"),
					articleItem.getBoolean("series"), articleItem.getBoolean("video"), false));
		}
		JSONArray newsArray = obj.getJSONArray("news");
		n = newsArray.length();
		if(n > 0) {
			items.add(new ListItem(1, "新闻", 0, null, null, false, false, true));
			titles.add("新闻");
		}
		for (int i = 0; i < n; i++) {
			JSONObject articleItem = newsArray.getJSONObject(i);
			items.add(new ListItem(1, "新闻", articleItem.getInt("gnid"),
					articleItem.getString("title"), articleItem.getString("updatetime"),
					articleItem.getBoolean("series"), articleItem.getBoolean("video"), false));
		}
		JSONArray guidesArray = obj.getJSONArray("guides");
		n = guidesArray.length();
		if(n > 0) {
			items.add(new ListItem(4, "攻略", 0, null, null, false, false, true));
			titles.add("攻略");
		}
		for (int i = 0; i < n; i++) {
			JSONObject articleItem = guidesArray.getJSONObject(i);
			items.add(new ListItem(4, "攻略", articleItem.getInt("guid"),
					articleItem.getString("title"), articleItem.getString("updatetime"),
					articleItem.getBoolean("series"), articleItem.getBoolean("video"), false));
		}
		JSONArray toolsArray = obj.getJSONArray("tools");
		n = toolsArray.length();
		if(n > 0) {
			items.add(new ListItem(2, "工具", 0, null, null, false, false, true));
			titles.add("工具");
		}
		for (int i = 0; i < n; i++) {
			JSONObject articleItem = toolsArray.getJSONObject(i);
			// Tool rows never read series or video; both flags are false.
			items.add(new ListItem(2, "工具", articleItem.getInt("toolid"),
					articleItem.getString("title"), articleItem.getString("updatetime"),
					false, false, false));
		}
	}
	
	final void setupAdapter(){
		// Passes titles and false, where the series screen passes no titles and true.
		adapter = new GuidesAdapter(this, items, titles, false);
		guideList.setAdapter(adapter);
	}
	
	public void loadGame(int gid) {
		gameId = gid;
		// Only the content layout stays visible while the new game loads; the list and the error
		// image are hidden.
		setViewVisibilities(View.GONE, View.VISIBLE, View.GONE);
		ImageUtils.a(coverImage);
		new Thread(refreshTask).start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.a(R.anim.finish_out_push_down, R.anim.finish_in_push_down);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_guides_list);
		instance = this;
		gameId = getIntent().getIntExtra("gid", -1);
		guideList = (CompatiblePinnedHeaderListView) findViewById(R.id.guide_list);
		errorImage = (ImageView) findViewById(2131296393);
		// Inflated without a parent; it is attached to the list below through addHeaderView.
		headerView = LayoutInflater.from(this).inflate(R.layout.game_guides_list_header, null);
		recommendLayout = (LinearLayout) headerView.findViewById(R.id.recommend_layout);
		firstSection = new SectionView(this, imageLoader, (LinearLayout) headerView.findViewById(R.id.first_section), (ImageView) headerView.findViewById(R.id.recommend_image1), (TextView) headerView.findViewById(R.id.recommend_title1));
		secondSection = new SectionView(this, imageLoader, (LinearLayout) headerView.findViewById(R.id.second_section), (ImageView) headerView.findViewById(R.id.recommend_image2), (TextView) headerView.findViewById(R.id.recommend_title2));
		thirdSection = new SectionView(this, imageLoader, (LinearLayout) headerView.findViewById(R.id.third_section), (ImageView) headerView.findViewById(R.id.recommend_image3), (TextView) headerView.findViewById(R.id.recommend_title3));
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		coverImage = (ImageView) findViewById(R.id.game_image);
		ImageUtils.a(coverImage);
		// Added in onCreate, before setupAdapter sets any adapter; older ListView versions reject
		// headers added after setAdapter.
		guideList.addHeaderView(headerView);
		guideList.a(this);
		// Inflating with guideList as the parent but attachToRoot false gives the view list layout
		// params without adding it as a child.
		guideList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_section, guideList, false));
		guideList.setOnItemClickListener(new GuideItemClickListener(this));
		new Thread(loadTask).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：资料大全页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：资料大全页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the activity still registered clears the static reference, so an older instance
		// being destroyed cannot null out a newer one.
		if(instance == this){
			instance = null;
		}
	}
}

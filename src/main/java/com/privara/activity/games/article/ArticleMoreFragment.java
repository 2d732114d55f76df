/*
 * Shows a grid of article categories for one game and opens the matching list in the hosting
 * activity when one is tapped. Each grid entry is a map of resource ids read by
 * TypeAdapter.getView, plus a "position" code read by onItemClick. buildTypeList fills the
 * entries, and setArticleType sets the value handed to the search adapter, so both belong before
 * onActivityCreated. onItemClick casts the host to GameArticleActivity, so the fragment must be
 * hosted by that activity.
 */
package com.privara.activity.games.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.fragment.BaseFragment;
import com.privara.game.state.Feed;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.p.adapter.ArticleSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleMoreFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private GridView gridView = null;
	/**
	 * Null until buildTypeList runs; TypeAdapter reports zero items while it is null.
	 */
	private List<Map<String, Object>> articleTypes = null;
	/**
	 * Stays -1 unless setArticleType is called before initViews reads it.
	 */
	private int articleType = -1;
	
	/**
	 * Needs rootView from onCreateView, so it can only run after the view exists; the
	 * SearchBarHolder is created for its effect and no reference to it is kept here.
	 */
	private void initViews() {
		gridView = (GridView) rootView.findViewById(R.id.info_gridview);
		ArticleSearchAdapter searchAdapter = new ArticleSearchAdapter(getActivity(), articleType);
		new SearchBarHolder(getActivity(), searchAdapter);
	}
	
	public int getArticleType() {
		return articleType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.fg_game_articlemore, null);
		return rootView;
	}
	
	/**
	 * Starts with the favourites entry ("position" 0, the user's favourites of this game), then
	 * adds an entry only for a non-null, non-empty list, always in the order news, review,
	 * strategy, video. "position" (1 to 4) marks the category regardless of where it lands in the
	 * grid.
	 */
	public void buildTypeList(List<Feed> news, List<Feed> review, 
			List<Feed> strategy, List<Feed> video) {
		// A fresh list on every call, so calling again replaces the entries instead of appending
		// to them.
		articleTypes = new ArrayList<Map<String, Object>>();
		Map<String, Object> favorites = new HashMap<String, Object>();
		favorites.put("background", R.color.blue_38);
		favorites.put("text", R.string.games_my_favorites);
		favorites.put("icon", R.drawable.ic_article_favorites);
		favorites.put("position", 0);
		articleTypes.add(favorites);
		if (news != null && news.size() > 0) {
			Map<String, Object> type = new HashMap<String, Object>();
			type.put("background", R.color.red_ff);
			type.put("text", R.string.float_window_info_item_news);
			type.put("icon", R.drawable.sl_game_article_news);
			type.put("position", 1);
			type.put("datas", news);
			type.put("type", "news");
			type.put("type_name", "新闻公告");
			articleTypes.add(type);
		}
		if (review != null && review.size() > 0) {
			Map<String, Object> type = new HashMap<String, Object>();
			type.put("background", R.color.orange_ff);
			type.put("text", R.string.float_window_info_item_review);
			type.put("icon", R.drawable.sl_game_article_review);
			type.put("position", 2);
			type.put("datas", review);
			type.put("type", "opinions");
			type.put("type_name", "游戏评测");
			articleTypes.add(type);
		}
		if (strategy != null && strategy.size() > 0) {
			Map<String, Object> type = new HashMap<String, Object>();
			type.put("background", R.color.green_1f);
			type.put("text", R.string.float_window_info_item_strategy);
			type.put("icon", R.drawable.sl_game_article_strategy);
			type.put("position", 3);
			type.put("datas", strategy);
			type.put("type", "guides");
			type.put("type_name", "游戏攻略");
			articleTypes.add(type);
		}
		if (video != null && video.size() > 0) {
			Map<String, Object> type = new HashMap<String, Object>();
			type.put("background", R.color.green_23);
			type.put("text", R.string.float_window_info_item_video);
			type.put("icon", R.drawable.sl_game_article_video);
			type.put("position", 4);
			type.put("datas", video);
			type.put("type", "video");
			type.put("type_name", "游戏视频");
			articleTypes.add(type);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews has to run first because it assigns gridView, which the next lines use.
		initViews();
		TypeAdapter adapter = new TypeAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	public void setArticleType(int articleType) {
		this.articleType = articleType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == gridView) {
			// The grid index and the category code differ whenever a list is skipped: with empty
			// news and a non-empty review list, review sits at grid index 1 but carries position
			// 2, which leads to showListFragment(3).
			int p = (Integer)articleTypes.get(position).get("position");
			GameArticleActivity activity = (GameArticleActivity) getActivity();
			// Maps the category code to the list argument: 0 gives -1, 1 gives 1, 2 gives 3, 3
			// gives 4 and 4 gives 5; any other code does nothing.
			switch(p){
			case 0:
				activity.showListFragment(-1);
				break;
			case 1:
				activity.showListFragment(1);
				break;
			case 2:
				activity.showListFragment(3);
				break;
			case 3:
				activity.showListFragment(4);
				break;
			case 4:
				activity.showListFragment(5);
				break;
			}
		}
	}
	
	/**
	 * Reads articleTypes on every call instead of copying it, so it always sees the list most
	 * recently assigned by buildTypeList.
	 */
	private class TypeAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return articleTypes == null ? 0 : articleTypes.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return articleTypes == null ? null : articleTypes.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			// Recycled cells carry their ItemHolder in the view tag, so findViewById runs only
			// when a cell is first inflated.
			ItemHolder holder = null;
			if (v == null) {
				holder = new ItemHolder();
				v = View.inflate(getActivity(), R.layout.it_game_article_type, null);
				holder.itemLayout = (RelativeLayout) v.findViewById(R.id.info_item);
				holder.titleView = (TextView) v.findViewById(R.id.info_mycollection);
				holder.iconView = (ImageView) v.findViewById(R.id.info_mycollection_icon);
				v.setTag(holder);
			} else {
				holder = (ItemHolder) v.getTag();
			}
			Map<String, Object> type = articleTypes.get(pos);
			// Map values are stored as Object, and the autoboxed resource ids come back through
			// these Integer casts.
			holder.itemLayout.setBackgroundResource((Integer) type.get("background"));
			holder.titleView.setText((Integer) type.get("text"));
			holder.iconView.setImageResource((Integer) type.get("icon"));
			return v;
		}
	}
	
	private class ItemHolder {
		RelativeLayout itemLayout;
		TextView titleView;
		ImageView iconView;
	}

}

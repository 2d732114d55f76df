/*
 * Lists either the current user's favourites or the feeds of one article series, chosen by the
 * type extra. A type of -1 loads the favourites for the game, and any other value loads the series
 * with that type and the series id. The list starts with no data, and each loader's success
 * callback hands its feeds to the adapter. Tapping a row opens a nested series list, the video
 * screen or the article detail, and a removal reported back from the video screen reloads the
 * favourites.
 */
package com.privara.activity.games.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Feed;
import com.privara.module.game.article.ArticleSeriesScheduler;
import com.privara.module.games.favorite.FavoriteListScheduler;
import com.privara.module.user.UserCenter;

import java.util.List;

/**
 * 游戏资料系列活动列表
 * 
 */
public class SeriesListActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {
	private ArticleListAdapter adapter;
	private ArticleSeriesScheduler seriesLoader;
	private FavoriteListScheduler videoListLoader;
	/**
	 * Always null; the adapter receives it in onCreate before any loader answers.
	 */
	private final List<Feed> items = null;
	
	/**
	 * -1 marks favourites mode, which is also the only mode that onActivityResult reloads.
	 */
	private int listType = -1;
	private int gameId = -1;

    /**
     * Start an activity guide with custom identifiers.
     */
	public static void start(Activity activity, int seriesId, String title,
			int type, int gid) {
		Intent intent = new Intent(activity, SeriesListActivity.class);
		intent.putExtra("series_id", seriesId);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("gid", gid);
		activity.startActivity(intent);
	}

	private void initSeriesLoader() {
		seriesLoader = new ArticleSeriesScheduler() {

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}

			@Override
			protected void onSuccess(List<Feed> feeds, boolean hasMore,
					boolean refresh) {
				hideLoading();
				adapter.setData(feeds);
			}

		};
	}

	private void initVideoListLoader() {
		videoListLoader = new FavoriteListScheduler() {

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}

			@Override
			protected void onSuccess(List<Feed> feeds, boolean hasMore,
					boolean refresh) {
				hideLoading();
				adapter.setData(feeds);
			}

		};
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both detail screens start with request code 0, but only GameVideoDetail returns
        // RESULT_OK, after a favourite is removed.
        if (0 == requestCode && RESULT_OK == resultCode) { // 从详细界面取消收藏
            if (-1 == listType) {
                videoListLoader.loadFavorites(UserCenter.getCurrentUid(), gameId);
            }
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		int seriesId = intent.getIntExtra("series_id", -1);
		listType = intent.getIntExtra("type", -1);
		gameId = intent.getIntExtra("gid", -1);
		setContentView(R.layout.fg_single_list);

		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new ArticleListAdapter(this);
		adapter.setData(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// build title
		showSearchText(title);
		showLoading();

		// Only the loader for the chosen mode is created, so the other loader field stays null.
		if (-1 == listType) {
			// Load favorites.
			initVideoListLoader();
			videoListLoader.loadFavorites(UserCenter.getCurrentUid(), gameId);
		} else {
			// Load article series.
			initSeriesLoader();
			// The list type goes first and the series id second; GameArticleActivity calls this
			// method with the game id in that second place.
			seriesLoader.requestSeries(listType, seriesId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Feed feed = adapter.getItem(position);

		// Series rows open a nested series list, with the row's type id as the nested list
		// type.
		if (feed.isSeries()) {
			start(this, feed.getArticleId(), feed.getTitle(),
					feed.getTypeId(), gameId);
		} else if (feed.isVideo()
				&& 5 == feed.getTypeId()) {
            // Video rows reach the video screen only with type id 5, and that screen's result
            // comes back to onActivityResult.
            GameVideoDetail.start(this, feed.getArticleId(), gameId);
		} else {
			GameArticleDetail.start(this, feed.getArticleId(), feed.getTypeId());
		}
	}

}

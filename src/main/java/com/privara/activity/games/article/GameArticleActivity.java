/*
 * Loads a game's article lists and shows them in the fg_content container, switching between a
 * section page and list pages. With type 0 from the intent, the article loader first fetches
 * videos, and that callback stores them and then requests the article lists. The news, opinion and
 * guide callbacks store their lists, and the guide callback decides which page to show. With type
 * 1, 3 or 4, a single series is fetched and shown as one list, while backStackDepth and the back
 * handlers return from a list page by rebuilding the section page from the stored lists.
 */
package com.privara.activity.games.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Feed;
import com.privara.module.game.article.ArticleListScheduler;
import com.privara.module.game.article.ArticleSeriesScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Game article container activity.
 * 
 */
public class GameArticleActivity extends DataLoadActivity {

	/** article section. */
	private ArticleMoreFragment sectionFragment;

	/** article detail list. */
	private ArticleListFragment listFragment;
	/**
	 * Only one of the two loaders is created, chosen by the intent's type in onCreate; the other
	 * stays null.
	 */
	private ArticleListScheduler articleLoader;
	private ArticleSeriesScheduler seriesLoader;

	/** game identifier. */
	private int gameId;

	/** article feeds. */
	private List<Feed> firstList;
	/** article feeds. */
	private List<Feed> secondList;
	/** article feeds. */
	private List<Feed> thirdList;
	/** article feeds. */
	private List<Feed> extraList;

	/**
	 * Counts the list pages opened from the section page by showListFragment; while it is above
	 * zero, back rebuilds the section page instead of leaving the activity.
	 */
	private int backStackDepth = 0;

	/**
	 * Start the activity with specified game id, game name and type.
	 */
	public static void start(Activity activity, int gameId, String gname, int seriesId) {
		// The seriesId parameter travels as the "type" extra, which onCreate switches on to choose
		// what to load.
		Intent intent = new Intent(activity, GameArticleActivity.class);
		intent.putExtra("gid", gameId);
		intent.putExtra("gname", gname);
		intent.putExtra("type", seriesId);
		activity.startActivity(intent);
	}

	/**
	 * Create the article series loader.
	 */
	private void initSeriesLoader() {
		seriesLoader = new ArticleSeriesScheduler() {

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}

			@Override
			protected void onSuccess(List<Feed> feeds, boolean hasMore, boolean refresh) {
				hideLoading();
				// A null or empty series result hides the loading view and shows nothing more.
				// commitAllowingStateLoss lets the replace go through even when the response
				// arrives after the activity has saved its state, where commit would throw.
				if (BaseActivity.isActivityAlive(GameArticleActivity.this) && feeds != null && feeds.size() > 0) {
					FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
					listFragment = new ArticleListFragment();
					listFragment.setData(feeds, gameId);
					tr.replace(R.id.fg_content, listFragment);
					tr.commitAllowingStateLoss();
				}
			}

		};
	}

	/**
	 * Create the article list loader.
	 */
	private void initArticleLoader() {
		articleLoader = new ArticleListScheduler() {

			@Override
			protected void onVideos(List<Feed> feeds) {
				extraList = feeds;
				articleLoader.requestArticleList(gameId);
			}

			@Override
			protected void onArticles(List<Feed> feeds) {
			}

			@Override
			protected void onNews(List<Feed> feeds) {
				firstList = feeds;
			}

			@Override
			protected void onOpinions(List<Feed> feeds) {
				secondList = feeds;
			}

			@Override
			protected void onGuides(List<Feed> feeds) {
				// Keeps the guides (without the videos added below) for the strategy section and
				// builds the page from the lists stored by the earlier callbacks.
				hideLoading();
				thirdList = feeds == null ? null : new ArrayList<Feed>(feeds);
				if (BaseActivity.isActivityAlive(GameArticleActivity.this)) {
					if (feeds != null && feeds.size() > 0) {
						showContent();
						if (extraList != null && extraList.size() > 0) {
							feeds.addAll(extraList);
						}

						FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
						// Ten or fewer rows, counted after the videos are appended, go straight
						// into one list page; more rows build the section page from all four
						// stored lists, where the videos also form their own section. For example,
						// 6 guides plus 3 videos gives 9 rows and a single list.
						if (feeds.size() <= 10) {
							listFragment = new ArticleListFragment();
							listFragment.setData(feeds, gameId);
							tr.replace(R.id.fg_content, listFragment);
						}
						else {
							sectionFragment = new ArticleMoreFragment();
							sectionFragment.setArticleType(gameId);
							sectionFragment.buildTypeList(firstList, secondList, thirdList, extraList);
							tr.replace(R.id.fg_content, sectionFragment);
						}

						tr.commitAllowingStateLoss();
					}
				}
				else {
					showNetworkError();
				}
			}

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}

		};
	}

	@Override
	public void onLeftItemClick(int drawableId) {
		// Runs the same steps as onBackPressed, so the title bar's left item and the system back
		// key behave alike.
		if (backStackDepth == 0) {
			super.onBackPressed();
		}
		else {
			backStackDepth--;
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			sectionFragment = new ArticleMoreFragment();
			sectionFragment.setArticleType(gameId);
			sectionFragment.buildTypeList(firstList, secondList, thirdList, extraList);

			tr.replace(R.id.fg_content, sectionFragment).commit();
		}
	}

	@Override
	public void onRightItemClick(int drawableId) {
		super.onRightItemClick(drawableId);
	}

	/**
	 * Open specified article section.
	 * 
	 * @param section
	 *            Target section identifier.
	 */
	public void showListFragment(int section) {
		// An id other than -1, 1, 3, 4 or 5 leaves feeds null, yet it still opens a list page and
		// counts it in backStackDepth.
		List<Feed> feeds = null;

		switch (section) {
			case -1:
				SeriesListActivity.start(this, -1, "我的收藏", -1, gameId);
				return;

			case 1:
				feeds = firstList;
				break;

			case 3:
				feeds = secondList;
				break;

			case 4:
				feeds = thirdList;
				break;

			case 5:
				feeds = extraList;
				break;
		}

		// Counts this list page so that back returns to the section page. 我的收藏 (-1) opens
		// its own screen above and adds no page here.
		backStackDepth++;

		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		listFragment = new ArticleListFragment();
		listFragment.setData(feeds, gameId);

		tr.replace(R.id.fg_content, listFragment).commit();
	}

	@Override
	public void onBackPressed() {
		if (backStackDepth == 0) {
			super.onBackPressed();
		}
		else {
			backStackDepth--;
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			sectionFragment = new ArticleMoreFragment();
			sectionFragment.setArticleType(gameId);
			sectionFragment.buildTypeList(firstList, secondList, thirdList, extraList);

			tr.replace(R.id.fg_content, sectionFragment).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.at_game_article);

		Intent intent = getIntent();
		// The -1 default for a missing game id is passed on unchanged to the loaders and to later
		// screens.
		gameId = intent.getIntExtra("gid", -1);
		String gname = intent.getStringExtra("gname");
		int type = intent.getIntExtra("type", 0);

		// build title
		showSearchText(gname + "资料");

		// Any type other than 0, 1, 3 or 4 starts no loader, so the page stays without content.
		switch (type) {
			case 0:
				// Load all article lists.
				initArticleLoader();
				articleLoader.requestVideos(gameId);
				showLoading();
				break;

			case 1:
			case 3:
			case 4:
				// Load article series.
				initSeriesLoader();
				seriesLoader.requestSeries(type, gameId);
				showLoading();
				break;
		}
	}

}

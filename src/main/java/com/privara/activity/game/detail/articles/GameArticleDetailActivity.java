/*
 * Opens a single game article. The static start helpers pack type, id, title and GameInfo into the
 * intent. onCreate reads them back to title the screen and set up an ArticleDetailFragment, and
 * share forwards the article to ShareActivity. Analytics page-start and page-end calls bracket
 * each visible period.
 */
package com.privara.activity.game.detail.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.game.detail.GameDetailBaseActivity;
import com.privara.activity.more.ShareActivity;
import com.privara.libs.b.ActivityTransitions;
import com.privara.libs.b.GameInfo;

// 显示文章详情
public class GameArticleDetailActivity extends GameDetailBaseActivity {

	private int articleType;
	private int articleId;

	public static void start(Activity context, int atype, int aid, String title, GameInfo gi) {
		if (context != null) {
			Intent intent = new Intent(context, GameArticleDetailActivity.class);
			intent.putExtra("article_type", atype);
			intent.putExtra("aid", aid);
			intent.putExtra("title", title);
			intent.putExtra("game", gi);
			context.startActivity(intent);
		}
	}

	public static void start(Context context, int atype, int aid, String title, GameInfo gi, int animin, int animout) {
		if (context != null) {
			Intent intent = new Intent(context, GameArticleDetailActivity.class);
			intent.putExtra("article_type", atype);
			intent.putExtra("aid", aid);
			intent.putExtra("title", title);
			intent.putExtra("game", gi);
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, which is why only this overload sets it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Passing -1 for either animation skips the transition call.
			if (animin != -1 && animout != -1)
				ActivityTransitions.a(animin, animout);
		}
	}

	@Override
	public void share() {
		Intent intent = new Intent(this, ShareActivity.class);
		// Type 4 maps to share type 7, type 1 to 5 and type 3 to 6; any other type, including the
		// default 0, puts no share_type extra, so only linkid is sent.
		if (articleType == 4)
			intent.putExtra("share_type", 7);
		else if (articleType == 1)
			intent.putExtra("share_type", 5);
		else if (articleType == 3)
			intent.putExtra("share_type", 6);
		intent.putExtra("linkid", articleId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to 0, which matches none of the share mappings.
		articleType = intent.getIntExtra("article_type", 0);
		articleId = intent.getIntExtra("aid", 0);
		String title = intent.getStringExtra("title");
		b(title);
		ArticleDetailFragment fragment = new ArticleDetailFragment();
		fragment.a(articleType, articleId, i(), j());
		b(fragment);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：文章详情页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：文章详情页");
		MobclickAgent.onResume(this);
	}
}

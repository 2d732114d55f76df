/*
 * Shows one game video. start packs the video id and GameInfo into the intent. onCreate wraps the
 * id in an ArticleItem and puts a VideoDetailFragment into content_area. share sends that item's
 * a() value to ShareActivity with share type 8.
 */
package com.privara.activity.game.detail.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.game.detail.GameDetailBaseActivity;
import com.privara.activity.more.ShareActivity;
import com.privara.c.AppConstants;
import com.privara.libs.b.ArticleItem;
import com.privara.libs.b.GameInfo;

public class GameVideoDetailActivity extends GameDetailBaseActivity {

	private ArticleItem video;
	
	public static void start(Activity context, int videoid, GameInfo gameinfo, int animin, int animout){
		if (context != null) {
			Intent intent = new Intent(context, GameVideoDetailActivity.class);
			intent.putExtra("gvid", videoid);
			intent.putExtra("game", gameinfo);
			context.startActivity(intent);
			// -1 for either animation skips the override; when the caller is hosted inside a
			// parent activity, the override is applied to that parent instead.
			if (animin != -1 && animout != -1) {
				if (context.getParent() != null)
					context.getParent().overridePendingTransition(animin, animout);
				else
					context.overridePendingTransition(animin, animout);
			}
		}
	}
	
	@Override
	public void share() {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_type", 8);
		intent.putExtra("linkid", video.a());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b(AppConstants.cj);
		Intent intent = getIntent();
		// A missing gvid gives an ArticleItem built from 0.
		video = new ArticleItem(intent.getIntExtra("gvid", 0));
		VideoDetailFragment fragment = new VideoDetailFragment();
		fragment.a(k(), video.a(), i(), j());
		// Unlike the article screen, the fragment is placed directly through the support fragment
		// manager, replacing whatever content_area holds.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_area, fragment).commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：视频详情页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：视频详情页");
		MobclickAgent.onResume(this);
	}
}

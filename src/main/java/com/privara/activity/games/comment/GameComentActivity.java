/*
 * Lists the comments of one game under a header of game details and routes the user to write a
 * comment or open a comment's replies. The game and the first comment list come through static
 * fields that start sets before launching, so onCreate finishes at once when no game was set. When
 * a child screen started with request code 1024 returns RESULT_OK, CommentListScheduler reloads
 * the comments. Its success callback rewrites the shared list, the game's comment count and the
 * adapter data.
 */
package com.privara.activity.games.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.games.detail.GameDescActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.game.state.Game;
import com.privara.game.state.Post;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.games.comment.CommentListScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 类作用：游戏详情评论列表页面
 */
public class GameComentActivity extends BaseActivity {

	/**
	 * 当前游戏
	 */
	public static Game game = null;

	/**
	 * 评论列表的总评论数
	 */
private TextView commentCountView;

	/**
	 * The statics are written before the intent is sent so they are in place when onCreate runs;
	 * CommentDetailActivity also reads game from here.
	 */
	public static void start(Activity activity,Game game,List<Post> data) {

		GameComentActivity.game = game;
		GameComentActivity.comments =data;
		Intent intent = new Intent(activity, GameComentActivity.class);
		activity.startActivityForResult(intent, 1024);
	}

	private static List<Post> comments = null;
	private CommentListAdapter adapter;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions gameIconOptions = ImageLoaderHelper
			.stubImageRadiusOptions(
					R.drawable.ic_game_default, ViewUtils.dp2px(12));

	private CommentListScheduler commentListTask = null;

	private void initCommentListTask() {
		commentListTask = new CommentListScheduler() {

			@Override
			protected void onSuccess(List<Post> data, boolean hasMore,
										 boolean forceUpdate) {
				comments = data;
				// 评论数加上各评论的回复数
				int mCount = 0;
				for (Post comment : comments) {
					mCount++;
					mCount += comment.getUpCount();
				}
 				// Any successful reload sets this screen's own result, so its launcher receives
 				// RESULT_OK when it closes.
 				setResult(Activity.RESULT_OK);
				game.setCommentCount(mCount);
				commentCountView
				.setText(String.format("%d次点评", game.getCommentCount()));
				adapter.setData(comments);

			}

			// A failed reload leaves the current list and count as they are.
			@Override
			protected void onFailed(int HttpCode, String msg) {
			}
		};
	}

	// /////////////////////
	// 右上角评论文字按钮
	// /////////////////////
	@Override
	public void onRightItemClick(int index) {
		CommentDetailActivity.start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the write-comment and reply screens use request code 1024, so a successful return
		// from either triggers the reload.
		if (1024 == requestCode && resultCode == Activity.RESULT_OK) {
			commentListTask
					.loadComments(UserCenter.getCurrentUid(), game.getGameId());
		}
	}

	///////////////////////////////
	// 注册Ui事件响应
	///////////////////////////////
	
	// 游戏简介
	private class GameDescClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(GameComentActivity.this,
					GameDescActivity.class);
			i.putExtra("game", game);
			startActivity(i);
		}
	}
	private class CommentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the game header added to the list, so a row at position p maps to
			// comments index p - 1, and the range check ignores header clicks.
			if (position - 1 >= 0 && position - 1 < comments.size()) {
				if (UserCenter.getInstance().isLoggedIn()) {
				Post comment = comments.get(position - 1);
				CommentReplyActivity.start(GameComentActivity.this, comment);
				} else {
					LoginActivity.start2(GameComentActivity.this);
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_game_comemets);
		
		// Without a game set by start there is nothing to show, so the screen closes before any
		// view binding.
		if (game == null) {
			finish();
			return;
		}
		setTitle(game.getTitle());
		setRightButtonText("评论");
		CompatiblePinnedHeaderListView commentList = (CompatiblePinnedHeaderListView) findViewById(R.id.game_content_commentlist);

		View head = LayoutInflater.from(this).inflate(
				R.layout.pt_game_comment_header, null);
		TextView tv_gameTitle = (TextView) head
				.findViewById(R.id.tv_game_title);
		TextView tv_gameInfo = (TextView) head.findViewById(R.id.tv_game_info);
		TextView tv_gameDesc = (TextView) head.findViewById(R.id.tv_game_desc);
		commentCountView = (TextView) head.findViewById(R.id.tv_commentcount);
		TextView gameScore = (TextView) head.findViewById(R.id.game_detail_score);
		ImageView iv_gameicon = (ImageView) head
				.findViewById(R.id.iv_game_icon);
		commentList.addHeaderView(head);
		commentList.setOnItemClickListener(new CommentItemClickListener());
		int currentUid = UserCenter.getCurrentUid();
		adapter = new CommentListAdapter(this,currentUid);
		adapter.setData(comments);
		commentList.setAdapter(adapter);

		

		imageLoader.displayImage(game.getIconUrl(),
				iv_gameicon, gameIconOptions);
		tv_gameTitle.setText(game.getTitle());
		commentCountView
				.setText(String.format("%d次点评", game.getCommentCount()));
		tv_gameDesc.setText(String.format("   %s",game.getDescription()));
		tv_gameInfo.setText(String
				.format("%s", game.getDeveloper()));
		gameScore.setText(String.format("%s分 ", game.getRatingWeight()));

		tv_gameDesc.setOnClickListener(new GameDescClickListener());

		// The task is created last in onCreate, before any result can arrive, since
		// onActivityResult calls it.
		initCommentListTask();
	}
}

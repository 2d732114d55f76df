/*
 * Lets the user post a text comment and, for an unrated game, a star rating for the game held in
 * GameComentActivity.game. A successful comment post either finishes the screen or, for an unrated
 * game, chains straight into the score submission. The score's success marks the game rated and
 * finishes with RESULT_OK. The submitting flag blocks a second press until the callback that ends
 * the chain clears it.
 */
package com.privara.activity.games.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Game;
import com.privara.libs.utils.EncodeUtils;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.game.CommentScoreScheduler;
import com.privara.module.games.comment.PostCommentScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

public class CommentDetailActivity extends DataLoadActivity {

	private RatingBar ratingBar = null;
	private TextView ratingTitle = null;
	private EditText inputEdit = null;
	private Game game = null;

	/**
	 * Request code 1024 is the one GameComentActivity checks in onActivityResult to reload its
	 * list when this screen returns RESULT_OK.
	 */
	public static void start(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(activity, CommentDetailActivity.class);
			activity.startActivityForResult(intent, 1024);
		}

	}

	/**
	 * An already rated game shows its stored weight as a read-only indicator, so the score cannot
	 * be changed; otherwise the bar starts at zero and is editable.
	 */
	private void bindRating(Game game) {
		if (game.isRated()) {
			ratingBar.setRating((float) game.getRatingWeight());
			ratingBar.setIsIndicator(true);
			ratingTitle.setText("已评分 ");
		} else {
			ratingBar.setRating(0);
			ratingBar.setIsIndicator(false);
			ratingTitle.setText("评分 ");
		}
	}

	private PostCommentScheduler commentTask = null;

	private void initCommentTask() {
		commentTask = new PostCommentScheduler() {

			@Override
			protected void onSuccess() {
				// 已评分则直接结束，否则继续提交评分
				if (game.isRated()) {
					submitting = false;
					hideLoading();
					setResult(Activity.RESULT_OK);
					ToastUtils.showShort("操作成功！");
					finish();
				} else {
					// submitting stays true here because the chain goes on and the rating
					// callbacks clear it; the score sent is whatever the bar shows at this moment.
					inputEdit.setText("");
					ratingTask.submitScore(UserCenter.getCurrentUid(),
							ratingBar.getRating(), game.getGameId());
				}
			}

			@Override
			protected void onFailed(int HttpCode, String msg) {
				submitting = false;
				hideLoading();
				ToastUtils.showShort("操作失败，请重试！");
			}
		};
	}

	private CommentScoreScheduler ratingTask = null;
	private boolean submitting = false;

	private void initRatingTask() {
		ratingTask = new CommentScoreScheduler() {

			@Override
			protected void onSuccess() {
				submitting = false;
				hideLoading();
				// 设置为最新的星级
				game.setRated(true);
				// The weight is read from the bar when the reply arrives, and the shared game
				// object now reports itself as rated to later screens.
				game.setRatingWeight(ratingBar.getRating());
				ToastUtils.showShort("评分成功！");
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			protected void onFailed(int HttpCode, String msg) {
				submitting = false;
				hideLoading();
				ToastUtils.showShort("评分失败，请重试！");
			}
		};
	}

	// ///////////////////////////////
	// 注册页面Ui事件
	// ///////////////////////////////

	// 右上角文字的监听
	@Override
	public void onRightItemClick(int index) {
		if (submitting)
			return;

		String txt = inputEdit.getEditableText().toString();
		if (!KeywordFilter.getInstance().isAllowed(txt)) {
			ToastUtils.showShort("操作失败");
			return;
		}

		// With text, the comment goes first and the score follows from its success callback; with
		// empty text, only an unrated game submits a score, and a rated one does nothing. If
		// encoding throws, submitting is never set, so the button can be pressed again.
		if ((!TextUtils.isEmpty(txt))) {

			try {
				txt = EncodeUtils.encodeWithBase64(txt, "utf-16");
				commentTask.postComment(1, UserCenter.getCurrentUid(),
						game.getGameId(), txt);
				submitting = true;
				showLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (!game.isRated()) {
			// 当有旧的星级的时候，不能再改动
			showLoading();
			submitting = true;
			ratingTask.submitScore(UserCenter.getCurrentUid(),
					ratingBar.getRating(), game.getGameId());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_comment_detail);
		ratingBar = (RatingBar) findViewById(R.id.game_content_ratingbar);
		ratingTitle = (TextView) findViewById(R.id.tv_rate_title);
		inputEdit = (EditText) findViewById(R.id.et_input);
		// The game comes from the static field set by GameComentActivity.start, not from the
		// intent, so rating updates here change that same object.
		game = GameComentActivity.game;
		bindRating(game);
		setTitle(game.getTitle());
		setRightButtonText("发表");

		initCommentTask();
		initRatingTask();

	}

}

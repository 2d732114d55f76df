/*
 * Shows a preview of the first comment on a game and removes itself from the screen when no
 * comments or an error come back. Building the content view binds the views, creates the comment
 * scheduler and at once requests comments for the current user and the game given to setGame, so
 * setGame must run before the view is built. A successful load stores the list, fills the preview
 * from its first post, then asks UserInfoScheduler about that post's player to set the level
 * badge. Tapping the top bar opens the full comment screen with the game and the stored list.
 */
package com.privara.activity.games.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.comment.GameComentActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.DetailFragment;
import com.privara.game.state.Game;
import com.privara.game.state.Post;
import com.privara.libs.view.RoundImage;
import com.privara.module.account.UserInfoScheduler;
import com.privara.module.games.comment.CommentListScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class GameCommentFragment extends DetailFragment implements
		OnClickListener {

	/**
	 * Created in bindViews just before the first loadComments call; its onSuccess fills comments
	 * and the preview views.
	 */
	private CommentListScheduler commentsCallback = null;
	/**
	 * Assigned in bindViews right after the comment request is sent; bindComment calls it to fetch
	 * the poster's level.
	 */
	private UserInfoScheduler playerCallback;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions displayOptions = null;

	private RoundImage playerAvatar;
	private TextView playerNickname;
	private TextView commentsTime;
	private TextView playerComments;
	private RatingBar playerStar;
	private ImageView playerGrade;

	/**
	 * Stored through setGameId and read back by getGameId; the comment request takes its id from
	 * game.getGameId() instead.
	 */
	private int gameId = -1;
	private String gameTitle = "";

	/**
	 * Held per instance; setGame writes this same field.
	 */
	private Game game;
	/**
	 * Held per instance like game; holds the last loaded list.
	 */
	private List<Post> comments;

	@Override
	public View createContentView(LayoutInflater inflater) {
		View view = inflater
				.inflate(R.layout.fg_game_detail_comments, null);
		bindViews(view);
		return view;
	}

	public void setGame(Game _game) {
		game = _game;
	}

	public String getGameTitle() {
		return gameTitle;
	}

	public Game getGame() {

		return game;
	}

	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper
				.stubImageOptions(R.drawable.ic_touxiang_default);
		showLoading();
		hideContent();
	}

	private void bindViews(View view) {
		RelativeLayout commentsLayout = (RelativeLayout) view
				.findViewById(R.id.game_detail_comments_top);
		playerAvatar = (RoundImage) view.findViewById(R.id.player_avatar);
		playerNickname = (TextView) view.findViewById(R.id.player_nickname);
		commentsTime = (TextView) view.findViewById(R.id.comments_time);
		playerComments = (TextView) view.findViewById(R.id.player_comments);
		playerGrade = (ImageView) view.findViewById(R.id.player_grade);
		playerStar = (RatingBar) view.findViewById(R.id.player_comments_star);
		LinearLayout commentsLayoutLin = (LinearLayout) view
				.findViewById(R.id.comments_layout);
		commentsLayoutLin.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);
		initCommentsCallback();
		// The id comes from the game passed to setGame, so game must be non-null by the time the
		// view is created.
		commentsCallback.loadComments(UserCenter.getCurrentUid(),
				game.getGameId());
		initPlayerCallback();
	}

	private void initCommentsCallback() {
		commentsCallback = new CommentListScheduler() {
			@Override
			protected void onSuccess(List<Post> data, boolean pulltorefresh,
					boolean ending) {
				// Kept so onClick can hand the same list to the comment screen.
				comments = data;
				showContent();
				hideLoading();
				if (data.size() > 0) {
					bindComment(data, game);
				} else {
					// An empty list removes this fragment with a detach, committed with
					// commitAllowingStateLoss so the commit does not throw if the activity has
					// already saved its state.
					if (BaseActivity.isActivityAlive(getActivity())) {
						getActivity().getSupportFragmentManager().beginTransaction().detach(GameCommentFragment.this).commitAllowingStateLoss();
					}
				}
			}

			@Override
			protected void onFailed(int ret, String error) {
				// A failure takes the same removal path as an empty list, but without calling
				// showContent.
				hideLoading();
				if (BaseActivity.isActivityAlive(getActivity())) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.detach(GameCommentFragment.this)
							.commitAllowingStateLoss();
				}
			}
		};
	}

	private void initPlayerCallback() {
		playerCallback = new UserInfoScheduler() {

			/**
			 * Shows the level badge for levels "1" to "8", hides it otherwise.
			 */
			protected void applyUserLevel(User user, boolean pulltorefresh) {
				playerGrade.setVisibility(View.VISIBLE);
				switch (user.getLevelName()) {
				case "1":
					playerGrade.setImageResource(R.drawable.tg_lvl1);
					break;
				case "2":
					playerGrade.setImageResource(R.drawable.tg_lvl2);
					break;
				case "3":
					playerGrade.setImageResource(R.drawable.tg_lvl3);
					break;
				case "4":
					playerGrade.setImageResource(R.drawable.tg_lvl4);
					break;
				case "5":
					playerGrade.setImageResource(R.drawable.tg_lvl5);
					break;
				case "6":
					playerGrade.setImageResource(R.drawable.tg_lvl6);
					break;
				case "7":
					playerGrade.setImageResource(R.drawable.tg_lvl7);
					break;
				case "8":
					playerGrade.setImageResource(R.drawable.tg_lvl8);
					break;
				default:
					playerGrade.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			protected void onFailed(int ret, String error) {
				hideLoading();
				// A failed user lookup leaves the comment preview in place and only hides the
				// badge.
				playerGrade.setVisibility(View.GONE);
			}

			@Override
			protected void onSuccess(Object data, boolean pulltorefresh) {
				applyUserLevel((User) data, pulltorefresh);
			}
		};
	}

	private void bindComment(List<Post> data, Game datas) {
		// Only the first post is shown; with three posts, data.get(0) fills the preview and the
		// other two are reached through the comment screen.
		Post post = data.get(0);
		playerNickname.setText(post.getNickname());
		// The avatar is loaded from the post's getContent value, with the default avatar drawable
		// as the stub set in onActivityCreated.
		imageLoader.displayImage(post.getContent(), playerAvatar, displayOptions);
		playerComments.setText(post.getLocation());
		commentsTime.setText(post.getCreatedTimeText());
		// The stars show the game's rating weight cast to float, not a score taken from the post.
		float grade = (float) datas.getRatingWeight();
		playerStar.setRating(grade);
		// The level badge is set later, when playerCallback gets the result of this lookup.
		playerCallback.requestUserInfo(post.getPlayerNumber());
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	@Override
	public void onClick(View v) {
		// Clicks from comments_layout reach this method as well but match no case, so only the top
		// bar opens the comment screen.
		switch (v.getId()) {
		case R.id.game_detail_comments_top:
			GameComentActivity.start(getActivity(), game, comments);
			break;
		}
	}
}

/*
 * Shows one game's detail screen as a single list view: the header holds a picture slider and the
 * rating controls, the rows are comments, and the footer holds a write-comment link plus four
 * related and four similar game cells. onCreate inflates and wires these views, reads the GameInfo
 * passed as the "game" intent extra and calls loadGameDetail, which runs detailRunnable on a new
 * thread. showGame does the same for a fresh GameInfo built from an id, showing the loading
 * animation first. The binding methods read the game, pictures, comments, relatedGames and
 * similarGames fields, so those must be set before they run. The static pictures list and instance
 * let other screens, such as the picture pager, reach this screen's data.
 */
package com.privara.activity.game.detail.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.adapter.CommentAdapter;
import com.privara.config.AppConstants;
import com.privara.contacts.UserSession;
import com.privara.util.ImageUtils;
import com.privara.util.StringUtils;
import com.privara.libs.common.ActivityTransitions;
import com.privara.libs.common.Comment;
import com.privara.libs.common.GameImage;
import com.privara.libs.common.GameInfo;
import com.privara.libs.common.ItemClickInfo;
import com.privara.libs.image.ImageOptionsFactory;
import com.privara.libs.view.ClickCallback;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.libs.view.DefaultAdvertSlider;
import com.privara.libs.view.GameCellView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameContentActivity extends Activity implements ClickCallback {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older copy finishing late cannot wipe a newer one.
	 */
	public static GameContentActivity instance = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rounded options are used only for the related and similar game cells; imageOptions below
	 * serves the slider pictures.
	 */
	private DisplayImageOptions cellImageOptions = ImageOptionsFactory.createRoundedOptions(R.drawable.common_cell_default_icon, 20);
	private DisplayImageOptions imageOptions = ImageOptionsFactory.createOptions(R.drawable.common_photo_glass);

	/**
	 * Holds GameImage objects and is static so GamePicViewPagerActivity can page through the same
	 * pictures; it must be non-null before loadPictures runs or the pager opens.
	 */
	public static List pictures;
	List comments;
	List relatedGames;
	List similarGames;
	GameInfo game;
	boolean refreshing = false;

	private RelativeLayout contentContainer;
	private ImageView emptyImage;

	private CompatiblePinnedHeaderListView listView;
	private View headerView;
	private View footerView;

	private CommentAdapter commentAdapter;

	private RelativeLayout commentEntry;
	private RelativeLayout loadingView;
	ImageView loadingImage;
	private DefaultAdvertSlider advertSlider;
	TextView scoreText;
	TextView ratingCountText;
	private TextView commentCountText;
	RatingBar ratingBar;
	TextView rateButton;
	private TextView writeCommentText;
	private ImageView noCommentIcon;
	private TextView relatedTitle;
	private GameCellView relatedCell1;
	private GameCellView relatedCell2;
	private GameCellView relatedCell3;
	private GameCellView relatedCell4;
	private TextView similarTitle;
	private GameCellView similarCell1;
	private GameCellView similarCell2;
	private GameCellView similarCell3;
	private GameCellView similarCell4;

	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 4;
	private final int stateFive = 5;
	/**
	 * Built with the one-argument Handler constructor while the activity is created on the main
	 * thread, so it binds to the main Looper and messages sent from the worker threads are handled
	 * there.
	 */
	Handler handler = new Handler(new MessageCallback(GameContentActivity.this));

	/**
	 * Any missing key or wrongly typed value makes the org.json getters throw, so one bad field
	 * drops the whole comment. The type is fixed at 1, validity at true, and the game id comes
	 * from the current game rather than the JSON, so game must be set first.
	 */
	private Comment parseComment(JSONObject json) throws UnsupportedEncodingException, JSONException {
		Comment comment = new Comment(json.getInt("cid"));
		comment.setCommentType(1);
		comment.setUid(json.getInt("uid"));
		comment.setGameId(game.getId());
		comment.setAvatar(json.getString("avatar"));
		comment.setNick(json.getString("nick"));
		comment.setMobile(json.getString("mobile"));
		comment.setContent(StringUtils.decode(json.getString("content"), "utf-16"));
		comment.setUpdateTime(json.getString("updatetime"));
		comment.setReplyCount(json.getInt("reply"));
		comment.setUpCount(json.getInt("up"));
		comment.setDownCount(json.getInt("down"));
		comment.setValid(true);
		comment.setUpStatus(json.getBoolean("up_status"));
		comment.setDownStatus(json.getBoolean("down_status"));
		return comment;
	}

	/**
	 * Takes View visibility constants; showGame passes 8, 0, 8, which is GONE for the list,
	 * VISIBLE for the container and GONE for the empty image.
	 */
	final void setContentVisibility(int listVisibility, int contentVisibility, int emptyVisibility) {
		listView.setVisibility(listVisibility);
		contentContainer.setVisibility(contentVisibility);
		emptyImage.setVisibility(emptyVisibility);
	}

	/**
	 * Indexes 0 to 3 map to rankUpdate1 to rankUpdate4; every other value, including negative
	 * ones, falls through to rankUpdate5.
	 */
	final View findRankView(int idx) {
		switch (idx) {
			case 0:
				return findViewById(R.id.rankUpdate1);
			case 1:
				return findViewById(R.id.rankUpdate2);
			case 2:
				return findViewById(R.id.rankUpdate3);
			case 3:
				return findViewById(R.id.rankUpdate4);
			default:
				return findViewById(R.id.rankUpdate5);
		}
	}

	final void loadPictures() {
		for (int i = 0; i < pictures.size(); i = i + 1) {
			GameImage picture = (GameImage) pictures.get(i);
			picture.loadImage(this, imageLoader, imageOptions);
		}
		// Runs after every picture has started loading and before the slider is set up, so unused
		// slots are already hidden when the slides appear.
		hideEmptyCells(pictures.size());
		advertSlider.setupSlides(this, pictures, null, R.drawable.common_player_play, R.drawable.common_player_pause, ImageView.ScaleType.FIT_CENTER);
		advertSlider.setDisplayParams(-1, 0);
	}

	/**
	 * Each check hides one slot, e.g. 3 pictures hides slots 5 and 4 and keeps 1 to 3; slot 1
	 * stays even at 0. Hidden slots are never made visible again, so a later call with more
	 * pictures leaves them hidden.
	 */
	private void hideEmptyCells(final int picCount) {
		if (picCount < 5) {
			findViewById(R.id.rankUpdate5).setVisibility(View.GONE);
		}
		if (picCount < 4) {
			findViewById(R.id.rankUpdate4).setVisibility(View.GONE);
		}
		if (picCount < 3) {
			findViewById(R.id.rankUpdate3).setVisibility(View.GONE);
		}
		if (picCount < 2) {
			findViewById(R.id.rankUpdate2).setVisibility(View.GONE);
		}
	}

	/**
	 * A rated game shows its stored score read-only with the "already rated" text and a
	 * non-clickable button; otherwise the bar starts at zero, stays editable, and the "confirm"
	 * button submits through RateClickListener.
	 */
	final void refreshRating() {
		if (this.game.isRated()) {
			this.ratingBar.setRating((float) game.getScore());
			this.ratingBar.setIsIndicator(true);
			this.rateButton.setText("已经评分");
			this.rateButton.setClickable(false);
		} else {
			this.ratingBar.setRating(0.0F);
			this.ratingBar.setIsIndicator(false);
			this.rateButton.setText("确定");
			this.rateButton.setOnClickListener(new RateClickListener(this));
		}
	}

	/**
	 * Writes the rating and comment counts into the header, then fills the list and picks the
	 * footer link from the comment count.
	 */
	final void refreshComments() {
		this.ratingCountText.setText(game.getRatingCount() + "份评分");
		this.commentCountText.setText(game.getCommentCount() + "条评论");
		// After the first call the adapter already holds the comments list, so later calls only
		// notify it; the list must be changed in place, not replaced, for new data to show.
		if (this.commentAdapter != null) {
			this.commentAdapter.notifyDataSetChanged();
		} else {
			try {
				this.commentAdapter = new CommentAdapter(this, UserSession.getCurrentUser(), this.comments, AppConstants.GAME_COMMENT_TYPE, 0, R.drawable.common_default_avatar);
				this.listView.setAdapter(this.commentAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Zero or fewer comments shows only the icon, 1 to 3 shows the "write a comment" link, and
		// 4 or more shows the "see what other players said" link; all three open
		// WriteCommentClickListener.
		if (game.getCommentCount() <= 0) {
			this.writeCommentText.setVisibility(View.GONE);
			this.noCommentIcon.setVisibility(View.VISIBLE);
			this.noCommentIcon.setOnClickListener(new WriteCommentClickListener(this));
		} else if (game.getCommentCount() <= 3) {
			this.noCommentIcon.setVisibility(View.GONE);
			this.writeCommentText.setVisibility(View.VISIBLE);
			this.writeCommentText.setText("撰写评论  >>");
			this.writeCommentText.setOnClickListener(new WriteCommentClickListener(this));
		} else {
			this.noCommentIcon.setVisibility(View.GONE);
			this.writeCommentText.setVisibility(View.VISIBLE);
			this.writeCommentText.setText("看看其他玩家还说了啥  >>");
			this.writeCommentText.setOnClickListener(new WriteCommentClickListener(this));
		}
	}

	/**
	 * Binds at most the first four games; further entries are ignored. With 2 games, cells 1 and 2
	 * are bound and cells 3 and 4 keep whatever they showed before; with 0, only the title is
	 * hidden.
	 */
	final void bindRelatedGames() {
		int count = this.relatedGames.size();
		if (count == 0) {
			this.relatedTitle.setVisibility(View.GONE);
		}
		if (count >= 1) {
			// Each listener carries the id of the game shown in its own cell, so a tap opens that
			// game.
			this.relatedCell1.bind(0, (GameInfo) this.relatedGames.get(0), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.relatedGames.get(0)).getId()));
		}
		if (count >= 2) {
			this.relatedCell2.bind(0, (GameInfo) this.relatedGames.get(1), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.relatedGames.get(1)).getId()));
		}
		if (count >= 3) {
			this.relatedCell3.bind(0, (GameInfo) this.relatedGames.get(2), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.relatedGames.get(2)).getId()));
		}
		if (count >= 4) {
			this.relatedCell4.bind(0, (GameInfo) this.relatedGames.get(3), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.relatedGames.get(3)).getId()));
		}
	}

	/**
	 * Same rules as bindRelatedGames, including the same click listener type, applied to the
	 * similar-games cells.
	 */
	final void bindSimilarGames() {
		int count = this.similarGames.size();
		if (count == 0) {
			this.similarTitle.setVisibility(View.GONE);
		}
		if (count >= 1) {
			this.similarCell1.bind(0, (GameInfo) this.similarGames.get(0), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.similarGames.get(0)).getId()));
		}
		if (count >= 2) {
			this.similarCell2.bind(0, (GameInfo) this.similarGames.get(1), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.similarGames.get(1)).getId()));
		}
		if (count >= 3) {
			this.similarCell3.bind(0, (GameInfo) this.similarGames.get(2), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.similarGames.get(2)).getId()));
		}
		if (count >= 4) {
			this.similarCell4.bind(0, (GameInfo) this.similarGames.get(3), this.imageLoader, this.cellImageOptions, new RelatedGameClickListener(this, ((GameInfo) this.similarGames.get(3)).getId()));
		}
	}

	/**
	 * One runnable instance is shared by loadGameDetail and showGame; each call wraps it in a new
	 * Thread.
	 */
	Runnable detailRunnable = new DetailRunnable(GameContentActivity.this);

	public void loadGameDetail() {
		new Thread(this.detailRunnable).start();
	}

	public void showGame(final int gameId) {
		// The new GameInfo carries only the id, and the adapter is dropped so the next
		// refreshComments builds a fresh one for the new game's comments.
		this.game = new GameInfo(gameId);
		this.commentAdapter = null;
		setContentVisibility(8, 0, 8);
		ImageUtils.startLoadingAnimation(this.loadingImage);
		new Thread(this.detailRunnable).start();
	}

	Runnable refreshRunnable = new RefreshRunnable(GameContentActivity.this);

	@Override
	public void onPictureClick(final int id, final int position, final int rank, final String status, final String gameName, final int gameId, final ItemClickInfo icInfo, final String relDownPartUrlTitle) {
    	Intent intent = new Intent(this, GamePicViewPagerActivity.class);
		// The pager's page index is the slider position minus one, e.g. position 3 opens page 2;
		// every other argument is ignored here.
		intent.putExtra("position", position - 1);
    	this.startActivity(intent);
    	// When the screen is hosted inside a parent activity, the transition is applied through
    	// the parent.
    	if(this.getParent()!=null){
    		this.getParent().overridePendingTransition(R.anim.transition_to_pic, -1);
    	}else{
    		this.overridePendingTransition(R.anim.transition_to_pic, -1);
    	}
	}

	Runnable commentRunnable = new CommentRunnable(GameContentActivity.this);

	public void loadComments() {
		new Thread(this.commentRunnable).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.overrideTransition(R.anim.transition_from_left_in, R.anim.transition_from_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_content);

		this.instance = this;

		this.loadingView = (RelativeLayout) findViewById(R.id.LoadingView);
		this.loadingView.setVisibility(View.GONE);
		this.contentContainer = ((RelativeLayout) findViewById(R.id.contentContainer));
		this.loadingImage = ((ImageView) findViewById(R.id.loadingImage));
		this.emptyImage = ((ImageView) findViewById(R.id.emptyImage));
		this.listView = ((CompatiblePinnedHeaderListView) findViewById(R.id.listView));
		LayoutInflater inflater = LayoutInflater.from(this);
		this.headerView = inflater.inflate(R.layout.fragment_game_content_header, null);
		this.advertSlider = ((DefaultAdvertSlider) this.headerView.findViewById(R.id.advert_slides_show));
		this.commentEntry = ((RelativeLayout) this.headerView.findViewById(R.id.CommentEntry));
		this.scoreText = ((TextView) this.headerView.findViewById(R.id.scoreText));
		// The view ids differ from the field names: ratingCountText uses commentCountText and
		// commentCountText uses downloadText, and refreshComments writes the rating and comment
		// counts into them respectively.
		this.ratingCountText = ((TextView) this.headerView.findViewById(R.id.commentCountText));
		this.commentCountText = ((TextView) this.headerView.findViewById(R.id.downloadText));
		this.ratingBar = ((RatingBar) this.headerView.findViewById(R.id.ratingBar));
		this.rateButton = ((TextView) this.headerView.findViewById(R.id.rateButton));

		this.footerView = inflater.inflate(R.layout.fragment_game_content_footer, null);
		this.writeCommentText = ((TextView) this.footerView.findViewById(R.id.writeCommentText));
		this.noCommentIcon = ((ImageView) this.footerView.findViewById(R.id.noCommentIcon));
		this.relatedTitle = ((TextView) this.footerView.findViewById(R.id.relatedTitle));
		this.relatedCell1 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.cell1), (ImageView) this.footerView.findViewById(R.id.icon1), (TextView) this.footerView.findViewById(R.id.nameText1));
		this.relatedCell2 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.cell2), (ImageView) this.footerView.findViewById(R.id.icon2), (TextView) this.footerView.findViewById(R.id.nameText2));
		this.relatedCell3 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.cell3), (ImageView) this.footerView.findViewById(R.id.icon3), (TextView) this.footerView.findViewById(R.id.nameText3));
		this.relatedCell4 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.cell4), (ImageView) this.footerView.findViewById(R.id.icon4), (TextView) this.footerView.findViewById(R.id.nameText4));
		this.similarTitle = ((TextView) this.footerView.findViewById(R.id.similarTitle));
		this.similarCell1 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.similarCell1), (ImageView) this.footerView.findViewById(R.id.similarIcon1), (TextView) this.footerView.findViewById(R.id.similarNameText1));
		this.similarCell2 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.similarCell2), (ImageView) this.footerView.findViewById(R.id.similarIcon2), (TextView) this.footerView.findViewById(R.id.similarNameText2));
		this.similarCell3 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.similarCell3), (ImageView) this.footerView.findViewById(R.id.similarIcon3), (TextView) this.footerView.findViewById(R.id.similarNameText3));

		this.similarCell4 = new GameCellView((LinearLayout) this.footerView.findViewById(R.id.similarCell4), (ImageView) this.footerView.findViewById(R.id.similarIcon4), (TextView) this.footerView.findViewById(R.id.similarNameText4));
		// Hidden until showGame switches it on through setContentVisibility.
		this.contentContainer.setVisibility(View.GONE);
		// Header and footer are added here, before refreshComments first calls setAdapter, because
		// older list views accept headers and footers only before an adapter is set.
		this.listView.addHeaderView(this.headerView);
		this.listView.addFooterView(this.footerView);
		this.commentEntry.setOnClickListener(new CommentEntryClickListener(this));
		this.listView.setOnItemClickListener(new ListItemClickListener(this));
		// The extra must hold a serialized GameInfo; loading starts straight away with it.
		this.game = ((GameInfo) getIntent().getSerializableExtra("game"));
		loadGameDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics
		// agent pairs the start and end of the visit.
		MobclickAgent.onPageEnd("游戏详情：游戏介绍页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：游戏介绍页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}

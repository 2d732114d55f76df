/*
 * Shows one comment with its replies below it, and lets the user vote on it or reply to it. The
 * launch method puts the comment into the intent as a serializable extra. onCreate reads it back,
 * inflates a header holding the comment's fields, adds that header to the list, wires the reply
 * input and vote listeners, and then starts the dataLoader task on a new thread. The handler,
 * loader and reply tasks each get a reference to this activity, so they share its view fields and
 * the comment and replies fields.
 */
package com.privara.activity.game.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.base.activity.BaseActivity;
import com.privara.adapter.CommentAdapter;
import com.privara.config.AppConstants;
import com.privara.common.widget.CommentInputWidget;
import com.privara.contacts.UserSession;
import com.privara.util.ImageUtils;
import com.privara.libs.bean.ActivityTransitions;
import com.privara.libs.bean.Comment;
import com.privara.libs.util.ImageLoadListener;
import com.privara.libs.util.ImageOptionsFactory;

import java.util.List;

public class GameCommentDetailActivity extends BaseActivity {
	private ImageView avatarView;
	private TextView nickText;
	private TextView countText;
	private TextView contentText;
	private TextView timeText;
	private LinearLayout replyLayout;
	private TextView replyCountText;
	private LinearLayout upLayout;
	TextView upCountText;
	private LinearLayout downLayout;
	TextView downCountText;
	CommentInputWidget inputBar;
	private ListView listView;
	private ImageLoader imageLoader;
	private CommentAdapter adapter;

	private RelativeLayout emptyLayout;
	private RelativeLayout loadingLayout;
	ImageView emptyImage;

	/**
	 * Set from the intent extra in onCreate, and read by bindData and bindClickListeners, so those
	 * methods can only run after onCreate has assigned it.
	 */
	Comment comment;

	/**
	 * Must be non-null before bindData runs, because its size is shown as the reply count; the
	 * same list is handed to the adapter in initAdapter.
	 */
	List replies;

	private DisplayImageOptions defaultAvatarOptions = ImageOptionsFactory.create(
			2130837700, 150);

	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int codeSeven = 7;
	private final int codeEight = 8;

	/**
	 * Created while the activity is constructed on the main thread, so the handler uses that
	 * thread's looper and its callback runs there even when messages come from the loader thread.
	 */
	Handler handler = new Handler(new DetailHandlerCallback(this));

	/**
	 * The reply count comes from replies.size() rather than the comment's stored reply count, so
	 * it matches the rows actually loaded. The mobile value is wrapped in brackets, so "abc" is
	 * shown as "(abc)".
	 */
	final void bindData() {
		imageLoader.displayImage(this.comment.getAvatar(), avatarView, this.defaultAvatarOptions,
				new ImageLoadListener());
		this.nickText.setText(this.comment.getNick());
		this.countText.setText("(" + this.comment.getMobile() + ")");
		this.contentText.setText(this.comment.getContent());
		this.timeText.setText(this.comment.getUpdateTime());
		this.replyCountText.setText(String.valueOf(this.replies.size()));
		this.upCountText.setText(String.valueOf(this.comment.getUpCount()));
		this.downCountText.setText(String.valueOf(this.comment.getDownCount()));
	}

	Runnable dataLoader = new DetailLoadTask(this);

	private void setPanelVisibility(int listVisibility, int loadingVisibility,
			int emptyVisibility) {
		this.listView.setVisibility(listVisibility);
		this.loadingLayout.setVisibility(loadingVisibility);
		this.emptyLayout.setVisibility(emptyVisibility);
	}

	// Already voted comments get a plain listener, otherwise a vote listener (1 = up, 2 = down)
	final void bindClickListeners() {
		// The listeners are chosen once, when this method runs. A vote cast later changes which
		// listener is attached only if this method is called again.
		View.OnClickListener upListener = this.comment.isUpVoted() ? new UpClickListener(
				this) : new VoteClickListener(this, this.comment.getCommentId(),
				1, this.comment.getCommentType(), this.comment.getLinkId());
		this.upLayout.setOnClickListener(upListener);

		View.OnClickListener downListener = this.comment.isDownVoted() ? new DownClickListener(
				this) : new VoteClickListener(this, this.comment.getCommentId(),
				2, this.comment.getCommentType(), this.comment.getLinkId());
		this.downLayout.setOnClickListener(downListener);
	}

	/**
	 * If the constructor or setAdapter throws, the error is only printed and adapter stays null,
	 * so the list keeps just its header.
	 */
	final void initAdapter() {
		try {
			adapter = new CommentAdapter(this, UserSession.getUserId(), replies,
					AppConstants.COMMENT_SOURCE, 8,
					2130838130);
			listView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable replySender = new DetailReplyTask(this);

	/**
	 * A null activity makes this a no-op. The transition is applied and recorded only when neither
	 * animation id is -1.
	 */
	public static void launch(Activity activity, Comment comment,
			int entrerAnimID, int exitAnimID) {
		if (activity != null) {
			Intent intent = new Intent(activity,
					GameCommentDetailActivity.class);
			intent.putExtra("comment", comment);
			activity.startActivity(intent);
			if (entrerAnimID != -1 && exitAnimID != -1) {
				activity.overridePendingTransition(entrerAnimID, exitAnimID);
				ActivityTransitions.record(entrerAnimID, exitAnimID);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903069);
		setTitleText(AppConstants.COMMENT_TITLE);

		comment = (Comment) getIntent().getSerializableExtra("comment");

		// The header is inflated without a parent, so its child views are looked up on headerView
		// rather than on the activity's own layout.
		View headerView = LayoutInflater.from(this).inflate(
				2130903070, null);

		this.avatarView = (ImageView) headerView
				.findViewById(2131296404);
		this.nickText = ((TextView) headerView
				.findViewById(2131296407));
		this.countText = ((TextView) headerView
				.findViewById(2131296408));
		this.contentText = ((TextView) headerView
				.findViewById(2131296409));
		this.timeText = ((TextView) headerView
				.findViewById(2131296410));

		this.replyLayout = ((LinearLayout) headerView
				.findViewById(2131296412));
		this.replyCountText = ((TextView) headerView
				.findViewById(2131296413));
		this.upLayout = ((LinearLayout) headerView
				.findViewById(2131296414));
		this.upCountText = ((TextView) headerView
				.findViewById(2131296415));
		this.downLayout = ((LinearLayout) headerView
				.findViewById(2131296416));
		this.downCountText = ((TextView) headerView
				.findViewById(2131296417));

		this.listView = ((ListView) findViewById(2131296399));
		// The header is added here, before initAdapter sets an adapter, which older platform
		// versions require for list headers.
		this.listView.addHeaderView(headerView);

		this.inputBar = new CommentInputWidget(this,
				(EditText) findViewById(2131296396),
				(ImageView) findViewById(2131296397),
				(TextView) findViewById(2131296398),
				(TextView) findViewById(2131296395),
				"请输入您要回复的内容", new Thread(this.replySender));

		this.emptyLayout = ((RelativeLayout) findViewById(2131296400));

		this.loadingLayout = ((RelativeLayout) findViewById(2131297070));
		this.emptyImage = ((ImageView) findViewById(2131297071));
		ImageUtils.startLoadingAnimation(this.emptyImage);

		this.imageLoader = ImageLoader.getInstance();

		// This must follow the lookups above, since it needs both the comment and the vote
		// layouts.
		bindClickListeners();

		this.replyLayout.setOnClickListener(new ReplyClickListener(this));

		// The data load starts last, so every view field is assigned before the background work
		// begins.
		new Thread(this.dataLoader).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("评论回复详情页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("评论回复详情页");
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows one comment as a list header above its replies and lets a logged-in user post a new reply.
 * The comment arrives as a serializable intent extra, and ReplyListScheduler fetches replies by
 * its position. ReplySubmitListener, wired to the input bar, validates and encodes the text before
 * PostReplyScheduler sends it. On reply success the activity sets RESULT_OK, reloads the list and
 * calls dismissProgress, which clears the listener's sending flag and closes the progress dialog
 * the listener opened.
 */
package com.privara.activity.games.comment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.CommentInputHelper;
import com.privara.game.state.Post;
import com.privara.libs.utils.EncodeUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.games.comment.PostReplyScheduler;
import com.privara.module.games.comment.ReplyListScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class CommentReplyActivity extends DataLoadActivity {

	private ImageView avatarView;
	private TextView nicknameView;
	private TextView commentCountView;
	private TextView deviceView;
	private TextView timeView;
	private TextView contentView;
	private TextView emptyView;
	private CommentReplyAdapter adapter;
	private DisplayImageOptions avatarOptions = null;

	private CommentInputHelper inputBar;
	private ReplySubmitListener replyListener = null;

	private ImageLoader imageLoader;

	private Post comment;

	/**
	 * The post travels as a Serializable extra under the key comment, which onCreate reads back;
	 * request code 1024 matches the one GameComentActivity reloads on.
	 */
	public static void start(Activity activity, Post comment) {
		if (activity != null) {
			Intent intent = new Intent(activity, CommentReplyActivity.class);
			intent.putExtra("comment", comment);
			activity.startActivityForResult(intent, 1024);
		}

	}

	private ReplyListScheduler commentListTask = null;

	private void initCommentListTask() {
		commentListTask = new ReplyListScheduler() {

			@Override
			protected void onSuccess(List<Post> data, boolean hasMore,
					boolean forceUpdate) {
				hideLoading();
				adapter.setData(data);
				// The count is replaced by the size of the loaded list, whereas bindHeader first
				// shows the comment's own reply count.
				commentCountView.setText(String.format("用户评论(%d)", data.size()));
			}

			@Override
			protected void onFailed(int HttpCode, String msg) {
				hideLoading();
				emptyView.setVisibility(View.VISIBLE);
				inputBar.reset(true, false);
			}
		};
	}

	private PostReplyScheduler replyTask = null;

	private void initReplyTask() {
		replyTask = new PostReplyScheduler() {

			@Override
			protected void onSuccess() {
				setResult(Activity.RESULT_OK);
				// RESULT_OK tells the caller to refresh its comment list when this screen closes;
				// the reply list is reloaded for the same position used at startup.
				commentListTask.loadReplies(comment.getPosition());
				replyListener.dismissProgress();
				ToastUtils.showShort("回复成功！");
				inputBar.reset(true, true);
			}

			@Override
			protected void onFailed(int HttpCode, String msg) {
				// dismissProgress must run on both outcomes, since it is what clears the
				// listener's sending flag and lets another reply be sent.
				replyListener.dismissProgress();
				ToastUtils.showShort("回复失败，请稍后再试！");
				inputBar.reset(true, false);
			}
		};
	}

	private void bindHeader() {

		commentCountView.setText(String.format("用户评论(%d)",
				comment.getReplyCount()));
		imageLoader.displayImage(comment.getContent(), avatarView,
				avatarOptions, new ImageLoaderHelper.FirstLoadFadeListener());
		nicknameView.setText(comment.getNickname());
		deviceView.setText(String.format("(%s)", comment.getAvatarUrl()));
		timeView.setText(comment.getCreatedTimeText());
		contentView.setText(comment.getLocation());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_comment_reply);

		setTitle("用户评论");

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		avatarOptions = ImageLoaderHelper.stubImageRadiusOptions(
				R.drawable.ic_touxiang_default, ViewUtils.dp2px(12));
		comment = (Post) getIntent().getSerializableExtra("comment");


		// The header reuses the comment list item layout so the parent comment looks like a list
		// row; its operation buttons are hidden further down.
		View header = View.inflate(this, R.layout.it_comment_list, null);
		header.setPadding(0, 0, 0, ViewUtils.dp2px(5));
		avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
		nicknameView = (TextView) header
				.findViewById(R.id.comment_list_item_nickname);
		commentCountView = (TextView) header.findViewById(R.id.tv_comment_count);
		deviceView = (TextView) header
				.findViewById(R.id.comment_list_item_device);
		timeView = (TextView) header.findViewById(R.id.comment_list_item_time);
		contentView = (TextView) header
				.findViewById(R.id.comment_list_item_content);
		LinearLayout opLayout = (LinearLayout) header
				.findViewById(R.id.ll_comment_ops);

		ListView listView = (ListView) findViewById(R.id.comment_detail_list);
		emptyView = (TextView) findViewById(R.id.tv_empty_hint);
		listView.addHeaderView(header);
		adapter = new CommentReplyAdapter(this);
		listView.setAdapter(adapter);

		initCommentListTask();
		// Both tasks must exist before the listener is built, because ReplySubmitListener keeps
		// the replyTask reference it is given.
		initReplyTask();

		replyListener = new ReplySubmitListener(comment, replyTask, this);

		inputBar = new CommentInputHelper(this,
				(EditText) findViewById(R.id.comment_detail_input_edittext),
				(ImageView) findViewById(R.id.comment_detail_input_empty_icon),
				(TextView) findViewById(R.id.comment_detail_input_overhint),
				(TextView) findViewById(R.id.comment_detail_input_submit),
				replyListener);

		// imageLoader has to be set before bindHeader, which uses it to load the header image.
		imageLoader = ImageLoader.getInstance();

		opLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		bindHeader();

		// Replies load by the comment's position value; showLoading is matched by hideLoading in
		// both list callbacks.
		commentListTask.loadReplies(comment.getPosition());

		showLoading();

	}

	/**
	 * Static nested click handler for the submit button; its own sending flag makes clicks return
	 * early while a reply is in flight, until dismissProgress resets it.
	 */
	public static class ReplySubmitListener implements View.OnClickListener {

		private Post comment = null;
		private PostReplyScheduler replyTask = null;
		private boolean sending = false;
		private CommentInputHelper inputBar = null;
		private Activity activity = null;

		private ProgressDialog progressDialog = null;

		public ReplySubmitListener(Post comment,
				PostReplyScheduler replyTask, Activity activity) {
			super();
			this.comment = comment;
			this.replyTask = replyTask;
			this.activity = activity;
		}

		public void dismissProgress() {
			sending = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		public void setInputBar(CommentInputHelper inputBar) {
			this.inputBar = inputBar;
		}

		@Override
		public void onClick(View v) {
			// Only a positive uid counts as logged in; anyone else is sent to the login screen.
			// Checks run in order: keyword filter, empty text, then a 140-character limit, each
			// returning before the dialog opens, so a 141-character reply only shows a toast.
			if (UserCenter.getCurrentUid() >0) {
			String txt = inputBar.getText();
			if (!KeywordFilter.getInstance().isAllowed(txt)) {
				ToastUtils.showShort("回复失败");
				return;
			}
			// 判断是否为空
			if (TextUtils.isEmpty(txt)) {
				ToastUtils.showShort("请输入您要回复的内容");
				return;
			}

			// 判断字数是否超过
			if (txt.length() > 140) {
				ToastUtils.showShort("字数超出限制！");
				return;
			}

			if (sending == true)
				return;
			progressDialog = ProgressDialog.show(activity, "正在提交", "正在提交评论，请稍候...");
			sending = true;
			try {
				// The text is read from the input bar again and passed through encodeWithBase64
				// with the utf-16 charset name, then sent with the comment's floor, position and
				// author id.
				txt = EncodeUtils.encodeWithBase64(inputBar.getText(),
						"utf-16");
				replyTask.postReply(comment.getFloor(),
						comment.getPosition(), UserCenter.getCurrentUid(), comment.getAuthorId(), txt);
			} catch (Exception e) {
				e.printStackTrace();
			}

			} else {
				LoginActivity.start2(activity);
			}

		}
	}
}

/*
 * Shows a list of Reply items, each as a single TextView made of the sender name, an optional
 * reply target, a colon and the emoji-rendered content. Names are looked up through the hosting
 * CommentListActivity. getView builds the styled text, lets the activity bind the reply click, and
 * gives the current user's own comments a long-click that opens a shared ActionPopup. Choosing the
 * popup action starts a CommentDeleteTask for that row, and its success callback tells the
 * CommentCallback listener and removes the row from the adapter.
 */
package com.privara.activity.community.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.activity.community.CommentListActivity;
import com.privara.base.widget.popup.ActionPopup;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.topic.CommentCallback;
import com.privara.model.forum.Reply;
import com.privara.module.forum.DeleteCommentScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

public class CommentAdapter extends Adapter<Reply> {
	private CommentListActivity activity;
	private CommentCallback listener;

	/**
	 * This field initializer runs after super(context), so getContext already returns the context
	 * here. One popup serves all rows and learns which row it belongs to from the position passed
	 * to show.
	 */
	private final ActionPopup popup = new ActionPopup(getContext()) {
		@Override
		public void onAction(int position) {
			dismiss();
			new CommentDeleteTask(position).delete();
		}
	};

	public CommentAdapter(Context context) {
		super(context);

		// The context must be a CommentListActivity; any other context fails this cast.
		activity = ((CommentListActivity) context);
	}

	private SpannableStringBuilder buildContent(Reply item) {
		SpannableStringBuilder builder = null;
		// If the activity does not know the sender, the method returns null, and getView then
		// shows an empty row.
		User from = activity.getUser(item.getUserId());
		if (from != null) {
			builder = new SpannableStringBuilder();
			String fromText = from.getNickName();
			builder.append(fromText);
			int color = 0xff1597fe;
			builder.setSpan(new ForegroundColorSpan(color), 0, fromText.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			User to = activity.getUser(item.getReplyToUserId());
			if (to != null) {
				String toText = to.getNickName();
				builder.append("回复");
				// start marks where the target name begins after the two-character joining word.
				// For example, a three-character sender name puts the joining word at 3 to 5 and
				// starts the target span at 5.
				int start = builder.length();
				builder.append(toText);
				builder.setSpan(new ForegroundColorSpan(color), start, start
						+ toText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(":");
			} else {
				builder.append(":");
			}

			// Emoji are sized from 14 sp, the same text size getView sets on the row.
			CharSequence content = EmojiManager.getInstance(getContext())
					.buildEmojiText(item.getContent(), ViewUtils.sp2px(14f));
			builder.append(content);
		}
		return builder;
	}

	public void setListener(CommentCallback listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView textView;
		// The row view is the TextView itself, so a recycled convertView is cast straight back to
		// a TextView.
		if (v == null) {
			textView = new TextView(getContext());
			textView.setTextSize(14f);
			textView.setTextColor(0xff787878);
			textView.setPadding(ViewUtils.dp2px(54f), ViewUtils.dp2px(6f), 0, 0);
			v = textView;
		} else {
			textView = (TextView) v;
		}

		Reply item = getItem(position);
		SpannableStringBuilder builder = buildContent(item);
		if (builder == null) {
			textView.setText("");
			// Clearing the listener matters because rows are reused and could still hold a delete
			// long-click from an earlier item.
			textView.setOnLongClickListener(null);
		} else {
			textView.setText(builder);

			int commentUser = item.getUserId();
			int currentUser = UserCenter.getCurrentUid();

			// LinkMovementMethod lets clickable spans in the text receive touches.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// Only the current user's own comments get the delete long-click; every other row has
			// its listener cleared.
			if (item.getUserId() == currentUser) {
				textView.setOnLongClickListener(new CommentLongClickListener(
						position, popup));
			} else {
				textView.setOnLongClickListener(null);
			}
			activity.bindReplyClick(v, currentUser, commentUser, position,
					item.getId());
		}
		return v;
	}

	class CommentLongClickListener implements View.OnLongClickListener {

		final int position;
		final ActionPopup callback;

		public CommentLongClickListener(int position, ActionPopup callback) {
			this.position = position;
			this.callback = callback;
		}

		@Override
		public boolean onLongClick(View v) {
			callback.show(v, position);
			// Returning true consumes the long press.
			return true;
		}
	}

	class CommentDeleteTask extends DeleteCommentScheduler {

		int userId;
		final int position;
		String commentId;

		public CommentDeleteTask(int position) {
			this.position = position;
			// The comment id and user id are read only when a listener is set, just as
			// removeComment acts only when a listener is set.
			if (listener != null) {
				Reply item = getItem(position);
				commentId = item.getId();
				userId = item.getUserId();
			}
		}

		public void delete() {
			// The user id is sent as its decimal string.
			deleteComment(commentId, userId + "");
		}

		protected void removeComment(Boolean result, boolean flag) {
			// The listener is told first, and then the row is removed from the adapter's data at
			// the position captured when the long-click was bound.
			if (position >= 0 && listener != null) {
				listener.onCommentDeleted(position);
				removeData(position);
			}
		}

		@Override
		protected void onFailed(int id, String error) {
			ToastUtils.showShort("操作失败");
		}

		@Override
		protected void onSuccess(Object result, boolean isUpdate) {
			// The result object is cast to Boolean before it is passed on, though removeComment
			// uses neither argument.
			removeComment((Boolean) result, isUpdate);
		}
	}
}

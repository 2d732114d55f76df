/*
 * Wires a comment or reply EditText to its clear icon, overflow counter and send button, and sends
 * touches from signed-out users to the login screen. The constructor attaches a LengthWatcher,
 * which toggles the icon and counter on every edit. It also registers the helper as the field's
 * touch listener and hands the helper to the ReplySubmitListener before that listener becomes the
 * send button's click handler.
 */
package com.privara.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.activity.accout.LoginActivity;
import com.privara.activity.games.comment.CommentReplyActivity.ReplySubmitListener;
import com.privara.libs.utils.CommonUtils;
import com.privara.module.user.UserCenter;

/**
 * 评论输入框的Helper，辅助评论/回复的输入
 */
public class CommentInputHelper implements View.OnTouchListener {
	/**
	 * Character limit for display only: longer text is still accepted, and onTextChanged just
	 * shows how far over it is.
	 */
	public static final int MAX_LENGTH = 140;
	private final EditText editText;
	private final ImageView clearButton;
	private final TextView countView;
	private final Context context;

	/**
	 * 构造器
	 */
	public CommentInputHelper(Context context, EditText editText, ImageView clearButton, TextView countView,
			TextView sendButton, ReplySubmitListener submitListener) {
		this.context = context;
		this.editText = editText;
		this.clearButton = clearButton;
		this.countView = countView;
		this.editText.addTextChangedListener(new LengthWatcher());
		editText.setOnTouchListener(this);

		submitListener.setInputBar(this);
		sendButton.setOnClickListener(submitListener);
	}

	/**
	 * 清理输入框文本
	 */
	private void clearText() {
		if (null != editText)
			editText.setText("");
	}

	/**
	 * 获取输入框中的文本
	 */
	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * 重置输入框，可选文本是否清理,输入法是否关闭
	 */
	public void reset(boolean clearInput, boolean closeInputMethod) {
		// Clearing goes through setText, which fires the LengthWatcher, so the icon and counter
		// switch to their empty-text state.
		if (clearInput) {
			clearText();
		}
		if (closeInputMethod) {
			CommonUtils.closeInputKeyboard(editText);
		}
	}

	/**
	 * 输入框文本长度监听器
	 */
	private class LengthWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: 150 characters hide the icon and put 150 - 140 = 10 into the counter text;
			// 140 or fewer characters hide the counter.
			String text = s.toString();
			if (TextUtils.isEmpty(text)) {// 无文字输入时显示该图标
				clearButton.setVisibility(View.VISIBLE);
				countView.setVisibility(View.GONE);
			} else {// 否则隐藏
				clearButton.setVisibility(View.GONE);
				int len = text.length();
				if (len > MAX_LENGTH) {// 超出140个字
					countView.setText(String.format("超出%d字", len - MAX_LENGTH));
					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A negative uid counts as signed out. The login screen opens once per gesture, on
		// ACTION_DOWN. Returning false lets the EditText still handle the touch as usual.
		if (UserCenter.getCurrentUid() < 0) {
			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				LoginActivity.start2(context);
			}
		}
		return false;
	}

}

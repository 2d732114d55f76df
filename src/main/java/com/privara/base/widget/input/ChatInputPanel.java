/*
 * Drives a chat input bar: a text field with a length limit, a send button, and a foot panel that
 * shows either emoji pages through PanelController or an image strip through ImageUploadPanel.
 * Switching between keyboard and panels goes through setInputVisible, which posts delayed messages
 * to handler: message 0 shows or hides the soft keyboard and always hides the foot panel, then
 * message 1 or 2 reopens it with the image or emoji panel. Sends go to an OnSendListener with the
 * text and the image path list, and the send button stays disabled until enableSend is called.
 * Subclasses implement onPanelToggle, which receives ImageUploadPanel's toggle calls.
 */
package com.privara.base.widget.input;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.widget.chat.EmojiEditText;
import com.privara.base.widget.chat.EmojiGridView;
import com.privara.tools.ToastUtils;

import java.util.List;

public abstract class ChatInputPanel implements TextWatcher,
		View.OnClickListener, TextView.OnEditorActionListener, EmojiGridView.EmojiClickListener {

	public interface OnSendListener {
		void onSend(String text, List<String> imagePaths);
		void onInputBarClick();
	}
	private PanelController panelController = null;
	private ImageUploadPanel imagePanel = null;
	private TextView sendButton = null;
	private View footPanel = null;
	private ImageView otherButton = null;
	private EmojiEditText inputEdit = null;
	private OnSendListener listener;
	/**
	 * Created without a Looper, so it handles messages on the looper of the thread that constructs
	 * the panel.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For message 0, msg.obj is a Boolean: true shows the keyboard, false hides it.
				InputMethodManager imm = (InputMethodManager) inputEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				boolean isOpen = (Boolean) msg.obj;
				if (isOpen) {
					imm.showSoftInput(inputEdit, 0);
				} else {
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				}
				// 隐藏面板
				hideFootPanel();
				break;
			case 1:
				showOtherPanel();
				break;
			case 2:
				showFacePanel();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 长度限制
	 */
	private int maxLength = 300;

	public ChatInputPanel(Activity activity, View inputBar) {
		// ADJUST_RESIZE shrinks the window above the soft keyboard so the input bar stays visible.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		footPanel = inputBar.findViewById(R.id.vs_foot_panel);
		otherButton = (ImageView) inputBar.findViewById(R.id.topic_other_btn);
		ImageView faceButton = (ImageView) inputBar
				.findViewById(R.id.topic_face_btn);
		inputEdit = (EmojiEditText) inputBar.findViewById(R.id.topic_et_input);
		sendButton = (TextView) inputBar.findViewById(R.id.tv_chat_sendbtn);

		LinearLayout topic_detail_inputbar = (LinearLayout) inputBar
				.findViewById(R.id.vs_topic_detail_inputbar);
		panelController = new PanelController(inputBar);
		panelController.setListener(this);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(this);
		otherButton.setOnClickListener(this);
		topic_detail_inputbar.setOnClickListener(this);
		inputEdit.setOnEditorActionListener(this);
		imagePanel = new ImageUploadPanel(footPanel) {
			@Override
			public void onPanelToggle(boolean isShow) {
				ChatInputPanel.this.onPanelToggle(isShow);
			}
		};
		// The foot panel starts hidden; only showFacePanel and showOtherPanel, reached through
		// messages 2 and 1, make it visible.
		footPanel.setVisibility(View.GONE);
	}
	public abstract void onPanelToggle(boolean isShow);
	public void setListener(OnSendListener listener) {
		this.listener = listener;
	}

	private void setInputVisible(EditText inputEdit, boolean isShow,
			int nextPanel) {
		// When hiding, the field gives up focusability; a tap on it still reaches onClick, where
		// showInput makes it focusable again.
		if (isShow) {
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
		} else {
			inputEdit.setFocusable(false);
			inputEdit.setFocusableInTouchMode(false);
		}

		Message msg = handler.obtainMessage(0);
		msg.obj = isShow;
		// Keyboard change runs at 200 ms and the panel at 300 ms; the panel must come later
		// because message 0 hides the foot panel, so swapping the delays would hide the panel just
		// shown.
		handler.sendMessageDelayed(msg, 200);
		// nextPanel 1 opens the image panel, 2 the emoji panel, and 0 neither; a panel opens only
		// when the keyboard is being hidden.
		if (isShow == false) {
			if (nextPanel == 1) {
				handler.sendEmptyMessageDelayed(1, 300);
			} else if (nextPanel == 2) {
				handler.sendEmptyMessageDelayed(2, 300);
			}
		}
	}

	private void showFacePanel() {
		resetFootLayout();
		footPanel.setVisibility(View.VISIBLE);
		panelController.show();
		imagePanel.hideUpload();
	}

	private void showOtherPanel() {
		resetFootLayout();
		footPanel.setVisibility(View.VISIBLE);
		imagePanel.showUpload();
		panelController.hide();
	}

	private void hideFootPanel() {
		footPanel.setVisibility(View.GONE);
	}

	private void resetFootLayout() {
		// Fresh params with full width and wrap-content height let the foot panel size itself to
		// its content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		footPanel.setLayoutParams(lp);

	}

	@Override
	public void onDeleteClick() {
		// Sends a DEL key down and up through the field's input connection, deleting as a keyboard
		// backspace would.
		inputEdit.getInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		inputEdit.getInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void onEmojiSelected(int emojiResId, String emojiCode) {
		// The code is wrapped in brackets: code abc is inserted as [abc].
		inputEdit.setEmojiText("[" + emojiCode + "]");
	}

	public void addImage(String imagePath) {
		imagePanel.addImage(imagePath);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public int getImageCount() {
		return imagePanel.getImageCount();
	}

	public void setHint(String msg) {
		inputEdit.setHint(msg);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void enableSend() {
		sendButton.setEnabled(true);
	}

	public List<String> getImagePaths() {
		return imagePanel.getImagePaths();
	}

	public void clearImages() {
		imagePanel.clearImages();
	}

	public void hideInput() {
		// Hides the foot panel at once and the keyboard after 200 ms; no panel follows.
		hideFootPanel();
		setInputVisible(inputEdit, false, 0);
	}

	public void showInput() {
		resetFootLayout();
		setInputVisible(inputEdit, true, 0);
	}

	public void clearText() {
		inputEdit.setText("");
	}

	public void useShortLimit() {
		// A new limit applies on the next text change, which cuts any longer text then.
		maxLength = 150;
		otherButton.setVisibility(View.GONE);
	}

	public void useLongLimit() {
		maxLength = 300;
		otherButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_et_input:
			showInput();
			break;
		case R.id.topic_face_btn:
			setInputVisible(inputEdit, false, 2);
			break;
		case R.id.topic_other_btn:
			setInputVisible(inputEdit, false, 1);
			break;
		case R.id.tv_chat_sendbtn:
			String inputText = inputEdit.getText().toString();
			// Only zero-length text is refused; after a send the button stays disabled until
			// enableSend.
			if (!TextUtils.isEmpty(inputText)) {
				sendButton.setEnabled(false);
				if (listener != null) {
					listener.onSend(inputText, imagePanel.getImagePaths());
				}
			} else {
				ToastUtils.showShort("不能发送空白消息");
			}
			break;
		case R.id.vs_topic_detail_inputbar:
			if(listener!=null){
				listener.onInputBarClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The IME send action behaves like the send button; true is returned for every action, so
		// other editor actions are consumed too.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			String inputText = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(inputText)) {
				sendButton.setEnabled(false);
				if (listener != null) {
					listener.onSend(inputText, imagePanel.getImagePaths());
				}
			} else {
				ToastUtils.showShort("不能发送空白消息");
			}
		}
		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text over the limit is cut to maxLength and the cursor moved to the end. Example with
		// limit 150: pasting up to 160 characters leaves 150; setText calls onTextChanged again
		// with length 150, which passes the test, so there is no loop.
		if (!TextUtils.isEmpty(s) && s.length() > maxLength) {
			inputEdit.setText(s.subSequence(0, maxLength));
			Selection.setSelection(inputEdit.getEditableText(), maxLength);
			ToastUtils.showShort("不能超过" + maxLength + "字数限制");
		}
	}

}

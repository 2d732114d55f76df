package com.privara.base.widget.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.privara.R;
import com.privara.base.widget.chat.EmojiEditText;
import com.privara.base.widget.chat.EmojiGridView;

import java.util.List;

/**
 * Toolbar under a form of several emoji-capable fields: an emoji button and an image button, and
 * below them bottomPanel with the emoji pages and the picked images. Emoji go into the target
 * field; picking an image is left to onSelectImage.
 */
public abstract class InputToolbar implements EmojiGridView.EmojiClickListener, View.OnClickListener {
	/**
	 * The panel under the toolbar; callers hide it when a field is touched.
	 */
	public final View bottomPanel;

	private final ImageView imageButton;
	private final PanelController emojiPanel;
	private final ImageUploadPanel imagePanel;
	private EmojiEditText targetEdit;

	public InputToolbar(View rootView) {
		bottomPanel = rootView.findViewById(R.id.vs_foot_panel);
		ImageView faceButton = (ImageView) rootView.findViewById(R.id.topic_face_btn);
		imageButton = (ImageView) rootView.findViewById(R.id.topic_other_btn);
		emojiPanel = new PanelController(rootView);
		emojiPanel.setListener(this);
		imagePanel = new ImageUploadPanel(bottomPanel) {
			@Override
			public void onPanelToggle(boolean isShow) {
				// The picker reports whether the camera was chosen.
				onSelectImage(isShow);
			}
		};
		faceButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Asks for images; the caller hands the picked paths back through addImage.
	 * @param initiativeCamera true when the camera was chosen, false for the gallery
	 */
	public abstract void onSelectImage(boolean initiativeCamera);

	/**
	 * Same shape as the chat input panel: with isShow the field takes focus and the keyboard
	 * opens; otherwise the keyboard closes and nextPanel opens (1 images, 2 emoji, 0 none).
	 */
	public void setup(EmojiEditText edit, boolean isShow, int nextPanel) {
		setTargetEdit(edit);
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			collapse();
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			imm.showSoftInput(edit, 0);
		} else {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			if (nextPanel == 1) {
				showImagePanel();
			} else if (nextPanel == 2) {
				showEmojiPanel();
			}
		}
	}

	/**
	 * Emoji and delete clicks go to this field.
	 */
	public void setTargetEdit(EmojiEditText edit) {
		this.targetEdit = edit;
	}

	/**
	 * Closes both panels.
	 */
	public void collapse() {
		emojiPanel.hide();
		imagePanel.hideUpload();
		bottomPanel.setVisibility(View.GONE);
	}

	public List<String> getImages() {
		return imagePanel.getImagePaths();
	}

	public void addImage(String imagePath) {
		imagePanel.addImage(imagePath);
		showImagePanel();
	}

	public int getImageCount() {
		return imagePanel.getImageCount();
	}

	private void showEmojiPanel() {
		imagePanel.hideUpload();
		emojiPanel.show();
		bottomPanel.setVisibility(View.VISIBLE);
	}

	private void showImagePanel() {
		emojiPanel.hide();
		imagePanel.showUpload();
		bottomPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (targetEdit == null) {
			return;
		}
		int panel;
		if (v.getId() == R.id.topic_face_btn) {
			panel = 2;
		} else if (v.getId() == R.id.topic_other_btn) {
			panel = 1;
		} else {
			return;
		}
		setup(targetEdit, false, panel);
	}

	@Override
	public void onDeleteClick() {
		if (targetEdit != null && targetEdit.getInputConnection() != null) {
			targetEdit.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			targetEdit.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
	}

	@Override
	public void onEmojiSelected(int emojiResId, String emojiCode) {
		// Emoji are inserted as bracketed codes, as in the chat input.
		if (targetEdit != null) {
			targetEdit.setEmojiText("[" + emojiCode + "]");
		}
	}
}

/*
 * Text field that passes its whole content through EmojiConverter, at the current text size, after
 * a paste and whenever setEmojiText inserts text. It keeps the cursor where the edit left it. It
 * also holds the last InputConnection the framework created, so callers can reach it through
 * getInputConnection.
 */
package com.privara.common.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Returns 0 for non-empty text, otherwise the given default
	public int getDefaultIfEmpty(String str, int defaultType) {
		int type;
		if (!TextUtils.isEmpty(str)) {
			type = InputType.TYPE_NUMBER_VARIATION_NORMAL;
		} else {
			type = defaultType;
		}
		return type;
	}

	/**
	 * This stays null until the framework first asks for an input connection and is replaced each
	 * time one is made.
	 */
	public InputConnection inputConnection;

	public InputConnection getInputConnection() {
		return inputConnection;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		inputConnection = super.onCreateInputConnection(outAttrs);
		return inputConnection;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The paste is done by super first, so currpoint is the cursor after the pasted text. The
		// full text is then converted and the cursor is put back there.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			int currpoint = getSelectionStart();
			int textSize = (int) getTextSize();
			Editable e = getText();
			this.setText(EmojiConverter.getInstance(getContext()).convert(e.toString(), textSize));
			this.setSelection(currpoint);
			break;
		default:
			break;
		}
		return consumed;
	}

	/**
	 * Replaces the current selection, or inserts at the cursor when nothing is selected. For
	 * "abcd" with start 1 and end 3, inserting "X" gives "aXd" and puts the cursor at 2. The new
	 * cursor counts the raw characters of text, not the converted result.
	 */
	public void setEmojiText(String text) {
		
		int start = getSelectionStart();
		int end = getSelectionEnd();
		StringBuffer sb = new StringBuffer(getText());
		String newText = sb.substring(0, start) + text + sb.substring(end, sb.length());
		int textSize = (int) getTextSize();
		this.setText(EmojiConverter.getInstance(getContext()).convert(newText, textSize));
		this.setSelection(start + text.length());
	}
}

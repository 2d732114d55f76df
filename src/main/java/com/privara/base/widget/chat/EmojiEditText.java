/*
 * An EditText that shows bracketed emoji codes as images: pasted text and inserted emoji strings
 * are run through EmojiManager.buildEmojiText and set back as spanned text. It also keeps the
 * InputConnection the keyboard last created, which InputBar uses to send delete key events.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * 表情编辑框<br>
 * <p>
 * usage:<br>
 * 该控件除表情解析外，还添加对输入框内容控制的API，便于内容输入操作的控制
 */
public class EmojiEditText extends EditText {
    /**
     * Assigned each time the system creates an input connection, so getInputConnection returns
     * null before the first connection is made.
     */
    private InputConnection inputConnection = null;

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int resolveOffset(String text, int offset) {
        if (!TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return offset;
        }
    }

    public InputConnection getInputConnection() {
        return inputConnection;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = null;
        connection = super.onCreateInputConnection(outAttrs);
        this.inputConnection = connection;
        return connection;

    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consume = false;
        try {
            // The default paste runs first, so the clipboard text is already in the field; the
            // whole content is then reparsed and the cursor put back where the paste left it.
            consume = super.onTextContextMenuItem(id);
            switch (id) {
                case android.R.id.paste: // 从剪贴板粘贴，将粘贴文字解析成表情
                    int selection = this.getSelectionStart();
                    this.setText(EmojiManager.getInstance(getContext()).buildEmojiText(this.getText()
                            .toString(), (int) this.getTextSize()));
                    this.setSelection(selection);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure came after the default handling had already consumed the item, it is
            // not run a second time.
            if (!consume) {
                consume = super.onTextContextMenuItem(id);
            }
        }
        return consume;

    }

    public void setEmojiText(String text) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        StringBuilder content = new StringBuilder(getText());
        // Replaces the current selection with the given text, then reparses everything. With the
        // cursor at 2 in "abcd" and text "[smile]", the result is "ab[smile]cd" and the cursor
        // moves to its end, 11.
        String newContent = content.substring(0, selectionStart) + text
                + content.substring(selectionEnd, content.length());
        SpannableString emojiContent = EmojiManager.getInstance(getContext()).buildEmojiText(
                newContent, (int) getTextSize());
        setText(emojiContent);
        setSelection(emojiContent.length());
    }
}

/*
 * Common surface of the chat input bars, giving a host access to the bar's root view, its edit
 * field and the recording volume display.
 */
package com.privara.base.widget.chat;

import android.view.View;

interface ChatInputView {

    View getRootView();

    void setActive(boolean active);

    EmojiEditText getEditText();

    void setEditText(EmojiEditText edit);

    void setText(String text);

    void setKeyboardIcon(boolean isShow);

    void setVolumeLevel(int level);
}

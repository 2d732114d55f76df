/*
 * Callbacks that the input bars and the option panel call to send text, switch panels and the
 * keyboard, and drive voice recording. The bars also ask it for panel status and whether voice is
 * enabled.
 */
package com.privara.base.widget.chat;

interface ChatPanelListener {
    public void sendMessage(String text);

    void showMorePanel();

    void replaceText(String code);

    boolean isPanelOpen();

    void setPanelVisible(boolean show);

    void setKeyboardShown(boolean show);

    void showEmojiPanel();

    void showOptionPanel();

    void hidePanels();

    void onOptionSelected(int optionIndex);

    void onInputTouched();

    int getPanelStatus();

    void openVoicePanel();

    void onRecordStart();

    void onRecordCancel();

    void onRecordSend();

    boolean isVoiceEnabled();

    boolean isFaceEnabled();
}

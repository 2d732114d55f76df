/*
 * Text-only input bar under vs_speed_inputbar with emoji, more and send buttons always visible and
 * no voice recording. Button clicks go to the ChatPanelListener through onClick, and the IME send
 * action through onEditorAction. Both clear the field and send the untrimmed text only when it is
 * not blank. The face button flips faceMode, alternating its icon between emoji and keyboard and
 * alternating between opening the emoji panel and calling onInputTouched. setKeyboardIcon and
 * setVolumeLevel do nothing here.
 */
package com.privara.base.widget.chat;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.App;
import com.privara.R;
import com.privara.tools.ToastUtils;

public class SpeedInputBar implements View.OnClickListener, TextView.OnEditorActionListener, ChatInputView {
    private View barView = null;
    private ChatPanelListener listener = null;
    private ImageView faceBtn = null;
    private EmojiEditText inputEdit = null;

    /**
     * True while the face button shows the emoji icon, meaning the next tap opens the emoji panel.
     * It starts true.
     */
    private boolean faceMode = true;

    public SpeedInputBar(View root, ChatPanelListener l) {
        this.listener = l;

        barView = root.findViewById(R.id.vs_speed_inputbar);
        faceBtn = (ImageView) barView.findViewById(R.id.iv_face_btn);
        ImageView otherBtn = (ImageView) barView.findViewById(R.id.iv_other_btn);
        TextView sendBtn = (TextView) barView.findViewById(R.id.tv_chat_sendbtn);
        inputEdit = (EmojiEditText) barView.findViewById(R.id.et_input);
        ImageView keyboardBtn = (ImageView) barView.findViewById(R.id.iv_keyboard_btn);

        otherBtn.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
        // This bar has no keyboard toggle, so that button is hidden and gets no listener.
        keyboardBtn.setVisibility(View.GONE);

        faceBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        inputEdit.setOnEditorActionListener(this);
        // Returns false so the field still handles the touch after the listener is notified.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onInputTouched();
                return false;
            }
        });
    }

    /**
     * Does nothing when the mode is unchanged, so the icon is only reset on a real switch.
     */
    private void setFaceMode(boolean faceMode) {
        if (this.faceMode != faceMode) {
            this.faceMode = faceMode;
            if (faceMode) {
                faceBtn.setImageResource(R.drawable.sl_chatfoot_emoji_btn);
            } else {
                faceBtn.setImageResource(R.drawable.sl_chatfoot_keyboard_btn);
            }
        }
    }

    /**
     * Width strictly greater than height counts as landscape, so a square display does not.
     */
    private boolean isLandscape() {
        Resources res = App.a().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (dm.heightPixels < dm.widthPixels) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setVolumeLevel(int level) {
    }

    @Override
    public View getRootView() {
        return barView;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public EmojiEditText getEditText() {
        return inputEdit;
    }

    @Override
    public void setEditText(EmojiEditText edit) {
        this.inputEdit = edit;
    }

    @Override
    public void setText(String text) {
        if (inputEdit != null) {
            inputEdit.setText(text);
        }
    }

    @Override
    public void setKeyboardIcon(boolean isShow) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_other_btn: {
                listener.hidePanels();
                // Panels are hidden first in both cases. A listener status of 2 routes this button
                // to openVoicePanel, and any other status opens the option panel.
                if (2 == listener.getPanelStatus()) {
                    listener.openVoicePanel();
                } else {
                    listener.showOptionPanel();
                }
            }
            break;
            case R.id.iv_face_btn: {
                // In emoji mode, the icon switches to keyboard and the emoji panel opens.
                // Otherwise, the emoji icon returns and the listener is told as if the field had
                // been touched.
                if (faceMode) {
                    setFaceMode(false);
                    listener.hidePanels();
                    listener.showEmojiPanel();
                } else {
                    setFaceMode(true);
                    listener.onInputTouched();
                }
            }
            break;
            case R.id.tv_chat_sendbtn: {
                // The field is cleared before the empty check, and whitespace-only text is trimmed and refused.
                String text = inputEdit.getText().toString();
                inputEdit.setText("");
                if (!TextUtils.isEmpty(text.trim())) {
                    listener.sendMessage(text);
                } else {
                    ToastUtils.showShort("不能发送空白消息");
                }
            }
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so non-send IME actions are consumed. The field is
        // cleared before the blank check.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (isLandscape()) {
                listener.hidePanels();
            }
            String text = inputEdit.getText().toString();
            inputEdit.setText("");
            if (!TextUtils.isEmpty(text.trim())) {
                listener.sendMessage(text);
            } else {
                ToastUtils.showShort("不能发送空白消息");
            }
        }
        return true;
    }
}

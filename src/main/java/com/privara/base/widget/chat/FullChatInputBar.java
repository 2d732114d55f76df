/*
 * Drives a chat input bar that switches between a text field and a press-to-talk area and passes
 * user actions to a ChatPanelListener. Button clicks go through onClick, the keyboard's send
 * action goes through onEditorAction, and text changes swap the more button for the send button.
 * Touches on the talk area run a gesture sequence in onTouch: a press starts recording and shows a
 * RecordingPopup, an upward slide past a threshold arms cancel, and a release or cancel ends with
 * onRecordCancel or onRecordSend. The popup is created on the first press and then reused.
 */
package com.privara.base.widget.chat;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.App;
import com.privara.R;
import com.privara.libs.utils.DeviceUtils;
import com.privara.tools.ToastUtils;

/**
 * 带表情、更多和发送按钮的输入栏，可切换到按住说话
 */
public class FullChatInputBar implements View.OnTouchListener, TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, ChatInputView {
    /**
     * Bar root, found under the constructor's root by vs_chat_inputbar. Every other view is looked
     * up inside it, so that layout must contain all of those ids.
     */
    private View barView = null;
    private ChatPanelListener listener = null;
    private ImageView voiceBtn = null;
    private ImageView otherBtn = null;
    private EmojiEditText inputEdit = null;
    private LinearLayout pressToTalkView = null;
    private TextView sendBtn = null;
    private ImageView keyboardBtn = null;
    /**
     * Null until the first press creates it in showRecording. Until then setVolumeLevel and the
     * cancel-hint helpers do nothing.
     */
    private RecordIndicator recordingIndicator = null;

    /**
     * Raw screen Y, in pixels, recorded at ACTION_DOWN. ACTION_MOVE measures the slide from here.
     */
    private float startY = 0;
    private static final float SLIDE_THRESHOLD = 100;
    private boolean touching = false;
    /**
     * True while an upward slide is beyond SLIDE_THRESHOLD. On release it decides between
     * cancelling and sending.
     */
    private boolean willCancel = false;

    /**
     * Time of the last release or rejected touch. Starting at -1 means the first touch always
     * passes the 300 ms check.
     */
    private long lastTouchTime = -1L;

    /**
     * True while the text field is shown and false while the press-to-talk area is shown. It
     * starts true.
     */
    private boolean voiceMode = true;

    public FullChatInputBar(View root, ChatPanelListener l) {
        this.listener = l;

        barView = root.findViewById(R.id.vs_chat_inputbar);
        voiceBtn = (ImageView) barView.findViewById(R.id.iv_voice_btn);
        ImageView faceBtn = (ImageView) barView.findViewById(R.id.iv_face_btn);
        otherBtn = (ImageView) barView.findViewById(R.id.iv_other_btn);
        pressToTalkView = (LinearLayout) barView.findViewById(R.id.ll_presstotalk);
        sendBtn = (TextView) barView.findViewById(R.id.tv_chat_sendbtn);
        inputEdit = (EmojiEditText) barView.findViewById(R.id.et_input);
        ImageView divider = (ImageView) barView.findViewById(R.id.iv_divider);
        keyboardBtn = (ImageView) barView.findViewById(R.id.iv_keyboard);

        voiceBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        barView.findViewById(R.id.iv_keyboard).setOnClickListener(this);

        pressToTalkView.setOnTouchListener(this);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnEditorActionListener(this);
        // Returns false so the field still processes the touch itself after the listener has been
        // told about it.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onInputTouched();
                return false;
            }
        });

        // With voice disabled, the keyboard button and its divider are hidden, but the voice
        // toggle button stays.
        if (!this.listener.isVoiceEnabled()) {
            keyboardBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * The indicator is created on first use only, so one popup serves every later recording.
     */
    private void showRecording() {
        if (recordingIndicator == null) {
            recordingIndicator = new RecordingPopup(barView.getContext());
        }

        recordingIndicator.show();
    }

    /**
     * Does nothing when the mode is unchanged. INVISIBLE is used instead of GONE, so the bar keeps
     * its layout size. Leaving text mode forces more visible and send gone, so returning to it
     * works out their visibility again from the current text, in the same way onTextChanged does.
     */
    private void setVoiceMode(boolean voiceMode) {
        if (this.voiceMode != voiceMode) {
            this.voiceMode = voiceMode;
            if (voiceMode) {
                inputEdit.setVisibility(View.VISIBLE);
                pressToTalkView.setVisibility(View.INVISIBLE);
                voiceBtn.setImageResource(R.drawable.sl_chatfoot_speak_btn);
                if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                    otherBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.GONE);
                } else {
                    otherBtn.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);
                }
            } else {
                otherBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
                inputEdit.setVisibility(View.INVISIBLE);
                pressToTalkView.setVisibility(View.VISIBLE);
                voiceBtn.setImageResource(R.drawable.sl_chatfoot_keyboard_btn);
            }
        }
    }

    private void hideRecording() {
        if (recordingIndicator != null) {
            recordingIndicator.dismiss();
        }
    }

    private void showCancelHint() {
        if (recordingIndicator != null) {
            recordingIndicator.showCancelHint();
        }
    }

    private void hideCancelHint() {
        if (recordingIndicator != null) {
            recordingIndicator.hideCancelHint();
        }
    }

    /**
     * Landscape means width strictly greater than height in the app's display metrics, so a square
     * display counts as portrait.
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

    /**
     * Only the field reference changes. The text watcher, editor action and touch listeners added
     * in the constructor stay on the original view and are not put on the new one.
     */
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
        if (isShow) {
            keyboardBtn.setImageResource(R.drawable.ic_keyboard);
        } else {
            keyboardBtn.setImageResource(R.drawable.ic_keyboard2);
        }
    }

    @Override
    public void onClick(View v) {
        // The more and face buttons call hidePanels before asking for their own panel. The voice
        // button flips voiceMode after notifying the listener.
        switch (v.getId()) {
            case R.id.iv_other_btn:
                listener.hidePanels();
                listener.showMorePanel();
                break;
            case R.id.iv_face_btn:
                listener.hidePanels();
                listener.showEmojiPanel();
                break;
            case R.id.iv_voice_btn:
                listener.openVoicePanel();
                listener.hidePanels();
                if (voiceMode) {
                    setVoiceMode(false);
                } else {
                    setVoiceMode(true);
                }
                break;
            case R.id.iv_keyboard:
                listener.setKeyboardShown(true);
                break;
            // The field is cleared before the check, so an empty send still clears it.
            // Whitespace-only text is trimmed and refused.
            case R.id.tv_chat_sendbtn:
                String text = inputEdit.getText().toString();
                inputEdit.setText("");
                if (!TextUtils.isEmpty(text.trim())) {
                    listener.sendMessage(text);
                } else {
                    ToastUtils.showShort("不能发送空白消息");
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Emptiness is checked without trimming, so whitespace alone still shows the send button, and
     * sending then refuses it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
            otherBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            otherBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Returns true for every action, so IME actions other than send are consumed and do nothing.
     * As with the send button, the field is cleared before the blank check.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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

    /**
     * The storage check and the debounce run on every event, not only on ACTION_DOWN, and
     * returning false leaves that event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //存储空间不足
        if (DeviceUtils.getAvailaleSize() < 10) {
            ToastUtils.showShort("存储空间不足！");
            return false;
        }
        // Any event within 300 ms of the last release is rejected and moves the window forward.
        // For example, a release at t=1000 rejects a touch at 1200, which restarts the window from
        // 1200, so a touch at 1600 is accepted.
        if (System.currentTimeMillis() - lastTouchTime <= 300) {
            lastTouchTime = System.currentTimeMillis();
            return false;
        }
        //滑动的Y距离
        float offsetY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setSelected(true);
                touching = true;
                listener.onRecordStart();
                startY = event.getRawY();
                showRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative offset means the finger moved up. With startY 800, rawY 750 gives
                // -50, which is under 100, so the hint is cleared and the release will send. rawY
                // 650 gives -150, which arms cancel. A zero or downward offset changes nothing, so
                // an armed cancel stays armed.
                offsetY = event.getRawY() - startY;
                if (offsetY < 0 && Math.abs(offsetY) < SLIDE_THRESHOLD) {
                    hideCancelHint();
                    willCancel = false;
                } else {
                    if (offsetY < 0) {
                        showCancelHint();
                        willCancel = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // An interrupted gesture discards the recording.
                willCancel = true;
                // fall through
            case MotionEvent.ACTION_UP:
                lastTouchTime = System.currentTimeMillis();
                if (touching) {
                    touching = false;
                }
                if (willCancel) {
                    willCancel = false;
                    //上滑取消
                    listener.onRecordCancel();
                } else {
                    listener.onRecordSend();
                }
                //恢复原态
                v.setSelected(false);
                // Clearing the hint before dismissing leaves the reused popup in its normal look
                // for the next recording.
                hideCancelHint();
                hideRecording();
                break;
        }
        return true;
    }

    @Override
    public void setVolumeLevel(int level) {
        if (recordingIndicator != null) {
            recordingIndicator.setVolume(level);
        }
    }
}

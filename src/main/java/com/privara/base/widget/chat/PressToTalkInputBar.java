/*
 * Input bar without emoji or more buttons: the send button is always shown, and the voice button
 * toggles between the text field and a press-to-talk area. Clicks and the IME send action reach
 * the ChatPanelListener through onClick and onEditorAction. Touches on the talk area run a press,
 * slide-up-to-cancel and release sequence whose indicator is a VoiceRecordWindow created on the
 * first press. No text watcher is registered, so button visibility never follows the field's
 * contents.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.App;
import com.privara.R;
import com.privara.libs.utils.DeviceUtils;
import com.privara.tools.ToastUtils;

public class PressToTalkInputBar implements View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener, ChatInputView {
    private View barView = null;
    private ChatPanelListener listener = null;
    private ImageView voiceBtn = null;
    private EmojiEditText inputEdit = null;
    private LinearLayout pressToTalkView = null;
    private ImageView keyboardBtn = null;
    /**
     * Null until showRecording first creates it and then reused. Before that, setVolumeLevel and
     * the cancel-hint helpers do nothing.
     */
    private RecordIndicator recordingIndicator = null;

    /**
     * Raw screen Y, in pixels, at ACTION_DOWN, used as the origin for measuring the slide.
     */
    private float startY = 0;
    private static final float SLIDE_THRESHOLD = 100;
    private boolean touching = false;
    private boolean willCancel = false;

    /**
     * Time of the last release or rejected touch. The initial -1 lets the first touch pass the 300
     * ms check.
     */
    private long lastTouchTime = -1L;

    /**
     * True while the text field is visible and false while the talk area is visible. It starts
     * true.
     */
    private boolean voiceMode = true;


    public PressToTalkInputBar(View root, ChatPanelListener l) {
        this.listener = l;

        barView = root.findViewById(R.id.vs_chat_inputbar);
        voiceBtn = (ImageView) barView.findViewById(R.id.iv_voice_btn);
        ImageView faceBtn = (ImageView) barView.findViewById(R.id.iv_face_btn);
        ImageView otherBtn = (ImageView) barView.findViewById(R.id.iv_other_btn);
        pressToTalkView = (LinearLayout) barView.findViewById(R.id.ll_presstotalk);
        TextView sendBtn = (TextView) barView.findViewById(R.id.tv_chat_sendbtn);
        inputEdit = (EmojiEditText) barView.findViewById(R.id.et_input);
        ImageView divider = (ImageView) barView.findViewById(R.id.iv_divider);
        keyboardBtn = (ImageView) barView.findViewById(R.id.iv_keyboard);

        //按住说话模式下隐藏面部图标和加号
        faceBtn.setVisibility(View.GONE);
        otherBtn.setVisibility(View.GONE);
        // Nothing in this class toggles send later, so it stays visible for the life of the bar.
        sendBtn.setVisibility(View.VISIBLE);

        voiceBtn.setOnClickListener(this);
        // otherBtn gets this listener, but onClick has no case for its id, so its clicks do
        // nothing.
        otherBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        barView.findViewById(R.id.iv_keyboard).setOnClickListener(this);

        pressToTalkView.setOnTouchListener(this);
        inputEdit.setOnEditorActionListener(this);
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onInputTouched();
                return false;
            }
        });

        // Without voice, the keyboard button and divider are hidden.
        if (!this.listener.isVoiceEnabled()) {
            keyboardBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVolumeLevel(int level) {
        if (recordingIndicator != null) {
            recordingIndicator.setVolume(level);
        }
    }

    /**
     * Builds the indicator once and reuses it for every later recording.
     */
    private void showRecording() {
        if (recordingIndicator == null) {
            recordingIndicator = new VoiceRecordWindow(barView.getContext());
        }

        recordingIndicator.show();
    }

    /**
     * Does nothing when the mode is unchanged. Unlike the full bar, it leaves the send button
     * untouched, and INVISIBLE keeps the bar's size steady.
     */
    private void setVoiceMode(boolean voiceMode) {
        if (this.voiceMode != voiceMode) {
            this.voiceMode = voiceMode;
            if (voiceMode) {
                inputEdit.setVisibility(View.VISIBLE);
                pressToTalkView.setVisibility(View.INVISIBLE);
                voiceBtn.setImageResource(R.drawable.sl_chatfoot_speak_btn);
            } else {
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
     * Width strictly greater than height counts as landscape, so a square display is treated as
     * portrait.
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

    @Override
    public void setEditText(EmojiEditText edit) {
        // Only the reference is replaced. The editor action and touch listeners set in the
        // constructor remain on the original view.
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
        switch (v.getId()) {
            case R.id.iv_voice_btn: {
                // The listener is notified before the mode flips, so it sees the click regardless
                // of the current mode.
                listener.openVoicePanel();
                listener.hidePanels();
                if (voiceMode) {
                    setVoiceMode(false);
                } else {
                    setVoiceMode(true);
                }
            }
            break;
            case R.id.iv_keyboard: {
                listener.setKeyboardShown(true);
            }
            break;
            case R.id.tv_chat_sendbtn: {
                // The field is cleared before the check. Whitespace-only text is trimmed and
                // refused.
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

    /**
     * Returns true for every action, so non-send IME actions are swallowed. The field is cleared
     * before the blank check, as with the send button.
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
     * The storage check and the debounce apply to every event, including MOVE and UP, and their
     * early false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //存储空间不足
        if (DeviceUtils.getAvailaleSize() < 10) {
            ToastUtils.showShort("存储空间不足！");
            return false;
        }
        // An event within 300 ms of the last release is rejected and restarts the window. A
        // release at t=1000 blocks a touch at 1200, and the next touch must then come after 1500.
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
                // Upward movement gives a negative offset. From startY 800, rawY 760 (-40) clears
                // the hint, and rawY 680 (-120) arms cancel. A zero or positive offset keeps
                // whatever state was already set.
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
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchTime = System.currentTimeMillis();
                if (touching) {
                    touching = false;
                }
                // ACTION_CANCEL shares this block with UP, so it is tested explicitly. An
                // interrupted gesture always cancels, even without an upward slide.
                if (willCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    willCancel = false;
                    //上滑取消
                    listener.onRecordCancel();
                } else {
                    listener.onRecordSend();
                }
                //恢复原态
                v.setSelected(false);
                // Resetting the hint before dismissing means the reused indicator starts in its
                // normal look next time.
                hideCancelHint();
                hideRecording();
                break;
        }
        return true;
    }
}

/*
 * A FrameLayout that holds the chat input bar and the panels below it. Styled attributes choose
 * the default bar, in its press-to-talk or full form, or the speed bar; the foot panel and the
 * option panel are inflated from ViewStubs on first use. Emoji clicks from the foot panel arrive
 * here and are written into the EmojiEditText, while other events go to the InputListener.
 * Whenever a panel opens or closes, updateSoftInputMode switches the host window between panning
 * and resizing for the keyboard.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.privara.R;

import java.util.Map;

/**
 * 输入条<br>
 * 输入条控件对话面板元素，包括输入框，表情面板，拍照面板等
 */
public class InputBar extends FrameLayout implements EmojiGridView.EmojiClickListener,
        ChatPanelListener {

    public interface InputListener {

        void onPanelStatusChanged(int status);

        void onStartRecording();

        void onCancelRecording();

        void onSendRecording();

        void onPhotoTabChanged(String tabName);

        void onSendText(String text);

        void onInputShown();

        void onPickImage(boolean useCamera);
    }

    private final static int MODE_DEFAULT = 1;// 默认的输入条
    private final static int MODE_SPEED = 2;// 快速输入条
    private int panelType = MODE_DEFAULT;
    private boolean startCollapsed = false;
    /**
     * Set when the text field is touched and cleared by resetState; while it is set, the slide
     * animations between the bar and the option panel are skipped.
     */
    private boolean inputActive;// 是否可以操作输入
    /**
     * Tracks whether the soft keyboard was last asked to show; isPanelOpen reports it.
     */
    private boolean softInputVisible = false;

    private InputMethodManager inputMethodManager = null;// 软键盘管理操作类
    private Window hostWindow = null;// 当前对话所依赖Activity的Window

    private ChatInputView chatBar = null;// 输入条操作接口
    private EmojiEditText inputEditText = null;// 输入框
    private boolean useAlternateBar = false;// 是否使用Push To Talk实现

    private InputListener inputListener = null;// 输入事件处理

    public InputBar(Context context) {
        super(context);
        init();
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the collapsed start, 1 the bar mode, 2 the alternate
        // bar. They must be stored before init, which reads them; the one-argument constructor
        // keeps the defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.inputbar,
                -1, 0);
        panelType = a.getInt(1, MODE_DEFAULT);
        startCollapsed = a.getBoolean(0, false);
        useAlternateBar = a.getBoolean(2, false);
        a.recycle();
        init();
    }

    private void init() {
        Context context = getContext();
        inflate(context, R.layout.pt_chatbar, this);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Builds the emoji table now, before any emoji text is parsed or any panel page is built.
        EmojiManager.getInstance(context);
        switch (panelType) {
            case MODE_DEFAULT:
                initDefaultBar();
                break;
            case MODE_SPEED:
                initSpeedBar();
                break;
        }
        if (startCollapsed) {
            setKeyboardShown(false);
        }
    }

    private void initDefaultBar() {
        // The guard keeps the ViewStub from being inflated twice, which a ViewStub does not allow.
        if (chatBar == null) {
            ViewStub barStub = (ViewStub) findViewById(R.id.vs_chat_inputbar);
            barStub.inflate();
            if (useAlternateBar) {
                chatBar = new PressToTalkInputBar(this, this);
            } else {
                chatBar = new FullChatInputBar(this, this);
            }
        }
        inputEditText = chatBar.getEditText();
        chatBar.getRootView().setVisibility(VISIBLE);
    }

    private void initSpeedBar() {
        if (chatBar == null) {
            ViewStub barStub = (ViewStub) findViewById(R.id.vs_speed_inputbar);
            barStub.inflate();
            chatBar = new SpeedInputBar(this, this);
        }
        inputEditText = chatBar.getEditText();
        chatBar.getRootView().setVisibility(VISIBLE);
    }

    private void updateSoftInputMode() {
        // The foot panel must exist because its state decides the mode; without a window from
        // setWindow nothing changes.
        ensureFootPanel();
        if (hostWindow != null) {
            if (footPanel.isPanelOpen()) {
                hostWindow
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                hostWindow
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    private FootPanel footPanel = null;

    private void ensureFootPanel() {
        if (footPanel == null) {
            ViewStub panelStub = (ViewStub) findViewById(R.id.vs_foot_panel);
            panelStub.inflate();
            // This bar is both the parent view searched for the panel's children and the InputBar
            // whose listener the photo picker uses.
            footPanel = new FootPanel(this, this);
            // Routes emoji and delete clicks from every grid page back to onEmojiSelected and
            // onDeleteClick.
            footPanel.setEmojiClickListener(this);
        }
    }

    private OptionPanel optionPanel = null;

    private void ensureOptionPanel() {
        if (optionPanel == null) {
            ViewStub optionStub = (ViewStub) findViewById(R.id.vs_option_panel);
            optionStub.inflate();
            optionPanel = new OptionPanel(this, this);
        }
    }

    @Override
    public void onDeleteClick() {
        // A down and up pair of DEL events goes through the edit text's cached input connection,
        // so it deletes as a backspace key would; that connection must already have been created.
        inputEditText.getInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        inputEditText.getInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onOptionSelected(int optionType) {
        if (inputListener != null) {
            inputListener.onPanelStatusChanged(optionType);
        }
    }

    @Override
    public void onEmojiSelected(int drawableId, String emoji) {
        // Wraps the code in brackets, the form buildEmojiText matches: "smile" becomes "[smile]"
        // at the cursor.
        inputEditText.setEmojiText("[" + emoji + "]");
    }

    // 添加表情items方法，供外部调用
    public void addIconItem(Context context, Map<String, View> iconViewMap, String string) {
        // The foot panel must already have been created by one of the show methods.
        footPanel.addIconView(context, iconViewMap, string);
    }

    @Override
    public void replaceText(String text) {
    }

    @Override
    public void setKeyboardShown(boolean resetSoftStatus) {
        ensureOptionPanel();
        // With true the change is animated, and only while input is inactive; with false the
        // visibilities are swapped at once, as init does for a collapsed start.
        if (resetSoftStatus) {
            if (!inputActive) {
                chatBar.setKeyboardIcon(true);
                startAnimation(new PanelSlideAnimation(InputBar.this,
                        optionPanel.getPanel(), chatBar.getRootView()));
            }
        } else {
            chatBar.getRootView().setVisibility(View.INVISIBLE);
            optionPanel.getPanel().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInputTouched() {
        // openVoicePanel clears the foot panel first, so the second soft input update below sees
        // it hidden and picks resize mode before the keyboard is shown.
        openVoicePanel();// 收起底部面板
        inputActive = true;
        softInputVisible = true;
        updateSoftInputMode();
        if (inputListener != null) {
            inputListener.onInputShown();
        }
        inputEditText.requestFocus();
        inputMethodManager.showSoftInput(inputEditText, 0);

    }

    public void setBarStyle(int volumne) {
        if (chatBar != null) {
            chatBar.setVolumeLevel(volumne);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (inputListener != null) {
            inputListener.onSendText(message);
        }
    }

    @Override
    public void setPanelVisible(boolean resetSoftInput) {
        ensureOptionPanel();
        if (resetSoftInput) {
            if (!inputActive) {
                chatBar.setKeyboardIcon(false);
                startAnimation(new PanelSlideAnimation(this, chatBar.getRootView(),
                        optionPanel.getPanel()));
            }
        } else {
            chatBar.getRootView().setVisibility(View.VISIBLE);
            optionPanel.getPanel().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void openVoicePanel() {
        // Updating first also creates the foot panel, which clearPanel on the next line needs; the
        // mode is chosen from the state before clearing.
        updateSoftInputMode();
        footPanel.clearPanel();
        requestLayout();
        chatBar.setActive(false);
    }

    @Override
    public void hidePanels() {
        softInputVisible = false;
        // Only the keyboard is hidden here; the foot panel is left as it is.
        if (inputEditText != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void showEmojiPanel() {
        ensureFootPanel();
        // The tab is shown before the mode update so the new emoji state selects pan mode.
        footPanel.showTab("emoji");
        updateSoftInputMode();
        chatBar.setActive(true);
    }

    @Override
    public void showOptionPanel() {
        ensureFootPanel();
        footPanel.showTab("photo");
        updateSoftInputMode();
        chatBar.setActive(true);
    }

    @Override
    public void showMorePanel() {
        ensureFootPanel();
        // hideTab for the photo tab still opens the photo picker and sets the photo state, so pan
        // mode is chosen below.
        footPanel.hideTab("photo");
        updateSoftInputMode();
        chatBar.setActive(true);
    }

    public InputListener getInputListener() {
        return inputListener;
    }

    @Override
    public int getPanelStatus() {
        // Reports STATE_HIDDEN until the foot panel has been created.
        if (footPanel != null) {
            return footPanel.getPanelState();
        } else {
            return FootPanel.STATE_HIDDEN;
        }
    }

    public void resetState() {
        // Clears the active flag so later panel toggles animate again, then hides the keyboard and
        // the foot panel.
        inputActive = false;
        hidePanels();
        openVoicePanel();
    }

    @Override
    public boolean isPanelOpen() {
        return softInputVisible;
    }

    @Override
    public void onRecordStart() {
        if (inputListener != null) {
            inputListener.onStartRecording();
        }
    }

    @Override
    public void onRecordCancel() {
        if (inputListener != null) {
            inputListener.onCancelRecording();
        }
    }

    @Override
    public void onRecordSend() {
        if (inputListener != null) {
            inputListener.onSendRecording();
        }
    }

    @Override
    public boolean isVoiceEnabled() {
        return startCollapsed;
    }

    @Override
    public boolean isFaceEnabled() {
        return useAlternateBar;
    }

    public void showBar() {
        setVisibility(VISIBLE);
        onInputTouched();
    }

    public void hideBar() {
        resetState();
        setVisibility(GONE);
    }

    public void setContent(String content) {
        if (chatBar != null) {
            chatBar.setText(content);
        }
    }

    public void setInput(EmojiEditText inputEditText) {
        this.inputEditText = inputEditText;
        // The chat bar must already exist; afterwards both hold the same edit field.
        this.chatBar.setEditText(inputEditText);
    }

    public void setOnInputListener(InputListener inputlistener) {
        this.inputListener = inputlistener;
    }

    public void setWindow(Window window) {
        // Without a window, updateSoftInputMode leaves the soft input mode untouched.
        this.hostWindow = window;
    }
}

/*
 * Shows a small centered status window added straight to the WindowManager, either as a panel over
 * an Activity's window or, when built with only a Context, as a toast-type window. show displays
 * text with the loading view hidden and removes the window after 2.4 seconds, while showDirect
 * leaves it up until dismiss or showAndDismiss removes it. The showing and dismissing flags gate
 * the show paths, so while either is set new show requests are dropped. When the Activity's decor
 * view has no window token yet, the request is stored and replayed by showPending once a token
 * exists.
 */
package com.wellezo.base.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellezo.base.widgit.LoadingAnimView;
import com.privara.R;

/**
 * Base progress popup.
 */
public class LoadingPopup {

    /**
     * Null when built from a plain Context; the token lookups that read it run only for the panel
     * type, which that constructor never selects.
     */
    private final Activity activity;
    private Context context;

    private DisplayMetrics displayMetrics;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;

    private View contentView;
    private LoadingAnimView loadingView;
    private TextView messageView;

    /**
     * showing means a window is added or being added; dismissing means a timed removal is queued.
     * pendingShow marks a request deferred for a missing token, and showAfterToken picks which
     * method showPending replays.
     */
    private boolean showing = false;
    private boolean pendingShow = false, showAfterToken=false;
    private boolean dismissing = false;

    private String message;

    /**
     * @see Context#getSystemService(String)
     */
    public LoadingPopup(Activity activity) {
        this.activity=activity;
        initWindow(activity);
        // A panel window must carry the Activity window's token, which is fetched lazily at show
        // time because the decor view may not be attached yet.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    /**
     * @see Context#getSystemService(String)
     */
    public LoadingPopup(Context context) {
        this.activity=null;
        initWindow(context);
        // Without an Activity there is no token to borrow, so the toast type is used and the token
        // stays null.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    }

    /**
     * Rounds dp to the nearest pixel: 16dp at density 1.5 gives 24 + 0.5 = 24.5, truncated to 24.
     */
    private int dpToPx(float dips) {
        return (int) (dips * displayMetrics.density + 0.5f);
    }

    private void initWindow(final Context context) {
        this.context = context;

        displayMetrics = context.getResources().getDisplayMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not touchable and not focusable, so touches and key input go to the windows underneath
        // while the popup is up.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }

    /**
     * Builds a fresh view tree on each display; the removal paths null these references, so views
     * are not reused.
     */
    private void createView() {
        contentView = View.inflate(context, R.layout.wellezo_pp_progress, null);
        ((LinearLayout) contentView).setGravity(Gravity.CENTER);
        contentView.setPadding(dpToPx(16.0f), dpToPx(10.0f), dpToPx(16.0f), dpToPx(10.0f));

        loadingView = (LoadingAnimView) contentView.findViewById(R.id.la_pb);
        messageView = (TextView) contentView.findViewById(R.id.tv_msg);
    }

    /**
     * Dismiss progress popup window.
     */
    public void dismiss() {
        pendingShow = false;
        message = null;
        if (showing && !dismissing) {
            // With a circle count below one, removal waits 800 ms with dismissing set, so show
            // calls are refused meanwhile; otherwise the window is removed at once.
            if (loadingView.getCircleCount() < 1) {
                dismissing = true;
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissing = false;
                        showing = false;
                        try {
                            if (loadingView != null) {
                                loadingView.stopAnimation();
                                windowManager.removeView(contentView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        contentView = null;
                        loadingView = null;
                        messageView = null;
                    }
                }, 800L);
            } else {
                showing = false;
                try {
                    loadingView.stopAnimation();
                    windowManager.removeView(contentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                contentView = null;
                loadingView = null;
                messageView = null;
            }
        }
    }

    /**
     * Show progress popup window.
     *
     * @param message the text displayed.
     */
    public void show(String message) {
        // A request during display or during a queued removal is dropped, not queued.
        if (showing || dismissing) {
            return;
        }

        if (layoutParams.token == null && layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        }

        // Still no token means the Activity window is not attached; the text is kept, and
        // showPending must be called later to display it.
        if (layoutParams.token == null && layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
            this.message = message;
            showAfterToken = true;
            pendingShow = true;
            return;
        }

        createView();

        // This path shows the text alone, hiding the loading animation.
        loadingView.setVisibility(View.GONE);

        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setText("");
        }

        try {
            // dismissing is set together with showing so dismiss and further shows do nothing
            // until the 2.4-second auto-removal below clears both.
            showing = true;
            dismissing = true;

            windowManager.addView(contentView, layoutParams);
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissing = false;
                    showing = false;
                    windowManager.removeView(contentView);
                    contentView = null;
                    loadingView = null;
                    messageView = null;
                }
            }, 2400L);
        } catch (Exception e) {
            // If addView throws, both flags are cleared so the popup can be shown again.
            showing = false;
            dismissing = false;
            e.printStackTrace();
        }
    }

    /**
     * Replays a deferred show or showDirect once the token can be fetched; does nothing if nothing
     * is pending or the token is still null, so call it after the Activity's window is attached.
     */
    public void showPending() {
        if (layoutParams.token == null && layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        }
        if (layoutParams.token == null || !pendingShow) {
            return;
        }
        pendingShow = false;
        if (showAfterToken) {
            show(message);
        } else {
            showDirect(message);
        }
    }

    /**
     * Shows the text without hiding the loading view and with no timer; removal is left to dismiss
     * or showAndDismiss.
     */
    public void showDirect(String message) {
        if (showing || dismissing) {
            return;
        }
        // Token lookup applies only with an Activity; the toast-type popup goes straight to
        // display.
        if (layoutParams.token == null && activity != null) {
            if (layoutParams.token == null && layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            }

            if (layoutParams.token == null && layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                this.message = message;
                showAfterToken = false;
                pendingShow = true;
                return;
            }
        }
        showing = true;
        createView();

        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setText("");
        }

        try {
            windowManager.addView(contentView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a visible popup into a message-only one and removes it after 1.5 seconds; does nothing
     * unless a popup is showing and not already being removed, but any deferred request is
     * cancelled either way.
     */
    public void showAndDismiss(String message) {
        pendingShow = false;
        this.message = null;
        if (showing && !dismissing) {
            loadingView.setVisibility(View.GONE);
            this.messageView.setText(message);
            // showing is cleared now while dismissing stays set until removal, so show calls are
            // still refused for those 1.5 seconds and dismiss becomes a no-op.
            dismissing = true;
            showing = false;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissing = false;
                    windowManager.removeView(contentView);
                    contentView = null;
                    loadingView = null;
                    messageView = null;
                }
            }, 1500L);
        }
    }
}

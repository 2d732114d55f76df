/*
 * Download button view that mirrors a DownloadTask on a ProgressButton. bind reconciles the task's
 * stored status with what is installed, then passes it to a DownloadStateHandler. That handler's
 * display hooks redraw the button, and its action hooks start, pause, resume, install or launch. A
 * click passes an optional ClickGuard, then a network check on the first click only, then
 * performAction on the handler. The view is also the task's DownloadListener, so progress, finish
 * and error callbacks redraw it. When a DownloadProgressHolder is attached, progress is also, or
 * instead, reported to it.
 */
package com.privara.tools.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.R;
import com.privara.activity.more.download.DownloadProgressHolder;
import com.privara.base.widget.ProgressButton;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.Analytics;
import com.privara.tools.MemoryUtils;
import com.privara.tools.ToastUtils;

public class DownloadButtonLayoutV2 extends RelativeLayout implements DownloadListener {

    private DownloadTask task;
    private ProgressButton progressButton;
    private DownloadManager2 downloadManager = null;
    private Context context;
    /**
     * Label for the INSTALLED state. onInstalled reads it on each refresh, so a value set through
     * setLaunchStr appears on the next refresh into INSTALLED.
     */
    private String launchStr = "启动";
    private OnClickListener onClickCallBack = null;
    /**
     * Cleared by the first startWithNetworkCheck, so the network check runs at most once for each
     * view instance.
     */
    private boolean needConfirm = true;
    /**
     * Optional holder set by bindWithCallback; when present, several hooks send progress and
     * status text to it.
     */
    private DownloadProgressHolder progressCallback;
    private LaunchBlocker launchBlocker = null;
    private ClickGuard clickGuard;
    private DownloadStateHandler stateHandler;

    public interface LaunchBlocker {
        boolean shouldBlock();
    }

    public interface ClickGuard {
        boolean allowClick();
    }

    public DownloadButtonLayoutV2(Context context) {
        super(context);
        init(context);
    }

    public DownloadButtonLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadButtonLayoutV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.download_btn_layoutv1, null);

        progressButton = ((ProgressButton) root.findViewById(R.id.pbtn));
        progressButton.setBackgroundResource(R.drawable.sl_bg_5dp_blue);

        progressButton.setRound(ViewUtils.dp2px(5));
        progressButton.setOnClickListener(new ButtonClickListener());

        root.setFocusable(false);
        addView(root);
        initStateHandler();
    }

    private void initStateHandler() {
        // Display hooks redraw from the bound task, and all but onNonDownload and onOnline read
        // it, so setState must not run before bind has stored a task.
        stateHandler = new DownloadStateHandler() {

            @Override
            protected void onNonDownload() {
                // setProgress takes a fraction, as the percent / 100 calls elsewhere show, so 1
                // draws a full bar.
                progressButton.setProgress(1);
            }

            @Override
            protected void onOnline() {
                progressButton.setProgress(1);
                progressButton.setText("下载");
            }

            @Override
            protected void onDownloading() {
                progressButton.setProgress(task.getProgressPercent() / 100);
                progressButton.setText(String.format("%s%%", task.getProgressPercent()));
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), "");
                }
            }

            @Override
            protected void onPause() {
                progressButton.setProgress(task.getProgressPercent() / 100);
                progressButton.setText("暂停中");
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), "暂停中");
                }
            }

            @Override
            protected void onPausedError() {
                progressButton.setProgress(task.getProgressPercent() / 100);
                progressButton.setText("暂停中");
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), "暂停中");
                }
            }

            @Override
            protected void onDownloaded() {
                // With a holder attached, the holder gets 100 and the button's bar is left as it
                // was; without one, the bar is filled.
                progressButton.setText("安装游戏");
                if (progressCallback != null) {
                    progressCallback.updateProgress(100, "");
                } else {
                    progressButton.setProgress(1);
                }
            }

            @Override
            protected void onInstalled() {
                progressButton.setProgress(1);
                progressButton.setText(launchStr);
            }

            @Override
            protected void onLaunch() {
                // Launches only if the app name or the extra tag is installed. Apps with id
                // 3396 are never launched from here.
                if (downloadManager.isAppInstalled(task.getAppName()) || downloadManager.isPkgInstalled(task.getExtraTag())) {
                    if (task.getAppId() != 3396) {
                        openInstalledApp();
                    }
                }
            }

            @Override
            protected void onInstall() {
                installApp();
            }

            @Override
            protected void onStartDownload() {
                // performAction calls setState(DOWNLOADING) again after this hook, so
                // onDownloading runs twice for one click.
                ToastUtils.showShort("打开个人中心的下载管理可以查看详情");
                setState(DownloadState.DOWNLOADING);
                DownloadManager2.startTask(task, DownloadButtonLayoutV2.this);
            }

            @Override
            protected void onResumeDownload() {
                DebugLogger.logDebug("DownloadPauseState: 继续下载.");
                // The task is restarted before the state changes. The holder, when present, shows
                // the connecting text; otherwise a toast is shown.
                DownloadManager2.startTask(task, DownloadButtonLayoutV2.this);
                setState(DownloadState.DOWNLOADING);
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), "正在连接...");
                } else {
                    ToastUtils.showShort("下载中，请稍后...");
                }
            }

            @Override
            protected void onPauseDownload() {
                DebugLogger.logDebug("DownloadingState: 暂停下载.");
                // The pause is recorded on the task's status, which updateProgress and bind read
                // later. performAction then sets PAUSE on the handler a second time.
                task.setStatus(DownloadState.PAUSE);
                setState(DownloadState.PAUSE);
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), "暂停中");
                }
            }

        };

    }

    /**
     * A dialog is only possible when the context is an FragmentActivity. Otherwise the message is shown as a
     * toast and no action is performed.
     */
    private void showConfirmDialog(String msg) {
        if (getContext() != null && getContext() instanceof FragmentActivity) {
            new YesNoDialog((FragmentActivity) getContext(), msg) {
                @Override
                public void onYesClick() {
                    // The action is chosen from the handler's current state, not from what it was
                    // when the dialog opened.
                    stateHandler.performAction(task.getStatus());
                    dismiss();
                }

                @Override
                public void onNoClick() {
                    dismiss();
                }
            }.showDialog();
        } else {
            ToastUtils.showShort(msg);
        }
    }

    private void updateProgress(float percent, String extra) {
        // PAUSE and PAUSED_ERR always show the paused label; the other states show the percentage.
        if (task.getStatus() != DownloadState.PAUSE && task.getStatus() != DownloadState.PAUSED_ERR) {
            // While not laid out (width 0), only the text is updated. For example, percent 42.5f
            // sets the bar to 0.425 and the text to "42.5%". The holder gets
            // task.getProgressPercent() rather than this percent argument.
            if (getWidth() != 0) {
                if (progressCallback != null) {
                    progressCallback.updateProgress(task.getProgressPercent(), extra);
                } else {
                    progressButton.setProgress(percent / 100);
                }
            }
            progressButton.setText(String.format("%s%%", percent));
        } else {
            if (progressCallback != null) {
                progressCallback.updateProgress(task.getProgressPercent(), extra);
            } else {
                progressButton.setProgress(percent / 100);
            }
            progressButton.setText("暂停中");
        }
    }

    /**
     * Must be called before any click or task callback, since both read task and downloadManager.
     * Registering this view as listener routes the task's callbacks here.
     */
    public void bind(DownloadTask task) {
        this.task = task;
        task.setListener(this);
        downloadManager = DownloadManager2.getInstance();
        if (!downloadManager.isAppInstalled(this.task.getAppName()) && !downloadManager.isPkgInstalled(task.getExtraTag())) {
            // INSTALLED with nothing installed falls back to DOWNLOADED if the file is still in
            // "Privara/files", otherwise to ONLINE.
            if (DownloadState.INSTALLED == task.getStatus()) {
                DownloadStorage mStorage = DownloadStorage.getInstance(context, "Privara/files");
                if (mStorage.fileExists(this.task.getFileName())) {
                    this.task.setStatus(DownloadState.DOWNLOADED);
                } else {
                    this.task.setStatus(DownloadState.ONLINE);
                }
            }
        } else {
            // For app id 3396, the status is kept only when it is ONLINE, DOWNLOADED, DOWNLOADING
            // or PAUSE. PAUSED_ERR, INSTALLED and NONDOWNLOAD are reset to ONLINE.
            if (this.task.getAppId() == 3396) {
                if (DownloadState.ONLINE != this.task.getStatus() && DownloadState.DOWNLOADED != this.task.getStatus()
                        && DownloadState.DOWNLOADING != this.task.getStatus() && DownloadState.PAUSE != this.task.getStatus()) {
                    this.task.setStatus(DownloadState.ONLINE);
                }
            } else {
                // Any other app found installed is forced to INSTALLED, whatever its stored status
                // was.
                this.task.setStatus(DownloadState.INSTALLED);
            }
        }
        // Runs the display hook for the resolved status.
        stateHandler.setState(this.task.getStatus());
    }

    public void bindWithCallback(DownloadTask task, DownloadProgressHolder progressCallback) {
        // The holder is stored before bind, so the first refresh inside bind already reports to
        // it.
        this.progressCallback = progressCallback;
        bind(task);
    }

    @Override
    public void onProgress(int downloadedSize, int totalSize, String speed) {
        // The byte counts are not used. The percent comes from the task, and the speed string
        // becomes the holder's extra text.
        updateProgress(task.getProgressPercent(), speed);
    }

    @Override
    public void onFinished() {
        DownloadManager2.getInstance().notifyDataChanged();
        // The view switches to DOWNLOADED only if the task's status was already set to DOWNLOADED;
        // otherwise it is left unchanged.
        if (DownloadState.DOWNLOADED == task.getStatus()) {
            stateHandler.setState(DownloadState.DOWNLOADED);
        }

    }

    @Override
    public void onError(int code) {
        // PAUSED_ERR makes the next click take the resume branch of performAction.
        task.setStatus(DownloadState.PAUSED_ERR);
        stateHandler.setState(DownloadState.PAUSED_ERR);
    }

    public void openInstalledApp() {
        DebugLogger.logDebug("DownloadInstalledState: 打开应用.");
        // The package is looked up by app name first, with the extra tag as fallback. If both are
        // empty, or the LaunchBlocker returns true, nothing is launched.
        String pkg = AppUtils.getIntance().getPackName(task.getAppName());
        if (TextUtils.isEmpty(pkg)) {
            pkg = task.getExtraTag();
        }
        if (!TextUtils.isEmpty(pkg) && (launchBlocker == null || !launchBlocker.shouldBlock())) {
            if (task.isNeedsResume()) {
                // Memory is cleaned before launching only for tasks that report they need a
                // resume.
                new MemoryUtils(context).cleanMemory();
            }
            AppUtils.startApp(App.getContext(), pkg);

        }
    }

    public void installApp() {
        DebugLogger.logDebug("DownloadFinishedState: 启动安装.");
        // The analytics event is recorded before the task is handed to the manager.
        Analytics.trackEventWithAttribute(App.getContext(), "downloadClickCountEvent", "开始安装", task.getAppName());
        DownloadManager2.getInstance().installTask(task);
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A ClickGuard returning false drops the click. In NONDOWNLOAD the click is forwarded
            // to onClickCallBack, if one is set, and no download action runs.
            if (clickGuard == null || clickGuard.allowClick()) {
                if (DownloadState.NONDOWNLOAD != stateHandler.getState()) {
                    if (needConfirm) {
                        startWithNetworkCheck();
                    } else {
                        stateHandler.performAction(task.getStatus());
                    }
                } else {
                    if (onClickCallBack != null) {
                        onClickCallBack.onClick(v);
                    }
                }
            }
        }

    }

    private void startWithNetworkCheck() {
        // The flag is cleared before the check, even when no network is found, so every later
        // click acts directly.
        needConfirm = false;
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni == null) {
            ToastUtils.showShort("请先开启网络！");
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            showConfirmDialog("您正在使用数据流量下载游戏，建议开启wifi。确认就继续下载了哦~");
        } else {
            stateHandler.performAction(task.getStatus());
        }
    }

    public void setLaunchStr(String launchStr) {
        this.launchStr = launchStr;
    }

    public String getLaunchStr() {
        return launchStr;
    }

    public void setOnClickCallBack(OnClickListener onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public OnClickListener getOnClickCallBack() {
        return onClickCallBack;
    }

    /**
     * Redraws through the handler without changing the task's status. For example,
     * setMode(NONDOWNLOAD) makes later clicks go to onClickCallBack.
     */
    public void setMode(DownloadState mode) {
        if (stateHandler != null) {
            stateHandler.setState(mode);
        }
    }

    /**
     * 启动应用前的判断。
     * 
     * @param launchAppListener
     */
    public void setLaunchAppListener(LaunchBlocker launchAppListener) {
        this.launchBlocker = launchAppListener;
    }

    public void setBeforeClick(ClickGuard clickGuardForClick) {
        this.clickGuard = clickGuardForClick;
    }

    /**
     * Call this when clicked.
     */
    public void onButtonClick() {
        // Unlike the button's own listener, this skips the ClickGuard and the NONDOWNLOAD check.
        if (needConfirm) {
            startWithNetworkCheck();
        } else {
            stateHandler.performAction(task.getStatus());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also enables or disables the inner button, because it holds the click listener.
        progressButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setText(int resid) {
        progressButton.setText(resid);
    }

    public void setText(String text) {
        progressButton.setText(text);
    }

    public void setTextColor(int color) {
        progressButton.setTextColor(color);
    }

    public void setRound(int round) {
        progressButton.setRound(round);
    }
}

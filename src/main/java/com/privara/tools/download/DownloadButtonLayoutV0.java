/*
 * Draws a download button with an overlaid progress bar and label for one DownloadTask, and turns
 * taps into start, pause, resume, install or launch actions according to the task's state. bind
 * must be called before any tap. It attaches this view as the task's listener, reconciles the
 * stored state with what is installed on the device, and draws the initial look. A first tap goes
 * through a network check, and on mobile data a confirmation dialog, before reaching the state
 * handling in handleClick or triggerDownload. Progress, finish and error callbacks from the task
 * then redraw the view and forward progress to an optional DownloadProgressHolder.
 */
package com.privara.tools.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.R;
import com.privara.activity.more.download.DownloadProgressHolder;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.utils.AppUtils;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

public class DownloadButtonLayoutV0 extends RelativeLayout implements DownloadListener {

    /**
     * Passed to bind; a tap while DOWNLOADING sets the task to PAUSE only when this is false.
     */
    private boolean canPause;

    private Context context;

    /**
     * Full width in pixels used to scale the progress bar. It is set by bind and replaced by the
     * view's own width once the view has been laid out.
     */
    private int progress;

    private DownloadTask downloadTask;

    private Button downloadButton;

    private TextView progressView;

    private TextView percentView;

    /**
     * When false, the progress bar is hidden, the label is left blank, and the button shows the
     * suspend or resume icon instead of the gray background.
     */
    private boolean showProgress;

    /**
     * When true, taps skip all download handling but are still forwarded to onClickCallBack.
     */
    private boolean restrict = false;

    private DownloadManager2 downloadManager = null;

    private DownloadProgressHolder downloadCallback = null;

    private OnClickListener onClickCallBack = null;

    /**
     * Cleared on the first tap, before the network check. Later taps therefore skip the check and
     * the dialog and go straight to handleAction, even if the first tap found no network.
     */
    private boolean firstClick = true;

    /**
     * Records whether the current start came from startConfirmedDownload. If so, the dialog's yes
     * button calls triggerDownload instead of handleAction.
     */
    private boolean confirmed = false;

    public DownloadButtonLayoutV0(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DownloadButtonLayoutV0(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadButtonLayoutV0(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets the bar width as a share of the full width less 5 pixels. For a laid-out width of 305
     * and a percent of 50, the bar is (305 - 5) * 50 / 100 = 150 pixels wide. Does nothing when
     * progress is hidden.
     */
    private void updateProgress(float percent, int isBtnClick) {
        if (!isProgressVisible()) {
            return;
        }
        if (this.getWidth() != 0){
            progress = this.getWidth();
        }
        progressView.setWidth((int) ((progress - 5) * percent / 100));
        // Only tap-driven updates rewrite the label, using the float percent, so 50 shows as 50.0%
        // and replaces the text that updateView just set.
        if (isBtnClick == 1) {
            // 按钮点击设置文字
            percentView.setText(String.format("%s%%", percent));
        }
    }

    /**
     * Sets the background and label first, then either shows and sizes the bar or hides it.
     * isBtnClick is passed through to decide whether the label is rewritten as a percent.
     */
    private void updateView(float percent, String text, int backgroundResID, int isBtnClick) {
        downloadButton.setBackgroundResource(backgroundResID);
        percentView.setText(text);
        if (isProgressVisible()) {
            progressView.setVisibility(View.VISIBLE);
            updateProgress(percent, isBtnClick);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout unattached and adds it as the only child; the inner button, not this
     * layout, receives taps.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.download_btn_layoutv0, null);
        downloadButton = (Button) view.findViewById(R.id.download_btn);
        progressView = (TextView) view.findViewById(R.id.download_btn_progress);
        percentView = (TextView) view.findViewById(R.id.download_btn_text);
        downloadButton.setOnClickListener(new ButtonClickListener());
        view.setFocusable(false);
        this.addView(view);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!restrict) {
                if (firstClick) {
                    startDownload(false);
                } else {
                    handleAction();
                }
            }
            if (onClickCallBack != null) {
                onClickCallBack.onClick(view);
            }
        }
    }

    /**
     * 刷新下载状态
     */
    private void refreshState(DownloadTask task) {
        // Draws the look for the task's current state without starting or stopping anything;
        // unlisted states leave the view unchanged. Downloading and paused states also push the
        // percent to the progress holder.
        int background = R.drawable.sl_game_download_gray;
        DownloadState currentState = task.getStatus();
        switch (currentState) {
            case ONLINE:
                setButton("下载", R.drawable.sl_game_download_blue);
                break;
            case DOWNLOADING:
                updateView(
                        downloadTask.getProgressPercent(),
                        isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                        isProgressVisible() ? background : R.drawable.ic_suspend, 1);
                if (downloadCallback != null) {
                    downloadCallback.updateProgress(downloadTask.getProgressPercent(), "");
                }
                break;
            case DOWNLOADED:
                setButton("安装游戏", R.drawable.sl_game_download_green);
                break;
            case INSTALLED:
                setButton("启动", R.drawable.sl_game_download_blue);
                break;
            case PAUSE:
            case PAUSED_ERR:
                updateView(downloadTask.getProgressPercent(), isProgressVisible() ? "暂停中" : "",
                        isProgressVisible() ? background : R.drawable.ic_goon, 0);
                if (downloadCallback != null) {
                    downloadCallback.updateProgress(downloadTask.getProgressPercent(), "暂停中");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires the view's context to be a FragmentActivity. Yes resumes through triggerDownload
     * when the start was confirmed, and otherwise through the full handleAction; No only closes
     * the dialog.
     */
    private void showConfirmDialog(final String message){
        new YesNoDialog((FragmentActivity)getContext(),message) {
            @Override
            public void onYesClick() {
                if (confirmed){
                    triggerDownload();
                }else{
                    handleAction();
                }
                dismiss();
            }
            @Override
            public void onNoClick() {
                dismiss();
            }
        }.showDialog();
    }
    
    /**
     * Shows a fixed label and background with percent 0, so a visible bar is reset to zero width.
     */
    private void setButton(final String bt, final int type) {
        updateView(0, bt, type, 0);
        return;
    }
    
    /**
     * With no active network this shows a toast and stops. Wi-Fi and any type other than mobile go
     * straight to handleAction, while mobile data asks for confirmation first.
     */
    private void startDownload(boolean confirm){
        confirmed = confirm;
        firstClick = false;
		final ConnectivityManager connManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo  = connManager.getActiveNetworkInfo();
		if(networkInfo == null){
			ToastUtils.showShort("请先开启网络！");
			return;
		}
        switch (networkInfo.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                handleAction();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                showConfirmDialog("您正在使用数据流量下载游戏，建议开启WiFi。确认就继续下载了哦~");
                break;
            default:
                handleAction();
                break;
        }
    }

    /**
     * Acts on the task's state: ONLINE starts the download, DOWNLOADING may pause it, DOWNLOADED
     * installs, and paused states resume. Starting and resuming pass this view as the listener, so
     * its callbacks keep the display current.
     */
    private void handleClick(DownloadTask task) {
        int background = R.drawable.sl_game_download_gray;
        DownloadState currentState = task.getStatus();
        switch (currentState) {
            case ONLINE:
                // 触发下载动作
                DebugLogger.logDebug("DownloadTriggerState: 触发下载。");
                DownloadManager2.startTask(downloadTask, this);
                updateView(
                        downloadTask.getProgressPercent(),
                        isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                        isProgressVisible() ? background : R.drawable.ic_suspend, 1);
                ToastUtils.showShort("打开个人中心的下载管理可以查看详情");
                break;
            case DOWNLOADING:
                if (!canPause) {
                    // 启动暂停操作
                    DebugLogger.logDebug("DownloadingState: 暂停下载.");
                    downloadTask.setStatus(DownloadState.PAUSE);
                    updateView(downloadTask.getProgressPercent(), isProgressVisible() ? "暂停中"
                            : "", isProgressVisible() ? background : R.drawable.ic_goon, 0);
                }
                // The holder is told the download is paused whether or not the task's state was
                // changed above.
                if (downloadCallback != null) {
                    downloadCallback.updateProgress(downloadTask.getProgressPercent(), "暂停中");
                }
                break;
            case DOWNLOADED:
                // 启动安装动作
                DebugLogger.logDebug("DownloadFinishedState: 启动安装.");
                Analytics.trackEventWithAttribute(App.getAppContext(), "downloadClickCountEvent",
                        "开始安装", downloadTask.getAppName());
                DownloadManager2.getInstance().installTask(downloadTask);
                break;
            case PAUSE:
            case PAUSED_ERR:
                DebugLogger.logDebug("DownloadPauseState: 继续下载.");
                DownloadManager2.startTask(downloadTask, this);
                updateView(
                        downloadTask.getProgressPercent(),
                        isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                        isProgressVisible() ? background : R.drawable.ic_suspend, 1);
                // Without a holder, the user gets a toast instead of the connecting label.
                if (downloadCallback != null) {
                    downloadCallback.updateProgress(downloadTask.getProgressPercent(), "正在连接...");
                } else {
                    Toast.makeText(context, "下载中，请稍后...", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * An app found installed, by name or by the package in the extra tag, is launched, with the
     * extra tag as the fallback package. The task with app id 3396 goes to handleClick instead, as
     * does any task that is not installed. Needs bind to have set downloadManager.
     */
    private void handleAction() {
        if (downloadManager.isAppInstalled(downloadTask.getAppName()) || downloadManager.isPkgInstalled(downloadTask.getExtraTag())) {
            if (downloadTask.getAppId() != 3396 ){
                DebugLogger.logDebug("DownloadInstalledState: 打开应用.");
                String packName = AppUtils.getIntance().getPackName(downloadTask.getAppName());
                if (packName == null) {
                    packName = downloadTask.getExtraTag();
                }
                if (packName != null) {
                    AppUtils.startApp(App.getAppContext(), packName);
                }
            }else {
                handleClick(downloadTask);
            }
        } else {
            handleClick(downloadTask);
        }
    }
    
    /**
     * Narrower than handleClick: only ONLINE starts and paused states resume, so a confirmed start
     * never pauses, installs or launches.
     */
    private void triggerDownload(){
        int background = R.drawable.sl_game_download_gray;
        DownloadState currentState = downloadTask.getStatus();
        switch (currentState) {
            case ONLINE:
                // 触发下载动作
                DebugLogger.logDebug("DownloadTriggerState: 触发下载。");
                DownloadManager2.startTask(downloadTask, this);
                updateView(
                        downloadTask.getProgressPercent(),
                        isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                        isProgressVisible() ? background : R.drawable.ic_suspend, 1);
                ToastUtils.showShort("打开个人中心的下载管理可以查看详情");
                break;
            case PAUSE:
            case PAUSED_ERR:
                DebugLogger.logDebug("DownloadPauseState: 继续下载.");
                DownloadManager2.startTask(downloadTask, this);
                updateView(downloadTask.getProgressPercent(),
                        isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                        isProgressVisible() ? background : R.drawable.ic_suspend, 1);
                if (downloadCallback != null) {
                    downloadCallback.updateProgress(downloadTask.getProgressPercent(), "正在连接...");
                } else {
                    Toast.makeText(context, "下载中，请稍后...", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    
    private boolean isProgressVisible() {
        return showProgress;
    }

    /**
     * Ignored while the task is paused, so progress arriving after a pause does not redraw over
     * the paused look. Otherwise the holder gets the speed text and the view gets the percent.
     */
    @Override
    public void onProgress(int downloadedSize, int totalSize, String speed) {
        if (downloadTask.getStatus() == DownloadState.PAUSE
                || downloadTask.getStatus() == DownloadState.PAUSED_ERR) {
            return;
        }
        if (downloadCallback != null) {
            downloadCallback.updateProgress(downloadTask.getProgressPercent(), speed);
        }
        updateView(downloadTask.getProgressPercent(),
                isProgressVisible() ? downloadTask.getProgressPercent() + "%" : "",
                isProgressVisible() ? R.drawable.sl_game_download_gray : R.drawable.ic_suspend, 1);
    }

    /**
     * progress seeds the bar width used until the view has been laid out, and the task's listener
     * is replaced by this view.
     */
    public void bind(DownloadTask task, DownloadProgressHolder downloadCallback, int progress,
            boolean showProgress, boolean canPause) {
        this.downloadTask = task;
        this.progress = progress;
        this.showProgress = showProgress;
        this.downloadCallback = downloadCallback;
        this.downloadTask.setListener(this);
        this.canPause = canPause;
        downloadManager = DownloadManager2.getInstance();
        // A task recorded as INSTALLED whose app is no longer on the device falls back to
        // DOWNLOADED when its file is still in storage, and to ONLINE otherwise. Other states are
        // kept.
        if (!downloadManager.isAppInstalled(downloadTask.getAppName())
                && !downloadManager.isPkgInstalled(downloadTask.getExtraTag())) {
            if (DownloadState.INSTALLED == task.getStatus()) {
                // 检查文件是否存在，如果不存在就设置成在线状态
                if (DownloadStorage.getInstance(context, "Privara/files").fileExists(
                        task.getFileName())) {
                    downloadTask.setStatus(DownloadState.DOWNLOADED);
                } else {
                    downloadTask.setStatus(DownloadState.ONLINE);
                }
            }
        } else { // 包名已安装
            // Installed on the device: app id 3396 is reset to ONLINE unless it is already online,
            // downloaded, downloading or paused; every other task is marked INSTALLED.
            if (downloadTask.getAppId() == 3396){
                if (DownloadState.ONLINE != downloadTask.getStatus() && DownloadState.DOWNLOADED != downloadTask.getStatus()
                    && DownloadState.DOWNLOADING != downloadTask.getStatus() && DownloadState.PAUSE != downloadTask.getStatus()) {
                    downloadTask.setStatus(DownloadState.ONLINE);
                }
            }else {
                downloadTask.setStatus(DownloadState.INSTALLED);
            }
        }
        // Drawn after the state fix-up so that the first render matches the reconciled state.
        refreshState(downloadTask);
    }

    public boolean isRestricted() {
        return this.restrict;
    }

    /**
     * Only a task that ended in DOWNLOADED changes the view; the manager is notified in every
     * case.
     */
    @Override
    public void onFinished() {
        DownloadManager2.getInstance().notifyDataChanged();
        DownloadState currentState = downloadTask.getStatus();
        if (DownloadState.DOWNLOADED == currentState) {
            if (downloadCallback != null) {
                downloadCallback.updateProgress(100, "");
            } else {
                updateProgress(100, 1);
            }
            setButton("安装游戏", R.drawable.sl_game_download_green);
        }
    }

    /**
     * Any error is treated as a pause, so a later tap resumes the download.
     */
    @Override
    public void onError(int msg) {
        downloadTask.setStatus(DownloadState.PAUSED_ERR);
        updateView(downloadTask.getProgressPercent(), isProgressVisible() ? "暂停中" : "",
                isProgressVisible() ? R.drawable.sl_game_download_gray : R.drawable.ic_goon, 0);
        if (downloadCallback != null) {
            downloadCallback.updateProgress(downloadTask.getProgressPercent(), "暂停中");
        }
    }

    public void install() {
        // 启动安装动作
        DebugLogger.logDebug("DownloadFinishedState: 启动安装.");
        Analytics.trackEventWithAttribute(App.getAppContext(), "downloadClickCountEvent",
                "开始安装", downloadTask.getAppName());
        DownloadManager2.getInstance().installTask(downloadTask);
    }

    /**
     * Unlike handleAction, this has no fallback to the extra tag, so nothing happens when the app
     * name has no known package.
     */
    public void openApp() {
        // 启动打开动作
        DebugLogger.logDebug("DownloadInstalledState: 打开应用.");
        String packName = AppUtils.getIntance().getPackName(downloadTask.getAppName());
        if (packName != null) {
            AppUtils.startApp(App.getAppContext(), packName);
        }
    }

    /**
     * Programmatic counterpart of a tap, but it does not call onClickCallBack. The first call
     * still runs the network check, where Wi-Fi goes to handleAction and the dialog's yes goes to
     * triggerDownload. Later calls go straight to triggerDownload.
     */
    public void startConfirmedDownload() {
        if (!restrict) {
            if (firstClick) {
                startDownload(true);
            } else {
                triggerDownload();
            }
        }
    }

    public OnClickListener getOnClickCallBack() {
        return onClickCallBack;
    }

    public void setOnClickCallBack(OnClickListener onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public void setRestrict(boolean isRestrict){
        this.restrict = isRestrict;
    }

}

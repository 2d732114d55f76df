/*
 * Download button view with two faces: a single text button for idle states, and a downloading
 * panel with a progress bar and status text. bind stores the display options, makes this view the
 * task's listener, adjusts the status from an install check and calls refreshState to pick the
 * face. A click goes through a network check on the first click only. handleClick then either
 * launches an installed app or switches on the task status to start, pause, resume or install.
 * Progress and finish callbacks update the bar or, when one is attached, a DownloadProgressHolder.
 */
package com.privara.tools.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;
import com.privara.activity.more.download.DownloadProgressHolder;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.utils.AppUtils;
import com.privara.tools.ToastUtils;

public class DownloadButtonPercent extends LinearLayout implements DownloadListener {

    private DownloadTask task;
    private ProgressBar progressBar;
    private DownloadManager2 downloadManager = null;
    private Context context;
    private boolean showPercent;
    private TextView cycleButton, statusText;
    private LinearLayout downloadingLayout;
    private boolean needConfirm = true;
    private DownloadProgressHolder progressCallback = null;
    /**
     * When true, a click while DOWNLOADING leaves the task status and the panel unchanged.
     */
    private boolean autoPause;

    public DownloadButtonPercent(Context context) {
        super(context);
        init(context);
    }

    public DownloadButtonPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadButtonPercent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.download_btn_percent, null);
        // The root is inflated without a parent, so it is given explicit full-size params before
        // being added.
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout downloadBtn = ((LinearLayout) root.findViewById(R.id.download_btn_t));
        downloadingLayout = ((LinearLayout) root.findViewById(R.id.downloading_layout));
        cycleButton = ((TextView) root.findViewById(R.id.download_cycle_btn));
        progressBar = (ProgressBar) root.findViewById(R.id.download_progress_t);
        progressBar.setEnabled(false);
        statusText = ((TextView) root.findViewById(R.id.download_text_t));
        // Clicks are taken on the download_btn_t container, not on the cycle button or the
        // progress bar.
        downloadBtn.setOnClickListener(new PercentClickListener());
        addView(root);

    }

    private void handleClick() {
        // Only the app name is checked here, not the extra tag. Apps with id 3396 always go
        // through the state switch.
        if (downloadManager.isAppInstalled(task.getAppName())) {
            if (task.getAppId() != 3396) {
                String pkg = AppUtils.getIntance().getPackName(task.getAppName());
                // If no package name is found, the click does nothing. The app is started with the
                // view's own context.
                if (pkg != null) {
                    AppUtils.startApp(context, pkg);
                }
            } else {
                handleStateClick(task);
            }
        } else {
            handleStateClick(task);
        }
    }

    // status 1 also refreshes the percentage text
    private void updateProgress(float progress, int status) {
        // Does nothing unless showPercent is set. With status 1 and progress 37f, the bar gets 37
        // and the text reads "下载37.0%", because a float is formatted by %s.
        if (showPercent) {
            progressBar.setProgress((int) progress);
            if (status == 1) {
                statusText.setText(String.format("下载%s%%", progress));
            }
        }
    }

    private boolean isShowPercent() {
        return showPercent;
    }

    private void updateStatus(float progress, String text, int status) {
        // The text is set first. With showPercent and status 1, updateProgress then overwrites it
        // with the percentage format.
        statusText.setText(text);
        if (showPercent) {
            progressBar.setVisibility(VISIBLE);
            updateProgress(progress, status);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    private class PercentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (needConfirm) {
                startWithNetworkCheck();
            } else {
                handleClick();
            }
        }

    }

    private void refreshState(DownloadTask task) {
        // Only the DOWNLOADING and PAUSE cases show the panel. States without a case, such as
        // PAUSED_ERR, leave both faces as they were.
        switch (task.getStatus()) {
        case ONLINE:
            setDownloadingVisible(false);
            cycleButton.setText("下载游戏");
            break;
        case DOWNLOADING:
            setDownloadingVisible(true);
            // Without showPercent, the bar is hidden and the status text is empty.
            updateStatus(this.task.getProgressPercent(), isShowPercent() ? this.task.getProgressPercent() + "%" : "",
                    1);
            if (progressCallback != null) {
                progressCallback.updateProgress(this.task.getProgressPercent(), "正在连接...");
            }
            break;
        case PAUSE:
            setDownloadingVisible(true);
            updateStatus(this.task.getProgressPercent(), isShowPercent() ? "暂停中" : "", 0);
            if (progressCallback != null) {
                progressCallback.updateProgress(this.task.getProgressPercent(), "暂停中");
            }
            break;
        case DOWNLOADED:
            setDownloadingVisible(false);
            cycleButton.setText("安装游戏");
            break;
        case INSTALLED:
            setDownloadingVisible(false);
            cycleButton.setText("启动游戏");
            break;
        }
    }

    /**
     * Must run before any click, since handleClick reads downloadManager. Only the app name is
     * checked here, and a task that is not installed keeps its stored status.
     */
    public void bind(DownloadTask task, DownloadProgressHolder progressCallback, boolean showPercent, boolean autoPause) {
        this.task = task;
        this.showPercent = showPercent;
        this.progressCallback = progressCallback;
        task.setListener(this);
        this.autoPause = autoPause;
        downloadManager = DownloadManager2.getInstance();
        if (downloadManager.isAppInstalled(this.task.getAppName())) {
            if (this.task.getAppId() == 3396) {
                // For app id 3396, the status is kept only when it is ONLINE, DOWNLOADED,
                // DOWNLOADING or PAUSE; any other status becomes ONLINE.
                if (DownloadState.ONLINE != this.task.getStatus() && DownloadState.DOWNLOADED != this.task.getStatus()
                        && DownloadState.DOWNLOADING != this.task.getStatus() && DownloadState.PAUSE != this.task.getStatus()) {
                    this.task.setStatus(DownloadState.ONLINE);
                }
            } else {
                this.task.setStatus(DownloadState.INSTALLED);
            }
        }
        refreshState(this.task);
    }

    private void startWithNetworkCheck() {
        // Cleared before the check, even with no network, so later clicks go straight to
        // handleClick.
        needConfirm = false;
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni == null) {
            ToastUtils.showShort("请先开启网络！");
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            showConfirmDialog("您正在使用数据流量下载游戏，建议开启WiFi。确认就继续下载了哦~");
        } else {
            handleClick();
        }
    }

    private void showConfirmDialog(String msg) {
        // Requires the view's context to be an FragmentActivity.
        new YesNoDialog((FragmentActivity) getContext(), msg) {
            @Override
            public void onYesClick() {
                // The action is decided when Yes is pressed, from the status the task has then.
                handleClick();
                dismiss();
            }

            @Override
            public void onNoClick() {
                dismiss();
            }
        }.showDialog();
    }

    @Override
    public void onProgress(int downloadedSize, int totalSize, String speed) {
        // The holder, when attached, takes the update in place of the bar; the speed becomes its
        // extra text.
        if (progressCallback != null) {
            progressCallback.updateProgress(task.getProgressPercent(), speed);
        } else {
            updateProgress(task.getProgressPercent(), 1);
        }
    }

    @Override
    public void onFinished() {
        DownloadManager2.getInstance().notifyDataChanged();

        // Only a task whose status was already set to DOWNLOADED switches to the install face.
        if (DownloadState.DOWNLOADED == task.getStatus()) {
            if (progressCallback != null) {
                progressCallback.updateProgress(task.getProgressPercent(), "");
            } else {
                updateProgress(task.getProgressPercent(), 1);
            }
            setDownloadingVisible(false);
            cycleButton.setText("安装游戏");
        }

    }

    @Override
    public void onError(int code) {
    }

    public void setTextAndContent(String progressStr) {
        // Sets only the status text. With showPercent, the bar is also reset to 0, and status 0
        // keeps the given text.
        updateStatus(0, progressStr, 0);
    }

    private void handleStateClick(DownloadTask task) {
        // Switches on the parameter but acts on the field; handleClick passes the field, so both
        // are the same task.
        switch (task.getStatus()) {
        case ONLINE:
            DownloadManager2.startTask(this.task, this);
            updateStatus(this.task.getProgressPercent(), isShowPercent() ? this.task.getProgressPercent() + "%" : "",
                    1);
            ToastUtils.showShort("打开侧边栏里的下载管理可以查看详情");
            setDownloadingVisible(true);
            break;
        case DOWNLOADING:
            // Without autoPause, the status becomes PAUSE and the panel shows the paused label.
            // The holder gets the paused label in either case.
            if (!this.autoPause) {
                this.task.setStatus(DownloadState.PAUSE);
                updateStatus(this.task.getProgressPercent(), isShowPercent() ? "暂停中" : "", 0);
            }
            if (progressCallback != null) {
                progressCallback.updateProgress(this.task.getProgressPercent(), "暂停中");
            }
            setDownloadingVisible(true);
            break;
        case PAUSE:
            DownloadManager2.startTask(this.task, this);
            updateStatus(this.task.getProgressPercent(), isShowPercent() ? this.task.getProgressPercent() + "%" : "",
                    1);
            if (progressCallback != null) {
                progressCallback.updateProgress(this.task.getProgressPercent(), "正在连接...");
            } else {
                // A toast is shown only when no holder will show the connecting text.
                Toast.makeText(context, "下载中，请稍后...", Toast.LENGTH_SHORT).show();
            }
            setDownloadingVisible(true);
            break;
        case DOWNLOADED:
            DownloadManager2.getInstance().installTask(this.task);
            setDownloadingVisible(false);
            cycleButton.setText("安装游戏");
            break;
        case INSTALLED:
            // Installed apps are launched from handleClick, so this case has nothing to do.
            break;
        }
    }

    private void setDownloadingVisible(boolean b) {
        // Exactly one of the panel and the cycle button is visible after each call.
        if (b) {
            downloadingLayout.setVisibility(View.VISIBLE);
            cycleButton.setVisibility(View.GONE);
        } else {
            downloadingLayout.setVisibility(View.GONE);
            cycleButton.setVisibility(View.VISIBLE);
        }
    }
}

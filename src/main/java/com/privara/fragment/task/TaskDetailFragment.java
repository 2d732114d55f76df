/*
 * Shows the detail page of one task: a header with icon, title, remaining count and kind label, an
 * HTML body in a web view, a list of selectable rewards, and one action button whose mode, text
 * and enabled state depend on the task kind (getAmount 13, 14 or 15) and its status. The task
 * either comes from setTask before onActivityCreated or is fetched by taskLoader on resume using
 * the "taskId" argument. Either way, bindTask fills the views and later calls showRewards. Button
 * clicks pass allowClick, then onActionClick, which uses getTaskState to choose a download or
 * install step or the kind-specific flow: chooseRewardAndStart and joinTask enroll, then
 * takePartInTask runs the share, screenshot or timed trial path. selectedRewardKey is the state
 * that the reward list and these flows share.
 */
package com.privara.fragment.task;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.base.widget.DividerLinearLayout;
import com.privara.base.widget.dialog.CopyShareDialog;
import com.privara.fragment.share.AwardSelectPopup;
import com.privara.fragment.share.TaskScreenshotPopup;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.ShareInfo;
import com.privara.game.state.Attachment;
import com.privara.game.order.Order;
import com.privara.game.order.Reward;
import com.privara.game.order.TrialSession;
import com.privara.module.share.ShareResultRequest;
import com.privara.module.share2.ShareMenu;
import com.privara.module.share2.SharePopup;
import com.privara.module.task.TaskActionScheduler;
import com.privara.module.task.TaskDetailScheduler;
import com.privara.module.task.TrialTaskManager;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.AppWebviewHelper;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadButtonLayoutV2;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;
import com.wellezo.activity.debug.DebugLogger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment itself acts as the button's click callback, launch listener and before-click guard,
 * and as the download manager's data listener; onActivityCreated wires all of these to this
 * instance.
 */
public class TaskDetailFragment extends LoadingFragment implements View.OnClickListener,
        VideoEnabledWebView.OnSizeChangeListener, DownloadButtonLayoutV2.ClickGuard,
        DownloadButtonLayoutV2.LaunchBlocker, DownloadManager2.DataChangeListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView remainingView;
    private TextView tagView;

    private DividerLinearLayout rewardsLayout;
    private DownloadButtonLayoutV2 downloadButton;
    private VideoEnabledWebView webView;
    private View rootView;

    private ImageLoader imageLoader;
    private DisplayImageOptions iconOptions;
    private DisplayImageOptions rewardOptions;
    private DisplayImageOptions plainOptions;

    private ShareInfo shareInfo;
    /**
     * Starts true so that the first onResume does not refetch a task that was already given by
     * setTask; every later resume refetches.
     */
    private boolean needsRefresh = true;
    /**
     * Null until setTask or a loader result arrives; most methods below dereference it without a
     * check, so they may only run once a task has been bound.
     */
    private Order task = null;
    private TaskDetailScheduler taskLoader;

    /**
     * Label of the chosen reward. It is set when a single reward is auto-picked, from the
     * selection popup, from a tapped reward row, or from claimed flags while showRewards runs, and
     * it is sent with attendTask.
     */
    private String selectedRewardKey = null;
    /**
     * Filled lazily in onActivityCreated; the trial paths read and write local trial records
     * through it.
     */
    private TrialTaskManager taskStore = null;

    /**
     * Codes returned by getTaskState and compared in onActionClick and the button setters; the
     * comment above getTaskState gives their meanings.
     */
    private final int noneState = -1;
    private final int incompatibleState = 1;
    private final int installedState = 2;
    private final int downloadedState = 3;
    private final int downloadState = 5;

    /**
     * Reuses the manager's existing download for the attachment type, or creates one and copies
     * fields in: label to icon URL, path to app name, thumbnail to extra tag, and mime type to
     * download URL. When there is no positive game id but there is a path, the app id becomes the
     * negated absolute hash of the path. For example, type 0 with path "x" (hashCode 120) gives
     * appId -120, so every id derived this way is at most zero.
     */
    private DownloadTask buildDownloadTask(Attachment attachment) {
        DownloadTask task = DownloadManager2.getInstance().findTask(attachment.getType(), 0);
        if (task == null) {
            task = DownloadManager2.getInstance().createTask();
            int gameID = attachment.getType();
            String path = attachment.getPath();
            int appId = (!TextUtils.isEmpty(path) && gameID <= 0 ? Math.abs(path.hashCode()) * -1 : gameID);
            task.setAppId(appId);

            task.setIconUrl(attachment.getLabel());
            task.setAppName(attachment.getPath());
            task.setExtraTag(attachment.getThumbnail());
            task.setDownloadUrl(attachment.getMimeType());
            task.setVersionName("v1.0");
            task.setVersionCode(0);
        }
        // Applies to both reused and newly created tasks.
        task.setNeedsResume(true);
        return task;
    }

    /**
     * 初始化数据监听器
     */
    private void initTaskLoader() {
        // The scheduler reports results through onSuccess and onFailed. onSuccess casts the result
        // to Order and forwards it to onLoaded, along with the cache flag.
        taskLoader = new TaskDetailScheduler() {
            @Override
            protected void onSuccess(Object resuleObj, boolean cacheFetch) {
                onLoaded((Order) resuleObj, cacheFetch);
            }

            @Override
            protected void onFailed(int errorCode, String errorMessage) {
                // On failure, the loading calls run only while no task has been bound yet, so a
                // page that is already showing a task keeps it.
                onRetry();
                if (null == task) {
                    showLoading();
                    hideLoading();
                }
            }

            // Runs only while the host activity is alive, so a late response cannot touch the
            // views of a finished page. The parameter shadows the field, so the qualified name is
            // needed to store it.
            protected void onLoaded(Order task, boolean cacheFetch) {
                if (BaseActivity.isActivityAlive(getActivity())) {
                    onRetry();
                    showNetworkError();
                    finishPage();

                    TaskDetailFragment.this.task = task;
                    bindTask(TaskDetailFragment.this.task);
                }
            }
        };
    }

    /**
     * Returns the login check from UserCenter for the current activity; onActionClick and
     * takePartInTask only continue when it returns true.
     */
    private boolean isLoggedIn() {
        return UserCenter.getInstance().checkLoginForActivity(getActivity());
    }

    /**
     * With complete info, only the installed and incompatible states switch the button to the
     * non-download "试玩" (trial) mode. Other states leave it as the download button bound in
     * bindTask. Without complete info, it always shows the trial text.
     */
    private void setTrialButton() {
        if (task.hasCompleteInfo()) {
            int taskState = getTaskState();
            if (installedState == taskState || incompatibleState == taskState) {
                downloadButton.setMode(DownloadState.NONDOWNLOAD);
                downloadButton.setText("试玩");
            }
        } else {
            downloadButton.setMode(DownloadState.NONDOWNLOAD);
            downloadButton.setText("试玩");
        }
    }

    /**
     * Same rule as setTrialButton, but with the "截图" (screenshot) text, for screenshot tasks.
     */
    private void setScreenshotButton() {
        if (task.hasCompleteInfo()) {
            int taskState = getTaskState();
            if (installedState == taskState || incompatibleState == taskState) {
                downloadButton.setMode(DownloadState.NONDOWNLOAD);
                downloadButton.setText("截图");
            }
        } else {
            downloadButton.setMode(DownloadState.NONDOWNLOAD);
            downloadButton.setText("截图");
        }
    }

    /**
     * With exactly one reward and none chosen, it is auto-picked only if its kind is 1 or 4 or it
     * has at least one unit in stock; otherwise a toast shows and nothing starts. Kind 14 then
     * opens the screenshot dialog instead of joinTask. With several rewards and no selection, a
     * popup asks for one first. With no rewards, only share tasks (kind 15) go on to join.
     */
    private void chooseRewardAndStart() {
        if (task.getPrices() != null && task.getPrices().size() > 0) {
            if ((task.getPrices().size() == 1) || selectedRewardKey != null) {
                if (selectedRewardKey == null) {
                    Reward reward = task.getPrices().get(0);
                    if ((reward.getKind() == 1
                            || reward.getKind() == 4) || reward.getRewardSource().getStock() >= 1) {
                        selectedRewardKey = reward.getLabel();
                    } else {
                        ToastUtils.showLong("奖励没有库存了，请稍后再试");
                        return;
                    }
                }

                if (14 == task.getAmount()) {
                    showRewardDialog();
                } else {
                    joinTask();
                }
            } else {
                AwardSelectPopup popup = new AwardSelectPopup(getActivity(), getView(), -1);
                popup.setData(task.getPrices(), new AwardSelectPopup.OnAwardSelectedListener() {
                    @Override
                    public void onAwardSelected(int position) {
                        // A negative position means the popup closed without a choice, so nothing
                        // is started.
                        if (position >= 0) {
                            selectedRewardKey = task.getPrices().get(position).getLabel();
                            if (14 != task.getAmount()) {
                                joinTask();
                            } else {
                                showRewardDialog();
                            }
                        }
                    }
                });
                popup.show();
            }
        } else {
            if (15 == task.getAmount()) {
                joinTask();
            }
        }
    }

    /**
     * Keeps the button disabled while the screenshot popup is open. It is re-enabled through
     * updateButtonState on dismiss, or directly when an upload fails; after a successful upload it
     * stays disabled and updateTaskStatus moves the task to status 101.
     */
    private void showRewardDialog() {
        downloadButton.setEnabled(false);
        BaseActivity activity = (BaseActivity) getActivity();
        TaskScreenshotPopup screenshotPopup = new TaskScreenshotPopup(activity, selectedRewardKey, task) {
            @Override
            public void onUploadFinished() {
                downloadButton.setEnabled(false);
                onRetry();
                updateTaskStatus();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // While an upload is still running after dismiss, the button stays disabled so
                // that a second upload cannot start.
                if (isUploading()) {
                    downloadButton.setEnabled(false);
                } else {
                    updateButtonState(task.getStatus());
                }
                onRetry();
            }
        };
        screenshotPopup.setUploadListener(new TaskScreenshotPopup.UploadListener() {

            @Override
            public void onUploadStart() {
                showEmpty();
            }

            @Override
            public void onUploadResult(boolean sucessed) {
                onRetry();
                if (sucessed) {
                    showRewards(task);
                } else {
                    downloadButton.setEnabled(true);
                }
            }
        });
        screenshotPopup.show();
        // Disabled again after show, in case showing the popup changed the button state.
        downloadButton.setEnabled(false);
    }

    /**
     * Joins only when a reward is chosen or the task is a share task (which has no rewards). On
     * success it marks the matching reward as claimed, redraws the rewards, stamps the trial start
     * time for kind 13, sets the local status to 2, and goes straight into takePartInTask. This
     * means one tap both enrolls and starts the task.
     */
    private void joinTask() {
        if (selectedRewardKey != null || 15 == task.getAmount()) {
            downloadButton.setEnabled(false);
            showEmpty();
            new TaskActionScheduler() {
                @Override
                protected void onSuccess(Object resultO, boolean cacheObject) {
                    onCompleted((Boolean) resultO, cacheObject);
                }

                @Override
                protected void onFailed(int resultCode, String resultDesc) {
                    downloadButton.setEnabled(true);
                    onRetry();
                    // For result code 503 the server's own message is shown; every other failure
                    // gets the generic "participation failed" text.
                    if (503 == resultCode) {
                        ToastUtils.showShort(resultDesc);
                    } else {
                        ToastUtils.showShort("任务参与失败");
                    }
                }

                protected void onCompleted(Boolean resultO, boolean cacheObject) {
                    downloadButton.setEnabled(true);
                    onRetry();
                    List<Reward> prices = task.getPrices();
                    if (prices != null && prices.size() > 0) {
                        for (int i = 0; i < prices.size(); i++) {
                            Reward reward = prices.get(i);
                            // Matches by label, so each reward with the selected label is marked
                            // as claimed.
                            if (reward.getLabel().equals(selectedRewardKey)) {
                                reward.setClaimed(true);
                            }
                        }
                        showRewards(task);
                    }
                    if (13 == task.getAmount()) {
                        resolveTaskRecord().setStartTime(System.currentTimeMillis());
                    }
                    task.setStatus(2);
                    takePartInTask();
                }
            }.attendTask(UserCenter.getCurrentUid(), task.getName(), selectedRewardKey);
        }
    }

    /**
     * Rejects the click only when the state is unknown (-1) and the task is neither a screenshot
     * nor a share task. For non-share tasks with a game id or a known state, the download state 5
     * starts the download, 3 installs, and 1 shows the channel-incompatible toast; only the
     * installed case (or a task without a game) falls through to the status switch. Example: kind
     * 13, state 2, status 0 leads to chooseRewardAndStart.
     */
    private void onActionClick() {
        int taskState = getTaskState();
        if (-1 != taskState || 15 == task.getAmount() || 14 == task.getAmount()) {
            if (15 != task.getAmount() && (task.getGameInfoId() > 0 || -1 != taskState)) {
                if (downloadState == taskState) {
                    downloadButton.onButtonClick();
                    return;
                } else if (downloadedState == taskState) {
                    downloadButton.installApp();
                    return;
                } else if (incompatibleState == taskState) {
                    ToastUtils.showShort("渠道不兼容,请卸载后重新下载安装！");
                    return;
                }
            }

            if (isLoggedIn()){
                switch (task.getStatus()) {
                    // Status -4 marks a trial that timed out. The stale local record is dropped
                    // first, so that the retry starts a fresh session.
                    case -4:
                        syncCachedTask();
                        chooseRewardAndStart();
                        break;
                    case 0:
                        chooseRewardAndStart();
                        break;
                    case 1:
                    // Statuses 1, 2 and 100 mean the user has already joined, so the reward choice
                    // is skipped.
                    case 2:
                    case 100:
                        takePartInTask();
                        break;
                    default:
                        break;
                }
            }
        } else {
            ToastUtils.showShort("任务信息不完整，稍后再试");
        }
    }

    /**
     * Removes the local record only for trial tasks, and only when the store holds one for this
     * task name.
     */
    private void syncCachedTask() {
        // 如果本地记录已经存在，就删除掉
        if (13 == task.getAmount() && null != taskStore.getTaskById(task.getName())) {
            taskStore.removeTask(UserCenter.getCurrentUid(), task.getName());
        }
    }

    /**
     * Dispatches on kind after logging an analytics event with the kind as its attribute. For
     * trials (13) it first makes sure a local session exists, then either submits completion if
     * the session has ended, reopens the installed app while the session is still valid, or
     * reports a timeout to the server.
     */
    private void takePartInTask() {
        int amount = task.getAmount();

        Analytics.trackEventWithAttribute(getActivity(), "takePartInTask", "参与类型", amount + "");

        if (isLoggedIn()) {
            switch (amount) {
                case 15: {
                    handleShareTask();
                } break;
                case 14: {
                    showRewardDialog();
                    break;
                }

                case 13: {
                    TrialSession session = resolveTaskRecord();
                    if (null != taskStore.getTaskById(task.getName())) {
                        // An existing record is refreshed with the session from resolveTaskRecord,
                        // which also carries the task kind as its status code.
                        taskStore.updateStatus(UserCenter.getCurrentUid(), session);
                    } else {
                        // 没有本地记录时新建一条，开始时间提前5秒
                        session.setStartTime(System.currentTimeMillis() - 5 * 1000);
                        taskStore.addTask(UserCenter.getCurrentUid(), session);
                    }

                    if (session.isEnded()) {
                        submitTaskCompletion();
                        return;
                    }

                    // This check is reached only when the session has not ended: a valid session
                    // reopens the game, and any other session is handled as a timeout.
                    if (session.isStillValid()) {
                        downloadButton.openInstalledApp();
                    } else {
                        showEmpty();
                        downloadButton.setEnabled(false);
                        new TaskActionScheduler() {

                            @Override
                            protected void onSuccess(Object resultObj, boolean cached) {
                                onCompleted((Boolean) resultObj, cached);
                            }

                            @Override
                            protected void onFailed(int resultCode, String resultDesc) {
                                onRetry();
                                downloadButton.setEnabled(true);
                                ToastUtils.showLong("您未在规定时间内完成试玩，请重新试玩该任务");
                            }

                            protected void onCompleted(Boolean resultObj, boolean cached) {
                                downloadButton.setEnabled(true);
                                ToastUtils.showLong("您未在规定时间内完成试玩，请重新试玩该任务");
                                // In this class hasNetwork shows the loading states and refetches
                                // the task detail, so the page picks up the server's new status
                                // after the timeout.
                                hasNetwork();
                            };
                        }.timeoutTask(UserCenter.getCurrentUid(), task.getName());
                        // 先设置一个值以表示已经超时
                        session.setState(-4);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses the task payload as share info and does nothing when it is not set. A description
     * ending in "##" asks the server for a share code first. Otherwise a description that ends
     * with a code between two "#" signs goes through the copy dialog, and any other description
     * opens the share popup directly.
     */
    private void handleShareTask() {
        shareInfo = (ShareInfo) task.getPayload();
        // 描述以 ## 结尾时先向服务器请求分享码，否则直接弹出
        if (null != shareInfo) {
            if (shareInfo.getDescription().endsWith("##")) {
                showEmpty();
                downloadButton.setEnabled(false);
                new ShareResultRequest() {

                    @Override
                    protected void onFailed(int resultCode, String resultDesc) {
                        // If the share-code request fails, the popup still opens, using the
                        // description unchanged.
                        onRetry();
                        downloadButton.setEnabled(true);
                        new SharePopup(getActivity(), shareInfo) {
                            @Override
                            public void onShared() {
                            }
                        }.show();
                    }

                    @Override
                    protected void onSuccess(Object resultObj, boolean cacheObject) {
                        onShareResult((String) resultObj, cacheObject);
                    }

                    protected void onShareResult(String désc, boolean isCache) {
                        onRetry();
                        downloadButton.setEnabled(true);
                        // Removes every "##" in the description, not only the trailing one, then
                        // appends the returned code. For example, "Join me##" with "ABC123"
                        // becomes "Join meABC123". The result is written back so that the share
                        // popup sends the same text.
                        String shareMsg = shareInfo.getDescription().replace("##", "");
                        shareMsg += désc;
                        shareInfo.setDescription(shareMsg);

                        new CopyShareDialog(getActivity(), shareMsg) {
                            @Override
                            public void onPositiveClick() {
                                new SharePopup(getActivity(), shareInfo) {
                                    @Override
                                    public void onShared() {
                                    }
                                }.show();

                                dismiss();
                            }

                            @Override
                            public void onNegativeClick() {
                                dismiss();
                            }
                        }.showDialog();
                    };
                }.requestShare(UserCenter.getCurrentUid(), shareInfo.getShareUrl(), task.getName());
            } else {
                String content = shareInfo.getDescription();
                // matches() needs the whole text to fit, so the description must end with "#",
                // then at least six letters, digits or underscores, then "#". For example, "Try it
                // #abc123#" matches, while "Try it #abc12#" (five characters) and "Try it" do not.
                Pattern p = Pattern.compile(".*#([a-zA-Z_0-9]{6,}?)#");
                Matcher m = p.matcher(content);

                if (m.matches()) {
                    new CopyShareDialog(getActivity(), content) {
                        @Override
                        public void onPositiveClick() {
                            new SharePopup(getActivity(), shareInfo) {
                                @Override
                                public void onShared() {
                                }
                            }.show();

                            dismiss();
                        }

                        @Override
                        public void onNegativeClick() {
                            dismiss();
                        }
                    }.showDialog();
                } else {
                    new SharePopup(getActivity(), shareInfo) {
                        @Override
                        public void onShared() {
                        }
                    }.show();
                }
            }
        }
    }

    /**
     * Tells the server the trial is finished. On success, updateTaskStatus marks the task as done
     * locally; on a 503 failure the server's message is shown.
     */
    private void submitTaskCompletion() {
        new TaskActionScheduler() {

            @Override
            protected void onSuccess(Object resultO, boolean cacheObject) {
                onCompleted((Boolean) resultO, cacheObject);
            }

            @Override
            protected void onFailed(int resultCode, String resultDesc) {
                onRetry();
                if (503 == resultCode) {
                    ToastUtils.showShort(resultDesc);
                } else {
                    ToastUtils.showShort("任务参与失败");
                }
            }

            protected void onCompleted(Boolean resultO, boolean cacheObject) {
                onRetry();
                updateTaskStatus();
            };
        }.finishTask(UserCenter.getCurrentUid(), task.getName());
    }

    /**
     * Looks up the local trial record by task name. A record is deleted from the database when its
     * description differs from the game attachment's thumbnail value. Without a usable record, the
     * task's own payload is used if it is a TrialSession. The result gets the task kind as its
     * status code and is null when neither source gives a session.
     */
    private TrialSession resolveTaskRecord() {
        TrialSession session = taskStore.getTaskById(task.getName());
        Attachment attachment = task.getGameInfo();
        // 本地记录与当前游戏的包不一致时删除
        if (null != session && !session.getDescription().equals(attachment.getThumbnail())) {
            taskStore.removeFromDatabase(UserCenter.getCurrentUid(), session);
            session = null;
        }

        if (null == session) {
            // 没有本地记录时取任务自带的记录
            if (task.getPayload() != null && task.getPayload() instanceof TrialSession) {
                session = (TrialSession) task.getPayload();
            }
        }

        if (null != session) {
            session.setStatusCode(task.getAmount());
        }
        return session;
    }

    // -1 信息不完整，1 渠道不兼容，2 已安装，3 已下载，5 未下载
    private int getTaskState() {
        AppUtils appInstallInfo = AppUtils.getIntance();
        appInstallInfo.updateLocalApps();
        int flag = noneState;
        DownloadManager2 gameService = DownloadManager2.getInstance();
        Attachment attachment = task.getGameInfo();
        if (!task.hasCompleteInfo()) {
            flag = noneState;
        } else {
            if (!appInstallInfo.hasInstalledPkg(attachment.getThumbnail()) && task.getGameInfoId() != 0) { // 表示未安装
                if (appInstallInfo.hasInstalled(attachment.getPath())) { // 已安装未下载
                    flag = incompatibleState;
                } else if (gameService.findCompleted(attachment.getType(), 0) != null) { // 已下载
                    flag = downloadedState;
                } else {
                    flag = downloadState;
                }
            } else {
                flag = installedState;
            }
        }
        return flag;
    }

    /**
     * Moves trials (13) to status 1000 ("已完成", done) and screenshot tasks (14) to 101 ("待发奖",
     * awaiting reward); other kinds keep their status. The reward list is then redrawn, and status
     * 1000 hides it.
     */
    private void updateTaskStatus() {
        int amount = task.getAmount();
        switch (amount) {
            case 13: {
                task.setStatus(1000);
                updateButtonState(1000);
                break;
            }
            case 14: {
                task.setStatus(101);
                updateButtonState(101);
                break;
            }
        }
        showRewards(task);
    }

    private void bindTask(final Order task) {
        int amount = task.getAmount();
        // The share icon is added only for non-share tasks; share tasks use the main button
        // instead.
        clearRightItems();
        if (15 != amount) {
            addRightIcon(R.drawable.ic_share);
        }

        titleView.setText(task.getDesc());

        // && binds tighter than ||, so the count shows only for status 0, -4 or -7 with a count of
        // at least zero. For example, status 0 with count 3 shows "剩余3份", status 2 hides it, and
        // status 0 with count -1 hides it.
        if (task.getStatus() != 0 && -4 != task.getStatus() && -7 != task.getStatus()
                || task.getRemainingCount() < 0) {
            remainingView.setVisibility(View.GONE);
        } else {
            remainingView.setVisibility(View.VISIBLE);
            remainingView.setText(String.format("剩余%d份", task.getRemainingCount()));
        }

        if (11 == amount || 12 == amount || 13 == amount) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("试玩");
        } else if (14 == amount) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("截图");
        } else if (15 == amount) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("分享");
        } else {
            tagView.setVisibility(View.GONE);
        }

        // The header icon uses rewardOptions, which has the 12dp corner radius.
        imageLoader.displayImage(task.getGameInfo().getLabel(), iconView, rewardOptions);

        // The tag is used as the HTML content.
        webView.loadDataWithBaseURL(null, task.getTag(), "text/html", "utf-8", null);
        Attachment attachment = task.getGameInfo();
        // Binds a download only when both the download URL (mime type) and the app path are
        // present; otherwise the button keeps the non-download mode set in onActivityCreated.
        if (!TextUtils.isEmpty(attachment.getMimeType()) && !TextUtils.isEmpty(attachment.getPath())) {
            DownloadTask taskItem = buildDownloadTask(attachment);
            downloadButton.bind(taskItem);
        }

        updateButtonState(task.getStatus());
        // 延迟显示奖励列表
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.isActivityAlive(getActivity())) {
                    rootView.setBackgroundResource(R.color.gray_f0e);
                    showRewards(task);
                }
            }
        }, 1200);
    }

    /**
     * Reward i is drawn in child i+1 of the layout, and child 0 is left as it is. Existing rows
     * are reused and missing ones are inflated, and rows beyond the reward count are hidden. Kinds
     * 1 and 4, and rewards with stock above zero, are selectable and show a checkbox; out-of-stock
     * goods are drawn with the bordered image options and their rows are disabled. Each row's tag
     * holds its checkbox, and the checkbox's tag holds its Reward, which the click handler reads
     * back.
     */
    private void showRewards(final Order task) {
        if (1000 == task.getStatus()) {
            rewardsLayout.setVisibility(View.GONE);
        } else {
            List<Reward> rewards = task.getPrices();

            if (rewards != null) {
                switch (task.getStatus()) {
                    case -4:
                    case 0:
                        // 只有一个奖励时自动选中
                        if (rewards.size() == 1) {
                            rewards.get(0).setClaimed(true);
                        }
                        break;
                }

                rewardsLayout.setVisibility(View.VISIBLE);

                for (int i = 0, len = rewards.size(); i < len; i++) {
                    Reward reward = rewards.get(i);
                    View rewardLinear = rewardsLayout.getChildAt(i + 1);
                    if (null == rewardLinear) {
                        rewardLinear = View.inflate(getActivity(), R.layout.it_taskreward, null);
                        rewardLinear.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                        rewardsLayout.addView(rewardLinear,
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        rewardLinear.setVisibility(View.VISIBLE);
                    }

                    ImageView awardIcon = (ImageView) rewardLinear.findViewById(R.id.iv_rewardicon);
                    ViewGroup.LayoutParams params = awardIcon.getLayoutParams();
                    params.width = ViewUtils.dp2px(30.0F);
                    params.height= ViewUtils.dp2px(30.0F);
                    awardIcon.setLayoutParams(params);

                    TextView describeTextView = (TextView) rewardLinear.findViewById(R.id.tv_reward_describe);
                    ImageView checkBox = (ImageView) rewardLinear.findViewById(R.id.iv_checkbox);
                    describeTextView.setText(reward.toString());

                    boolean needsVerify = false;
                    if (1 == reward.getKind()) {
                        awardIcon.setImageResource(R.drawable.ic_currency);
                        needsVerify = true;
                    } else if (4 == reward.getKind()) {
                        awardIcon.setImageResource(R.drawable.ic_rmb);
                        needsVerify = true;
                    } else {
                        if (reward.getRewardSource().getStock() > 0) {
                            imageLoader.displayImage(reward.getRewardSource().getIconUrl(), awardIcon, iconOptions);
                            needsVerify = true;
                        } else {
                            imageLoader.displayImage(reward.getRewardSource().getIconUrl(), awardIcon, plainOptions);
                        }
                    }

                    // 已选中的奖励记为当前选择
                    if (reward.isClaimed()) {
                        selectedRewardKey = reward.getLabel();
                    }

                    // 只能选择一个奖励，刷新时重新标记选中项
                    if (selectedRewardKey != null && selectedRewardKey.equals(reward.getLabel())) {
                        reward.setClaimed(true);
                    }

                    rewardLinear.setTag(checkBox);
                    checkBox.setTag(reward);

                    if (needsVerify || reward.isClaimed()) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (reward.isClaimed()) {
                            checkBox.setImageResource(R.drawable.ic_award_selected);
                        } else {
                            checkBox.setImageResource(R.drawable.ic_award_unselect);
                        }

                        if (1 != reward.getKind()
                                && 4 != reward.getKind() && reward.getRewardSource().getStock() < 1) {
                            rewardLinear.setEnabled(false);
                        }

                        if (needsVerify) { // 可选时才响应点击
                            rewardLinear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Selection is allowed only before joining (status 0 or -4).
                                    // The handler clears the claimed flag and checkbox on every
                                    // reward, using the same i+1 child offset, then marks the
                                    // tapped one, which keeps exactly one reward selected.
                                    if (task.getStatus() == 0
                                            || -4 == task.getStatus()) {
                                        ImageView checkBox = (ImageView) v.getTag();
                                        Reward reward = (Reward) checkBox.getTag();
                                        if (reward != null) {
                                            List<Reward> prices = task.getPrices();
                                            for (int j = 0; j < prices.size(); j++) {
                                                prices.get(j).setClaimed(false);
                                                ImageView cb = (ImageView) rewardsLayout.getChildAt(j + 1).getTag();
                                                cb.setImageResource(R.drawable.ic_award_unselect);
                                            }
                                            reward.setClaimed(true);
                                            checkBox.setImageResource(R.drawable.ic_award_selected);
                                            selectedRewardKey = reward.getLabel();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                }

                // Hides rows left over from an earlier, longer reward list instead of removing
                // them, so they can be reused later.
                if (rewards.size() + 1 < rewardsLayout.getChildCount()) {
                    for (int i = rewards.size() + 1; i < rewardsLayout.getChildCount(); i++) {
                        rewardsLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The first switch sets mode and text by kind; the second sets enabled state and, for terminal
     * statuses, overrides the text. For example, kind 15 with status 101 shows "分享" and then
     * "待发奖", disabled. Statuses not listed, such as 100, leave the enabled state as it was.
     */
    private void updateButtonState(int orderStatus) {
        int amount = task.getAmount();
        switch (amount) {
            case 13:
                setTrialButton();
                break;
            case 14: // 截图
                setScreenshotButton();
                break;
            case 15:// 分享
                downloadButton.setMode(DownloadState.NONDOWNLOAD);
                downloadButton.setText("分享");
                break;
        }

        // Statuses -4, 0, 1 and 2 are actionable: they only enable the button and keep the text
        // set by kind.
        switch (orderStatus) {
            case -4:
            case 0:
            case 1:
            case 2:
                downloadButton.setEnabled(true);
                break;

            case 1000:
                downloadButton.setEnabled(false);
                downloadButton.setText("已完成");
                break;
            case -7:
                downloadButton.setEnabled(false);
                downloadButton.setText("没有名额");
                break;

            case 101:
                downloadButton.setEnabled(false);
                downloadButton.setText("待发奖");
                break;

            case 1001:
                downloadButton.setEnabled(false);
                downloadButton.setText("任务失败");
                break;

            case -2:
                downloadButton.setText("未开启");
                downloadButton.setEnabled(false);
                break;
            case -1:
                downloadButton.setText("未开始");
                downloadButton.setEnabled(false);
                break;
            case -3:
                downloadButton.setText("已结束");
                downloadButton.setEnabled(false);
                break;
            case -5:
                downloadButton.setText("已关闭");
                downloadButton.setEnabled(false);
                break;
        }
    }

    /**
     * Download changes may be reported off the main thread, so the rebind is posted to the
     * button's view queue. Unlike bindTask, it rebinds whenever the mime type is present, even if
     * the path is empty.
     */
    @Override
    public void onDataChanged() {
        if (BaseActivity.isActivityAlive(getActivity())) {
            downloadButton.post(new Runnable() {
                @Override
                public void run() {
                    if (task != null && task.getGameInfo() != null) {
                        Attachment attachment = task.getGameInfo();
                        if (!TextUtils.isEmpty(attachment.getMimeType())) {
                            DownloadTask task = buildDownloadTask(attachment);
                            downloadButton.bind(task);
                        }
                        // The DownloadTask variable named task is scoped to the if block, so here
                        // task is the Order field again.
                        updateButtonState(task.getStatus());
                    }
                }
            });
        }

    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so the
     * task is passed with setTask or the "taskId" argument instead.
     */
    public TaskDetailFragment() {

    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fg_task_detail, null);
        return rootView;
    }

    /**
     * Must be called before onActivityCreated for the task to be bound at once; otherwise onResume
     * fetches it by id.
     */
    public void setTask(Order task) {
        this.task = task;
    }

    /**
     * Calls exitApp on the host activity, then returns false.
     */
    @Override
    public boolean shouldBlock() {
        ((BaseActivity) getActivity()).exitApp();
        return false;
    }

    /**
     * Share tasks are always allowed; every other kind needs a SIM card, and a toast explains the
     * refusal.
     */
    @Override
    public boolean allowClick() {
        if (15 == task.getAmount() ||  DeviceUtils.hasSIM()) {
            return true;
        } else {
            ToastUtils.showShort("请安装好SIM卡后参加");
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views are looked up before the listeners and the image options are set, and
        // taskStore and taskLoader are created before bindTask and onResume, because those use all
        // of them.
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        setTitleText("任务详情");
        clearRightItems();
        setBackgroundAlpha(255,false);

        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        remainingView = (TextView) view.findViewById(R.id.tv_label1);
        tagView = (TextView) view.findViewById(R.id.tv_label2);

        webView = (VideoEnabledWebView) view.findViewById(R.id.vw_web);
        new AppWebviewHelper(webView, getActivity());

        webView.setOnSizeChangeListener(this);

        rewardsLayout = (DividerLinearLayout) view.findViewById(R.id.ll_rewards);
        rewardsLayout.setVisibility(View.GONE);
        downloadButton = (DownloadButtonLayoutV2) view.findViewById(R.id.bl_btn);
        downloadButton.setTextColor(getResources().getColor(R.color.white));
        downloadButton.setBackgroundResource(R.drawable.sl_bg_5dp_blue);
        downloadButton.setLaunchAppListener(this);
        downloadButton.setOnClickCallBack(this);
        downloadButton.setMode(DownloadState.NONDOWNLOAD);
        
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == task) {
                    return;
                }
                Attachment game = task.getGameInfo();
                // Opens the game page only for a positive game type; the type doubles as the game
                // id.
                if (game != null && game.getType() > 0) {
                    GameDetailActivity.startGameDetail(getActivity(), game.getType());
                }
            }
        });

        downloadButton.setBeforeClick(this);

        // 初始化器
        imageLoader = ImageLoader.getInstance();
        // iconOptions has a 5dp radius and is used for in-stock reward icons; plainOptions has a
        // border and is used for out-of-stock ones.
        iconOptions = ImageLoaderHelper.stubImageRadiusOptions(-1, ViewUtils.dp2px(5.0F));
        rewardOptions = ImageLoaderHelper.stubImageRadiusOptions(-1, ViewUtils.dp2px(12.0F));
        plainOptions = ImageLoaderHelper.borderedOptions(0.0F, ViewUtils.dp2px(12.0F));

        // Registered here and cleared in onDestroyView, so download events stop once the views are
        // gone.
        DownloadManager2.getInstance().setListener(this);
        if (null == taskStore) {
            taskStore = TrialTaskManager.getInstance();
        }

        initTaskLoader();
        if (null != task) {
            bindTask(task);
        }

        Analytics.trackModuleClick("任务详情");
    }

    @Override
    public void onResume() {
        // Fetches on every resume except the first one after setTask supplied a task. A page
        // without a task fetches each time and needs a "taskId" argument. Example: setTask, then
        // the first resume skips the fetch, and a return from another screen fetches.
        if (!needsRefresh || null == task) {
            String taskId = getArguments().getString("taskId");
            if (null == task) {
                showEmpty();
                hideLoading();
            }
            taskLoader.requestTaskDetail(UserCenter.getCurrentUid(), taskId);
        }
        needsRefresh = false;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        DownloadManager2.getInstance().setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onRightItemClick(int index) {
        if (task != null){
            // Shares the task by its name; the share menu is created with the number 18.
            new ShareMenu(getActivity(), 18, task.getName()).show();
        }
        super.onRightItemClick(index);
    }

    @Override
    public void onClick(View v) {
        // Each click on the action button ends up here, after allowClick has let it through.
        onActionClick();
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // Only logs the new width and height; the old size is ignored.
        DebugLogger.logDebug(w + "," + h);
    }

    @Override
    public boolean hasNetwork() {
        // Refetches the task by the "taskId" argument, then returns the base class's answer, so
        // this method is also used as a reload after a trial times out.
        String taskId = getArguments().getString("taskId");
        showEmpty();
        showNetworkError();  
        hideLoading();
        taskLoader.requestTaskDetail(UserCenter.getCurrentUid(), taskId);
        return super.hasNetwork();
    }
}

/*
 * Polls the device on a background thread to learn which app is in the foreground, and times how
 * long the user keeps a trial task's app open. onCreate sets a repeating alarm that restarts the
 * service, loads the user's trial tasks and starts pollRunnable. monitorForeground loops until
 * destroyed is set: it tracks transitions between unlocked and not-unlocked and resolves the
 * foreground package. trackForegroundApp then starts, accumulates, submits or abandons the current
 * TrialSession. The poll thread only reaches the floating tip through messageHandler, whose
 * messages are handled on the main thread.
 */
package com.privara.service.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.chat.conversation.ConversationCache;
import com.privara.game.order.TrialSession;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.game2.GameManager;
import com.privara.module.task.TaskActionScheduler;
import com.privara.module.task.TrialTaskManager;
import com.privara.module.user.GroupCenter;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;
import com.privara.tools.FloatToast;
import com.privara.tools.ToastUtils;

import java.util.List;

/**
 * 检测前台app
 */
public class AppDetectService extends Service {

    /**
     * 有在进行的任务时，应用仍在前台，刷新间隔
     */
    private static final long POLL_INTERVAL_ACTIVE = 1000;
    /**
     * 如果没有在进行的任务，应用在前台，轮训的间隔
     */
    private static final long POLL_INTERVAL_IDLE = 5000;
    /**
     * Static, so it outlives a destroyed instance and carries over into a restarted service. It
     * holds an app label from appUtils.getName, not a package name, and is "" after an empty
     * label.
     */
    private static String lastForegroundApp = "";
    /**
     * Used only to report an expired task through timeoutTask; the handlers set in onCreate do
     * nothing with the outcome.
     */
    private TaskActionScheduler taskCallback;//提交服务器 回调
    private FloatToast tipDisplay = null;
    /**
     * MSG_TEXT shows text that stays up, MSG_TOAST shows text for arg1 milliseconds, and MSG_CLEAR
     * hides the tip. All three are sent from the poll thread and handled on the main thread.
     */
    private final int MSG_TEXT = 4;
    private final int MSG_TOAST = 6;
    private final int MSG_CLEAR = 5;
    private ActivityManager activityManager = null;
    private PackageManager packageManager = null;
    private GameManager appUsageMonitor = null;
    private TrialTaskManager taskRepository = null;
    private UserCenter userSession = null;
    private AppUtils appUtils = null;
    /**
     * Built in a field initializer while the service is constructed on the main thread, so
     * handleMessage runs there and tipDisplay is only touched from that thread. Returning false
     * lets Handler's own empty handleMessage run as well.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEXT:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String text = (String) msg.obj;
                        tipDisplay.show(text);
                    }
                    break;
                case MSG_TOAST:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String text = (String) msg.obj;
                        tipDisplay.showTimed(text, msg.arg1);
                    }
                    break;
                case MSG_CLEAR:
                    tipDisplay.hide();
                    break;
            }
            return false;
        }
    });
    /**
     * currentTask and taskStartTime are read and written only on the poll thread, since onScreenOn
     * is also called from monitorForeground. currentTask is null when no trial is being timed.
     */
    private TrialSession currentTask = null;
    /**
     * Marks the start of the interval not yet added to the task. It is moved to now whenever time
     * is added, so each interval counts once.
     */
    private long taskStartTime = 0;
    /**
     * volatile because onDestroy sets it on the main thread while the poll thread reads it on
     * every pass.
     */
    private volatile boolean destroyed = false;
    /**
     * Runs the poll loop until the service is destroyed. Any throwable starts the loop again on a
     * new thread, so polling does not stop before that.
     */
    private final Runnable pollRunnable = new Runnable() {
        public void run() {
            try {
                if (appUsageMonitor == null) {
                    appUsageMonitor = GameManager.getInstance();
                }
                monitorForeground();
            } catch (Throwable e) {
                e.printStackTrace();
                new Thread(pollRunnable).start();//出现任何异常，保证轮训线程不会被停止
            }
        }
    };

    /**
     * The prev flags hold the screen state from the previous pass, so onScreenOff and onScreenOn
     * fire only on a change. Every early continue copies the current state into prev first;
     * otherwise the same transition would fire again on the next pass.
     */
    private void monitorForeground() {
        boolean prevScreenOn = DeviceUtils.isScreenOn(getApplicationContext());
        boolean prevScreenLocked = DeviceUtils.isScreenLocked(getApplicationContext());
        // destroyed is checked only at the top of each pass, so one more pass of up to 5 s can run
        // after onDestroy.
        while (!destroyed) {
            pollWait();

            boolean currentScreenOn = DeviceUtils.isScreenOn(getApplicationContext());
            boolean currentScreenLocked = DeviceUtils.isScreenLocked(getApplicationContext());

            // Example: unlocked last pass and locked now calls onScreenOff. Locked last pass and
            // unlocked now calls onScreenOn, which restarts task timing.
            if (isScreenActive(prevScreenOn, prevScreenLocked)) {
                if (!isScreenActive(currentScreenOn, currentScreenLocked)) {
                    onScreenOff();
                }
            } else {
                if (isScreenActive(currentScreenOn, currentScreenLocked)) {
                    onScreenOn();
                }
            }
            // Foreground detection and task timing run only while the screen is on and unlocked,
            // so time spent off or locked is never added.
            if (isScreenActive(currentScreenOn, currentScreenLocked)) {
                String packageName = null;
                String appName = null;
                // On API 20 and above, the first running app process is taken as the foreground
                // one and mapped through its uid to its first package. Older versions read the top
                // entry of the running task list instead.
                if (Build.VERSION.SDK_INT > 19) {
                    List<RunningAppProcessInfo> appProducesList = activityManager.getRunningAppProcesses();
                    if (appProducesList.size() <= 0) {
                        prevScreenOn = currentScreenOn;
                        prevScreenLocked = currentScreenLocked;
                        continue;
                    }
                    RunningAppProcessInfo forProcess = appProducesList.get(0);
                    String[] foregroundapps = packageManager.getPackagesForUid(forProcess.uid);
                    if (null != foregroundapps && foregroundapps.length > 0) {
                        packageName = foregroundapps[0];
                        appName = appUtils.getName(packageName);
                    } else {
                        prevScreenOn = currentScreenOn;
                        prevScreenLocked = currentScreenLocked;
                        continue;
                    }
                } else {
                    List<RunningTaskInfo> lTask = activityManager.getRunningTasks(2);
                    if (lTask.size() <= 0) {
                        prevScreenOn = currentScreenOn;
                        prevScreenLocked = currentScreenLocked;
                        continue;
                    }
                    if (lTask.size() >= 1) {
                        packageName = lTask.get(0).baseActivity.getPackageName();
                        appName = appUtils.getName(packageName);
                    }
                    // When the top task's label equals that one app name and the task beneath it
                    // carries the label last seen in front, the lower task is reported instead.
                    // This keeps the previous foreground app in place while that app is on top.
                    if (appName != null && lTask.size() > 1) {//360手机助手特殊处理
                        String tempPackageName = lTask.get(1).baseActivity.getPackageName();
                        String tempAppName = appUtils.getName(tempPackageName);

                        if ("360手机助手".equals(appName) && tempAppName != null &&
                                tempAppName.equals(lastForegroundApp)) {
                            packageName = tempPackageName;
                            appName = tempAppName;
                        }
                    }
                }


                //更新任务信息
                if (userSession.isLoggedIn()) {
                    trackForegroundApp(packageName);
                } else {
                    // While logged out, a task in progress is dropped without adding its uncounted
                    // time, and the tip is hidden.
                    if (currentTask != null) {
                        currentTask = null;
                        messageHandler.obtainMessage(MSG_CLEAR).sendToTarget();
                    }
                }

                // An empty label resets lastForegroundApp. A new label is logged once and stored,
                // which is the value the label check above compares against on later passes.
                if (TextUtils.isEmpty(appName)) {
                    lastForegroundApp = "";
                } else if (!appName.equals(lastForegroundApp)) {
                    DebugLogger.logDebugTagged("AppDetectService", "前台程序 ==> : " + appName);
                    lastForegroundApp = appName;
                }
            }
            prevScreenOn = currentScreenOn;
            prevScreenLocked = currentScreenLocked;
        }
    }

    /**
     * Runs once per poll while a user is logged in and the screen is active. With no current task,
     * it looks up an active task for the foreground package and either expires it or starts timing
     * it. With a current task, it adds elapsed time in slices and ends the task when the user
     * leaves its app or its time is complete.
     */
    private void trackForegroundApp(String packageName) {
        // 体验中的状态
        if (currentTask != null) {
            long timeNow = System.currentTimeMillis();
            // Milliseconds since taskStartTime, cast to int; a start 1500 ms ago gives 1500.
            int countedTime = (int) (timeNow - taskStartTime);
            //处理倒计时
            if (currentTask.getRetryCountValue() <= 0) {
                // The countdown text is refreshed only while the retry count is 0 or less, so
                // after a failed submission it no longer replaces the failure tip.
                String message = TrialSession.formatRemainingText(currentTask.getTotalTime(), currentTask.getElapsedTime() + countedTime);
                if (!TextUtils.isEmpty(message)) {
                    messageHandler.obtainMessage(MSG_TEXT, message).sendToTarget();
                }
            }
            // 不是当前体验的app
            if (!packageName.equals(currentTask.getDescription())) {
                // 至少时间超过1s
                if (countedTime > 1000) {
                    // The user has left the task app. An interval of 1 s or less is ignored and
                    // the task stays current. A longer one is capped at 30 s, so 45000 ms adds
                    // only 30000, and it is saved before the task is released.
                    if (countedTime > 30000) {
                        countedTime = 30000;
                    }
                    currentTask.addElapsed(countedTime);
                    DebugLogger.logDebug(currentTask.getTip() + "+" + countedTime + "ms");
                    taskRepository.updateTask(userSession.getUid(), currentTask);
                    currentTask.setRetryCount(0);//免得点击状态出错
                    messageHandler.obtainMessage(MSG_CLEAR).sendToTarget();
                    currentTask = null;
                    taskStartTime = 0L;
                }
            } else {
                //判断后台操作应该移除任务的依据
                if (countedTime > 5000 && !currentTask.isEnded()) {
                    // While the task app stays in front, time is committed once 5 s or more has
                    // built up, and taskStartTime moves to now so each slice counts once. A slice
                    // longer than 30 s is capped at 30000 ms.
                    if (countedTime > 30000) {
                        countedTime = 30000;
                    }
                    currentTask.addElapsed(countedTime);//更新进度时都加上多计的时间
                    DebugLogger.logDebug(currentTask.getTip() + "+" + countedTime + "ms");
                    taskRepository.updateTask(userSession.getUid(), currentTask);
                    taskStartTime = timeNow;
                }
                // isEnded is checked again after the add above, so the pass that completes the
                // time is also the pass that submits.
                if (currentTask.isEnded()) {
                    //提交试玩任务
                    if (DeviceUtils.getNetworkType() == -1) {
                        if (currentTask.getRetryCountValue() == 0) {//处理频繁点击的问题
                            NotificationHelper.getInstance().showLinkNotification(
                                    currentTask.getTip() + "的试玩任务提交失败，恢复网络稍后点击参加再试！",
                                    "试玩任务", 24, "" + currentTask.getTitle());
                            ToastUtils.showLong("试玩任务完成无法提交，请确保网络连接稍后再试");
                            messageHandler.obtainMessage(MSG_TOAST, 4000, 0, "任务提交失败").sendToTarget();
                            currentTask.incrementRetryCount();
                        } else if (currentTask.getRetryCountValue() > 4) {
                            messageHandler.obtainMessage(MSG_CLEAR).sendToTarget();
                            taskStartTime = 0;
                            currentTask = null;
                        }
                    } else {
                        // Online, the task goes to onTaskTimeout with its title and description
                        // and is cleared here, so the submission result is not handled in this
                        // service.
                        messageHandler.obtainMessage(MSG_TOAST, 3000, 0, "试玩任务完成,提交中").sendToTarget();
                        currentTask.setRetryCount(0);//防止一直提交中
                        taskRepository.onTaskTimeout(currentTask.getTitle(), currentTask.getDescription());
                        taskStartTime = 0L;
                        currentTask = null;
                    }
                }
            }
        } else {
            // 当前不在体验任务，刚启动
            currentTask = taskRepository.getActiveTask(packageName);
            // An expired session is reported through taskCallback, announced in chat and in a
            // toast, marked with state -4 and saved, then cleared. A session that is still valid
            // starts timing now.
            if (currentTask != null) {
                if (!currentTask.isStillValid()) {
                    taskCallback.timeoutTask(UserCenter.getCurrentUid(), currentTask.getTitle());
                    ChatMessageFactory.sendMessage("您未在规定时间内完成试玩，请重新试玩该任务", true);
                    messageHandler.obtainMessage(MSG_TOAST, 4000, 0, "您未在规定时间内完成试玩，请重新试玩该任务").sendToTarget();
                    currentTask.setState(-4);
                    taskRepository.updateStatus(UserCenter.getCurrentUid(), currentTask);
                    taskStartTime = 0L;
                    currentTask = null;
                } else {
                    // A session with earlier elapsed time shows its remaining text; a fresh
                    // session shows its time limit for 4 s.
                    taskStartTime = System.currentTimeMillis();
                    if (currentTask.getElapsedTime() > 0) {
                        //开始显示倒计时,终端第一次时间显示
                        String remainingMessage = currentTask.getRemainingText();
                        if (!TextUtils.isEmpty(remainingMessage)) {
                            messageHandler.obtainMessage(MSG_TEXT, remainingMessage).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_TOAST, 4000, 0, "请在" + currentTask.getTimeLimitText() + "内完成试玩任务").sendToTarget();
                    }
                }
            }
        }
    }

    private boolean isScreenActive(boolean screenOn, boolean screenLocked) {
        return screenOn && !screenLocked;
    }

    private void onScreenOff() {
        DebugLogger.logDebug("ScreenOff");
    }

    /**
     * Moving taskStartTime to now drops the time the screen was off or locked; for example, 20 s
     * spent locked is not counted.
     */
    private void onScreenOn() {
        DebugLogger.logDebug("ScreenOn");
        if (currentTask != null) {
            taskStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Sleeps 1 s while a task is being timed and 5 s otherwise, which bounds how late a switch
     * away or a finished task is noticed. An interruption only cuts the sleep short.
     */
    private void pollWait() {
        try {
            if (currentTask != null) {
                //有任务执行的情况下轮训间隔
                Thread.sleep(POLL_INTERVAL_ACTIVE);
            } else {
                //没有任务的情况下轮训间隔
                Thread.sleep(POLL_INTERVAL_IDLE);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        super.onCreate();


        // The alarm targets this service every 60000 ms starting now. Each firing calls
        // startService, which reaches onStartCommand and creates the service again if it is not
        // running. ELAPSED_REALTIME does not wake the device.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        int duration = 60000;
        Intent service = new Intent(this, getClass());
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, service, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), duration, pendingIntent);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        tipDisplay = FloatToast.getInstance(this);
        appUtils = AppUtils.getIntance();

        taskRepository = TrialTaskManager.getInstance();
        userSession = UserCenter.getInstance();
        // Tasks for the current uid are loaded before the poll thread starts, so the first
        // getActiveTask can see them.
        taskRepository.loadTasks(userSession.getUid());
        taskCallback = new TaskActionScheduler() {

            @Override
            protected void onSuccess(Object data, boolean isCached) {
                // onSuccess expects a Boolean payload. onResult and onFailed both leave the
                // outcome unused.
                onResult((Boolean) data, isCached);
            }

            protected void onResult(Boolean success, boolean isCached) {

            }

            @Override
            protected void onFailed(int errcode, String errmsg) {

            }
        };

        // Started last, after every field the loop uses has been set.
        new Thread(pollRunnable).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The start
        // intent itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting destroyed ends this instance's poll loop after its current pass; startService is
        // then called for this class again.
        destroyed = true;

        startService(new Intent(App.getInstance(), AppDetectService.class));

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseMemory();
    }

    /**
     * 释放内存
     */
    private void releaseMemory() {
        // Clears the image memory cache plus the user, group and conversation caches. onTrimMemory
        // calls this only for TRIM_MEMORY_COMPLETE and uses the lighter trimCaches for the
        // background and moderate levels.
        trimCaches();
        //clean
        UserCenter.getInstance().clearCaches();
        GroupCenter.getInstance().clear();
        ConversationCache.getInstance().clear();
    }

    /**
     * 清除缓存
     */
    private void trimCaches() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        Log.e("TrimMemory", "level:" + level);
        // Any other level, including the running-low levels, frees nothing.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                trimCaches();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                releaseMemory();
                break;
            default:
                break;
        }
        super.onTrimMemory(level);
    }
}

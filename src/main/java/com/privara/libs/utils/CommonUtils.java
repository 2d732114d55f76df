/*
 * Static Android helpers for hiding or showing the soft keyboard, inspecting the running task,
 * launching other apps or view intents, sharing text and files, checking connectivity, and queuing
 * downloads through the system DownloadManager with a browser fallback. Most helpers take the
 * context or activity they need. The task queries use App's context, and the download bookkeeping
 * goes into PrefsManager's temporary preferences. The package-launch helpers scan installed
 * packages, skip system ones, and report through their boolean result whether an activity was
 * started.
 */
package com.privara.libs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonUtils {

    /**
     * Hides the keyboard using the view's window token. Errors such as a missing service are
     * printed and ignored.
     */
    public static void closeInputKeyboard(View focusView) {
        try {
            InputMethodManager imm = (InputMethodManager) focusView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the package of the top activity in the most recent task. It counts as a home screen
     * when the name contains home or launcher in lower, capitalized or upper case; for example,
     * com.android.launcher3 gives true. No task, or a null task, gives false.
     */
    public static boolean currentIsHome(Context c) {
        ActivityManager activityManager = (ActivityManager)App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
        if(rti!=null && rti.size()>0){
        	ActivityManager.RunningTaskInfo task  = rti.get(0);
        	if(task!=null){
        		String currentHome = task.topActivity.getPackageName();
        		DebugLogger.logDebug("currentHome:" + currentHome);
        		if (!currentHome.contains("home") && !currentHome.contains("Home")
        				&& !currentHome.contains("HOME")
        				&& !currentHome.contains("launcher")
        				&& !currentHome.contains("Launcher")
        				&& !currentHome.contains("LAUNCHER")) {

        		} else {
        			return true;
        		}
        	}
        }
        return false;
    }

    /**
     * Reads package details, including activities, from an apk file that need not be installed.
     */
    public static PackageInfo getApkInfo(String absPath) {
        PackageManager pm = App.getContext().getPackageManager();
        return pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * 设备型号
     */
    public static String getDevicePlatform(){
        return  Build.MODEL;
    }
    /**
     * 获取系统版本号
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    /**
     * 查sdk兼容级别
     */
    public static int getSystemApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns the class of the first activity in the most recent task. At least one running task
     * must exist.
     */
    public static String getTaskRoot() {
        ActivityManager am = (ActivityManager) App.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task  = rti.get(0);
        ComponentName baseActivity = task.baseActivity;
        return baseActivity.getClassName();
    }
    /**
     * 获取最上层activity的类名
     */
    public static String getTopActivity(Context context){
        // Returns the top activity's class name in the most recent task. The empty string comes
        // back only when the task list is null.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if(runningTaskInfos!=null){
            return runningTaskInfos.get(0).topActivity.getClassName();
        }
        return "";
    }

    /**
     * Launches packageName only when it is installed and not flagged as a system app. An empty
     * name or no match returns false, so system apps are never launched here.
     */
    private static boolean gotoApp(Activity activity, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = activity.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                if (info.packageName.equals(packageName)) {
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean gotoQQ(Activity activity) {
        return gotoApp(activity, "com.tencent.mobileqq");
    }

    /**
     * Opens a chat URI built from number and a fixed key, but only when the fixed package is
     * installed as a non-system app. The URI goes to whichever activity handles its scheme.
     */
    public static boolean gotoQQChat(Activity activity, String number) {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (info.packageName.equals("com.tencent.mobileqq")) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number
                        + "&version=1&key=" + "XzgwMDEwMzkxMF8zNTU2MjJfODAwMTAzOTEwXw";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static boolean gotoQQServer(Activity activity, String server) {
        return gotoQQChat(activity, server);
    }

    /**
     * Checks that some activity resolves the URI before starting it. An unhandled scheme then
     * returns false instead of throwing.
     */
    public static boolean gotoViewAction(Activity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null && infos.size() > 0) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Runs the same scan as gotoApp for another fixed package and returns true once its launch
     * intent has been started.
     */
    public static boolean gotoWeixin(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (info.packageName.equals("com.tencent.mm")) {
                Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets focusability at once, then shows or hides the keyboard after a 200 ms delay on the
     * Timer's own thread.
     */
    public static void initSoftInput(final EditText edit, final boolean show) {
        if(show){
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
        }else{
            edit.setFocusable(false);
            edit.setFocusableInTouchMode(false);
        }
        final InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(show){
                    inputManager.showSoftInput(edit, 0);
                }else{
                    inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
                // Cancelling after the single run ends the Timer's background thread.
                timer.cancel();
            }
        }, 200);
    }

    /**
     * A null context or no active network gives false. Otherwise it returns whether the active
     * network is available.
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Compares with the main looper's thread, so the result is true only on the UI thread.
     */
    public static boolean isUIThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private static void openWebbrowser(Context context,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        context.startActivity(intent);
    }


    /**
     * Reads the "_data" column of the cursor's first row, or null when there is no row or no such
     * column. The cursor is closed either way.
     */
    public static String readDataColumn(Cursor cursor) {
        try {
            int column = cursor.getColumnIndex("_data");
            return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Does nothing for a null activity or an empty file name.
     */
    public static void sendFile(Activity activity, String fileName) {
        if (activity != null && !TextUtils.isEmpty(fileName)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
            activity.startActivity(intent);
        }
    }

    /**
     * Nothing is sent for a null activity or empty text.
     */
    public static void sendText(Activity activity, String text) {
        if (activity != null && !TextUtils.isEmpty(text)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(intent);
        }
    }

    /**
     * Sends title and text through the Tencent SDK's send-to-computer call, with a fixed app name
     * and request type. The listener ignores completion, cancel and errors, so the caller never
     * learns the outcome.
     */
    public static void sendTextToQQPC(Activity activity, String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("app_name", "示例应用");
        bundle.putString("title", title);
        bundle.putInt("req_type", 6);
        bundle.putString("description", text);
        Tencent.createInstance("YOUR_QQ_APP_ID", activity).sendToMyComputer(
                activity, bundle, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {
                    }
                });
    }
    
    /**
     * An empty URL only shows a toast. Otherwise the downloads provider's enabled state decides
     * the route: the enabled or default state uses DownloadManager, and any other state opens the
     * URL in a browser. Any exception, including a missing provider package, shows a failure toast
     * and is logged.
     */
    public static void startDownloadService(Context context,String downUrl,String folderName,String fileName,String title,final String desc) {
        if (TextUtils.isEmpty(downUrl)) {
            Toast.makeText(context, "下载地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean useDownloadManager = false;
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            useDownloadManager = (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
            if (useDownloadManager) {
                // The target path under external storage is cleared first, so the path saved below
                // refers to this download and not to an older file.
                String downFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName + "/"+ fileName ;
                File file =new File(downFile);
                if(file.exists()){
                    file.delete();
                }
                DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request requert = new DownloadManager.Request(Uri.parse(downUrl));
                requert.setDestinationInExternalPublicDir(folderName, fileName);
                requert.setTitle(title);
                requert.setDescription(desc);
                // Notification visibility can only be set on API 11 or later; older systems keep
                // their default notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    requert.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                long id = manager.enqueue(requert);
                // Saves the target path and the download id under download_file and download_id
                // for later lookup of this download. commit writes them synchronously.
                PrefsManager.getTmpPrefs().edit().putString("download_file", downFile).putLong("download_id", id).commit();
            } else {
                openWebbrowser(context,downUrl);
            }
        } catch (Exception e) {
            ToastUtils.showShort("下载失败！" + e.getMessage());
            DebugLogger.logErrorWithThrowable(e,e.getMessage());
        }
    }
}

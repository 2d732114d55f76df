/*
 * Puts a shortcut on the launcher by broadcasting the legacy install-shortcut intent. The intent
 * carries a launch intent for the target page with the given extras, a title, and either the given
 * bitmap or the app icon.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privara.tools.ToastUtils;

/**
 * 添加到桌面：为某个页面在桌面上创建快捷方式，点击快捷方式时带着extras打开该页面
 */
public class ImageItem {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * icon为null时使用应用图标
     */
    public static void start(Activity activity, Class<? extends Activity> target, String title, Bundle extras, Bitmap icon) {
        Intent launch = new Intent(activity, target);
        launch.setAction(Intent.ACTION_MAIN);
        if (extras != null) {
            launch.putExtras(extras);
        }

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Asks launchers that honor this extra not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
        }
        activity.sendBroadcast(shortcut);
        // The broadcast returns no result, so this toast appears whether or not the launcher
        // actually added the shortcut.
        ToastUtils.showShort("已添加到桌面");
    }
}

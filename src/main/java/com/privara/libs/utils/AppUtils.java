/*
 * Keeps a cached index of the user-installed (non-system) apps and offers static helpers to
 * launch, uninstall and fetch icons of packages. One lazily created instance holds three
 * collections that updateLocalApps fills together: a label list, a package-to-label map and a
 * label-to-package map. Every lookup reads only this cache, so lookups find nothing until
 * updateLocalApps has run. All instance methods are synchronized on the instance, so a refresh and
 * a lookup never interleave.
 */
package com.privara.libs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.privara.App;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Created on the first getIntance call and reused by every later call.
     */
    private static AppUtils instance;
    private final PackageManager mPackManager;
    /**
     * Labels in install-list order. Duplicate labels are all kept here, while mNameMaps keeps only
     * the last package for each label.
     */
    private final List<String> mAppNames;
    private final Map<String, String> mNameMaps;
    private final Map<String, String> mPackMaps;

    private AppUtils(Context context) {
        mPackManager = context.getPackageManager();
        mNameMaps = new HashMap<String, String>();
        mPackMaps = new HashMap<String, String>();
        mAppNames = new ArrayList<String>();
    }

    /**
     * Builds the instance with App's context on first use; later calls return the same object.
     */
    public static AppUtils getIntance() {
        if (instance == null) {
            instance = new AppUtils(App.getContext());
        }
        return instance;
    }

    /**
     * Returns null when any step fails, because every exception is swallowed. If an apk exists at
     * /data/app/<packname>-1.apk or -2.apk, it builds a separate AssetManager and Resources over
     * that file and reads the icon id from the archive's manifest. Otherwise it falls back to the
     * installed application icon.
     */
    public static Drawable getOriginalIcon(String packname) {
        Drawable d = null;

        try {
            PackageManager pm = App.getContext().getPackageManager();
            File file = new File("/data/app/" + packname + "-1.apk");
            if (!file.exists()) {
                file = new File("/data/app/" + packname + "-2.apk");
            }
            if (file.exists()) {
                // Load the icon straight from the installed apk through a private AssetManager
                Class<?> assetMagIns = Class.forName("android.content.res.AssetManager");
                Constructor<?> assetMagCons = assetMagIns.getConstructor((Class[]) null);
                Object assetMag = assetMagCons.newInstance((Object[]) null);
                Method assetMag_addAssetPathMtd = assetMagIns.getDeclaredMethod("addAssetPath", String.class);
                assetMag_addAssetPathMtd.invoke(assetMag, file.getAbsolutePath());

                Resources res = App.getContext().getResources();
                Class<Resources> resCls = Resources.class;
                // The new Resources reuses the current display metrics and configuration, so the
                // icon id resolves against this screen's density.
                Constructor<?> resCons = resCls.getConstructor(assetMag.getClass(),
                        res.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
                res = (Resources) resCons.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());

                PackageInfo packInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

                d = res.getDrawable(packInfo.applicationInfo.icon);
            } else {
                d = pm.getApplicationIcon(packname);
            }
        } catch (Exception e) {
        }
        return d;
    }

    public static void startApp(Context c, String appPackage) {
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    public static void uninstallApp(Context c, String appPackage) {
        Uri packageURI = Uri.parse("package:" + appPackage);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        c.startActivity(uninstallIntent);
    }

    /**
     * Joins labels with '|'. For example, [Maps, Notes] gives "Maps|Notes" once the trailing
     * separator is deleted. An empty cache gives the empty string.
     */
    public synchronized String getAppNames() {
        if (mAppNames != null && mAppNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String name : mAppNames) {
                sb.append(name).append("|");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns a new list, so callers can change it without touching the cache.
     */
    public synchronized List<String> getApps() {
        List<String> ret = new ArrayList<String>();
        if (mAppNames != null) {
            for (int i = 0; i < mAppNames.size(); i++) {
                ret.add(mAppNames.get(i));
            }
        }
        return ret;
    }

    /**
     * Looks up the label for a package name. A null or unknown package gives null.
     */
    public synchronized String getName(String packName) {
        return packName != null ? mPackMaps.get(packName) : null;
    }

    public synchronized String getPackName(String appName) {
        return mNameMaps.get(appName);
    }

    /**
     * False for null as well as for labels not seen by the last refresh.
     */
    public synchronized boolean hasInstalled(String appName) {
        return appName != null && mNameMaps.containsKey(appName);
    }

    public synchronized boolean hasInstalledPkg(String packName) {
        return packName != null && mPackMaps.containsKey(packName);
    }

    /**
     * Clears all three collections and refills them only from apps whose FLAG_SYSTEM bit is clear.
     * A later app with the same label replaces the earlier entry in mNameMaps. If listing fails,
     * the clears have not run yet, so the old cache stays. If a label fails to load midway, the
     * cache holds only the apps added before it.
     */
    public synchronized void updateLocalApps() {
        try {
            List<ApplicationInfo> info = mPackManager.getInstalledApplications(0);
            mNameMaps.clear();
            mAppNames.clear();
            mPackMaps.clear();
            for (ApplicationInfo appInfo : info) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String name = appInfo.loadLabel(mPackManager).toString();
                    String packName = appInfo.packageName;
                    mAppNames.add(name);
                    mPackMaps.put(packName, name);
                    mNameMaps.put(name, packName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows each beginner guide popup at most once and records that in the records preferences.
 * initPrefs loads the static flags from preferences only on its first call. Each show method calls
 * it, then sets and persists its flag, so later calls and later launches skip the popup.
 */
package com.privara.module.guide;

import android.app.Activity;
import android.content.SharedPreferences;

import com.privara.R;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

/**
 * 新手引导管理类
 * 
 */
public class GuideManager {

    private static boolean sideGuideShown = false;

    private static boolean signGuideShown = false;

    private static SharedPreferences prefs = null;

    public static void initPrefs() {
        if (prefs == null) {
            prefs = PrefsManager.getRecordsPrefs();
            sideGuideShown = prefs.getBoolean("bGuideSide", false);
            signGuideShown = prefs.getBoolean("bGuideSign", false);
        }
    }

    public static void showSideGuide(Activity context) {
        initPrefs();
        // The side guide also needs a logged-in user. Without one nothing is recorded, so the
        // guide can still appear on a later call.
        if (!sideGuideShown && UserCenter.getInstance().isLoggedIn()) {
            new GuidePopup(context, R.layout.pp_guidance_side).show();
            sideGuideShown = true;
            prefs.edit().putBoolean("bGuideSide", true).apply();
        }
    }

    public static void showSignGuide(Activity context) {
        initPrefs();
        if (!signGuideShown) {
            new GuidePopup(context, R.layout.pp_guidance_sign).show();
            signGuideShown = true;
            prefs.edit().putBoolean("bGuideSign", true).apply();
        }
    }

    public static boolean isSideGuideShown() {
        return sideGuideShown;
    }

    public static boolean isSignGuideShown() {
        return signGuideShown;
    }
    
}

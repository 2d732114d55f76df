/*
 * Runs app update checks for one Activity through an AppUpdateScheduler built in the constructor.
 * checkUpdate and checkUpdateSilently set the silent flag before starting a check, and the
 * anonymous callbacks read that flag to decide whether to show toasts. An available update whose
 * download URL passes StringUtils.isValidApkDownloadUrl opens UpdateDialog; any other result
 * clears the hasUpdate and hasUpdateHint record flags.
 */
package com.privara.module.update;

import android.app.Activity;
import android.text.TextUtils;

import com.privara.libs.utils.StringUtils;
import com.privara.module.callback.AppUpdateScheduler;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

public class UpdateChecker {
    private Activity activity = null;
    private AppUpdateScheduler checker = null;
    private boolean silent = false;
    private boolean forceUpdate = false;
    private String message;
    private String downloadUrl;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        setupChecker();
    }

    /**
     * Puts each numbered point on its own line. For example, "1 fixes 2: speed" becomes "\n1.fixes
     * 2: speed" at step 1 and "\n1.fixes \n2.speed" at step 2, and step 3 finds no 3 and returns.
     * Only the first match per number is replaced, and numbering stops at the first missing number
     * or after 19. Null or empty input yields an empty string.
     */
    private String formatNumberedLines(String input) {
        String result = input;
        if (!TextUtils.isEmpty(result)) {
            for (int i = 1; i < 20; i++) {
                String temp = result.replaceFirst(i + "[\\s,，：:]+", "\n" + i + ".");
                //正常情况下会产生替换
                if (temp.equals(result)) {
                    //如果出现无替换，直接返回
                    return result;
                }
                result = temp;
            }
        } else {
            result = "";
        }
        return result;
    }

    private void setupChecker() {
        checker = new AppUpdateScheduler() {

            @Override
            protected void onFailed(int code, String reason) {
                if (!silent) {
                    ToastUtils.showShort("检测失败,请稍后再试!");
                }
            }

            @Override
            protected void onUpdateResult(boolean update, boolean isForce,
                                          String msg, String downUrl) {
                downloadUrl = downUrl;
                if (update && StringUtils.isValidApkDownloadUrl(downloadUrl)) {
                    forceUpdate = isForce;
                    message = formatNumberedLines(msg);
                    downloadUrl = downUrl;
                    UpdateDialog.start(activity, message, downloadUrl, forceUpdate);
                } else {
                    PrefsManager.getRecordsPrefs().edit().putBoolean("hasUpdate", false).putBoolean("hasUpdateHint", false).apply();
                    if (!silent) {
                        ToastUtils.showShort("目前是最新版本");
                    }
                }
            }
        };
    }

    public void checkUpdate() {
        ToastUtils.showShort("版本检测中...");
        // The flag is set before the request so the callbacks, which run when the result arrives,
        // see this call's mode.
        silent = false;
        checker.checkUpdate();
    }

    public void checkUpdateSilently() {
        silent = true;
        checker.checkUpdate();
    }

}

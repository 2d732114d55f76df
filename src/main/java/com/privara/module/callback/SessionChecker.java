/*
 * Polls the server on a background thread to detect that the logged-in account's session was taken
 * over elsewhere. start schedules a checker only when none is running and a user is logged in.
 * Each run calls checkSession; on a negative answer it clears the stored session, logs the user
 * out and stops both this poller and WordsRefreshTimer. The static running flag keeps later runs
 * from doing work after stop.
 */
package com.privara.module.callback;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.network.NetworkUtils;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SessionChecker implements Runnable {

    private static ScheduledExecutorService executor = null;
    private static volatile boolean running = false;

    public static void start() {
        if (!running && UserCenter.getInstance().isLoggedIn()) {
            running = true;
            new SessionChecker().schedule();
        }
    }

    public static void stop() {
        running = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void schedule() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The first check comes after 20 seconds, then each one 5 minutes after the previous
        // finishes; with a fixed delay, a slow request pushes the next check back rather than
        // overlapping it.
        executor.scheduleWithFixedDelay(this, 20 * 1000, 1000 * 60 * 5, TimeUnit.MILLISECONDS);
    }

    private boolean checkSession() {
        HResponse resp = null;
        JSONObject data = null;
        boolean onAnotherDevice = false;
        try {
            DebugLogger.logDebugTagged("SessionCheck", "doValidCheck");
            int uid = UserCenter.getCurrentUid();
            if (uid >= 0) {
                resp = HRequest.create("check_session")
                        .addParam("uid", uid)
                        .send();
            } else {
                return false;
            }

            data = new JSONObject(resp.getResp());

            // Acts only when the response has result, errorCode is 0 and result is false; any
            // other shape, or any exception while sending or parsing, counts as still valid and
            // returns true.
            if (data.has("result")) {
                int code = data.getInt("errorCode");
                if (code == 0) {
                    onAnotherDevice = !data.getBoolean("result");
                    if (onAnotherDevice) {
                        PrefsManager.getAccountPrefs().edit().putString("session", "").apply();
                        if (UserCenter.getInstance().isLoggedIn()) {
                            ToastUtils.showLong("您的账号在别处登录，请注意账号安全！");
                        }

                        NetworkUtils.setSession(null);
                        UserCenter.getInstance().logout();
                        // stop clears running before shutting the executor down, so a run that is
                        // already queued skips checkSession.
                        stop();
                        WordsRefreshTimer.stop();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public void run() {
        if (running) {
            checkSession();
        }
    }

}

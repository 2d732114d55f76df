/*
 * Runs the app-level startup step, then always submits DataInitTask to the same executor. execute
 * refreshes login, applies the stored content-flow setting, and starts a config fetch if the last
 * stored one is more than ten seconds old. It then refreshes start images, loads guide
 * preferences, preloads game data and broadcasts. The fetch runs on its own thread and is not
 * awaited.
 */
package com.privara.module.init;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.privara.App;
import com.privara.activity.start.StartImageLoader;
import com.privara.config.PerformanceConfig;
import com.privara.fragment.benefits.GameRimFragment;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.module.guide.GuideManager;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.privara.tools.PrefsManager;
import com.wellezo.activity.debug.DebugLogger;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AppInitTask extends InitTask {

    public AppInitTask(ExecutorService executor) {
        super(executor);
    }
    
    /**
     * Reads UMENG_CHANNEL from the application's manifest meta-data. It returns null if the
     * package lookup fails, and the config request then omits the channel parameter.
     */
    private String getChannel() {
        String channel = null;
        try {
            ApplicationInfo appInfo = App.getInstance().getPackageManager().
                    getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
    
    @Override
    protected String getName() {
        return "InitApps";
    }

	@Override
	protected boolean execute(String taskName) {
	    UserCenter userCenter = UserCenter.getInstance();
		// 刷新登录状态
		userCenter.refreshLoginAsync();
        
        // 获取配置信息
        SharedPreferences preferences = PrefsManager.getConfigsPrefs();
        // -1 means no fetch result has been stored yet. The gap below is then very large, so the
        // first launch always fetches.
        long lastTime = preferences.getLong("config_last_check", -1);
        long currentTime = System.currentTimeMillis();
        
        // A stored 0, or no stored value, enables PerformanceConfig; a stored 1 disables it.
        PerformanceConfig.setEnabled(preferences.getInt("isContentFlowOpen", 0) == 0);
        
        // For example, a check stored 5000 ms ago gives 5000, which is not over 10000, so nothing
        // is fetched. config_last_check is written only after a good reply, so a failed fetch is
        // retried on the next start.
        if (currentTime - lastTime > 10 * 1000l) {
            ConfigThread thread = new ConfigThread();
            thread.start();
        }
        
        // 加载启动画面
        StartImageLoader imageLoader = new StartImageLoader();
        imageLoader.refreshStartImages();
        
        GuideManager.initPrefs();
        GameRimFragment.preloadGameRim();
        
        BroadcastManager.sendBroadcast("com.privara.mygameinited");
        return true;
	}

	@Override
	protected void onSuccess(String taskName) {
	    DebugLogger.logDebugTagged(taskName, "init app onSuccess");
	    // Both callbacks submit DataInitTask, so data init also runs after a failure. The
	    // single-thread executor starts it only after this task returns.
	    InitTask dataInitTask = new DataInitTask(executor);
	    submit(dataInitTask);
	}

	@Override
	protected void onFail(String taskName) {
	    DebugLogger.logErrorTagged(taskName, "init app onFail");
	    
        InitTask dataInitTask = new DataInitTask(executor);
        submit(dataInitTask);
	}
	
	private class ConfigThread extends Thread {
        @Override
        public void run() {
            final String methodName = "config";
            try {
                HRequest request = HRequest.create(methodName);
                String channel = getChannel();
                if (channel != null) {
                    request.addParam("channel", channel);
                }
                HResponse hr = request.send();
                JSONObject json = new JSONObject(hr.getResp());
                DebugLogger.logDebug("GetCard Result: " + json);
                // Preferences change only when the reply has a result and errorCode 0. Any other
                // reply, or any exception, leaves them unchanged; an exception is only printed.
                if (json.has("result")) {
                    final int errorCode = json.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject result = json.getJSONObject("result");
                        final int gg = result.getInt("gg");

                        PerformanceConfig.setEnabled(gg == 0);
                        SharedPreferences.Editor editor = PrefsManager.getConfigsPrefs().edit()
                                .putBoolean("gift_code", result.getBoolean("giftbag_verifycode"))
                                .putInt("config_isopen", result.getInt("versionstate"))
                                .putLong("config_last_check", System.currentTimeMillis())
                                .putInt("isContentFlowOpen", gg); // 0表示开启，1表示关闭；

                        // Optional keys are written only when present, so older stored values
                        // survive a reply that lacks them.
                        if (result.has("servicetel")) {
                            editor.putString("service_tel", result.getString("servicetel"));
                        }
                        if (result.has("searchhint")) {
                            editor.putString("search_hint", result.getString("searchhint"));
                        }
                        editor.commit();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

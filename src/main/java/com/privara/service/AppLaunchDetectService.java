package com.privara.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.YxdApplication;
import com.privara.contacts.ContactsManager;
import com.privara.contacts.UserSession;
import com.privara.data.ChatSessionManager;
import com.privara.data.ContactManager;
import com.privara.util.DeviceState;
import com.privara.util.HttpJsonClient;
import com.privara.util.store.AddedGameStore;
import com.privara.floatview.GameInfo;
import com.privara.floatview.GameInfoCache;
import com.privara.floatview.frame.FloatFrame;
import com.privara.libs.stats.StatisticsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AppLaunchDetectService extends Service {
	
	/** 轮询间隔 */
	private static final long POLL_INTERVAL_MS = 1000;
	
	/** 游戏信息重新查询的时间间隔，单位毫秒 */
	private final static long RECHECK_INTERVAL_MS = 1000 * 60 * 60 * 24 * 2; 
	
	private List runningTasks;
	
	FloatFrame floatFrame = null;
	
	private String apiUrl  = null;
	
	volatile static boolean suppressed = false;
	
	private static volatile String pendingPackage = ""; 
	
	private static volatile String lastPackage = "";
	
	private AddedGameStore gameStore = null;
	
	private final int MSG_SHOW = 1;
	private final int MSG_HIDE = 2;
	private final int MSG_UPDATE = 3;
	
	private ActivityManager activityManager = null;

	private ComponentName topComponent;
	
	/** mapping: "gameId" => "浮层弹出次数" */
	private SparseIntArray popupCounts = null;
	
	private GameInfoCache gameCache = null;
	
	private Handler handler = new Handler(new MessageCallback(this));

	Runnable monitorTask = new MonitorTask(this);
	
	private volatile boolean destroyed = false;
	
	/** 网络启动检查白名单 */
	private List whitelist = null;
	
	/**
	 * 设置是否可以弹出游戏浮层效果浮层
	 * @param suspended true为不可弹框，否则可弹框</br>
	 * 为true时会记录当前包名
	 */
	public static void setSuspended(boolean suspended) {
		AppLaunchDetectService.suppressed = suspended;
		if (suppressed) {
			pendingPackage = lastPackage;
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean isWhitelisted(final String packageName) {
		Iterator<String> iterator = whitelist.iterator();
		
		String white = null;
		while (iterator.hasNext()) {
			white = iterator.next();
			if (packageName.contains(white)) {
				return true;
			}
		}
		return false;
	}
	
	private GameInfo queryGameInfo(final String packageName) {
		GameInfo gameInfo = null;
		try {
			long lastQueryTime = gameCache.getLastQueryTime(packageName);
			long now = System.currentTimeMillis();
			boolean needRecheck = 0 >= lastQueryTime || now - lastQueryTime >= RECHECK_INTERVAL_MS;

			gameInfo = gameCache.getGameInfo(packageName);
			if (!needRecheck) {
				return gameInfo;
			}
			
			JSONObject json = HttpJsonClient.getJson(new StringBuilder(
					String.valueOf(apiUrl)).append(packageName).toString());
			UserSession.logEvent("Game match", "pkgname:"+packageName);
			
			if (json.has("errorCode")
					&& 0 == json.getInt("errorCode")) {
				
				JSONObject result = json.getJSONObject("result");
				int id = result.getInt("gameid");
				boolean article = result.getBoolean("article");
				boolean tools = result.getBoolean("tools");
				boolean activity = result.getBoolean("activity");
				boolean giftbag = result.getBoolean("giftbag");
				
				PackageManager pm = getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				String gameName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));

				gameInfo = new GameInfo();
				gameInfo.setGameId(id);
				gameInfo.setPackageName(packageName);
				gameInfo.setGameName(gameName);
				gameInfo.setActivity(activity);
				gameInfo.setGiftbag(giftbag);
				gameInfo.setTools(tools);
				gameInfo.setArticle(article);
				
				// 本地已缓存，服务端信息有更新
				GameInfo cached = gameCache.getGameInfo(packageName);
				if (null == cached || (!cached.equals(gameInfo))) {
					gameCache.saveGameInfo(gameInfo);
				}
				gameCache.setQueryTime(packageName, now);
			} else {
				// 非游戏列表中的包名，暂不再请求网络
				gameCache.setQueryTime(packageName, 1000 * 60 * 60 * 24 * 6 + now);
				whitelist.add(packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			/* 因联网失败无法确定是否为游戏的话 */
			if(e instanceof ConnectTimeoutException){
				UserSession.logEvent("Game match connection timeout", "pkgname:"+packageName);
			}
			gameInfo = gameCache.getGameInfo(packageName);
		} 
		
		return gameInfo;
	}
	
	final void monitorForeground() {
		GameInfo gameInfo = null;
		String topPackage = "";
		boolean cached = suppressed;
		while (!destroyed) {
			sleepPollInterval();
			
			if (cached != suppressed) {
				handler.obtainMessage(MSG_UPDATE).sendToTarget();
				cached = suppressed;
			}
			
			/* 屏幕熄灭或锁定，继续后续循环 */
			boolean screenOn = DeviceState.isScreenOn(getApplicationContext());
			boolean locked = DeviceState.isLocked(getApplicationContext());
			if (!screenOn || locked) {
				continue;
			}
			
			runningTasks = activityManager.getRunningTasks(1);
			if (runningTasks.size() <= 0) {
				continue;
			}
			
			RunningTaskInfo runningTaskInfo = (RunningTaskInfo) runningTasks.get(0);
			
			topComponent = runningTaskInfo.baseActivity;
			topPackage = topComponent.getPackageName();
			
			/* 主屏，隐藏浮层(若有)，记录包名，恢复弹框，继续后续循环 */ 
			if (topPackage.contains("launcher") || topPackage.contains("home")) {
				if (FloatFrame.isShowing()) {
					handler.obtainMessage(MSG_HIDE).sendToTarget();
				}
				pendingPackage = "";
				lastPackage = topPackage;

				setSuspended(false);
				continue;
			}

			if (suppressed) {
				continue;
			}
			if (!TextUtils.isEmpty(pendingPackage) && !topPackage.equals(pendingPackage)) {
				pendingPackage = "";
			}
			// 包名未变化的话，认为已经处理过了
			if (topPackage.equals(pendingPackage)) {
				pendingPackage = "";
				lastPackage = topPackage;
				continue;
			}
			if (topPackage.equals(lastPackage)) {
				continue;
			}
			
			//若不是游戏listActivity,隐藏浮层
			boolean checkGameListActivity = ContactManager.getInstance().isGamePackage(topPackage);
			
			if(!checkGameListActivity){
				lastPackage=topPackage="";
				if(FloatFrame.isShowing()){
					handler.obtainMessage(MSG_HIDE).sendToTarget();
				}
				continue;
			}
			//包含在白名单内，无论是否检查成功，都不会再次进入
			if (isWhitelisted(topPackage)) {
				lastPackage = topPackage;
				if (FloatFrame.isShowing()) {
					handler.obtainMessage(MSG_HIDE).sendToTarget();
				}
				continue;
			}
			
			if (FloatFrame.isShowing()) {
				handler.obtainMessage(MSG_HIDE).sendToTarget();
			}
			
			String gPackagename = topPackage;
			gameInfo = queryGameInfo(topPackage);
			if (null != gameInfo && 0 < gameInfo.getGameId()) {
				List<RunningTaskInfo> taskList = activityManager
						.getRunningTasks(1);
				if (taskList.size() > 0) {
					RunningTaskInfo task = taskList.get(0);
					String pkgi = task.topActivity.getPackageName();
					if (pkgi.equals(topPackage)) {
						String gameName = gameInfo.getGameName();
						
						/* 增加浮层弹出次数统计 */
						int rTimes = popupCounts.get(gameInfo.getGameId(), -1);
						rTimes++;
						gameStore.savePopupCount(gameInfo.getGameId(), rTimes);
						popupCounts.put(gameInfo.getGameId(), rTimes);
						StatisticsUtils.onEvent(this, "gameFloatPopup", "gid+游戏名+包名", 
								gameInfo.getGameId()+" |"+gameName+" |"+topPackage);
						
						handler.obtainMessage(MSG_SHOW, gameInfo).sendToTarget();
					} else {
						gPackagename = "";
					}
				}
			} else {
				gPackagename = "";
			}
			lastPackage = gPackagename;
		}
	}
	
	private void sleepPollInterval() {
		try {
			Thread.sleep(POLL_INTERVAL_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void initWhitelist() {
		whitelist = new ArrayList();
		whitelist.add("privara");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AlarmManager m = (AlarmManager)getSystemService(ALARM_SERVICE);
		final int interval = 1000*3;
		Intent i = new Intent(this, this.getClass());
		PendingIntent mPendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT) ;         
		m.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, mPendingIntent) ;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		floatFrame = FloatFrame.getInstance(this);
		apiUrl = "http://dev.api.gamehub.example/android/button?packname=";
		gameStore = AddedGameStore.getInstance(this);
		
		initWhitelist();
		// 仅仅为了初始化
		UserSession.getInstance();
		
		gameCache = GameInfoCache.getInstance();
		popupCounts = gameStore.getPopupCounts();
		new Thread(monitorTask).start();
	}
	
	/*
	 * The service is no longer used and is being destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// 服务销毁时重启服务
		startService(new Intent(YxdApplication.appContext,
				AppLaunchDetectService.class));
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		releaseCaches();
	}
	
	/**
	 * TRIM_MEMORY_COMPLETE	80	内存不足，并且该进程在后台进程列表最后一个，马上就要被清理
	 * TRIM_MEMORY_MODERATE	60	内存不足，并且该进程在后台进程列表的中部。
	 * TRIM_MEMORY_BACKGROUND	40	内存不足，并且该进程是后台进程。
	 * TRIM_MEMORY_UI_HIDDEN	20	内存不足，并且该进程的UI已经不可见了。
	 * TRIM_MEMORY_RUNNING_CRITICAL	15	内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存
	 * TRIM_MEMORY_RUNNING_LOW	10	内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存
	 * TRIM_MEMORY_RUNNING_MODERATE	5	内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		Log.e("TrimMemory", "level:"+level);
		switch (level) {
        	case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
        	case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
        		flushCache();
        		break;
        	case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
        		releaseCaches();
        		break;
        }
		super.onTrimMemory(level);
	}
	
	/**
	 * 释放基础数据的缓存
	 */
	private void releaseCaches() {
		flushCache();
		/* 用户基础信息 */
		UserSession.getInstance().clearCache();
		/* 联系人 */
		ContactsManager.getInstance().clearCache();
		/* 会话 */
		ChatSessionManager.getInstance().clearCache();
	}
	
	private void flushCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}

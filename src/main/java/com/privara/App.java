/*
 * Sets up the application process: attachBaseContext installs MultiDex, then onCreate configures
 * the shared HTTP layer, debug logging with a crash handler writing under the cache path, and
 * starts the tool init tasks. The HTTP configuration is installed before anything else in onCreate
 * runs.
 */
package com.privara;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.wellezo.UiApplication;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HttpConfig;
import com.privara.libs.http.HttpUtils;
import com.privara.libs.network.ErrorHandlerImpl;
import com.privara.libs.network.HttpCacheImpl;
import com.privara.libs.network.HttpHostImpl;
import com.privara.libs.network.HttpLoggerImpl;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.network.ParamSuppilerImpl;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.init.InitTaskRunner;
import com.privara.tools.ChannelUtils;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class App extends UiApplication {

	private void initHttp() {
		NetworkUtils.setChannel(ChannelUtils.getChannel());

		// Connect attempts give up after 10 s and reads after 30 s; this client is handed to the
		// shared config below.
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).build();

		HttpConfig cfg = new HttpConfig.Builder().paramSupplier(new ParamSuppilerImpl())
				.httpLogger(new HttpLoggerImpl()).cache(new HttpCacheImpl())
				.host(new HttpHostImpl()).errorHandler(new ErrorHandlerImpl()).setNeedDebug(BuildConfig.DEBUG)
				.client(client)
				.builder();

		HttpUtils.initConfig(cfg);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed at attach time, the earliest hook, so classes from secondary dex
		// files can load before onCreate.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initHttp();
		DebugLogger.init(this);
		DebugLogger.installCrashHandler(DeviceUtils.getCacheFilePath());
		new InitTaskRunner().startToolsInit();
	}
}

package com.privara;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.a.a.a.cf;
import com.b.a.b.g_2;
import com.b.a.b.h;
import com.b.a.b.j;
import com.umeng.analytics.MobclickAgent;
import com.privara.service.TaskService;
import com.privara.util.ImageDownloader;

public class YxdApplication extends Application {
	
	/**
	 * Set first in onCreate and null before it; cf.a below reads it, so that assignment must stay
	 * first.
	 */
	public static Context appContext = null;

	/**
	 * Builds one loader config and hands it to the shared g_2 instance, once per process from
	 * onCreate.
	 */
	public static void initImageLoader(Context context) {
		h config = new j(context)
				.b(3)
				.a()
				.a(new com.b.a.a.a.b.c_2())
				.a(
						com.b.a.b.a.h.LIFO)
				.a(
						new ImageDownloader(false)).c();
		g_2
				.a().a(config);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		initImageLoader(getApplicationContext());

		Intent intent = new Intent(this, TaskService.class);
		// The service reads the "action" extra to decide what to run at process start.
		intent.putExtra("action", 4);
		startService(intent);

		com.a.b.b_2.a(this);
		cf.a(appContext,false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false);
	}

}

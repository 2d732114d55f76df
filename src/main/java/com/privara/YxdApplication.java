/*
 * Process-wide setup that runs when the application starts. It records the application in a static
 * field, configures the shared image loader, starts TaskService with an action extra, and then
 * sets two analytics flags.
 */
package com.privara;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.a.a.a.cf;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.privara.service.TaskService;
import com.privara.util.ImageDownloader;

public class YxdApplication extends Application {
	
	/**
	 * Holds this Application once onCreate has run; anything that reads it before then gets null.
	 */
	public static Context appContext = null;

	/**
	 * Builds one loader config and hands it to the shared ImageLoader instance, once per process from
	 * onCreate.
	 */
	public static void initImageLoader(Context context) {
		// Loader settings: thread priority 3, one cached size per image in memory, MD5-derived
		// disc file names, and the most recently queued tasks processed first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(
						com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.a(
						new ImageDownloader(false)).build();
		ImageLoader
				.getInstance().init(config);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		initImageLoader(getApplicationContext());

		Intent intent = new Intent(this, TaskService.class);
		intent.putExtra("action", 4);
		startService(intent);

		com.a.b.b_2.a(this);
		cf.a(appContext,false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false);
	}

}

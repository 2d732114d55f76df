/*
 * Wraps the support library's LocalBroadcastManager for in-process broadcasts. ActionReceiver
 * instances register for one or more action names, and sendAction broadcasts an intent for a
 * single action. The manager is fetched from the app context on first use and kept in managerRef.
 */
package com.privara.tools;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.privara.App;

import java.util.concurrent.atomic.AtomicReference;

public class LocalBroadcastHelper {

	public static final int FLAG_NONE = 0;

	private static final AtomicReference<LocalBroadcastManager> managerRef = new AtomicReference<LocalBroadcastManager>();

	/**
	 * Two threads may both see null and both set it; LocalBroadcastManager.getInstance returns one
	 * singleton, so they store the same object.
	 */
	private static void ensureManager() {
		if (managerRef.get() == null) {
			managerRef.set(LocalBroadcastManager.getInstance(App.getContext()));
		}
	}

	public static void unregister(ActionReceiver receiver) {
		ensureManager();
		managerRef.get().unregisterReceiver(receiver);

	}

	public static void register(ActionReceiver receiver, String... actions) {
		// With no actions nothing is registered, so the receiver never gets a broadcast.
		if (actions.length > 0) {
			IntentFilter intentFilter = new IntentFilter();
			for (String action : actions) {
				intentFilter.addAction(action);
			}
			ensureManager();
			managerRef.get().registerReceiver(receiver, intentFilter);
		}
	}

	public static void sendAction(String action) {
		ensureManager();
		Intent intent = new Intent(action);
		// Every intent carries these two fixed extras; cacheKey repeats the action name.
		intent.putExtra("notifytype", "nodata");
		intent.putExtra("cacheKey", action);
		// deliver synchronously on the main thread, otherwise queue it
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			managerRef.get().sendBroadcastSync(intent);
		} else {
			managerRef.get().sendBroadcast(intent);
		}
	}

}

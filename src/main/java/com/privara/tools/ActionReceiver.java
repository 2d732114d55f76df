/*
 * Base broadcast receiver that passes each received action string to onAction. If
 * setAutoUnregister(true) was called, it removes itself through LocalBroadcastHelper right after
 * the first delivery, so it fires once.
 */
package com.privara.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ActionReceiver extends BroadcastReceiver {

	public abstract void onAction(String action);

	private boolean autoUnregister = false;

	public void setAutoUnregister(boolean autoUnregister) {
		this.autoUnregister = autoUnregister;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		onAction(action);

		if (autoUnregister) {
			LocalBroadcastHelper.unregister(this);
		}
	}

}

/*
 * Shows short or long toasts for a string or resource id from any thread. showToast shows the
 * toast directly on the main thread and otherwise posts the text and duration to a handler on the
 * main looper. Calls are dropped silently when App.getContext() is null or the text is empty.
 */
package com.privara.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.privara.App;

/**
 * 用于显示简单的消息提示框。
 * 
 *
 */
public class ToastUtils {
	/**
	 * Toasts are shown on the main thread; calls from other threads are
	 * handed to this handler.
	 */
	private static Handler uiHandler = null;

	/**
	 * Not synchronized: two threads calling at once may each build a handler, but both target the
	 * main looper, so either one delivers the toast.
	 */
	public static void initHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					Toast.makeText(App.getContext(), (String) msg.obj, msg.arg1).show();
				}
			};
		}
	}

	/**
	 * 短时间显示消息文本
	 * 
	 * @param id
	 *            消息的内容的id.
	 */
	public static void showShort(int id) {
		if (App.getContext() != null) {
			// getString throws Resources.NotFoundException for an unknown id, and nothing here
			// catches it.
			showToast(App.getContext(), App.getContext().getResources().getString(id), Toast.LENGTH_SHORT);
		}
	}

	private static void showToast(Context context, String text, int duration) {
		if (!TextUtils.isEmpty(text)) {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				Toast.makeText(context, text, duration).show();
			} else {
				initHandler();
				// arg1 carries the duration constant, which handleMessage reads back as msg.arg1.
				uiHandler.obtainMessage(0, duration, 0, text).sendToTarget();
			}
		}
	}

	/**
	 * 短时间消息文本
	 * 
	 * @param msg
	 *            消息的内容。
	 */
	public static void showShort(String msg) {
		if (App.getContext() != null) {
			showToast(App.getContext(), msg, Toast.LENGTH_SHORT);
		}
	}

	public static void show(String msg) {
		showShort(msg);
	}

	/**
	 * 长时间显示消息文本
	 * 
	 * @param id
	 *            消息的内容的id.
	 */
	public static void showLong(int id) {
		if (App.getContext() != null) {
			showToast(App.getContext(), App.getContext().getResources().getString(id), Toast.LENGTH_LONG);
		}
	}

	/**
	 * 长时间显示消息文本
	 * 
	 * @param msg
	 *            消息的内容。
	 */
	public static void showLong(String msg) {
		if (App.getContext() != null) {
			showToast(App.getContext(), msg, Toast.LENGTH_LONG);
		}
	}
}

package com.privara.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.a.b.a.q;

import java.util.List;

public class YxdPushReceiver extends q {
	public static final String TAG = YxdPushReceiver.class.getSimpleName();

	@Override
	public void a(Context context, int errorCode, List tags, String requestId) {
	}

	@Override
	public void a(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String msg = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, msg);
	}

	@Override
	public void a(Context context, int errorCode, List subs, List fails, String requestId) {
	}

	@Override
	public void a(Context context, int errorCode, String appId) {
	}

	@Override
	public void a(Context context, String message, String customContentString) {
		String msg = "系统消息 message=\"" + message + "\"" + "msg Content=" + customContentString;
		Log.d(TAG, msg);

		// 消息解析
		if (!TextUtils.isEmpty(message)) {
			Intent intentService = new Intent(context, TaskService.class);
			intentService.putExtra(TaskService.EXTRA_ACTION, TaskService.ACTION_SYSTEM_MSG);
			intentService.putExtra(TaskService.EXTRA_MSG, message);
			context.startService(intentService);
		}
	}

	@Override
	public void a(Context context, String title, String description, String customContentString) {
	}
	
	@Override
	public void b(Context context, int errorCode, List successTags, List failTags, String requestId) {
	}

}

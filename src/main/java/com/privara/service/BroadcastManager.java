/*
 * Sends app-wide intents with Context.sendBroadcast and registers receivers for a single action.
 * Broadcasts carry extras in one of two layouts: errCode/errMsg, or msg/what/arg1/arg2. The
 * shorter overloads all funnel into sendMessageDetailed with zeros for the integer extras.
 */
package com.privara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.privara.App;

public class BroadcastManager {
	//广播活动名称
	public static final String ACTION_DOWNLOADED = "com.privara.action_downloaded";
	
	//请求成功
	public static final int RESULT_OK = 1;
	//请求失败
	public static final int RESULT_ERROR = -1;
	
	public static void sendBroadcast(Context context, String action){
		sendMessage(context, action, null);			
	}

	/**
	 * Uses the errCode/errMsg layout, so receivers reading "what" or "msg" get nothing from these
	 * intents.
	 */
	public static void sendBroadcast(Context context, String action, int what, String msg) {
		Log.d("BroadcastManager", "send: "+action+"   errMsg: "+msg);
		Intent msgIntent=new Intent(action);
		msgIntent.putExtra("errCode", what);
		msgIntent.putExtra("errMsg", msg);
		context.sendBroadcast(msgIntent);
	}
	
	private static void sendMessageDetailed(Context context, String action, int what, String msg, int arg1, int arg2) {
		Log.d("BroadcastManager", "send: "+action);
		Intent msgIntent=new Intent(action);
		// Null or empty msg becomes "", so receivers always find a non-null string under "msg".
		if(!TextUtils.isEmpty(msg)){
			msgIntent.putExtra("msg", msg);
		}else{
			msgIntent.putExtra("msg", "");
		}
		msgIntent.putExtra("what", what);
		msgIntent.putExtra("arg1", arg1);
		msgIntent.putExtra("arg2", arg2);
		context.sendBroadcast(msgIntent);
	}
	
	/**
	 * The filter matches only this one action string.
	 */
	public static void registerReceiver(Context context, String action, BroadcastReceiver receiver){
		IntentFilter filter = new IntentFilter(action);
		context.registerReceiver(receiver, filter);
	}
	
	private static void sendMessage(Context context, String action, String msg){
		sendMessageDetailed(context, action, 0, msg, 0, 0);	
	}
	
	/**
	 * Overloads without a Context take it from App.getContext().
	 */
	public static void sendBroadcast(String action){
		Context context = App.getContext();
		sendMessage(context, action, null);	
	}
	
	public static void sendMessage(String action, String msg){
		Context context = App.getContext();
		sendMessage(context, action, msg);		
	}
}

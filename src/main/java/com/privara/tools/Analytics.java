/*
 * Wrappers that send analytics events and errors through MobclickAgent. Every event method ends in
 * trackEventWithAttribute, which picks the MobclickAgent overload from which of key and value are
 * empty.
 */
package com.privara.tools;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.privara.App;

import java.util.HashMap;

public class Analytics {

	public static void trackEvent(Context context, String eventId) {
		trackEventWithAttribute(context, eventId,null,null);
	}

	public static void onEvent(String eventId) {
		trackEvent(App.getContext(), eventId);
	}

	public static void trackEventWithLabel(Context context, String eventId, String eventLabel) {
		trackEventWithAttribute(context, eventId, eventLabel, null);
	}

	/**
	 * Example: key null and value "x" sends a labelled event "x"; key "k" and value null sends the
	 * map {k=null}; both empty sends only the event id.
	 */
	public static void trackEventWithAttribute(Context context, String eventId, String key, String eventValue) {
		if (TextUtils.isEmpty(key)) {
			if (TextUtils.isEmpty(eventValue)) {
				MobclickAgent.onEvent(context, eventId);
			} else {
				MobclickAgent.onEvent(context, eventId, eventValue);
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, eventValue);
			MobclickAgent.onEvent(context, eventId, map);
		}
	}
	
	/**
	 * The event id is reused as the attribute key, so the module name arrives as that attribute's
	 * value.
	 */
	public static void trackModuleClick(String moduleName){
		trackEventWithAttribute(App.getContext(),"moduleClickCountEvent", "moduleClickCountEvent", moduleName);
	}
	
	public static void reportError(Throwable e){
		MobclickAgent.reportError(App.getContext(),e);
	}
}

/*
 * Static push helpers. One reports a user's push channel to the backend on an IO thread. The
 * others pass initialise, turn-on and turn-off requests to the imported SDK's PushManager
 * singleton.
 */
package com.privara.module.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.http.Params;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PushUtils {
    public static void updateUserChannel(int uid, String channelId, int pushPlatform) {
        // Negative uids and null or empty channel ids return without a request, while a uid of 0
        // passes.
        if (uid<0 || TextUtils.isEmpty(channelId)){
            return;
        }
        Params params = Params.optain();
        params.add("uid",uid);
        params.add("deviceType",3);
        params.add("channelId",channelId);
        params.add("pushPlatform",pushPlatform);

        // The HRequest is built on the caller's thread, but subscribeOn(Schedulers.io()) moves the
        // blocking send inside map onto an IO thread. The response is only logged, and subscribe()
        // takes no callbacks.
        Observable.just(HRequest.create("service_push/backend/update_user_channel").setHost(AppConstants.getApiHost()).setParams(params)).map(new Func1<HRequest, HResponse>() {
            @Override
            public HResponse call(HRequest request) {
                HResponse resp = request.send();
                DebugLogger.logDebug("submitDeviceInfo :errorCode"+resp.getCode());
                return resp;
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    public static void initPush(Context context) {
        // Uses the application context from App rather than the context argument.
        PushManager.getInstance().initialize(App.getAppContext());
    }

    public static void turnOnPush(Context context) {
        PushManager.getInstance().turnOnPush(App.getAppContext());
    }

    public static void turnOffPush(Context context) {
        PushManager.getInstance().turnOffPush(context);
    }
}

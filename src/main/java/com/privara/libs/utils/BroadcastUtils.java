/*
 * Sends and registers broadcasts keyed by action strings. A send can carry an error code and
 * message in the extras errCode and errMsg. The overloads without a context use App's context, and
 * each send is logged through DebugLogger before it goes out.
 */
package com.privara.libs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;

public class BroadcastUtils {
    /**
     * Code values kept beside the helpers. No method here puts them on an intent itself; callers
     * pass them as errCode.
     */
    public static final int RESULT_OK  = 1;
    public static final int RESULT_ERR  = -1;

    /**
     * Registers the receiver for exactly one action. Unregistering is left to the caller.
     */
    public static void registReceiver(Context c, String action, BroadcastReceiver receiver){
        c.registerReceiver(receiver, new IntentFilter(action));
    }

    public static void sendBroadCast(Context context, final String action) {
        DebugLogger.logDebugTagged("BroadcastUtils","sendBroadCast:"+action);
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    private static void sendBroadCast(Context context, String action, int errCode, String errMsg){
        DebugLogger.logDebugTagged("BroadcastUtils","sendBroadCast:"+action);
        Intent intent = new Intent(action);
        intent.putExtra("errCode", errCode);
        intent.putExtra("errMsg", errMsg);
        context.sendBroadcast(intent);
    }

    public static void sendBroadCast(String action) {
        sendBroadCast(App.getContext(), action);
    }

    /**
     * Receivers read the two values back from the extras errCode and errMsg.
     */
    public static void sendBroadCast(String action, int errCode, String errMsg) {
        sendBroadCast(App.getContext(), action, errCode, errMsg);
    }
}

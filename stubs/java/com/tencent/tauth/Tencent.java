/*
 * Stand-in for the QQ open SDK class com.tencent.tauth.Tencent (not served by any registry). It
 * sends nothing anywhere and opens no QQ: a share request only reports its outcome to the listener,
 * later on the main thread, as QQ would on returning to the app: onComplete gets {"ret":0}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** A link card to QQ, or to Qzone when the bundle's cflag is 1. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        report(listener);
    }

    /** A text to the user's own QQ on a computer. */
    public void sendToMyComputer(Activity activity, Bundle params, IUiListener listener) {
        report(listener);
    }

    private void report(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    // a constant key and value cannot fail
                }
                listener.onComplete(response);
            }
        });
    }
}

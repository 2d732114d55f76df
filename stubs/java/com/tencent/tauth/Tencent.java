/*
 * Stand-in for the QQ open SDK class com.tencent.tauth.Tencent (not served by any registry). It
 * sends nothing anywhere and opens no QQ: a share request only reports its outcome to the listener,
 * later on the main thread, as QQ would on returning to the app. A request that lacks what the
 * share needs (a link card needs title and targetUrl; a text to "my computer" needs title or
 * description) fails with onError; otherwise onComplete gets {"ret":0}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Error code of a request whose bundle misses a needed value. */
    private static final int ERROR_PARAM = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** A link card to QQ, or to Qzone when the bundle's cflag is 1. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String missing = null;
        if (TextUtils.isEmpty(params.getString("title"))) {
            missing = "title";
        } else if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            missing = "targetUrl";
        }
        report(listener, missing);
    }

    /** A text to the user's own QQ on a computer. */
    public void sendToMyComputer(Activity activity, Bundle params, IUiListener listener) {
        String missing = TextUtils.isEmpty(params.getString("title"))
                && TextUtils.isEmpty(params.getString("description")) ? "title or description" : null;
        report(listener, missing);
    }

    private void report(final IUiListener listener, final String missing) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing != null) {
                    listener.onError(new UiError(ERROR_PARAM, "missing " + missing, "app " + appId));
                    return;
                }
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

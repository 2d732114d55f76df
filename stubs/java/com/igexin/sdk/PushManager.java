/*
 * Stand-in for the Getui push SDK class com.igexin.sdk.PushManager (not served by any registry).
 * It connects to no Getui service. initialize gives this install a client id (kept in its own
 * preferences) and, while push is on, hands it to the app as the SDK does: a broadcast to the
 * app's package with action "com.igexin.sdk.action.<PUSH_APPID meta-data>" and the extras
 * action=10002, clientid. Pass-through messages come from the push server that the system
 * property privara.push names (the replacement server, set beside privara.host by the test driver
 * and the start runner; Getui's cloud is not the app's backend, so without it nothing is asked
 * for): while push is on, a daemon thread asks GET getui/pull?clientid=<id> every POLL_MILLIS for
 * the payloads queued for this client ({"errorCode":0,"result":["…",…]}, each handed out once) and
 * broadcasts each one the same way with the extras action=10001 and payload (its UTF-8 bytes), on
 * the main thread.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {

    private static final String PREFS = "getui_standin";

    static final long POLL_MILLIS = 1000;

    private static PushManager instance;

    private volatile Context context;

    private Thread poller;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (prefs().getBoolean("push_on", true)) {
            deliverClientId();
        }
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).apply();
        if (this.context != null) {
            deliverClientId();
        }
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).apply();
    }

    private SharedPreferences prefs() {
        return prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void deliverClientId() {
        SharedPreferences prefs = prefs();
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data then
        }
        if (appId == null) {
            Log.w("PushManager", "no PUSH_APPID meta-data: client id " + clientId + " not delivered");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
        startPolling();
    }

    // ---- pass-through messages

    private synchronized void startPolling() {
        if (poller != null && poller.isAlive()) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (prefs().getBoolean("push_on", true)) {
                    try {
                        pull();
                    } catch (Exception e) {
                        Log.w("PushManager", "pull failed: " + e);
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "PushManager-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private void pull() throws Exception {
        String host = System.getProperty("privara.push");
        String clientId = prefs().getString("clientid", null);
        if (host == null || host.length() == 0 || clientId == null) {
            return;
        }
        URL url = new URL((host.endsWith("/") ? host : host + "/") + "getui/pull?clientid="
                + URLEncoder.encode(clientId, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject envelope = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            JSONArray payloads = envelope.optInt("errorCode", -1) == 0 ? envelope.optJSONArray("result") : null;
            for (int i = 0; payloads != null && i < payloads.length(); i++) {
                deliverPayload(payloads.getString(i));
            }
        } finally {
            conn.disconnect();
        }
    }

    private void deliverPayload(String payload) throws Exception {
        final Context ctx = context;
        String appId = null;
        ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                PackageManager.GET_META_DATA);
        if (info.metaData != null) {
            appId = info.metaData.getString("PUSH_APPID");
        }
        if (appId == null) {
            return;
        }
        final Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes("UTF-8"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ctx.sendBroadcast(intent);
            }
        });
    }
}

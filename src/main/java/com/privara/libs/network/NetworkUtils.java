/*
 * Keeps process-wide session and channel strings in static fields, and maps the device network
 * type to a small mode code that checkNet uses to warn the user when offline.
 */
package com.privara.libs.network;

import android.net.ConnectivityManager;

import com.privara.libs.utils.DeviceUtils;
import com.privara.tools.ToastUtils;

public class NetworkUtils {
    private static String session = null,
            channel = null;

    public static boolean checkNet() {
        // 0 means no connection
        if (getNetworkMode() == 0) {
            // Shows a short toast saying there is no network connection and returns false so the
            // caller can skip the request.
            ToastUtils.showShort("无网络链接");
            return false;
        }
        return true;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * 0 = no connection, 2 = mobile, 3 = wifi, 4 = other.
     */
    public static int getNetworkMode() {
        switch (DeviceUtils.getNetworkType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            case ConnectivityManager.TYPE_WIFI:
                return 3;
            // A type of -1 from DeviceUtils.getNetworkType means no connection; any other type,
            // such as ethernet, falls to 4.
            case -1:
                return 0;
            default:
                return 4;
        }
    }

    public static String getSession() {
        // Returns an empty string while the session is unset, whereas getChannel can return null.
        return session == null ? "" : session;
    }

    public static void setChannel(String channel) {
        NetworkUtils.channel = channel;
    }

    public static void setSession(String session) {
        NetworkUtils.session = session;
    }

}

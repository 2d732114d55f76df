/*
 * Completes each request's Params with default identification fields and signs them with an MD5 of
 * the parameter string plus a key, stored under "source". addParams adds only the fields the
 * caller left out, and drops a caller-supplied signature once it adds any, so supply recomputes
 * it. If every field and "source" were already present, the caller's signature is kept.
 */
package com.privara.libs.network;

import android.text.TextUtils;

import com.privara.libs.http.ParamSupplier;
import com.privara.libs.http.Params;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.EncodeUtils;

public class ParamSuppilerImpl implements ParamSupplier {
    private static void addParams(Params params) {
        // Set when at least one default was added, meaning the parameter string has changed.
        boolean flag = false;
        if (!params.has("version")) {
            flag = true;
            params.add("version", "3.1.2");
        }
        if (!params.has("idcode")) {
            flag = true;
            params.add("idcode", DeviceUtils.getUniqueId());
        }
        if (!params.has("appname")) {
            flag = true;
            params.add("appname", "yxdandroid");
        }
        if (!params.has("channel")) {
            flag = true;
            String channel = NetworkUtils.getChannel();
            if (channel == null) {
                params.add("channel", "");
            } else {
                params.add("channel", channel);
            }
        }
        if (!params.has("session_id")) {
            flag = true;
            String session = NetworkUtils.getSession();
            if (TextUtils.isEmpty(session)) {
                params.add("session_id", "");
            } else {
                params.add("session_id", session);
            }
        }
        // an existing signature is stale once parameters were added
        if (params.has("source") && flag) {
            params.remove("source");
        }
    }

    @Override
    public Params supply(Params params, boolean isEncode) {
        String source;
        if (params == null) {
            params = Params.optain();
        }
        addParams(params);
        // The hash is taken before encodeValues runs and before "source" is added, so it covers
        // only the raw values and not the signature itself.
        if (!params.has("source")) {
            source = params.paramsToString();
            source += "&key=YOUR_SIGN_KEY";
            source = EncodeUtils.md5(source);
            if (isEncode) {
                params.encodeValues("utf-8");
            }
            params.add("source", source);
        }
        return params;
    }
}

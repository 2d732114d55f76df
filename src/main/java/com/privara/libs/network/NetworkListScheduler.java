/*
 * Routes a JSON response to a list parser only when isResultOK accepts it. Subclasses supply parse
 * and a list-based onSuccess with append and cache flags, and onResponse is final, so this
 * dispatch order cannot be overridden.
 */
package com.privara.libs.network;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkListScheduler<T> extends NetworkJsonScheduler {

    @Override
    final protected void onResponse(JSONObject response, boolean isCache)
            throws UnsupportedEncodingException, JSONException {
        if (isResultOK(response)) {
            parse(response, isCache);
        } else if (!isCache) {
            parseError(response);
        }
    }

    protected abstract void parse(JSONObject response, boolean isCache)
            throws UnsupportedEncodingException, JSONException;

    protected abstract void onSuccess(List<T> list, boolean isAppend,
                                      boolean isCache);
}

/*
 * Turns an accepted JSON response into one object of type T and passes it with the cache flag to
 * onSuccess; rejected live responses go to parseError.
 */
package com.privara.libs.network;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkSingleScheduler<T> extends NetworkJsonScheduler {

    protected boolean isResultJson() {
        return true;
    }

    @Override
    final protected void onResponse(JSONObject response, boolean isCache)
            throws ParseException, JSONException {
        if (isResultOK(response)) {
            // By default the object is read from the "result" member, and getJSONObject throws
            // JSONException if it is absent; overriding isResultJson to false parses the whole
            // response.
            onSuccess(parse(isResultJson() ? response.getJSONObject("result")
                    : response), isCache);
        } else if (!isCache) {
            parseError(response);
        }
    }

    protected abstract T parse(JSONObject response) throws ParseException,
            JSONException;

    protected abstract void onSuccess(T t, boolean isCache);
}

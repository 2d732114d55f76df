/*
 * Handles responses that carry only a status: accepted ones call onSuccess with no data, rejected
 * live ones go to parseError, rejected cached ones are ignored.
 */
package com.privara.libs.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkSimpleScheduler extends NetworkJsonScheduler {

    @Override
    final protected void onResponse(JSONObject response, boolean isCache)
            throws JSONException {
        if (isResultOK(response)) {
            onSuccess();
        } else if (!isCache) {
            parseError(response);
        }
    }

    protected abstract void onSuccess();

}

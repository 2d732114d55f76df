package com.privara.libs.network;

import com.privara.libs.http.ErrorHandler;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request off the main thread and hands its JSON answer to onResponse on the main thread.
 * A cacheable request (see HRequest) first gets its saved answer (isCache true), then the network
 * one; a good network answer is saved. A failed request, a non-200 status or an answer that
 * cannot be handled goes to onFailed.
 * <p>
 * Answers look like {"errorCode":0,"result":...}; errors carry a non-zero errorCode and an
 * errorMsg.
 */
public abstract class NetworkJsonScheduler {

    /**
     * Code given to onFailed when an answer is not JSON or onResponse throws.
     */
    public static final int CODE_PARSE_ERROR = -101;

    protected void sendRequest(final HRequest request) {
        HttpUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (request.isCacheable()) {
                    HResponse cached = HttpUtils.loadCache(request);
                    if (cached != null) {
                        deliver(cached, true);
                        // mode 1: a cache within its validation is the answer
                        if (request.getLoadMode() == 1) {
                            return;
                        }
                    }
                }
                deliver(HttpUtils.execute(request), false);
            }
        });
    }

    private void deliver(final HResponse response, final boolean isCache) {
        HttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                int code = response.getCode();
                if (200 != code && HResponse.CODE_CACHE != code) {
                    onFailed(code, response.getResp());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.getResp());
                    onResponse(json, isCache);
                    if (!isCache && response.gethRequest().isCacheable() && isResultOK(json)) {
                        response.setCanCache(true);
                        response.saveCache();
                    }
                } catch (Exception e) {
                    // a broken saved answer is dropped; the network one follows
                    if (!isCache) {
                        onFailed(CODE_PARSE_ERROR, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The answer carries a result and errorCode 0.
     */
    protected boolean isResultOK(JSONObject json) throws JSONException {
        return json.has("result") && json.getInt("errorCode") == 0;
    }

    /**
     * Hands the errorCode to the ErrorHandler (511 logs the user out), then to onFailed with the
     * server's errorMsg.
     */
    protected void parseError(JSONObject json) {
        int code = json.optInt("errorCode", -1);
        ErrorHandler errorHandler = HttpUtils.getConfig().getErrorHandler();
        if (errorHandler != null) {
            errorHandler.onError(code);
        }
        onFailed(code, json.optString("errorMsg"));
    }

    protected abstract void onFailed(int code, String msg);

    protected abstract void onResponse(JSONObject json, boolean isCache) throws Exception;
}

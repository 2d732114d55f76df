package com.privara.libs.network;

import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends several requests together and hands one object to onResponse, holding each request's
 * answer under its field name (see HMixResponse). Saved answers of cacheable requests come first
 * (isCache true), then the network ones, which are saved when every part came back.
 */
public abstract class NetworkMixScheduler {

    protected void sendRequest(final HRequest... requests) {
        HttpUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean cacheable = true;
                HMixResponse cached = new HMixResponse();
                for (HRequest request : requests) {
                    cacheable &= request.isCacheable();
                    HResponse response = request.isCacheable() ? HttpUtils.loadCache(request) : null;
                    if (response != null) {
                        cached.mix(response);
                    }
                }
                if (cached.getResp() != null) {
                    deliver(cached, true);
                }

                HMixResponse mixResponse = new HMixResponse();
                boolean allOK = true;
                for (HRequest request : requests) {
                    HResponse response = HttpUtils.execute(request);
                    allOK &= 200 == response.getCode();
                    mixResponse.mix(response);
                }
                if (allOK && cacheable) {
                    mixResponse.setCanCache(true);
                }
                deliver(mixResponse, false);
            }
        });
    }

    private void deliver(final HMixResponse mixResponse, final boolean isCache) {
        HttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!canReturn(mixResponse)) {
                    if (!isCache) {
                        onFailed(mixResponse.getCode(), mixResponse.getErrorMsg());
                    }
                    return;
                }
                try {
                    onResponse(mixResponse.getResp(), isCache);
                    mixResponse.saveCache();
                } catch (Exception e) {
                    if (!isCache) {
                        onFailed(NetworkJsonScheduler.CODE_PARSE_ERROR, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Whether the merged answer is worth handing on: by default when at least one part came back.
     */
    protected boolean canReturn(HMixResponse mixResponse) {
        return 200 == mixResponse.getCode() || HResponse.CODE_CACHE == mixResponse.getCode();
    }

    protected abstract void onResponse(JSONObject json, boolean isCache) throws JSONException;

    protected abstract void onFailed(int code, String msg);
}

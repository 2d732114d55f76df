package com.privara.libs.http;

/**
 * Answer to one HRequest. The code is the HTTP status, 1000 for an answer read from the cache,
 * or negative when no answer came (-1: the request failed, the message is in getResp()).
 */
public class HResponse {

    public static final int CODE_CACHE = 1000;

    private final HRequest hRequest;
    private final int code;
    private final String resp;
    private boolean canCache = false;

    HResponse(HRequest hRequest, int code, String resp) {
        this.hRequest = hRequest;
        this.code = code;
        this.resp = resp;
    }

    public int getCode() {
        return code;
    }

    /**
     * The body, or the error text when the code is not 200/1000.
     */
    public String getResp() {
        return resp;
    }

    public HRequest gethRequest() {
        return hRequest;
    }

    public void setCanCache(boolean canCache) {
        this.canCache = canCache;
    }

    /**
     * Saves the body under the request's cache key, only once setCanCache(true) was called.
     */
    public void saveCache() {
        HttpCache cache = HttpUtils.getConfig().getCache();
        if (canCache && resp != null && cache != null) {
            cache.saveCache(hRequest.getCacheKey(), resp);
        }
    }
}

package com.privara.libs.http;

import com.privara.config.ApiConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * One request to the server: a path on a host, its parameters and how it is sent and cached.
 * Every setter returns the request, so it is built in one chain and then passed to a scheduler
 * or run with send().
 * <p>
 * Load modes: 0 (default) goes to the network, and with setNeedCache() a cached answer is
 * delivered first; 1 answers from a cache younger than the cache validation and goes to the
 * network only without one; 2 delivers the cached answer first, then the network one. Modes 1 and
 * 2 and setNeedCache() save a good network answer for next time.
 */
public class HRequest {

    private final String path;
    private String host;
    private Params params = Params.optain();
    private boolean post = false;
    private boolean encode = true;
    private int loadMode = 0;
    private boolean needCache = false;
    private long cacheValidation = Long.MAX_VALUE;
    private String cacheKey;
    private String fieldName;
    private List<String> uploadFiles;

    private HRequest(String path) {
        this.path = path;
    }

    /**
     * @param path path relative to the host, e.g. "gameslist"
     */
    public static HRequest create(String path) {
        return new HRequest(path);
    }

    public HRequest setHost(String host) {
        // a host the code names goes to privara.host's base when that is set, as ApiConstants' do
        this.host = ApiConstants.withHost(host);
        return this;
    }

    public HRequest addParam(String key, Object value) {
        params.add(key, value);
        return this;
    }

    public HRequest setParams(Params params) {
        this.params = params;
        return this;
    }

    /**
     * Sends the parameters as a form POST, URL-encoded by the parameter supplier.
     */
    public HRequest post() {
        return post(true);
    }

    /**
     * Form POST; false leaves the values unencoded by the parameter supplier.
     */
    public HRequest post(boolean encode) {
        this.post = true;
        this.encode = encode;
        return this;
    }

    public HRequest setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public HRequest setNeedCache() {
        this.needCache = true;
        return this;
    }

    /**
     * How long (ms) a cached answer stays usable; unlimited by default.
     */
    public HRequest setCacheValidation(long cacheValidation) {
        this.cacheValidation = cacheValidation;
        return this;
    }

    public HRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /**
     * Name under which NetworkMixScheduler puts this request's answer.
     */
    public HRequest setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Files sent as a multipart POST together with the parameters.
     */
    public HRequest setUploadFiles(List<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
        return this;
    }

    public HRequest addUploadFile(String filePath) {
        if (uploadFiles == null) {
            uploadFiles = new ArrayList<String>();
        }
        uploadFiles.add(filePath);
        return this;
    }

    /**
     * Runs the request on the calling thread (never the main one) and returns its answer.
     */
    public HResponse send() {
        return HttpUtils.execute(this);
    }

    /**
     * Host + path; the host of the HttpConfig when none was set.
     */
    public String getUrl() {
        String base = host != null ? host : HttpUtils.getConfig().getHost().getHost();
        if (!base.endsWith("/") && !path.startsWith("/")) {
            base += "/";
        }
        return base + path;
    }

    /**
     * The key set by setCacheKey, else the URL with the caller's parameters.
     */
    public String getCacheKey() {
        if (cacheKey != null) {
            return cacheKey;
        }
        return getUrl() + "?" + params.paramsToString();
    }

    /**
     * Whether answers of this request are read from and saved to the cache.
     */
    public boolean isCacheable() {
        return needCache || loadMode == 1 || loadMode == 2;
    }

    public Params getParams() {
        return params;
    }

    public boolean isPost() {
        return post;
    }

    public boolean isEncode() {
        return encode;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public long getCacheValidation() {
        return cacheValidation;
    }

    public List<String> getUploadFiles() {
        return uploadFiles;
    }
}

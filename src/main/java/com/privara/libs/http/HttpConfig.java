/*
 * Holds the settings HttpUtils reads for every request. Fields are written only through Builder,
 * which fills one HttpConfig instance in place; builder() adds a default client if none was given
 * and returns that same instance, which the application then passes to HttpUtils.initConfig.
 */
package com.privara.libs.http;

import okhttp3.OkHttpClient;

/**
 * What HttpUtils works with: the client, the default host, and the parameter, cache, log and error
 * hooks. Built once by the application and handed to HttpUtils.initConfig.
 */
public class HttpConfig {

    /**
     * Gives the host of requests that set none.
     */
    public interface HttpHost {
        /**
         * Asked on each call of HRequest.getUrl for a request without its own host.
         */
        String getHost();
    }

    /**
     * Gets a copy of each request's parameters and whether to encode them; when null, parameters
     * are sent as the request holds them.
     */
    private ParamSupplier paramSupplier;
    /**
     * Used only when needDebug is true.
     */
    private HttpLogger httpLogger;
    /**
     * May be null: loading then finds nothing and saveCache stores nothing.
     */
    private HttpCache cache;
    private HttpHost host;
    /**
     * Receives the server errorCode from NetworkJsonScheduler.parseError; null skips that step.
     */
    private ErrorHandler errorHandler;
    private boolean needDebug;
    private OkHttpClient client;

    public ParamSupplier getParamSupplier() {
        return paramSupplier;
    }

    public HttpLogger getHttpLogger() {
        return httpLogger;
    }

    public HttpCache getCache() {
        return cache;
    }

    public HttpHost getHost() {
        return host;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public boolean isNeedDebug() {
        return needDebug;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static class Builder {

        /**
         * The builder writes into the config it returns, so setters called after builder() still
         * change that returned config.
         */
        private final HttpConfig config = new HttpConfig();

        public Builder paramSupplier(ParamSupplier paramSupplier) {
            config.paramSupplier = paramSupplier;
            return this;
        }

        public Builder httpLogger(HttpLogger httpLogger) {
            config.httpLogger = httpLogger;
            return this;
        }

        public Builder cache(HttpCache cache) {
            config.cache = cache;
            return this;
        }

        public Builder host(HttpHost host) {
            config.host = host;
            return this;
        }

        public Builder errorHandler(ErrorHandler errorHandler) {
            config.errorHandler = errorHandler;
            return this;
        }

        public Builder setNeedDebug(boolean needDebug) {
            config.needDebug = needDebug;
            return this;
        }

        public Builder client(OkHttpClient client) {
            config.client = client;
            return this;
        }

        /**
         * A config without a client gets OkHttp's default one.
         */
        public HttpConfig builder() {
            // Filled here so HttpUtils.execute can call getClient().newCall without a null check.
            if (config.client == null) {
                config.client = new OkHttpClient();
            }
            return config;
        }
    }
}

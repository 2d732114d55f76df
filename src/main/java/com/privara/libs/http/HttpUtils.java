/*
 * Sends HRequests with the static HttpConfig, which initConfig must set before loadCache or
 * execute run. execute copies the request's parameters, lets the ParamSupplier complete them, then
 * builds one of three OkHttp requests: multipart when files are attached, a form POST, or a GET
 * with query parameters. Any HTTP status comes back as an HResponse with that code, and any
 * exception as code -1 with its message. runInBackground and runOnMain move work between a pool of
 * daemon threads and the main thread.
 */
package com.privara.libs.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs HRequests with the HttpConfig given to initConfig: parameters from the ParamSupplier,
 * OkHttp for the transfer, the HttpCache for saved answers and the HttpLogger when debugging.
 */
public class HttpUtils {

    /**
     * Shared by every caller; until initConfig runs it is null and loadCache and execute throw a
     * NullPointerException.
     */
    private static HttpConfig config;

    /**
     * The cached pool starts a thread whenever none is idle and reuses idle ones; daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void initConfig(HttpConfig httpConfig) {
        config = httpConfig;
    }

    public static HttpConfig getConfig() {
        return config;
    }

    /**
     * Runs a task off the main thread.
     */
    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs a task on the main thread.
     */
    public static void runOnMain(Runnable task) {
        // The task runs later, after the caller returns, in the order tasks were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The saved answer of the request (code 1000), or null when there is none or it is older than
     * the request's cache validation.
     */
    public static HResponse loadCache(HRequest request) {
        HttpCache cache = config.getCache();
        // The cache judges age by key and validation; with the default Long.MAX_VALUE any saved
        // answer counts.
        String resp = cache == null ? null : cache.loadCache(request.getCacheKey(), request.getCacheValidation());
        return resp == null ? null : new HResponse(request, HResponse.CODE_CACHE, resp);
    }

    /**
     * Sends the request and waits for its answer; must not run on the main thread.
     */
    public static HResponse execute(HRequest request) {
        List<String> files = request.getUploadFiles();
        boolean multipart = files != null && !files.isEmpty();
        // Multipart parts carry their values as they are, so they are never URL-encoded.
        boolean encode = request.isEncode() && !multipart;
        // Working on a copy keeps the supplier's additions and encoding out of the request's own
        // Params, so getCacheKey gives the same key on every call.
        Params params = request.getParams().copy();
        if (config.getParamSupplier() != null) {
            // With encode true the supplier may URL-encode values, and addEncoded and
            // addEncodedQueryParameter take them as they are; with false, OkHttp's add and
            // addQueryParameter encode them.
            params = config.getParamSupplier().supply(params, encode);
        }
        String url = request.getUrl();
        HttpLogger logger = config.isNeedDebug() ? config.getHttpLogger() : null;
        try {
            Request.Builder builder = new Request.Builder();
            if (multipart) {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : params.values().entrySet()) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
                for (String path : files) {
                    // Each file becomes a part named "file" with its own file name; the file is
                    // read while the body is sent, so a missing file fails the call and ends as
                    // code -1.
                    File file = new File(path);
                    body.addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                builder.url(url).post(body.build());
            } else if (request.isPost()) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.values().entrySet()) {
                    if (encode) {
                        body.addEncoded(entry.getKey(), entry.getValue());
                    } else {
                        body.add(entry.getKey(), entry.getValue());
                    }
                }
                builder.url(url).post(body.build());
            } else {
                HttpUrl httpUrl = HttpUrl.parse(url);
                // An unparsable URL becomes an IOException so it ends as code -1 like other
                // failures.
                if (httpUrl == null) {
                    throw new IOException("bad url: " + url);
                }
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (Map.Entry<String, String> entry : params.values().entrySet()) {
                    if (encode) {
                        urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
                    } else {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                builder.url(urlBuilder.build()).get();
            }
            if (logger != null) {
                // Logs the parameters after the supplier ran, as they are sent.
                logger.printLog(false, (request.isPost() || multipart ? "POST " : "GET ") + url + "?" + params.paramsToString());
            }
            Response response = config.getClient().newCall(builder.build()).execute();
            try {
                // The body is read to a string before the response is closed; a missing body gives
                // "".
                String body = response.body() == null ? "" : response.body().string();
                if (logger != null && response.code() != 200) {
                    logger.printLog(true, response.code() + " " + url + " " + body);
                }
                return new HResponse(request, response.code(), body);
            } finally {
                // Closing in finally releases the connection even when reading the body fails.
                response.close();
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.printLog(true, url + " " + e);
            }
            // A null exception message becomes the text "null", so getResp is not null here.
            return new HResponse(request, -1, String.valueOf(e.getMessage()));
        }
    }
}

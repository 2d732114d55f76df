/*
 * Backs HttpCache with CacheUtils files, treating a file older than expireTime milliseconds as
 * absent.
 */
package com.privara.libs.network;

import com.privara.libs.http.HttpCache;

import java.io.File;

public class HttpCacheImpl implements HttpCache {

    private final CacheUtils cacheUtils;

    public HttpCacheImpl() {
        cacheUtils = CacheUtils.getInstance();
    }

    @Override
    public String loadCache(String keyUrl, long expireTime) {
        // Long.MAX_VALUE skips the age check; expireTime 60000 with a file modified 90 s ago
        // returns null.
        if (expireTime < Long.MAX_VALUE) {
            File file = cacheUtils.getFile(keyUrl);
            if (file.exists()) {
                long lastModified = file.lastModified();
                if (System.currentTimeMillis() - lastModified > expireTime) {
                    return null;
                }
            }
        }
        return cacheUtils.readStrFromFile(keyUrl);
    }

    @Override
    public void saveCache(String keyUrl, String data) {
        cacheUtils.writeStrToFile(data, keyUrl);
    }

}

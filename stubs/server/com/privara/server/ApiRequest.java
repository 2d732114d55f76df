/*
 * Replacement for the app's backend (stand-in server for runs and tests): one request after path
 * normalising, with the query and form parameters merged and the files of a multipart upload.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiRequest {

    final String route;
    final Map<String, String> params;
    /** The server's base URL, for answers that build URLs themselves. */
    final String base;
    /** The file parts of a multipart body, in order. */
    final List<Upload> files;

    /** One file part: its field name, its file name and its bytes. */
    static final class Upload {
        final String name;
        final String filename;
        final byte[] content;

        Upload(String name, String filename, byte[] content) {
            this.name = name;
            this.filename = filename;
            this.content = content;
        }
    }

    ApiRequest(String route, Map<String, String> params, String base) {
        this(route, params, base, null);
    }

    ApiRequest(String route, Map<String, String> params, String base, List<Upload> files) {
        this.route = route;
        this.base = base;
        this.params = params == null ? new LinkedHashMap<String, String>() : params;
        this.files = files == null ? new ArrayList<Upload>() : files;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    /** The value, or "" when absent. */
    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The first present parameter of the given names, or "". */
    public String first(String... keys) {
        for (String k : keys) {
            if (params.containsKey(k)) {
                return params.get(k);
            }
        }
        return "";
    }

    public int integer(String key, int def) {
        String v = params.get(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "true" or "1" is true; anything else (or absence) is false. */
    public boolean bool(String key) {
        String v = params.get(key);
        return v != null && ("true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim()));
    }

    /** The uid parameter; 0 or less when missing or not logged in (""). */
    public int uid(String key) {
        return integer(key, -1);
    }
}

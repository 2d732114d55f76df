package com.privara.libs.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were added; values are kept as text.
 */
public class Params {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public static Params optain() {
        return new Params();
    }

    /**
     * A key added again keeps its place and takes the new value.
     */
    public Params add(String key, Object value) {
        values.put(key, String.valueOf(value));
        return this;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * "k1=v1&k2=v2" in insertion order, values as they are now (encoded only after encodeValues).
     */
    public String paramsToString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * URL-encodes every value in place.
     */
    public void encodeValues(String charset) {
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                entry.setValue(URLEncoder.encode(entry.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    Map<String, String> values() {
        return values;
    }

    Params copy() {
        Params params = new Params();
        params.values.putAll(values);
        return params;
    }

    @Override
    public String toString() {
        return paramsToString();
    }
}

/*
 * Replacement for the app's backend (stand-in server for runs and tests): a success answer, the
 * envelope {"errorCode":0,"result":…} plus optional top-level keys (totalCount, hasMore, newNum,
 * lastUpdateTime).
 */
package com.privara.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    final Object result;
    final Map<String, Object> extras = new LinkedHashMap<String, Object>();

    private Reply(Object result) {
        this.result = result;
    }

    public static Reply ok(Object result) {
        return new Reply(result);
    }

    public Reply with(String key, Object value) {
        extras.put(key, value);
        return this;
    }
}

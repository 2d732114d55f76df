package com.privara.libs.network;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HttpLogger;

public class HttpLoggerImpl implements HttpLogger {

    @Override
    public void printLog(boolean isError, String query) {
        // Passes each request query, or an error, to DebugLogger.logNet.
        DebugLogger.logNet(isError, query);
    }

}

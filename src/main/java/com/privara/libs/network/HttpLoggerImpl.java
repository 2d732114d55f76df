package com.privara.libs.network;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HttpLogger;

public class HttpLoggerImpl implements HttpLogger {

    @Override
    public void printLog(boolean isPost, String query) {
        // Passes each request query and whether it was a POST to DebugLogger.logNet.
        DebugLogger.logNet(isPost, query);
    }

}

/*
 * Supplies the HTTP host by returning AppConstants.getHost() on each call.
 */
package com.privara.libs.network;

import com.privara.config.AppConstants;
import com.privara.libs.http.HttpConfig;

public class HttpHostImpl implements HttpConfig.HttpHost {

    @Override
    public String getHost() {
        return AppConstants.getHost();
    }

}

/*
 * Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI (not served by any
 * registry); WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True when the request was handed to WeChat. */
    boolean sendReq(BaseReq req);

    /** True when the intent carried WeChat's answer, which then went to handler.onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

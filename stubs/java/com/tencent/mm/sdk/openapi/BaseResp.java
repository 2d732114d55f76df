/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.BaseResp (not served by any
 * registry): WeChat's answer to a request, as the app's WXEntryActivity receives it.
 * errCode: 0 done, -2 cancelled by the user, -4 refused.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public int errCode;
    public String transaction;
}

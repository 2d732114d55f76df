/*
 * Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler (not
 * served by any registry): the app's WXEntryActivity hears WeChat's answer through it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}

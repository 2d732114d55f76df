/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.BaseReq (not served by any
 * registry): a request to WeChat, named by its transaction.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}

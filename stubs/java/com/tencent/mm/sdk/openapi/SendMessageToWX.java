/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX (not served by
 * any registry): the request to share a message to a chat or to Moments (scene).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public int scene;
    }
}

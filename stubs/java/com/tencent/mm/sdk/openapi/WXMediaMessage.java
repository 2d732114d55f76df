/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage (not served by
 * any registry): what a share shows in WeChat. mediaObject is a WXTextObject, WXWebpageObject or
 * WXImageObject.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {

        /** True when the object holds what WeChat needs to show it. */
        boolean checkArgs();
    }
}

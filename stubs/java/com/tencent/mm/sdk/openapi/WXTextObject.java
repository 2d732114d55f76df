/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXTextObject (not served by any
 * registry): a text to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}

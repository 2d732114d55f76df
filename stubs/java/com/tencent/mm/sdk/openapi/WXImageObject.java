/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXImageObject (not served by any
 * registry): a picture to share, given by its URL.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imageUrl;

    @Override
    public boolean checkArgs() {
        return imageUrl != null && imageUrl.length() > 0;
    }
}

/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject (not served by any
 * registry): a link to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}

/*
 * Holds the WeChat app id string, which AppConstants exposes by implementing this interface.
 */
package com.privara.config;

public interface WeChatConfig {
    // 微信AppKey
    String wechatAppId = "YOUR_WECHAT_APP_ID";
}

/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
 * registry). The IWXAPI it makes sends nothing anywhere and opens no WeChat: a valid request of a
 * registered app is answered at once as WeChat answers a finished share, by starting the app's
 * callback screen <package>.wxapi.WXEntryActivity with errCode 0, which reads it back through
 * handleIntent. A request of an app not registered, or with no message or an empty media object,
 * is not handed over (sendReq returns false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.openapi.resp.errCode";
    private static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.openapi.resp.transaction";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {

        private final Context context;
        private final String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = id != null && id.length() > 0 && id.equals(appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            WXMediaMessage message = ((SendMessageToWX.Req) req).message;
            if (message == null || message.mediaObject == null || !message.mediaObject.checkArgs()) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, 0);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}

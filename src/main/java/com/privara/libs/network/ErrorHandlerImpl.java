/*
 * Reacts to HTTP error codes: only 511 acts, showing a toast, opening the login screen and logging
 * the user out; every other code is ignored.
 */
package com.privara.libs.network;

import com.privara.App;
import com.privara.activity.accout.LoginActivity;
import com.privara.libs.http.ErrorHandler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

public class ErrorHandlerImpl implements ErrorHandler {

    @Override
    public void onError(int errorCode) {
        switch (errorCode) {
            // 账号在别处登录
            case 511:
                ToastUtils.showShort("您的账号在别处登录，请注意账号安全！");
                LoginActivity.start2(App.getContext());
                UserCenter.getInstance().logout();
                break;
            default:
                break;
        }
    }

}

/*
 * Stand-in for the QQ open SDK interface com.tencent.tauth.IUiListener (not served by any
 * registry): the outcome of a share request (Tencent).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

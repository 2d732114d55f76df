/*
 * Declares the calls a page's view takes: loading, empty and network-error states, retry,
 * progress, refresh toggling, messages and status codes.
 */
package com.privara.base;

public interface PageView {
    void showLoading();

    void hideLoading();

    void showEmpty();

    void showNetworkError();

    void finishPage();

    boolean hasNetwork();

    boolean isVisible();

    void onRetry();

    void setProgress(int progress);

    void setCanRefresh(boolean canRefresh);

    void showMessage(String msg);

    void showStatus(int code);
}

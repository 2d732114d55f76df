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

    void setRefreshing2(boolean b);

    void showMessage(String msg);

    void showStatus(int code);
}

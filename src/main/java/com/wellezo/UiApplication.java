package com.wellezo;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the running instance so that code without a Context of its own can reach
 * the application context through the statics. They return null until onCreate has run.
 */
public class UiApplication extends Application {
    private static UiApplication instance = null;

    public static UiApplication getInstance() {
        return instance;
    }

    public static UiApplication getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context a() {
        return getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

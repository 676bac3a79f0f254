/*
 * The application: keeps its own instance so that code without a Context (HubbleAnalytics) can
 * reach one.
 */
package com.dravetro.hubble;

import android.app.Application;

public class HubbleApp extends Application {
    private static HubbleApp instance;

    public static HubbleApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

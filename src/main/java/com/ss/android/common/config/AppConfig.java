/*
 * Lazily created singleton whose creation is synchronized, so concurrent first calls share one
 * instance. filterUrlOnUIThread hands back its argument unchanged, null included.
 */
package com.ss.android.common.config;

import android.content.Context;

/**
 * The app's url settings. TTUtils asks it for the url a plain WebView should load.
 */
public class AppConfig {
    private static AppConfig sInstance;

    public static synchronized AppConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    /**
     * Returns the url to load. The module carries no url filter rules (the host's server config
     * holds them), so the url is loaded as given. Reads nothing from disk: safe on the UI thread.
     */
    public String filterUrlOnUIThread(String url) {
        return url;
    }
}

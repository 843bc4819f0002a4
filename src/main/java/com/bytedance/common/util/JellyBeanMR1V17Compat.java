/*
 * Asks WebSettings for the default WebView user agent, and turns a missing context or a runtime
 * failure into null.
 */
package com.bytedance.common.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The default WebView user agent, available from API 17.
 */
public class JellyBeanMR1V17Compat {
    /**
     * Returns null when there is no context or no WebView implementation to ask.
     */
    public static String getWebViewDefaultUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

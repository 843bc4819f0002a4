/*
 * Null-safe wrappers that forward a host screen's resume and pause to a WebView; a null WebView is
 * ignored.
 */
package com.bytedance.common.util;

import android.webkit.WebView;

/**
 * WebView pause/resume, available from API 11.
 */
public class HoneyCombV11Compat {
    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }
}

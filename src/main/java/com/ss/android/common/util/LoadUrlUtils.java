/*
 * Ignores a null view or an empty url, then runs the load on the main thread, posting to the
 * view's queue when called from elsewhere. Script urls use evaluateJavascript where the API level
 * allows it.
 */
package com.ss.android.common.util;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.common.utility.StringUtils;

/**
 * Loads a url or a "javascript:" command into a WebView from any thread.
 */
public class LoadUrlUtils {
    private static final String JS_PREFIX = "javascript:";

    public static void loadUrl(final WebView webView, final String url) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        // WebView must be driven from the UI thread, so other threads hand the work to the view's
        // message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load(webView, url);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    load(webView, url);
                }
            });
        }
    }

    private static void load(WebView webView, String url) {
        // evaluateJavascript runs the script without treating it as a navigation
        if (url.startsWith(JS_PREFIX) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The prefix is stripped and the null callback discards the script's result. On
                // IllegalStateException the original url, prefix kept, goes to loadUrl.
                webView.evaluateJavascript(url.substring(JS_PREFIX.length()), null);
                return;
            } catch (IllegalStateException e) {
                // fall back to loadUrl
            }
        }
        webView.loadUrl(url);
    }
}

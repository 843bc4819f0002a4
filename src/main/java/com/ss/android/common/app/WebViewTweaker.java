/*
 * Two static helpers for tearing down a web view. One blanks the page when the activity is
 * finishing during its pause; the other detaches and destroys the view. Both ignore null input and
 * log a warning instead of throwing.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;

/**
 * Web view clean-ups for the pause and destroy of the screen that holds it.
 */
public class WebViewTweaker {
    private static final String TAG = "WebViewTweaker";

    /**
     * When the screen is going away, the page is stopped and replaced by a blank one, so its
     * sound, video and scripts end with the pause.
     */
    public static void tweakPauseIfFinishing(Activity activity, WebView webView) {
        // A pause that is not a finish leaves the page untouched, so it resumes as it was.
        if (activity == null || webView == null || !activity.isFinishing()) {
            return;
        }
        try {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        } catch (Exception e) {
            Logger.w(TAG, "pause when finishing: " + e);
        }
    }

    /**
     * Detaches the web view from its parent and destroys it.
     */
    public static void clearWebviewOnDestroy(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // The view is taken out of its parent before destroy, so the layout no longer holds a
            // destroyed view.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            Logger.w(TAG, "destroy: " + e);
        }
    }
}

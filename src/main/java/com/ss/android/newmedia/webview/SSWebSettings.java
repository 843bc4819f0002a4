/*
 * Builder-style settings for a WebView, applied with apply, plus static helpers that build or run
 * javascript: commands in a loaded page. The ad command adds a script tag whose source is the ad
 * script url with the ad id; the hijack command runs a script given by the host.
 */
package com.ss.android.newmedia.webview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.UrlBuilder;

/**
 * The app's web view settings (scripts and storage on, pages fit the screen), and the scripts it
 * runs in finished pages: the ad landing page's tracking script and the host's hijack check.
 */
public class SSWebSettings {
    private static final String JS_PREFIX = "javascript:";

    private boolean mHardwareAcceleration = true;

    /**
     * The context is unused; each call returns a fresh instance with hardware acceleration on.
     */
    public static SSWebSettings with(Context context) {
        return new SSWebSettings();
    }

    public SSWebSettings enableHardwareAcceleration(boolean enable) {
        mHardwareAcceleration = enable;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // the JS bridge and the pages' own scripts need these
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width, then zooms it out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        if (!mHardwareAcceleration) {
            // Only a disabled setting changes the layer; when enabled, the view keeps its default
            // layer type.
            ViewCompat.setLayerType(webView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The command that adds the ad's tracking script (adJsUrl with the ad id) to the page; empty
     * when there is no script or no ad.
     */
    public static String getAdJsCommand(String adJsUrl, long adId) {
        // No script url, or an ad id of 0 or less, gives "".
        if (StringUtils.isEmpty(adJsUrl) || adId <= 0) {
            return "";
        }
        UrlBuilder builder = new UrlBuilder(adJsUrl);
        builder.addParam("ad_id", adId);
        // Single quotes are percent-encoded so the url cannot close the quoted src string in the
        // script below.
        String src = builder.build().replace("'", "%27");
        // The tag is appended to document.body, so it needs a page whose body already exists.
        return JS_PREFIX + "(function(){var s=document.createElement('script');s.src='" + src
                + "';document.body.appendChild(s);})()";
    }

    /**
     * Runs the host's hijack check script in the page; with webOnly, only in http(s) pages.
     */
    public static void invokeHijackJsCommand(WebView webView, String js, boolean webOnly) {
        if (webView == null || StringUtils.isEmpty(js)) {
            return;
        }
        if (webOnly && !TTUtils.isHttpUrl(webView.getUrl())) {
            return;
        }
        // The prefix is added only when missing, so "check()" and "javascript:check()" run the
        // same script.
        LoadUrlUtils.loadUrl(webView, js.startsWith(JS_PREFIX) ? js : JS_PREFIX + js);
    }
}

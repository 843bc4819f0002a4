/*
 * Gives screens a common WebViewClient base; it adds no behaviour of its own, so every callback
 * keeps the framework's default handling.
 */
package com.ss.android.newmedia.webview;

import android.webkit.WebViewClient;

/**
 * The app's base web view client: screens override the callbacks they handle and hand the rest
 * to the framework's own handling through super.
 */
public class WebViewClientDelegate extends WebViewClient {

    public WebViewClientDelegate() {
        super();
    }
}

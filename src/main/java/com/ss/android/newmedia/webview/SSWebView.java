/*
 * Adds nothing to WebView beyond the two constructors; the one taking attributes is the one layout
 * inflation uses.
 */
package com.ss.android.newmedia.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView: the browser fragment's layout inflates it, and the web preloader creates one.
 */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Interface that supplies a browser fragment for a caller code, such as the three constants below,
 * plus a WebViewClient delegate.
 */
package com.ss.android;

import android.webkit.WebViewClient;

import com.ss.android.newmedia.activity.browser.IBrowserFragment;

public interface IWebViewProvider {
    int DEFAULT = 1;
    int CONCERN_MORE_CONFIG = 2;
    int CONCERN_BANNER = 3;

    IBrowserFragment getBrowserFragment(int caller);

    WebViewClient getWebViewClientDelegate();
}

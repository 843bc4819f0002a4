/*
 * Contract for a fragment that hosts a WebView and can load, refresh and report whether it is
 * active. It also defines the Bundle keys used to pass it the URL, ad origin, title and display
 * options, app-download details, a tracking key and extra headers.
 */
package com.ss.android.newmedia.activity.browser;

import android.webkit.WebView;

public interface IBrowserFragment {
    String BUNDLE_URL = "bundle_url";
    String BUNDLE_APP_AD_FROM = "bundle_app_ad_from";
    String BUNDLE_IS_FROM_APP_AD = "bundle_is_from_app_ad";
    /**
     * The key's text reads "user", not "use", so any bundle built with string literals must match
     * this text.
     */
    String BUNDLE_USE_WEBVIEW_TITLE = "bundle_user_webview_title";
    String BUNDLE_USE_DAY_NIGHT = "bundle_use_day_night";
    String BUNDLE_NO_HW_ACCELERATION = "bundle_no_hw_acceleration";
    String BUNDLE_ENABLE_APP_CACHE = "bundle_enable_app_cache";

    String BUNDLE_APP_PACKAGE_NAME = "bundle_app_package_name";
    String BUNDLE_DOWNLOAD_URL = "bundle_download_url";
    String BUNDLE_DOWNLOAD_APP_NAME = "bundle_download_app_name";
    String BUNDLE_DOWNLOAD_APP_EXTRA = "bundle_download_app_extra";
    String BUNDLE_DOWNLOAD_APP_LOG_EXTRA = "bundle_download_app_log_extra";
    String BUNDLE_WEBVIEW_TRACK_KEY = "webview_track_key";

    String BUNDLE_WAP_HEADERS = "wap_headers";

    boolean isActive();

    void refreshWeb();

    void setFinishOnDownload(boolean finish);

    void loadUrl(String url);

    WebView getWebView();
}

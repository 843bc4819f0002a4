/*
 * Picks an intent from the link's scheme and the package asked for, checks that something on the
 * device can answer it, and starts it. Failures are logged and reported as false rather than
 * thrown.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.newmedia.AbsConstants;

/**
 * Opens the links pages and messages carry: a web link in the app's browser, any other scheme in
 * whatever app on the device answers to it.
 */
public class AdsAppBaseActivity {
    private static final String TAG = "AdsAppBaseActivity";
    public static final String PAGE_FROM = "page_from";
    /**
     * Named by string, so whether the browser is present is learned at run time through
     * resolveActivity.
     */
    static final String BROWSER_ACTIVITY = "com.ss.android.newmedia.activity.browser.BrowserActivity";

    /**
     * Opens {@code url}, in the app {@code packageName} when one is named; false when nothing on
     * the device can open it.
     */
    public static boolean startAdsAppActivity(Context context, String url, String packageName) {
        if (context == null || StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent = null;
        // Only http or https links with no package go to the in-app browser; with a package named,
        // even a web link goes to that app.
        if (("http".equals(scheme) || "https".equals(scheme)) && StringUtils.isEmpty(packageName)) {
            // the browser reads its page from the "bundle_url" extra
            intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(context, BROWSER_ACTIVITY)
                    .putExtra("bundle_url", url);
            // If the browser activity cannot be resolved, the link falls back to a plain view
            // intent.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!StringUtils.isEmpty(packageName)) {
                // Restricts the intent to that app; if the app is not installed, the check below
                // fails and false is returned.
                intent.setPackage(packageName);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Logger.w(TAG, "nothing opens " + url);
                return false;
            }
        }
        // Starting from a non-activity context, such as the application, requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivity can still throw after resolution succeeded, for instance when the target
        // requires a permission; that is reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "open " + url + ": " + e);
            return false;
        }
    }

    /**
     * In-app page links come under two scheme names; this brings them to the one the app's pages
     * answer to, sslocal. Other links are returned as they are.
     */
    public static String tryConvertScheme(String url) {
        // Matches only when the old scheme name is followed by "://".
        if (url != null && url.startsWith(AbsConstants.SCHEME_LOCALSDK + "://")) {
            // The substring after the old scheme name keeps "://" and all that follows, so only
            // the scheme name is swapped.
            return AbsConstants.SCHEME_SSLOCAL + url.substring(AbsConstants.SCHEME_LOCALSDK.length());
        }
        return url;
    }
}

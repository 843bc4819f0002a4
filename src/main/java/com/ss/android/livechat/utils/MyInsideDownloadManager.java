/*
 * Passes download requests to the app's own DownloadManager: every overload fills in defaults and
 * ends in the nine-argument form, which turns the header list into a name-to-value map before
 * handing the task on.
 */
package com.ss.android.livechat.utils;

import android.content.Context;

import com.ss.android.common.download.DownloadManager;
import com.ss.android.http.legacy.Header;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyInsideDownloadManager {

    /**
     * Ends up with showGoShoppingToast false, showToast true and needWifi false.
     */
    public static long addDownloadTask(String url, Context context) {
        return addDownloadTask(url, null, false, context, null, null, false);
    }

    public static long addDownloadTask(String url, Context context, boolean showToast, boolean needWifi) {
        return addDownloadTask(url, null, false, context, null, null, showToast, needWifi);
    }

    /**
     * Shows both toasts and does not require Wi-Fi.
     */
    public static long addDownloadTask(String url, String title, boolean isApk, Context context, String mime, List<Header> headers) {
        return addDownloadTask(url, title, isApk, context, mime, headers, true, false);
    }

    /**
     * Passes showGoShoppingToast as true along with the given toast and Wi-Fi flags.
     */
    public static long addDownloadTask(String url, String title, boolean isApk, Context context, String mime, List<Header> headers, boolean showToast, boolean needWifi) {
        return addDownloadTask(url, title, isApk, context, mime, headers, true, showToast, needWifi);
    }


    public static long addDownloadTask(String url, String title, boolean isApk, Context context, String mime, List<Header> headers, boolean showGoShoppingToast) {
        return addDownloadTask(url, title, isApk, context, mime, headers, showGoShoppingToast, true, false);
    }

    public static long addDownloadTask(String url, String title, boolean isApk, Context context, String mime, List<Header> headers, boolean showGoShoppingToast, boolean showToast, boolean needWifi) {
        // Returns -1 without a context, the same failure value MySysDownloadManager uses.
        if (context == null) {
            return -1L;
        }
        // Insertion order is kept; a repeated header name keeps only its last value.
        Map<String, String> headers_map = new LinkedHashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                headers_map.put(header.getName(), header.getValue());
            }
        }
        return DownloadManager.inst().addDownloadTask(url, title, isApk, context, mime, headers_map, showGoShoppingToast, showToast, needWifi);
    }

}

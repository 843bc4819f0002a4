/*
 * Maps NetworkUtils' network type onto a plain string and forwards the availability check
 * unchanged.
 */
package com.bytedance.article.common.monitor;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;

/**
 * The network kind as the traffic counters name it.
 */
public class NetUtil {

    /**
     * "WIFI", "MOBILE", or "" when not connected.
     */
    public static String getNetWorkType(Context context) {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        if (type == NetworkUtils.NetworkType.NONE) {
            return "";
        }
        // Every connected type other than WIFI is reported as MOBILE.
        return type == NetworkUtils.NetworkType.WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}

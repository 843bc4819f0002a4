package com.ss.android.common.ad;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.proxy.MobClickProxy;

import org.json.JSONObject;

/**
 * Ad events (shows, clicks, plays of an ad by its id) go to the analytics service like any event;
 * source tells where the ad was (feed, detail, web page...).
 */
public class MobAdClickCombiner {
    private static final String TAG = "MobAdClickCombiner";

    public static void onAdEvent(Context context, String tag, String label, long adId, long extValue,
                                 JSONObject extJson, int source) {
        onAdEvent(context, null, tag, label, adId, extValue, extJson, source);
    }

    public static void onAdEvent(Context context, String category, String tag, String label, long adId,
                                 long extValue, JSONObject extJson, int source) {
        Logger.d(TAG, "ad event from source " + source);
        MobClickProxy.getInstance().onEvent(context, category, tag, label, adId, extValue, extJson);
    }
}

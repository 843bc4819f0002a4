/*
 * Forwards ad events to the analytics proxy singleton. The short overload calls the full one with
 * a null category, and the full one sends the context, category, tag, label, both values and the
 * extra JSON.
 */
package com.ss.android.common.ad;

import android.content.Context;

import com.ss.android.proxy.MobClickProxy;

import org.json.JSONObject;

/**
 * Reports ad events (web page stats, the web bridge's log_event, ad downloads, video ads) through
 * the analytics proxy. The last argument is where the ad showed, which the host's ad reporter
 * sorts by; the analytics proxy takes the event itself.
 */
public class MobAdClickCombiner {

    public static void onAdEvent(Context context, String tag, String label, long value, long extValue,
                                 JSONObject extJson, int adEventType) {
        // Callers without a category share the full overload's path, with category null.
        onAdEvent(context, null, tag, label, value, extValue, extJson, adEventType);
    }

    public static void onAdEvent(Context context, String category, String tag, String label, long value,
                                 long extValue, JSONObject extJson, int adEventType) {
        MobClickProxy.getInstance().onEvent(context, category, tag, label, value, extValue, extJson);
    }
}

/*
 * Writes analytics events to the log instead of sending them. The shorter onEvent overloads all
 * pass to the seven-argument one, filling in a null category, zero values and no extra JSON.
 */
package com.ss.android.proxy;

import android.content.Context;

import com.bytedance.common.utility.Logger;

import org.json.JSONObject;

/**
 * Stands in for the host's analytics service (the "mob click" event reporter). The analytics SDK
 * belongs to the host app; here every event goes to the log.
 */
public class MobClickProxy {
    private static final String TAG = "MobClick";
    private static final MobClickProxy sInstance = new MobClickProxy();

    public static MobClickProxy getInstance() {
        return sInstance;
    }

    public void onEvent(Context context, String tag, String label) {
        onEvent(context, null, tag, label, 0, 0, null);
    }

    public void onEvent(Context context, String tag, String label, long value, long extValue) {
        onEvent(context, null, tag, label, value, extValue, null);
    }

    public void onEvent(Context context, String tag, String label, long value, long extValue, JSONObject extJson) {
        onEvent(context, null, tag, label, value, extValue, extJson);
    }

    public void onEvent(Context context, String category, String tag, String label, long value, long extValue,
                        JSONObject extJson) {
        // The category and extra parts are left out when null, so onEvent(c, "play", "auto") logs
        // tag=play label=auto value=0 ext_value=0.
        Logger.i(TAG, (category != null ? "category=" + category + " " : "") + "tag=" + tag + " label=" + label + " value=" + value
                + " ext_value=" + extValue + (extJson != null ? " extra=" + extJson : ""));
    }
}

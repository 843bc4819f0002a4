/*
 * Collects named parameters into a JSON object. On report it writes the event name and the
 * parameters to the log at info level, or drops the event with a warning when the name is null or
 * empty. set returns this so calls can be chained.
 */
package com.ss.android.event;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: a name and its parameters, reported at once with report(). The host's
 * analytics service is not here: events go to the log.
 */
public class EventBase {
    private static final String TAG = "EventV3";

    private final String mEventName;
    private final JSONObject mParams = new JSONObject();

    public EventBase() {
        this(null);
    }

    public EventBase(String eventName) {
        mEventName = eventName;
    }

    public EventBase set(String key, Object value) {
        if (key != null) {
            try {
                // A null key is skipped. JSONObject.put removes the key for a null value and
                // throws for a non-finite number, which is logged and leaves the parameter out.
                mParams.put(key, value);
            } catch (JSONException e) {
                Logger.w(TAG, "bad value for " + key + ": " + e);
            }
        }
        return this;
    }

    public void report() {
        onEventV3(mEventName, mParams);
    }

    public static void onEventV3(String eventName, JSONObject params) {
        if (StringUtils.isEmpty(eventName)) {
            Logger.w(TAG, "event without a name dropped: " + params);
            return;
        }
        Logger.i(TAG, eventName + " " + (params != null ? params : "{}"));
    }
}

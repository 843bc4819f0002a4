/*
 * Base request thread that hands a name and a priority to ApiThread, and offers a static check
 * that a parsed JSON answer reports success.
 */
package com.ss.android.common;

import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's API request threads, with the check for a successful API answer.
 */
public abstract class AbsApiThread extends ApiThread {

    private static final String KEY_MESSAGE = "message";
    private static final String STATUS_SUCCESS = "success";

    public AbsApiThread() {
        // Without arguments, a thread gets a fixed name and normal priority.
        this("AbsApiThread", IRequest.Priority.NORMAL);
    }

    public AbsApiThread(String name, IRequest.Priority priority) {
        super(name, priority);
    }

    /**
     * True when the answer's "message" is "success". Declares JSONException so subclasses may hide
     * it with a check that reads other required fields.
     */
    public static boolean isApiSuccess(JSONObject json) throws JSONException {
        // A null object or a missing message gives false rather than throwing; for example
        // {"message":"error"} returns false.
        return json != null && STATUS_SUCCESS.equals(json.optString(KEY_MESSAGE));
    }
}

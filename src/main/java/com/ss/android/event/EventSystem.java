/*
 * Builds a "system_event" record; callers chain event_id and event_extra, each of which ignores
 * empty input, then call report.
 */
package com.ss.android.event;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 包装system_event 表的参数,更加方便使用
 * 使用方法,构造方法之后,使用{@link #event_id(String)}等方法设置所需要的参数，最后使用{@link #report()}方法上报
 */
public class EventSystem extends EventBase {
    private static final String TAG = "EventWenDa";

    public EventSystem() {
        super("system_event");
    }

    public EventSystem event_id(String event_id) {
        if (!TextUtils.isEmpty(event_id)) {
            set("event_id",event_id);
        }
        return this;
    }

    /**
     * Serializes the map to a JSON string under extra_params; a null or empty map leaves the field
     * unset.
     */
    public EventSystem event_extra(HashMap map) {
        if (map != null && !map.isEmpty()) {
            set("extra_params", new JSONObject(map).toString());
        }
        return this;
    }

    @Override
    public void report() {
        super.report();
    }
}

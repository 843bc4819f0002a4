/*
 * One shared string-keyed map reached through instance(). put is synchronized so pages on any
 * thread can store values, and a repeated key replaces the older value.
 */
package com.ss.android.basicapi.ui.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide values pages leave for the next page (such as the sub tab a web page switched to).
 */
public class StaticRes {
    private static final StaticRes sInstance = new StaticRes();
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public static StaticRes instance() {
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        mValues.put(key, value);
    }
}

/*
 * Collects counter and timer readings in two in-memory maps, adding each value to a sum under its
 * type and key and counting how often it came. handleLogToQueue writes every sum to the database
 * through MonitorDBHelper, one JSON row each, and empties the maps. add and the write both lock
 * this object, so a reading that arrives during a flush goes either into the written batch or into
 * the next one. After writing, the store is cut to reportCount times MAX_STORED_PACKS rows when
 * the common config's remove switch is on.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sums counters and timers in memory until the sender thread moves them to the store, one log per
 * type and key.
 */
public class MonitorLog {
    // with the remove switch on, the store keeps at most this many packs of logs
    private static final int MAX_STORED_PACKS = 10;

    private final MonitorDBHelper mDBHelper;
    /**
     * Keyed by type, a newline, then key. LinkedHashMap keeps first-seen order, so rows are
     * written in the order the keys first appeared.
     */
    private final Map<String, Sum> mCounts = new LinkedHashMap<>();
    private final Map<String, Sum> mTimers = new LinkedHashMap<>();

    private static class Sum {
        final String type;
        final String key;
        float value;
        int times;

        Sum(String type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    public MonitorLog(Context context) {
        mDBHelper = new MonitorDBHelper(context);
    }

    public MonitorDBHelper getMonitorDBHelper() {
        return mDBHelper;
    }

    public void onCount(String type, String key, float value) {
        add(mCounts, type, key, value);
    }

    public void onTimer(String type, String key, float value) {
        add(mTimers, type, key, value);
    }

    private synchronized void add(Map<String, Sum> sums, String type, String key, float value) {
        // The newline keeps ("a", "bc") and ("ab", "c") apart, which plain concatenation would
        // merge into one sum.
        String id = type + "\n" + key;
        Sum sum = sums.get(id);
        if (sum == null) {
            sum = new Sum(type, key);
            sums.put(id, sum);
        }
        // Example: onTimer("net", "t", 120) then onTimer("net", "t", 80) leave value 200 and times
        // 2 until the next flush.
        sum.value += value;
        sum.times++;
    }

    /**
     * Moves the sums to the store: a count as its total, a timer as its total and how many times
     * it was taken.
     */
    public void handleLogToQueue() {
        synchronized (this) {
            store("count", mCounts, false);
            store("timer", mTimers, true);
        }
        MonitorConfigure.IMonitorConfigure config = MonitorConfigure.getCommonConfig();
        if (config != null && config.getRemoveSwitch()) {
            // With reportCount 5, trimTo gets 50. The cast to long comes before the multiply, so
            // the product cannot overflow int.
            mDBHelper.trimTo((long) config.reportCount() * MAX_STORED_PACKS);
        }
    }

    private void store(String logType, Map<String, Sum> sums, boolean withTimes) {
        for (Sum sum : sums.values()) {
            try {
                JSONObject item = MonitorManager.item(sum.type, sum.key, sum.value);
                if (withTimes) {
                    item.put("times", sum.times);
                }
                mDBHelper.insertMonitorLog(logType, item.toString());
            } catch (JSONException e) {
                // cannot happen with a finite value
            }
        }
        // Cleared while the caller still holds the lock, so the next flush starts from zero and no
        // sum is written twice.
        sums.clear();
    }
}

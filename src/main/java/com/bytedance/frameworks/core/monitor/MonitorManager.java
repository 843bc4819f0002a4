/*
 * Entry point for monitoring. onCount and onTimer add to the in-memory sums of MonitorLog, while
 * directOnCount, directOnTimer, onStore, onDebug and logSend build a JSON log at once and queue
 * it. The pending queue, the MonitorLog and a stop flag are shared with a LogSenderThread that the
 * constructor starts and that drains them in the background. logSend wakes that thread with a
 * heartbeat after each add. updateConfig pushes the common config's interval, count and header to
 * the thread; it runs once before the thread starts and can be called again later.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry of the monitor SDK: takes logs, counters, timers and stored values, and owns the thread
 * that stores and sends them.
 */
public class MonitorManager {

    /**
     * Called on each round of the sender thread, about every 15 seconds.
     */
    public interface IHandleOnTimerEvent extends LogSenderThread.IInactiveMonitor {
    }

    /**
     * Shared with the sender thread. Every access here locks the list itself, and the thread has
     * to do the same because LinkedList is not thread-safe.
     */
    private final LinkedList<LogItem> mPendingQueue = new LinkedList<>();
    /**
     * Handed to the sender thread; nothing in this class sets it.
     */
    private final AtomicBoolean mStopFlag = new AtomicBoolean(false);
    private final MonitorLog mMonitorLog;
    private final LogSenderThread mSenderThread;

    public MonitorManager(Context context, IHandleOnTimerEvent timerEvent) {
        mMonitorLog = new MonitorLog(context);
        mSenderThread = new LogSenderThread(context, mPendingQueue, mMonitorLog, mStopFlag);
        if (timerEvent != null) {
            // registerInactiveMonitor is called on the class, so the registration is not tied to
            // this instance.
            LogSenderThread.registerInactiveMonitor(timerEvent);
        }
        // The config is applied before start, so the thread's first round already uses the
        // configured interval and count.
        updateConfig();
        mSenderThread.start();
    }

    /**
     * Hands the current configuration to the sender thread.
     */
    public void updateConfig() {
        MonitorConfigure.IMonitorConfigure config = MonitorConfigure.getCommonConfig();
        if (config != null) {
            mSenderThread.setReportInterval(config.reportInterval());
            mSenderThread.setReportCount(config.reportCount());
            mSenderThread.setHeaderInfo(config.reportJsonHeaderInfo());
        }
    }

    public void logSend(String logType, String json) {
        // A null or empty type or body is dropped silently and does not wake the thread.
        if (TextUtils.isEmpty(logType) || TextUtils.isEmpty(json)) {
            return;
        }
        synchronized (mPendingQueue) {
            mPendingQueue.add(new LogItem(logType, json));
        }
        // The heartbeat is sent after the queue lock is released.
        mSenderThread.sendHeartbeat();
    }

    public void onCount(String type, String key) {
        // Counts one occurrence by adding 1 to the sum for this type and key.
        onCount(type, key, 1);
    }

    public void onCount(String type, String key, float value) {
        mMonitorLog.onCount(type, key, value);
    }

    public void onTimer(String type, String key, float value) {
        mMonitorLog.onTimer(type, key, value);
    }

    public void directOnCount(String type, String key, float value) {
        // Skips the sums: each call becomes its own queued log carrying the value and the current
        // time.
        sendItem("count", type, key, value);
    }

    public void directOnTimer(String type, String key, float value) {
        sendItem("timer", type, key, value);
    }

    public void onStore(String type, String key, float value) {
        sendItem("store", type, key, value);
    }

    public void onDebug(String value) {
        onDebug(value, null);
    }

    public void onDebug(String value, String traceCode) {
        try {
            JSONObject log = new JSONObject();
            // The log type is also written into the body, as well as being passed as the queue
            // item's type.
            log.put("log_type", "debug_real");
            log.put("value", value);
            if (!TextUtils.isEmpty(traceCode)) {
                log.put("trace_code", traceCode);
            }
            log.put("timestamp", System.currentTimeMillis());
            logSend("debug_real", log.toString());
        } catch (JSONException e) {
            // cannot happen with string values
        }
    }

    private void sendItem(String logType, String type, String key, float value) {
        try {
            logSend(logType, item(type, key, value).toString());
        } catch (JSONException e) {
            // a value that is not a finite number is dropped
        }
    }

    /**
     * Package-private so that MonitorLog builds its rows the same way. JSONObject.put throws
     * JSONException for NaN or infinite numbers, which is the only way this method fails with
     * these fixed keys.
     */
    static JSONObject item(String type, String key, float value) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("type", type);
        item.put("key", key);
        item.put("value", value);
        item.put("timestamp", System.currentTimeMillis());
        return item;
    }
}

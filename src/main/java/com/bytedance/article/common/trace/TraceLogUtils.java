/*
 * Static entry points that check and tag trace records, then hand file writes, deletes and uploads
 * to the shared single-thread executor, so that work runs off the caller's thread and in call
 * order. Each public method except uploadCrashLog returns at once when TraceManager has not been
 * initialized. TraceManager stores each record as one line prefixed with its log type, and that
 * type later decides which array of the upload payload the record joins. Exceptions thrown inside
 * the queued tasks are caught there.
 */
package com.bytedance.article.common.trace;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceLogUtils {
    private static final String DEFAULT_TAG = "tracelog";
    private static final String DEFAULT_LOG_TYPE = "log_exception";

    /**
     * Wraps a plain string in a new record: log_type is log_exception, tag is the given tag (or
     * tracelog when it is empty), and the text goes under content. An empty log is ignored.
     */
    public static void collectTraceLog(String tag, String log) {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        if (TextUtils.isEmpty(log)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("log_type", DEFAULT_LOG_TYPE);
            if (TextUtils.isEmpty(tag)) {
                object.put("tag", DEFAULT_TAG);
            } else {
                object.put("tag", tag);
            }
            object.put("content", log);
            storeTraceLog(object, DEFAULT_LOG_TYPE);
        } catch (JSONException e) {

        }
    }

    /**
     * Adds log_type and tag to the caller's own object, not a copy. The same instance is changed
     * again on the executor thread when network type and timestamp are added, so the caller should
     * not keep changing it.
     */
    public static void collectTraceLog(String tag, JSONObject log) {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        if (log == null || log.length() <= 0) {
            return;
        }
        try {
            log.put("log_type", DEFAULT_LOG_TYPE);
            if (TextUtils.isEmpty(tag)) {
                log.put("tag", DEFAULT_TAG);
            } else {
                log.put("tag", tag);
            }
            storeTraceLog(log, DEFAULT_LOG_TYPE);
        } catch (JSONException e) {

        }
    }

    /**
     * The given log_type is both stored in the record and used as the line prefix. At upload, the
     * prefixes count, timer and store go to arrays of those names, and any other prefix goes to
     * data.
     */
    public static void collectMonitorTraceLog(String log_type, JSONObject log) {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        if (TextUtils.isEmpty(log_type)) {
            return;
        }
        if (log == null || log.length() <= 0) {
            return;
        }
        try {
            log.put("log_type", log_type);
            storeTraceLog(log, log_type);
        } catch (JSONException e) {

        }
    }

    /**
     * The record is written later on the executor thread, so the collect methods return before it
     * reaches the file.
     */
    private static void storeTraceLog(final JSONObject jsonObject, final String type) {
        if (jsonObject == null || TextUtils.isEmpty(type)) {
            return;
        }
        try {
            TTExcutor.getInstance().executorTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TraceManager.getTraceManager().traceLogToFile(type, jsonObject);
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {

        }
    }

    public static void removeAllTraceFiles() {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        try {
            TTExcutor.getInstance().executorTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TraceManager.getTraceManager().removeAllFiles();
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    public static void uploadTraceLog() {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        try {
            TTExcutor.getInstance().executorTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TraceManager.getTraceManager().uploadTraceLog();
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * 上传指定文件
     */
    public static void uploadTraceLog(final String fileName) {
        // fileName is resolved inside the trace log directory, and TraceManager deletes the file
        // after sending it.
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        try {
            TTExcutor.getInstance().executorTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TraceManager.getTraceManager().uploadFile(fileName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Runs synchronously on the caller's thread, not through the executor.
     */
    public static void printAllFiles() {
        if (TraceManager.getTraceManager() == null) {
            return;
        }
        TraceManager.getTraceManager().printAllFileName();
    }

    /**
     * Skips the trace files: the record is sent at once from the executor thread. crashtime is
     * taken when the task runs, not when this method is called.
     */
    public static void uploadCrashLog(final String tag, final String crashlog) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(crashlog)) {
            return;
        }
        try {
            TTExcutor.getInstance().executorTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("log_type", "android_crash_log");
                        jsonObject.put("tag", tag);
                        jsonObject.put("content", crashlog);// 内容放到content中
                        jsonObject.put("crashtime", String.valueOf(System.currentTimeMillis())); // 时间戳放在crash time字段里面
                        TraceManager.getTraceManager().uploadCrashLog("crash_log", jsonObject);
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }
}

/*
 * Forwards messages to android.util.Log when their level is at or above sLogLevel, and logs null
 * messages as the text "null". The two error helpers depend on the mode: in debug mode they throw
 * so a bad state shows at once, otherwise they only log an error.
 */
package com.bytedance.common.utility;

import android.util.Log;

/**
 * Log facade of the utility library: messages below the log level are dropped.
 */
public class Logger {
    private static final String DEFAULT_TAG = "Logger";
    /**
     * Starts at INFO, so verbose and debug output is dropped while info, warn and error get
     * through.
     */
    private static int sLogLevel = Log.INFO;

    public static boolean debug() {
        // Debug mode means the level is DEBUG or VERBOSE, since VERBOSE is the lowest Log level.
        return sLogLevel <= Log.DEBUG;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= Log.VERBOSE) {
            // String.valueOf makes a null message log as "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (debug()) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }

    /**
     * Reports a state that must not happen: an error in the log, and an exception in debug mode.
     */
    public static void alertErrorInfo(String msg) {
        e(DEFAULT_TAG, msg);
        if (debug()) {
            throw new IllegalStateException(msg);
        }
    }

    public static void throwException(Throwable t) {
        if (debug()) {
            // A checked throwable is wrapped, since only unchecked ones can be thrown from here;
            // in debug mode the logging line below never runs.
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
        e(DEFAULT_TAG, "exception", t);
    }
}

/*
 * Keeps one static upload listener. Each call to setCustomLogUploadListener replaces the one
 * before, and passing null clears it.
 */
package com.ss.android.basicapi.ui.monitor;

/**
 * Debug monitor of the basic UI library's list adapter: what it finds goes to the listener the
 * application sets.
 */
public class SimpleAdapterDebugMonitor {
    private static CustomEventUploadListener sListener;

    public interface CustomEventUploadListener {
        void uploadMsg(String msg);
    }

    public static void setCustomLogUploadListener(CustomEventUploadListener listener) {
        sListener = listener;
    }
}

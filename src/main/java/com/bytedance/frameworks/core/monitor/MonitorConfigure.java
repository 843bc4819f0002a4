/*
 * Stores one process-wide IMonitorConfigure, which the app sets through setmCommonConfig and the
 * monitor code reads through getCommonConfig; it is null until set.
 */
package com.bytedance.frameworks.core.monitor;

import org.json.JSONObject;

import java.util.List;

/**
 * Holds the configuration the app gives the monitor SDK: where and how often to report.
 */
public class MonitorConfigure {

    public interface IMonitorConfigure {
        /** Seconds between two packs. */
        int reportInterval();

        /** Stored logs past which a pack is sent at once. */
        int reportCount();

        /** Report urls (or hosts), tried in order. */
        List<String> reportUrl();

        JSONObject reportJsonHeaderInfo();

        /** Rounds of tries before a send gives up. */
        int reportFailRepeatCount();

        /** Seconds of the wait before the second round; later waits grow by it. */
        int reportFailRepeatBaseTime();

        /** Ms during which only the first url is used after a send failed on all of them. */
        long stopMoreChannelInterval();

        /** Whether stored logs past the store's limit are removed. */
        boolean getRemoveSwitch();
    }

    /**
     * volatile so a config set on one thread is seen by readers on other threads.
     */
    private static volatile IMonitorConfigure sCommonConfig;

    /**
     * Each call replaces the previous config, and passing null clears it.
     */
    public static void setmCommonConfig(IMonitorConfigure config) {
        sCommonConfig = config;
    }

    public static IMonitorConfigure getCommonConfig() {
        return sCommonConfig;
    }
}

/*
 * Sends one packed journal string as a UTF-8 JSON POST to the report urls from the common config,
 * stopping at the first url that accepts it. A failed round is retried after a sleep. A send that
 * fails on every round limits later sends to the first url for a while, through a static deadline
 * shared by all callers. post counts any request that returns without throwing as accepted.
 */
package com.bytedance.frameworks.core.monitor;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs a packed journal to the report urls, retrying with growing waits.
 */
public class MonitorLogSender {
    private static final String TAG = "MonitorLogSender";
    // a report host of the settings is sent to this path
    private static final String COLLECT_PATH = "/monitor/collect/";

    /**
     * Wall-clock time until which only the first url is tried. It is volatile so a deadline set on
     * one thread is seen by sends on other threads.
     */
    private static volatile long sMoreChannelStopUntil;

    /**
     * Tries the urls in order, for reportFailRepeatCount rounds with a wait of round x base time
     * before each further round. Returns true once one url took the journal. After a send that
     * failed everywhere, only the first url is tried until stopMoreChannelInterval has passed.
     */
    public static boolean send(String journal) {
        MonitorConfigure.IMonitorConfigure config = MonitorConfigure.getCommonConfig();
        if (config == null || TextUtils.isEmpty(journal)) {
            return false;
        }
        List<String> urls = config.reportUrl();
        if (urls == null || urls.isEmpty()) {
            return false;
        }
        byte[] body = journal.getBytes(Charset.forName("UTF-8"));
        // A repeat count of 0 or less still gives one round.
        int rounds = Math.max(1, config.reportFailRepeatCount());
        for (int round = 0; round < rounds; round++) {
            if (round > 0) {
                try {
                    // The wait grows linearly: a base time of 2 gives 2 s before the second round
                    // and 4 s before the third.
                    Thread.sleep(config.reportFailRepeatBaseTime() * 1000L * round);
                } catch (InterruptedException e) {
                    // An interrupt ends the whole send without setting the stop deadline.
                    return false;
                }
            }
            // Checked every round, so a deadline set by another thread during the sleep already
            // narrows this send.
            int channels = System.currentTimeMillis() < sMoreChannelStopUntil ? 1 : urls.size();
            for (int i = 0; i < channels; i++) {
                if (post(urls.get(i), body)) {
                    return true;
                }
            }
        }
        // Reached only when every round failed. The interval is added to milliseconds, so it acts
        // as milliseconds.
        sMoreChannelStopUntil = System.currentTimeMillis() + config.stopMoreChannelInterval();
        return false;
    }

    private static boolean post(String url, byte[] body) {
        // A bare host gets an http scheme in front and COLLECT_PATH behind it. A url that already
        // has a scheme is used as given.
        if (!url.contains("://")) {
            url = "http://" + url + COLLECT_PATH;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        try {
            NetworkUtilsProxy.getInstance().executeRequestForGetPost(url, body, headers, null, null);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "report to " + url + " failed: " + e);
            return false;
        }
    }
}

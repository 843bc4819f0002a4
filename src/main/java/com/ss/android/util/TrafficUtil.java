/*
 * Estimates download speed by sampling the device-wide received byte count on the main thread
 * every two seconds. It divides the change by the whole seconds elapsed. The runnable reposts
 * itself until stopTrack removes it, and getCurrentSpeed reads the last result.
 */
package com.ss.android.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

/**
 * 网络速度测试
 */

public class TrafficUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static long currentSpeed = -1L;
    /**
     * Previous sample as (total received bytes, elapsedRealtime in ms); null before the first run,
     * so the first run only records a baseline.
     */
    private static Pair<Long, Long> lastTotalData;

    private TrafficUtil() {
    }

    /**
     * 开始获取当前网速，需要在主线程调用,调用该函数后,每隔2s都会在主线程直接操作更新speed
     */
    public static void startTrack() {
        handler.post(calSpeedRunnable);
    }

    /**
     * 停止获取当前网速
     */
    private static void stopTrack() {
        handler.removeCallbacks(calSpeedRunnable);
        lastTotalData = null;
        currentSpeed = -1L;
    }


    /**
     * 获取当前网速
     *
     * @return 当前网速,bytes/s, 如果未调用startTrack则返回-1
     */
    public static long getCurrentSpeed() {
        return currentSpeed;
    }

    private static final Runnable calSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            long totalRx = TrafficStats.getTotalRxBytes();
            long curTime = SystemClock.elapsedRealtime();
            if (lastTotalData != null) {
                // Integer division drops partial seconds, so 2500 ms counts as 2 and a gap under
                // 1000 ms skips the update; for example, 400,000 bytes over 2 s gives 200,000
                // bytes/s.
                long curSeconds = (curTime - lastTotalData.second) / 1000;
                if (curSeconds > 0) {
                    currentSpeed = (totalRx - lastTotalData.first) / curSeconds;
                }
            }
            lastTotalData = Pair.create(totalRx, curTime);
            handler.postDelayed(this, 2000);
        }
    };
}

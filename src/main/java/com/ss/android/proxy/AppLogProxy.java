/*
 * Supplies a device id for the server and writes ANR reports to the log. The id is made once and
 * kept both in memory and in the app's private preferences, so it survives restarts. A call made
 * before the application context exists gets an empty string, caches nothing and leaves the next
 * call to try again.
 */
package com.ss.android.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.app.AbsApplication;

import java.security.SecureRandom;

/**
 * Stands in for the host's app log service (the analytics SDK that registers the device with the
 * server and uploads crash and ANR reports). The device id is made here once and kept in
 * SharedPreferences; ANR reports go to the log.
 */
public class AppLogProxy {
    private static final String TAG = "AppLog";
    private static final String PREFS_NAME = "app_log_proxy";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final AppLogProxy sInstance = new AppLogProxy();

    private String mDeviceId;

    public static AppLogProxy getInstance() {
        return sInstance;
    }

    /**
     * A numeric id, like the ones the server hands out; empty before the application exists.
     */
    public synchronized String getServerDeviceId() {
        if (!StringUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        Context context = AbsApplication.getAppContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (StringUtils.isEmpty(deviceId)) {
            // 15 to 16 digits, never starting with 0
            long id = 100000000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 9000000000000000L;
            // Masking the sign bit keeps the remainder non-negative; a masked value of 5, for
            // example, gives 100000000000005.
            deviceId = String.valueOf(id);
            // apply writes in the background, while the cached field serves every later call in
            // this process.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        mDeviceId = deviceId;
        return mDeviceId;
    }

    public void sendANRLog(String anrInfo) {
        Logger.e(TAG, "ANR report:\n" + anrInfo);
    }
}

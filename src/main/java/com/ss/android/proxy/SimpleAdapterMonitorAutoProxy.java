/*
 * Takes messages from the list adapter monitoring and writes each one to the log at warning level;
 * nothing is counted or sent anywhere else.
 */
package com.ss.android.proxy;

import com.bytedance.common.utility.Logger;

/**
 * The host's monitor for the basic UI library's list adapter. The host's analytics are not here:
 * what it is given goes to the log.
 */
public class SimpleAdapterMonitorAutoProxy {
    private static final String TAG = "SimpleAdapterMonitor";
    private static final SimpleAdapterMonitorAutoProxy sInstance = new SimpleAdapterMonitorAutoProxy();

    public static SimpleAdapterMonitorAutoProxy getInstance() {
        return sInstance;
    }

    public void monitorSimpleAdapter(String msg) {
        Logger.w(TAG, msg);
    }
}

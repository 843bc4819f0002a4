/*
 * A lazily created, process-wide singleton. It forwards queries for the recent HTML map and the
 * recent web redirect URL map to the most recently injected IHijackCapture, and both return null
 * until one is injected.
 */
package com.ss.android.common.util;

import com.ss.android.common.app.IHijackCapture;

import java.util.List;
import java.util.Map;

public class HijackCaptureManager implements IHijackCapture {

    /**
     * Volatile so the double-checked locking in inst() publishes a fully built instance to other
     * threads.
     */
    private static volatile HijackCaptureManager sInstance;
    private IHijackCapture mHijackCapture;

    @Override
    public Map<String, String> getRecentHtmlMap() {
        return mHijackCapture != null ? mHijackCapture.getRecentHtmlMap() : null;
    }

    @Override
    public Map<String, List<String>> getRecentWebRedirectUrlsMap() {
        return mHijackCapture != null ? mHijackCapture.getRecentWebRedirectUrlsMap() : null;
    }

    private HijackCaptureManager() {

    }

    public static HijackCaptureManager inst() {
        if (sInstance == null) {
            synchronized (HijackCaptureManager.class) {
                if (sInstance == null) {
                    sInstance = new HijackCaptureManager();
                }
            }
        }
        return sInstance;
    }

    public void inject(IHijackCapture source) {
        mHijackCapture = source;
    }
}

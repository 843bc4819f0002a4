/*
 * Keeps one process-wide observer on /data/anr/ that listens only for close-after-write events; it
 * is created lazily under double-checked locking, and callers start and stop it through the
 * singleton.
 */
package com.bytedance.article.common.anr;

import android.content.Context;
import android.os.FileObserver;

public class ANRMonitorManager
{
    private static final String mDir = "/data/anr/";
    private ANRFileObserver mANRFileObserver;
    private static Object mLock = new Object();

    /**
     * Volatile so a thread that skips the lock never sees a partly built instance.
     */
    private static volatile ANRMonitorManager sIns;

    public static ANRMonitorManager getInstance(Context context) {
        if (sIns == null) {
            synchronized (mLock)
            {
                if(sIns == null)
                {
                    // Only the first caller's package name counts; with a null Context, "" makes
                    // the observer keep its default name.
                    sIns = new ANRMonitorManager(context!=null?context.getPackageName():"");
                }
            }
        }
        return sIns;
    }

    private ANRMonitorManager(String packageName)
    {
        mANRFileObserver = new ANRFileObserver(mDir, FileObserver.CLOSE_WRITE, packageName);
    }

    public void startWatching() {
        if (mANRFileObserver != null) {
            mANRFileObserver.startWatching();
        }
    }

    public void stopWatching() {
        if (mANRFileObserver != null) {
            mANRFileObserver.stopWatching();
        }
    }
}

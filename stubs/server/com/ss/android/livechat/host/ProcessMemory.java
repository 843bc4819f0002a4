package com.ss.android.livechat.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host stand-in for the device's per-process memory figures, which Robolectric's ActivityManager
 * does not give (its getProcessMemoryInfo answers null): a Robolectric shadow, named in
 * robolectric.properties. Each pid asked for gets one Debug.MemoryInfo whose Dalvik PSS is the
 * JVM heap in use, in KB.
 */
@Implements(ActivityManager.class)
public class ProcessMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Unlike a device, which measures each pid's own process, every pid here gets the same
            // figure.
            infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}

/*
 * One-way cancel flag: once set, it never resets.
 */
package com.bytedance.frameworks.baselib.network.http.util;

/**
 * Cancel flag shared between a loader and the downloads it starts; downloads stop once it is set.
 */
public class TaskInfo {

    /**
     * volatile so a cancel set on one thread is seen by downloads running on others.
     */
    private volatile boolean mCanceled;

    public void setCanceled() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}

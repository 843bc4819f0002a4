/*
 * Process-wide registry with a single instance that keeps a list of trimmables and forwards each
 * trim type to all of them.
 */
package com.ss.android.image;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Fresco's caches register here; the application passes the system's memory trims on to them.
 */
public class FrescoMemoryTrimmableRegistry implements MemoryTrimmableRegistry {
    private static final FrescoMemoryTrimmableRegistry sInstance = new FrescoMemoryTrimmableRegistry();
    private final List<MemoryTrimmable> mTrimmables = new ArrayList<>();

    public static FrescoMemoryTrimmableRegistry getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        // Null and already-registered trimmables are ignored, so each one is trimmed at most once
        // per call.
        if (trimmable != null && !mTrimmables.contains(trimmable)) {
            mTrimmables.add(trimmable);
        }
    }

    @Override
    public synchronized void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        mTrimmables.remove(trimmable);
    }

    public void trimMemory(MemoryTrimType trimType) {
        List<MemoryTrimmable> trimmables;
        synchronized (this) {
            // The list is copied under the lock and trimmed outside it, so a trimmable can
            // register or unregister during a trim without a concurrent modification and without
            // the lock being held.
            trimmables = new ArrayList<>(mTrimmables);
        }
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(trimType);
        }
    }
}

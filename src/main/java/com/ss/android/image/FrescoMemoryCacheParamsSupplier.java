/*
 * Gives Fresco a MemoryCacheParams worked out afresh on each get call from the device's memory
 * class.
 */
package com.ss.android.image;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's bitmap memory cache from the heap the system grants the app: a quarter of it,
 * at most 256 entries, with no eviction queue.
 */
public class FrescoMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 256;
    private final ActivityManager mActivityManager;

    public FrescoMemoryCacheParamsSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = getMaxCacheSize();
        // Arguments: total size, entry count, eviction queue size and entry count, and the largest
        // single entry, which here may be the whole cache.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, 0, 0, maxCacheSize);
    }

    private int getMaxCacheSize() {
        // Example: memory class 192 gives 201326592 bytes and so a 50331648-byte cache; the min
        // caps very large classes at Integer.MAX_VALUE before the quarter is taken.
        long maxMemory = Math.min((long) mActivityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        return (int) (maxMemory / 4);
    }
}

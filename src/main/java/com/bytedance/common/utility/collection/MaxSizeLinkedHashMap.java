/*
 * Size-bounded LRU map built on LinkedHashMap's removal hook.
 */
package com.bytedance.common.utility.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap in access order that drops its least recently used entry beyond a maximum size.
 */
public class MaxSizeLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public MaxSizeLinkedHashMap(int initialCapacity, int maxSize) {
        // true selects access order, so get and put move an entry to the end.
        super(initialCapacity, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each insertion; with maxSize 2, adding a third key evicts the least
        // recently used one.
        return size() > mMaxSize;
    }
}

/*
 * put stores a value in both maps. mStrong is in access order and is trimmed to the capacity,
 * while mWeak keeps an entry per key, so a trimmed value can still be found until it is collected.
 * get looks in mStrong first, then in mWeak, and moves a value that is still alive back into
 * mStrong.
 */
package com.ss.android.common.load;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the most recently used values strongly, up to the capacity, and every other value weakly,
 * so it stays reachable while something else still uses it.
 */
public class LRUWeakCache<K, V> implements ICache<K, V> {
    private static final int DEFAULT_CAPACITY = 16;

    private final int mCapacity;
    // access order: the eldest entry is the least recently used
    private final LinkedHashMap<K, V> mStrong = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Holds an entry for every key put, until clear, shrink, or a get that finds the value already
     * collected.
     */
    private final HashMap<K, WeakReference<V>> mWeak = new HashMap<>();

    public LRUWeakCache() {
        this(DEFAULT_CAPACITY);
    }

    public LRUWeakCache(int capacity) {
        // A capacity below 1 becomes 1.
        mCapacity = Math.max(capacity, 1);
    }

    @Override
    public synchronized V get(K key) {
        if (key == null) {
            return null;
        }
        // On an access-order map this get also makes the key the most recently used.
        V value = mStrong.get(key);
        if (value != null) {
            return value;
        }
        WeakReference<V> ref = mWeak.get(key);
        value = ref != null ? ref.get() : null;
        // Either the key is unknown or its value was collected; the dead entry is removed and null
        // is returned.
        if (value == null) {
            mWeak.remove(key);
        } else {
            // A promoted value counts against the capacity. With capacity 2 and strong [A, B],
            // getting a weakly held C gives [B, C], and A stays weakly held only.
            mStrong.put(key, value);
            trim(mCapacity);
        }
        return value;
    }

    @Override
    public synchronized void put(K key, V value) {
        // Nulls are never stored, so a null from get always means the value is absent.
        if (key == null || value == null) {
            return;
        }
        mStrong.put(key, value);
        mWeak.put(key, new WeakReference<>(value));
        trim(mCapacity);
    }

    /**
     * Keeps at most size values strongly; the rest stay reachable weakly.
     */
    public synchronized void shrink(int size) {
        // shrink(0) leaves every value weakly held only; mCapacity is unchanged, so the next put
        // or get trims back to the capacity, not to this size.
        trim(Math.max(size, 0));
        // drop the entries whose values are gone
        Iterator<Map.Entry<K, WeakReference<V>>> it = mWeak.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().get() == null) {
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        mStrong.clear();
        mWeak.clear();
    }

    /**
     * The iterator runs from the least recently used key, and removing through it keeps the map
     * consistent while it shrinks.
     */
    private void trim(int size) {
        Iterator<K> it = mStrong.keySet().iterator();
        while (mStrong.size() > size && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}

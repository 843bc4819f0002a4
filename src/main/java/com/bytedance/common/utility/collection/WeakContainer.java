/*
 * Tracks objects as the weak keys of a WeakHashMap, so being held here never keeps them alive;
 * iteration runs over a copy.
 */
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set of weakly held objects: an entry goes away once nothing else holds it.
 */
public class WeakContainer<T> implements Iterable<T> {
    /**
     * The Boolean value only marks presence; keys compare by equals, so equal objects are kept
     * once.
     */
    private final Map<T, Boolean> mMap = new WeakHashMap<>();

    public void add(T t) {
        if (t != null) {
            mMap.put(t, Boolean.TRUE);
        }
    }

    public void remove(T t) {
        if (t != null) {
            mMap.remove(t);
        }
    }

    public int size() {
        return mMap.size();
    }

    /**
     * Iterates over a snapshot, so callbacks may add or remove entries while it runs.
     */
    @Override
    public Iterator<T> iterator() {
        // The copy holds strong references until it is dropped, so no entry vanishes in the middle
        // of a loop.
        List<T> list = new ArrayList<>(mMap.keySet());
        return list.iterator();
    }
}

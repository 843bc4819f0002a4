/*
 * Wraps LongSparseArray with boxed Long values so callers work with primitive longs. keyAt and
 * valueAt index the entries in ascending key order, from 0 to size()-1.
 */
package com.ss.android.download.util;

import android.util.LongSparseArray;

/**
 * Maps long keys to long values, in key order; get answers 0 for a missing key.
 */
public class LongSparseLongArray {
    private final LongSparseArray<Long> mValues = new LongSparseArray<>();

    public void put(long key, long value) {
        mValues.put(key, value);
    }

    public void delete(long key) {
        mValues.delete(key);
    }

    public long get(long key) {
        // A stored 0 and a missing key both come back as 0 here.
        return mValues.get(key, 0L);
    }

    public int size() {
        return mValues.size();
    }

    public long keyAt(int index) {
        return mValues.keyAt(index);
    }

    public long valueAt(int index) {
        return mValues.valueAt(index);
    }
}

/*
 * A minimal get/put cache contract, keyed by K and holding values of type V.
 */
package com.ss.android.common.load;

/**
 * A key-value cache a loader can read before it loads and fill after.
 */
public interface ICache<K, V> {

    V get(K key);

    void put(K key, V value);
}

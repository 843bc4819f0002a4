/*
 * A LinkedHashMap in access order that evicts its least recently used entry once it holds more
 * than maxSize entries.
 */
package com.ss.android.livechat.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class InfoLRUCache<K, T> extends LinkedHashMap<K, T> {
	private static final long serialVersionUID = 6166255753998387313L;
	final int mMaxSize;
	public InfoLRUCache(int maxSize, int process) {
		// The second constructor argument is only the initial capacity.
		super(process, 0.75f, true);
		mMaxSize = maxSize;
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, T> eldet) {
		return size() > mMaxSize;
	}
}

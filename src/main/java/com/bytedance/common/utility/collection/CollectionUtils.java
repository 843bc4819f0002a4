/*
 * Null-safe emptiness check for any collection, where null counts as empty.
 */
package com.bytedance.common.utility.collection;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

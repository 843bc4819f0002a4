/*
 * Contract a list checks, item by item, before dropping repeats.
 */
package com.ss.android.newmedia.app;

/**
 * An item that lists drop when another with the same key is already there.
 */
public interface IDedupItem {
    /**
     * True to keep the item even when its key repeats.
     */
    boolean skipDedup();

    String getItemKey();
}

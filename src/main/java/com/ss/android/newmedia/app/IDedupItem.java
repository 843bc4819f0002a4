package com.ss.android.newmedia.app;

/**
 * An item a list shows once: items with the same key are duplicates, unless skipDedup() keeps
 * them all.
 */
public interface IDedupItem {

    boolean skipDedup();

    String getItemKey();
}

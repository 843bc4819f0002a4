/*
 * Callback pair for horizontal swipes, one method per direction.
 */
package com.ss.android.common.ui.view;

/**
 * Told of a horizontal swipe; returns true when it acted on it.
 */
public interface OnSwipeListener {
    boolean onSwipeRight();

    boolean onSwipeLeft();
}

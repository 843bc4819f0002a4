/*
 * Lets a caller attach one OnSwipeListener to a swipe-reporting view.
 */
package com.ss.android.common.ui.view;

/**
 * A view that reports horizontal swipes over it.
 */
public interface Swipeable {
    void setOnSwipeListener(OnSwipeListener listener);
}

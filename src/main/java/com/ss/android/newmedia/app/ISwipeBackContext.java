/*
 * Lets page code switch off its host screen's swipe-to-close gesture.
 */
package com.ss.android.newmedia.app;

/**
 * A screen that closes on a swipe and lets a page turn that off.
 */
public interface ISwipeBackContext {
    void disableSwipeBack();
}

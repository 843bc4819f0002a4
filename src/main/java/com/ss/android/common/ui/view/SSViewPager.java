/*
 * Wraps both of ViewPager's touch entry points in a catch of IllegalArgumentException, logging a
 * warning and answering false so that one bad event is lost instead of the app.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.common.utility.Logger;

/**
 * ViewPager that drops the touch events the support pager fails on (a second finger lifting
 * mid-drag throws "pointerIndex out of range") instead of crashing.
 */
public class SSViewPager extends ViewPager {
    private static final String TAG = "SSViewPager";

    public SSViewPager(Context context) {
        super(context);
    }

    public SSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Answering false leaves the event with the children, as if the pager had seen no
            // drag.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "intercept: " + e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "touch: " + e);
            // False marks this one event unconsumed; nothing is reset, so later events go through
            // super as usual.
            return false;
        }
    }
}

/*
 * ViewPager subclass for use inside a scrolling parent. While a touch is down or moving, it asks
 * the parent not to intercept, so the parent cannot take the swipe. It releases that request on up
 * or cancel.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class InScrollViewPager extends SSViewPager {
    public InScrollViewPager(Context context) {
        super(context);
    }

    public InScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            break;

        default:
            break;
        }

        // true is returned whatever the superclass reports, so this view keeps receiving the rest
        // of the gesture.
        super.onTouchEvent(ev);

        return true;
    }
}

/*
 * Sees every touch on its way to the children by overriding dispatchTouchEvent instead of
 * intercepting, so the children still receive the whole gesture. A down starts tracking. A second
 * finger, a cancel or a child's disallow request ends it. On the up, the displacement since the
 * down decides whether the listener hears a left or a right swipe.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bytedance.common.utility.UIUtils;

/**
 * A frame that watches the touches passing to its children and reports a mainly horizontal swipe
 * of at least 80dp when the finger lifts. A swipe during which a child asked its parents not to
 * intercept (a pager or a list scrolling) is the child's and is not reported.
 */
public class LiveSwipeOverlayFrameLayout extends FrameLayout implements Swipeable {
    private static final float MIN_SWIPE_DP = 80;

    private OnSwipeListener mListener;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;
    private final float mMinDistance;

    public LiveSwipeOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public LiveSwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinDistance = UIUtils.dip2Px(context, MIN_SWIPE_DP);
    }

    @Override
    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Only true clears tracking, and a later false does not resume it; tracking restarts at
        // the next down.
        if (disallowIntercept) {
            mTracking = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = true;
                break;
            // A second finger makes the gesture a multi-touch one such as a pinch, so it is never
            // reported as a swipe.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mTracking = false;
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // E.g. with mMinDistance at 240 px, dx -300 and dy 100 pass both tests (300 ≥
                    // 240, 300 > 200) and give a left swipe; dy 160 would fail the two-to-one
                    // ratio.
                    if (Math.abs(dx) >= mMinDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
                        // The children get the up before the listener runs, so their own click or
                        // drag handling finishes first.
                        boolean handled = super.dispatchTouchEvent(ev);
                        if (mListener != null) {
                            // A finger moving right (dx > 0) calls onSwipeRight; the event counts
                            // as consumed if either the listener or a child took it.
                            return (dx > 0 ? mListener.onSwipeRight() : mListener.onSwipeLeft()) || handled;
                        }
                        return handled;
                    }
                }
                break;
            default:
                break;
        }
        // with a listener the gesture stays here, though no child takes its down
        return super.dispatchTouchEvent(ev) || mListener != null;
    }
}

/*
 * Scroll view that a child can lock by calling childDropped. From then until the next real
 * ACTION_DOWN, every intercept check returns true, so the scroll view takes over the gesture. The
 * first event after the call is passed through MotionEventHelper.getEvent with ACTION_DOWN before
 * reaching the parent class.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuperScrollView extends SimpleScrollView {

    private static final boolean DEBUG = false;
    private static final String TAG = SuperScrollView.class.getSimpleName();

    // used to get the scroll direction
    private MotionEventHelper mMotionEventHelper;

    /**
     * Set by childDropped and cleared on every ACTION_DOWN, so the lock lasts for the rest of one
     * gesture.
     */
    private boolean mChildDropped;
    private boolean mNeedDownEvent;

    public SuperScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public SuperScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperScrollView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This helper is separate from the one SimpleScrollView creates; both are fed every event, and
     * the parent's helper receives the possibly rewritten event.
     */
    private void init() {
        mMotionEventHelper = new MotionEventHelper(getContext());
    }

    public void childDropped() {
        mChildDropped = true;
        mNeedDownEvent = true;
        // lock the super scroll view
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMotionEventHelper.dispatch(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The reset runs before the rewrite check, so when the next event is itself a down
                // event it passes through unchanged.
                mChildDropped = false;
                mNeedDownEvent = false;
                break;
        }

        if (mNeedDownEvent) {
            mNeedDownEvent = false;
            ev = mMotionEventHelper.getEvent(ev, MotionEvent.ACTION_DOWN);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mChildDropped) {
            return true;
        }
        // never intercept at the bottom; otherwise only for directions 1 and 2
        return !isOnBottom() && (mMotionEventHelper.direction() == 2 || mMotionEventHelper.direction() == 1) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}

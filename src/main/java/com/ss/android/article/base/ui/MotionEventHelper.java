/*
 * Classifies a touch gesture by the direction it first travels past the system touch slop. Callers
 * pass every event to dispatch, then read isMove and direction. Both stay fixed from the moment a
 * direction is found until the next ACTION_DOWN resets them.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MotionEventHelper {

    public static final int NO_MOVE = 0;
    public static final int MOVE_VERTICAL_UP = 1;
    public static final int MOVE_VERTICAL_DOWN = 2;
    public static final int MOVE_HORIZONTAL_LEFT = 3;
    public static final int MOVE_HORIZONTAL_RIGHT = 4;

    private int mMoveDirection = NO_MOVE;
    private boolean mIsMove;
    /**
     * The touch slop in pixels for this device's density.
     */
    private float mTouchSlop;
    private float mDownY;
    private float mDownX;
    private float mDeltaX;
    private float mDeltaY;
    private float mCurX;
    private float mCurY;

    public MotionEventHelper(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void dispatch(MotionEvent ev) {
        // Coordinates are relative to the view receiving the event, so down and move positions
        // must come from the same view.
        mCurX = ev.getX();
        mCurY = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDeltaX = mDeltaY = 0;
            mDownX = mCurX;
            mDownY = mCurY;
            mIsMove = false;
            mMoveDirection = NO_MOVE;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!mIsMove) {
                mDeltaX = mCurX - mDownX;
                mDeltaY = mCurY - mDownY;
                // The larger axis decides the direction, and it counts only once it passes the
                // slop; when the two axes are equal, nothing is set. For example, with slop 8 and
                // a down point at (100, 100), a move to (110, 103) gives dx 10 and dy 3, so the
                // direction is right; a move to (103, 90) gives dy -10, so the direction is up.
                if (Math.abs(mDeltaY) > Math.abs(mDeltaX)) {
                    if (mDeltaY > mTouchSlop) {
                        mIsMove = true;
                        mMoveDirection = MOVE_VERTICAL_DOWN;
                    } else if (mDeltaY < -mTouchSlop) {
                        mIsMove = true;
                        mMoveDirection = MOVE_VERTICAL_UP;
                    }
                }

                if (Math.abs(mDeltaX) > Math.abs(mDeltaY)) {
                    if (mDeltaX > mTouchSlop) {
                        mIsMove = true;
                        mMoveDirection = MOVE_HORIZONTAL_RIGHT;
                    } else if (mDeltaX < -mTouchSlop) {
                        mIsMove = true;
                        mMoveDirection = MOVE_HORIZONTAL_LEFT;
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    public boolean isMove() {
        return mIsMove;
    }

    public int direction() {
        return mMoveDirection;
    }

    /**
     * Returns a copy of the event with the given action; the caller owns the copy and should
     * recycle it.
     */
    public MotionEvent getEvent(MotionEvent ev, int action) {
        MotionEvent newEv = MotionEvent.obtain(ev);
        newEv.setAction(action);
        return newEv;
    }
}

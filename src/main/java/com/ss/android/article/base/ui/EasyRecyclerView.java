/*
 * A RecyclerView that competes for a gesture with an outer container once a listener is set.
 * dispatchTouchEvent keeps a drag only when the layout manager can scroll along the axis the
 * helper detected; otherwise it cancels its own handling and reports the loss. onTouchEvent
 * classifies each gesture as horizontal or not and reports a horizontal slide when the gesture
 * ends.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EasyRecyclerView extends RecyclerView {

    private static final boolean DEBUG = false;
    private static final String TAG = EasyRecyclerView.class.getSimpleName();

    private MotionEventHelper mMotionEventHelper;

    public EasyRecyclerView(Context context) {
        super(context);
        init();
    }

    public EasyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMotionEventHelper = new MotionEventHelper(getContext());
    }

    private boolean mSelfConsumed;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCompeteListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        mMotionEventHelper.dispatch(ev);
        LayoutManager layoutManager = getLayoutManager();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mSelfConsumed = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mMotionEventHelper.isMove()) {
                // A drag is kept only when the layout manager scrolls along the detected axis;
                // with no layout manager, every drag past the slop is given up.
                if (!mSelfConsumed) {
                    if (mMotionEventHelper.direction() == MotionEventHelper.MOVE_VERTICAL_DOWN || mMotionEventHelper.direction() == MotionEventHelper.MOVE_VERTICAL_UP) {
                        if(layoutManager != null && layoutManager.canScrollVertically()) {
                            mSelfConsumed = true;
                        }
                    }
                    if (mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_LEFT || mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_RIGHT) {
                        if(layoutManager != null && layoutManager.canScrollHorizontally()) {
                            mSelfConsumed = true;
                        }
                    }
                    if (!mSelfConsumed) {
                        // A copy of the event carries the cancel, so the incoming event is
                        // unchanged and the list's own drag state is reset before the listener
                        // takes over.
                        MotionEvent cancelEv = MotionEvent.obtain(ev);
                        cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEv);
                        cancelEv.recycle();
                        mCompeteListener.onCompeteLose();
                        return result;
                    }
                }
            }

            break;

        default:
            break;
        }

        result = super.dispatchTouchEvent(ev);
        return result;
    }

    /**
     * Holds -1 until a drag passes the slop, then 1 for horizontal or 2 for any other direction;
     * it is reset on DOWN and at the end of each gesture.
     */
    private int mIsMove = -1;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When this check fails, the helper is not fed and mIsMove is not updated, so
        // onSlideHorizontal cannot fire.
        if (!canScrollHorizontally(0) && !canScrollVertically(0)) {
            return super.onTouchEvent(e);
        }
        // The helper may already have seen this event in dispatchTouchEvent; feeding it again
        // gives the same result, since DOWN resets the same values and MOVE stops reclassifying
        // once a direction is set.
        mMotionEventHelper.dispatch(e);
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsMove = -1;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Only a gesture classified as horizontal reports a slide; vertical gestures and taps
            // just reset the state.
            if (mIsMove > 0 && mIsMove == 1 && mCompeteListener != null) {
                mCompeteListener.onSlideHorizontal();
            }
            mIsMove = -1;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mMotionEventHelper.isMove()) {
                if (mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_LEFT || mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_RIGHT) {
                    mIsMove = 1;
                } else {
                    mIsMove = 2;
                }
            }
            break;

        default:
            break;
        }

        return super.onTouchEvent(e);
    }

    private CompeteListener mCompeteListener;

    public void setCompeteListener(CompeteListener listener) {
        mCompeteListener = listener;
    }

}

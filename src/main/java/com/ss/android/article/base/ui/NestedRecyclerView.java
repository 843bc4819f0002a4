/*
 * A RecyclerView that hands a gesture to an outer container through a listener. While the
 * container is not at its bottom, the list swallows small moves and gives up any drag past the
 * slop. Once the container is at its bottom, the list gives up only a downward drag made while it
 * is scrolled to its top. Giving up reports onCompeteLose, turns the event into a cancel for the
 * list, and drops the rest of the gesture.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * Add support easy nested scrolling
 *
 */
public class NestedRecyclerView extends RecyclerView {

    private static final boolean DEBUG = false;
    private static final String TAG = NestedRecyclerView.class.getSimpleName();

    private MotionEventHelper mMotionEventHelper;

    public NestedRecyclerView(Context context) {
        super(context);
        init();
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMotionEventHelper = new MotionEventHelper(getContext());
    }

    private boolean isOnTop() {
        // A list with no children counts as being at the top.
        boolean result = true;

        int count = getChildCount();
        if (count != 0) {
            View child = getChildAt(0);
            // True only when the first child is item 0 and its top is at 0.
            if (getChildAdapterPosition(child) != 0 || child.getTop() != 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Set when the gesture has been handed over; from then until the next DOWN, events do not
     * reach the list and false is returned.
     */
    private boolean mSelfDropped;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCompeteListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        mMotionEventHelper.dispatch(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSelfDropped = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            default:

                break;
        }
        if(!mSelfDropped) {
            if (!mCompeteListener.isOnBottom()) {
                if(mMotionEventHelper.isMove()){
                    mCompeteListener.onCompeteLose();
                    mSelfDropped = true;
                    // The action of the incoming event is changed in place, so the list receives a
                    // cancel and ends its own scroll.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Before the slop is passed, a MOVE is consumed without reaching the list, so
                    // the list does not scroll while the container still has room to move.
                    return true;
                }
            } else {
                // MOVE_VERTICAL_DOWN means the finger moved down, a pull at the top of the list,
                // which the container takes over.
                if(isOnTop() && mMotionEventHelper.direction() == MotionEventHelper.MOVE_VERTICAL_DOWN) {
                    mCompeteListener.onCompeteLose();
                    mSelfDropped = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            }

            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    private CompeteListener mCompeteListener;

    public void setCompeteListener(CompeteListener listener) {
        mCompeteListener = listener;
    }

}

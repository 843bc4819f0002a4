/*
 * A vertical LinearLayout that watches the drags passing to its children without taking them. A
 * drag up beyond the touch slop animates the first child's height to the minimum, and a drag down
 * animates it back to the maximum once the current content cannot scroll further up. Both heights
 * are 0 until setHeaderHeights is called. The closed flag flips at once, and the status listener
 * hears of it as the 200 ms animation starts.
 */
package com.ss.android.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child, the header, collapses to its minimum height when the
 * content is dragged up and opens again when the content is pulled down at its top. It also hands
 * the lists' scrolling to their callbacks.
 */
public class ScrollDownLayout extends LinearLayout {

    private int mMinHeight;
    private int mMaxHeight;
    /**
     * Holds the target state and is set before the animation finishes.
     */
    private boolean mClosed;
    private boolean mEnable = true;
    /**
     * Y of the last ACTION_DOWN; every move of the gesture is measured from it.
     */
    private float mDownY;
    private int mTouchSlop;
    private View mCurrentView;
    private ValueAnimator mAnimator;
    private OnStatusChangedListener mStatusListener;

    public ScrollDownLayout(Context context) {
        this(context, null);
    }

    public ScrollDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderHeights(int minHeight, int maxHeight) {
        mMinHeight = minHeight;
        mMaxHeight = maxHeight;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        mStatusListener = listener;
    }

    /**
     * The list's scrolling goes to the callback.
     */
    public void setAssociatedListView(AbsListView listView, final OnScrollCallBack callBack) {
        // Replaces any scroll listener the list already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                callBack.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                callBack.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * The content shown now: the header opens only when this is at its top.
     */
    public void setCurrentView(View view) {
        mCurrentView = view;
    }

    /**
     * A disabled layout keeps its header open.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        // Upward drags are ignored while disabled, so the header stays open until setEnable(true)
        // or a direct close().
        if (!enable) {
            open();
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Negative dy is an upward drag. With a slop of 24, moving from y=300 to y=270
                // gives dy=-30, which closes an enabled, open header.
                float dy = ev.getY() - mDownY;
                if (dy < -mTouchSlop && mEnable && !mClosed) {
                    close();
                } else if (dy > mTouchSlop && mClosed
                        && (mCurrentView == null || !mCurrentView.canScrollVertically(-1))) {
                    open();
                }
                break;
            default:
                break;
        }
        // the content keeps the touches
        return false;
    }

    public void open() {
        setClosed(false);
    }

    public void close() {
        setClosed(true);
    }

    /**
     * Animates the header's layout params height from where it is now to the target, so a reversal
     * mid-animation continues from the current height.
     */
    private void setClosed(boolean closed) {
        if (mClosed == closed || getChildCount() == 0) {
            return;
        }
        mClosed = closed;
        final View header = getChildAt(0);
        if (mAnimator != null) {
            // Cancelling first keeps two animators from writing the header height at once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(header.getLayoutParams().height, closed ? mMinHeight : mMaxHeight);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = header.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                header.setLayoutParams(lp);
            }
        });
        mAnimator.start();
        if (mStatusListener != null) {
            mStatusListener.onStatusChanged(closed);
        }
    }

    public interface OnScrollCallBack {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(boolean closed);
    }
}

package com.ss.android.article.base.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class SimpleScrollView extends ScrollView {

    public interface ScrollStateListener {
        void onScrollFinish(int direction);
    }

    public interface OnScrollListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    // used to get the scroll direction
    private MotionEventHelper mMotionEventHelper;

    /**
     * First child, taken after inflation or when first needed; stays null while the view has no children.
     */
    private View mContainer;

    // you can get notified when scrolling has stopped
    private ScrollStateListener mOnScrollStateListener;

    // you can get all scrolling operation,
    private OnScrollListener mOnScrollListener;

    private Runnable mScrollStateListenerTask = new Runnable() {
        @Override
        public void run() {
            if (mOnScrollStateListener != null) {
                mOnScrollStateListener.onScrollFinish(mMotionEventHelper.direction());
            }
        }
    };

    public SimpleScrollView(@NonNull Context context) {
        super(context);
        mMotionEventHelper = new MotionEventHelper(context);
    }

    public SimpleScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mMotionEventHelper = new MotionEventHelper(context);
    }

    public SimpleScrollView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMotionEventHelper = new MotionEventHelper(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContainer = getChildAt(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMotionEventHelper.dispatch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * if this scrollview is at the top?
     *
     * @return true if scrollview is at the top
     */
    public boolean isOnTop() {
        return getScrollY() == 0;
    }

    /**
     * if this scrollview is at the bottom?
     *
     * @return true if scrollview is at the bottom
     */
    public boolean isOnBottom() {
        if (mContainer == null && getChildCount() > 0) {
            mContainer = getChildAt(0);
        }
        return getScrollY() == mContainer.getHeight() - getHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
        }

        // remove the old task and post a new one;
        // it only runs once no further scroll change arrives within the delay.

        removeCallbacks(mScrollStateListenerTask);
        postDelayed(mScrollStateListenerTask, 100);
    }

    public void setScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        mOnScrollStateListener = listener;
    }
}

/*
 * A horizontal scroller that keeps only horizontal drags once a competition listener is set. Each
 * event first goes to MotionEventHelper; when a drag passes the touch slop in any other direction,
 * the view cancels its own touch handling and reports the loss to the listener. A debounced task
 * reports when scrolling has stopped.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class EasyHorizontalScrollView extends HorizontalScrollView {
    private static final boolean DEBUG = false;
    private static final String TAG = EasyHorizontalScrollView.class.getSimpleName();

    private MotionEventHelper mMotionEventHelper;

    public EasyHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public EasyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMotionEventHelper = new MotionEventHelper(getContext());
    }

    /**
     * Set when a horizontal drag is detected and cleared on each ACTION_DOWN, so it applies to one
     * gesture at a time.
     */
    private boolean mSelfConsumed;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCompeteListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        mMotionEventHelper.dispatch(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mSelfConsumed = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if(mMotionEventHelper.isMove()) {
                if(mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_LEFT || mMotionEventHelper.direction() == MotionEventHelper.MOVE_HORIZONTAL_RIGHT) {
                    mSelfConsumed = true;
                }
                // The helper keeps its direction until the next DOWN, so every later MOVE in a
                // vertical drag takes this branch again and returns false.
                if(!mSelfConsumed) {
                    // The cancel is sent on a copy so the incoming event is left unchanged; the
                    // superclass then ends any drag it has started, and the copy is recycled back
                    // to the pool.
                    MotionEvent cancelEv = MotionEvent.obtain(ev);
                    cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancelEv);
                    cancelEv.recycle();
                    mCompeteListener.onCompeteLose();
                    return result;
                }
            }
            break;

        default:
            break;
        }

        result = super.dispatchTouchEvent(ev);
        return result;
    }

    private CompeteListener mCompeteListener;

    public void setCompeteListener(CompeteListener listener) {
        mCompeteListener = listener;
    }

    private Runnable mScrollStateListenerTask = new Runnable() {
        @Override
        public void run() {
            if (mCompeteListener != null) {
                mCompeteListener.onScrollFinish(mMotionEventHelper.direction());
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change reposts the task, so it runs only after 100 ms with no further
        // change; the direction it reports is that of the latest gesture and may be NO_MOVE.
        removeCallbacks(mScrollStateListenerTask);
        postDelayed(mScrollStateListenerTask, 100);
    }
}

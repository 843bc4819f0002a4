/*
 * A RelativeLayout that gives up any drag past the touch slop, in any direction, once a
 * competition listener is set. Taps and small movements reach the children as usual; a real drag
 * cancels the children's touch handling and tells the listener it has lost.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Easy RelativeLayout for hori-ver scroll
 */
public class EasyRelativeLayout extends RelativeLayout {

    private static final boolean DEBUG = false;
    private static final String TAG = EasyRelativeLayout.class.getSimpleName();

    private MotionEventHelper mMotionEventHelper;

    public EasyRelativeLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public EasyRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMotionEventHelper = new MotionEventHelper(getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCompeteListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        mMotionEventHelper.dispatch(ev);
        switch (ev.getAction()) {
        // There is no per-gesture flag, so every MOVE after the slop is passed sends another
        // cancel and another onCompeteLose until the next DOWN; a MOVE still inside the slop falls
        // through to normal dispatch.
        case MotionEvent.ACTION_MOVE:
            if (mMotionEventHelper.isMove()) {
                // The cancel goes out on a recycled copy, leaving the incoming event unchanged for
                // the caller.
                MotionEvent cancelEv = MotionEvent.obtain(ev);
                cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEv);
                cancelEv.recycle();
                mCompeteListener.onCompeteLose();
                return result;
            }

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

}

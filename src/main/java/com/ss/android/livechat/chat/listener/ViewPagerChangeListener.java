/*
 * Detects a repeated leftward overscroll on a ViewPager's first page and calls onOverScrollLeft, a
 * no-op hook for subclasses to override, at most once every two seconds.
 */
package com.ss.android.livechat.chat.listener;

import android.support.v4.view.ViewPager;

public class ViewPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
    protected long mLastCallbackTime = 0;
    protected long mLastOverScrollLeftTime = 0;
    protected boolean mOverScrollLeft = false;

    public ViewPagerChangeListener() {
    }

    protected void onOverScrollLeft() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0 && positionOffsetPixels <= 0) {
            long thisTime = System.currentTimeMillis();
            // Scroll events more than 800 ms apart start a new gesture, so the hook needs two
            // close events in a row.
            if (thisTime - mLastOverScrollLeftTime > 800) {
                mOverScrollLeft = false;
            }
            mLastOverScrollLeftTime = thisTime;
            // The first event only arms the flag; e.g. events at 0 and 100 ms fire on the second,
            // and none fires again until 2000 ms later.
            if (mOverScrollLeft) {
                if (thisTime - mLastCallbackTime > 2000) {
                    mLastCallbackTime = thisTime;
                    onOverScrollLeft();
                }
            } else {
                mOverScrollLeft = true;
            }
        } else {
            mOverScrollLeft = false;
        }
    }

}

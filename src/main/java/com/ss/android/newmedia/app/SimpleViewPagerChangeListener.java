/*
 * Turns repeated drags past the left edge of the first page into a throttled onOverScrollLeft
 * callback for subclasses to override. mOverScrollLeft is armed by the first such event, and a gap
 * of more than 800 ms, or any scroll elsewhere, disarms it.
 */
package com.ss.android.newmedia.app;

import android.support.v4.view.ViewPager;

/**
 * 简单的按需回调onOverScrollLeft函数，以避免所有的判断
 *
 */
public class SimpleViewPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

    protected long mLastCallbackTime = 0;
    protected long mLastOverScrollLeftTime = 0;
    protected boolean mOverScrollLeft = false;
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0 && positionOffsetPixels <= 0) {
            long now = System.currentTimeMillis();
            // 两次滑动间隔太长了，就从头开始计算吧。
            if (now - mLastOverScrollLeftTime > 800) {
                mOverScrollLeft = false;
            }
            mLastOverScrollLeftTime = now;
            if (mOverScrollLeft) {
                // Throttle example: after a callback at t=1000, an event at t=2500 is swallowed
                // and one at t=3100 fires again.
                if (now - mLastCallbackTime > 2000) {
                    mLastCallbackTime = now;
                    onOverScrollLeft();
                }
            } else {
                mOverScrollLeft = true;
            }
        } else {
            mOverScrollLeft = false;
        }
    }
    
    protected void onOverScrollLeft() {}
    
}

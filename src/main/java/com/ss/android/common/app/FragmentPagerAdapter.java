/*
 * Thin subclass of the support pager adapter that keeps its FragmentManager and rebuilds the tag
 * the base adapter gives each page.
 */
package com.ss.android.common.app;

import android.support.v4.app.FragmentManager;

/**
 * The support library's fragment pager adapter, with the manager and the tag of each page's
 * fragment open to subclasses, so they can find a page the pager already made.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    protected final FragmentManager mFragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    /**
     * The tag the base adapter gives the fragment of item id {@code id} in the pager of id
     * {@code viewId}.
     */
    protected static String makeFragmentName(int viewId, long id) {
        // For example, viewId 7 and id 2 give "android:switcher:7:2", which can be passed to
        // mFragmentManager.findFragmentByTag.
        return "android:switcher:" + viewId + ":" + id;
    }
}

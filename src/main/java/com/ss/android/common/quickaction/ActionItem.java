/*
 * Immutable value object holding one action's title, icon and tap listener.
 */
package com.ss.android.common.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of a QuickAction bar: its title, icon and what a tap does.
 */
public class ActionItem {
    private final String mTitle;
    private final Drawable mIcon;
    /**
     * May be null; QuickAction then only closes the bar on a tap.
     */
    private final View.OnClickListener mListener;

    public ActionItem(String title, Drawable icon, View.OnClickListener listener) {
        mTitle = title;
        mIcon = icon;
        mListener = listener;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}

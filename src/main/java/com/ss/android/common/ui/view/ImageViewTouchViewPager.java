/*
 * Adds no behavior of its own: both constructors pass straight to SSViewPager, so this pager keeps
 * that guard against touch exceptions while it holds zoomable image pages.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of zoomable images. ViewPager asks the views under the finger whether they can scroll
 * horizontally before it drags, so a zoomed image, which can, pans first and the pager turns once
 * the image is at its edge.
 */
public class ImageViewTouchViewPager extends SSViewPager {

    public ImageViewTouchViewPager(Context context) {
        super(context);
    }

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

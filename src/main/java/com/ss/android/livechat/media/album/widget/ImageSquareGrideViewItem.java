/*
 * Grid cell that is always square: it measures like a FrameLayout but passes the width spec for
 * both dimensions, so its children get a width-by-width box.
 */
package com.ss.android.livechat.media.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A cell of the album grid: as tall as the column is wide.
 */
public class ImageSquareGrideViewItem extends FrameLayout {

    public ImageSquareGrideViewItem(Context context) {
        super(context);
    }

    public ImageSquareGrideViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSquareGrideViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is reused as the height, so an EXACTLY 240px width gives a 240x240 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

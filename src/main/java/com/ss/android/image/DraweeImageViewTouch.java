/*
 * Bridges Fresco's DraweeHolder into a zoomable image view. The holder is created empty;
 * setHierarchy installs a hierarchy and makes its top-level drawable this view's image, and
 * setController lets a controller load into that hierarchy. Attaching to and detaching from the
 * window, temporary detaches included, are passed on to the holder, so the controller holds images
 * only while the view is on screen. Touches reach the holder before the zoom handling.
 */
package com.ss.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable image view that shows what a Fresco controller loads: like Fresco's DraweeView it
 * keeps the controller and hierarchy in a DraweeHolder, attached while the view is in a window, and
 * shows the hierarchy's drawable.
 */
public class DraweeImageViewTouch extends ImageViewTouch {
    private final DraweeHolder<DraweeHierarchy> mDraweeHolder;

    public DraweeImageViewTouch(Context context) {
        this(context, null);
    }

    public DraweeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No hierarchy yet: nothing shows until setHierarchy is called.
        mDraweeHolder = DraweeHolder.create(null, context);
    }

    /**
     * Whether an image smaller than the view is scaled up to fit it.
     */
    public void setFitToScreen(boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        updateBaseMatrix();
    }

    public void setHierarchy(DraweeHierarchy hierarchy) {
        mDraweeHolder.setHierarchy(hierarchy);
        // Replacing the hierarchy also replaces the drawable shown, since the view draws the
        // hierarchy's top-level drawable.
        setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }

    public void setController(DraweeController controller) {
        mDraweeHolder.setController(controller);
    }

    public DraweeController getController() {
        return mDraweeHolder.getController();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach counts as a detach for the holder and is undone in
        // onFinishTemporaryDetach, which keeps the holder's attach and detach calls paired.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a tap to retry a failed load goes to the controller first
        return mDraweeHolder.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

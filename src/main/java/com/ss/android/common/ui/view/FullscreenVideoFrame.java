/*
 * FrameLayout that makes itself focusable, so it receives key events, and consumes the back key.
 * On key down it notifies an optional Listener that the fullscreen video frame should be hidden,
 * and it also swallows the matching key up. All other keys go to FrameLayout.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Intercepts the back key and notifies the listener to hide the fullscreen video frame.
 */

public class FullscreenVideoFrame extends FrameLayout {

    private Listener mListener;

    public FullscreenVideoFrame(Context context) {
        super(context);
        init();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Focus is needed for onKeyDown and onKeyUp to be called on this view at all.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Every back key down, repeats included, calls the listener. The key is reported as
        // handled even when no listener is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListener != null) {
                mListener.onHideFullscreenVideoFrame();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's up event is consumed as well, so it is not passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public interface Listener {
        void onHideFullscreenVideoFrame();
    }
}

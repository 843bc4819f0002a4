/*
 * A SurfaceView render target for the video player that forwards SurfaceHolder callbacks to an
 * IRenderCallback. Each instance wraps itself in a WeakSurfaceCallback when it is constructed and
 * adds that wrapper to a static list shared by all instances. initViews stores the render
 * callback, sets up the holder, prunes wrappers whose getCallback() returns null, and registers
 * this instance's wrapper on the holder. Surface events that arrive before initViews sets
 * mCallback are dropped by the null checks.
 */
package com.ss.android.livechat.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ss.android.video.WeakSurfaceCallback;
import com.ss.android.video.renderview.IRenderCallback;
import com.ss.android.video.renderview.IRenderView;
import com.ss.android.video.renderview.SSSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <item name="isVideoPlayer">false</item> <item name="userSSSufaceVideo">true</item>
 * <SSRenderSurfaceView android:visibility="gone"
 * android:layout_width="match_parent" android:layout_height="match_parent"
 * android:layout_gravity="bottom" />
 */

public class SSRenderSurfaceView extends SSSurfaceView implements
        IRenderView, SurfaceHolder.Callback {

    private IRenderCallback mCallback;

    /**
     * Static, so it lives for the whole process and grows by one with every construction. Entries
     * leave it only during pruning in initViews.
     */
    private static ArrayList<WeakSurfaceCallback> sWeakSurfaceCallbacks = new ArrayList<WeakSurfaceCallback>();
    private WeakSurfaceCallback mWeakSurfaceCallback;

    public SSRenderSurfaceView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SSRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SSRenderSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Every constructor runs this, so each view is in the shared list before initViews can be
        // called.
        mWeakSurfaceCallback = new WeakSurfaceCallback(this);
        sWeakSurfaceCallbacks.add(mWeakSurfaceCallback);
    }

    @Override
    public void initViews(IRenderCallback callback) {
        mCallback = callback;
        SurfaceHolder surfaceHolder = getHolder();
        // The translucent format is always applied. The push-buffers type is set only when
        // SSMediaPlayerWrapper.mediaPlayerType is 0.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        if (SSMediaPlayerWrapper.mediaPlayerType == 0) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }
        // drop wrappers whose surface callback has been collected
        Iterator<WeakSurfaceCallback> sIterator = sWeakSurfaceCallbacks.iterator();
        while (sIterator.hasNext()) {
            WeakSurfaceCallback weakCallback = sIterator.next();
            SurfaceHolder.Callback surfaceCallback = weakCallback.getCallback();
            if (surfaceCallback == null) {
                // A stale wrapper is removed from this view's holder and also from the shared list
                // through the iterator, which avoids a ConcurrentModificationException.
                surfaceHolder.removeCallback(weakCallback);
                sIterator.remove();
            }
        }

        surfaceHolder.addCallback(mWeakSurfaceCallback);
    }

    @Override
    public void setPlayerSurfaceViewSize(int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = videoHeight;
        params.width = videoWidth;
        this.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCallback != null) {
            mCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCallback != null) {
            mCallback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCallback != null) {
            mCallback.surfaceDestroyed(holder);
        }
    }
}

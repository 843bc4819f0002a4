/*
 * Forwards surface lifecycle events to a callback that is held only weakly, so registering this
 * wrapper with a SurfaceHolder does not keep the real callback reachable. Each event looks the
 * target up again and is silently dropped once it has been collected.
 */
package com.ss.android.video;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class WeakSurfaceCallback implements SurfaceHolder.Callback {

    private WeakReference<SurfaceHolder.Callback> mCallback;

    public WeakSurfaceCallback(SurfaceHolder.Callback callback) {
        mCallback = new WeakReference<>(callback);
    }

    /**
     * Returns null once the wrapped callback has been garbage collected.
     */
    public SurfaceHolder.Callback getCallback() {
        return mCallback.get();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SurfaceHolder.Callback callback = mCallback.get();
        if (callback != null) {
            callback.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceHolder.Callback callback = mCallback.get();
        if (callback != null) {
            callback.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SurfaceHolder.Callback callback = mCallback.get();
        if (callback != null) {
            callback.surfaceDestroyed(surfaceHolder);
        }
    }
}

/*
 * Camera lifecycle shared by the capture modes, with all state kept in the PreviewManager
 * singleton. prepare opens the camera and marks it prepared, startPreview configures it through
 * the subclass hooks and attaches the surface, stopPreview halts frames, and release closes the
 * camera and resets the manager. Subclasses supply the parameters, orientation and preview size;
 * failures to open or start are logged, not thrown.
 */
package com.ss.android.livechat.media.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.PreviewManager;

/**
 * A way of using the camera PreviewManager holds (taking photos, recording video): it opens the
 * camera, sets it up for its use and runs the preview on PreviewManager's surface.
 */
public abstract class BaseCamera {

    protected static final String TAG = BaseCamera.class.getSimpleName();

    public enum CameraType {
        CAPTURE_PHOTO_FRONT,
        CAPTURE_PHOTO_BACK,
        CAPTURE_VIDEO_FRONT,
        CAPTURE_VIDEO_BACK
    }

    public interface OnCameraStatusListener {
        void onError(int what, String message);
    }

    protected OnCameraStatusListener mOnCameraStatusListener;

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        mOnCameraStatusListener = listener;
    }

    /**
     * Opens the camera of PreviewManager's type. The preview starts now if the surface is there,
     * else when it is created. False when no camera could be opened.
     */
    public boolean prepare() {
        PreviewManager manager = PreviewManager.getInstance();
        Camera camera = null;
        try {
            camera = manager.openCamera();
        } catch (RuntimeException e) {
            // another app holds the camera, or there is none
            Logger.e(TAG, "open camera failed", e);
        }
        if (camera == null) {
            return false;
        }
        manager.setPrepared(true);
        if (manager.canStartPreview()) {
            startPreview();
        }
        return true;
    }

    public void startPreview() {
        PreviewManager manager = PreviewManager.getInstance();
        Camera camera = manager.getCamera();
        SurfaceHolder holder = manager.getSurfaceHolder();
        // Without a camera or a surface there is nothing to show, so it returns, and it can be
        // called again later, for example from prepare.
        if (camera == null || holder == null) {
            return;
        }
        try {
            // The subclass sets parameters and orientation before the surface is attached and
            // frames start.
            initCameraParameters(camera);
            handleOrientation(camera);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set only after startPreview returns; a failure above leaves the flag as it was.
            manager.setStartPreview(true);
        } catch (Exception e) {
            Logger.e(TAG, "start preview failed", e);
        }
    }

    /**
     * Stops the preview and its frames; the camera stays open for another use.
     */
    public void stopPreview() {
        PreviewManager manager = PreviewManager.getInstance();
        Camera camera = manager.getCamera();
        if (camera != null) {
            // The frame callback is cleared first, so no frames arrive while or after the preview
            // stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        // Cleared even when there is no camera.
        manager.setStartPreview(false);
    }

    public void release() {
        PreviewManager manager = PreviewManager.getInstance();
        // The camera is fetched first so it can still be released after stopPreview;
        // manager.release then resets the shared state.
        Camera camera = manager.getCamera();
        stopPreview();
        if (camera != null) {
            camera.release();
        }
        manager.release();
    }

    protected abstract void initCameraParameters(Camera camera);

    protected abstract void handleOrientation(Camera camera);

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();
}

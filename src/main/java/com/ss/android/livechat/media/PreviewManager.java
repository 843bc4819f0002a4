/*
 * Tracks, in one shared instance, the camera preview surface and the flags that decide when a
 * preview may start. setSurfaceHolder registers the instance as the holder's callback and
 * remembers the camera wrapper; the surface callbacks then keep the stored holder and the created
 * flag current. When the surface appears after the camera has been marked prepared and before any
 * preview has started, the wrapper's startPreview is called, so a camera prepared before its
 * surface exists still gets its preview. openCamera resolves the camera id from the current camera
 * type before opening it.
 */
package com.ss.android.livechat.media;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.camera.BaseCamera;

/**
 * Camera preview manager
 */
public class PreviewManager implements SurfaceHolder.Callback {

    private static PreviewManager instance;

    private static final String TAG = PreviewManager.class.getSimpleName();

    protected SurfaceHolder mSurfaceHolder;
    protected Camera mCamera;

    /**
     * Recomputed from mCameraType in openCamera, so a value set through setCameraId is overwritten
     * on the next open.
     */
    protected int mCameraId = 0;

    protected BaseCamera.CameraType mCameraType = BaseCamera.CameraType.CAPTURE_PHOTO_BACK;

    /**
     * Set from outside via setPrepared; gates both canStartPreview and the automatic start in
     * surfaceCreated.
     */
    protected boolean mPrepared;

    /**
     * Changed only through setStartPreview; this class reads it but never sets it itself.
     */
    protected boolean mStartPreview;

    private BaseCamera mCameraWrapper;

    protected boolean mSurfaceCreated;

    private PreviewManager() {

    }

    public static synchronized PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * Release
     */
    public void release() {
        // Drops the holder, the camera reference and the readiness flags; the preview-started
        // flag, camera type, id and wrapper are kept.
        mSurfaceHolder = null;
        mPrepared = false;
        mSurfaceCreated = false;
        mCamera = null;
    }

    /**
     * Open camera
     */
    public Camera openCamera() {
        mCameraId = CameraHelper.getCameraId(mCameraType);
        mCamera = CameraHelper.getCamera(mCameraId);
        return mCamera;
    }

    public void setSurfaceHolder(SurfaceHolder sh, BaseCamera cameraWrapper) {
        mCameraWrapper = cameraWrapper;
        if (null != sh) {
            sh.addCallback(this);
            // Below API 11 a camera preview surface has to use push buffers; later releases set
            // this type on their own.
            if (Build.VERSION.SDK_INT < 11) {
                sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurfaceCreated = true;
        Logger.d(TAG, "surfaceCreated mPrepared = " + mPrepared + ", mStartPreview = " + mStartPreview);
        // Starts preview only if the camera was prepared before the surface existed and nothing
        // has started it yet.
        if (mPrepared && !mStartPreview) {
            if (mCameraWrapper != null) {
                mCameraWrapper.startPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        mSurfaceCreated = false;
    }


    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    /**
     * Check can start preview
     */
    public boolean canStartPreview() {
        // All three must hold: preview not started, a live surface holder, and a prepared camera.
        return !mStartPreview && mSurfaceHolder != null && mPrepared;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setPrepared(boolean prepared) {
        this.mPrepared = prepared;
    }

    public boolean isStartPreview() {
        return mStartPreview;
    }

    public void setStartPreview(boolean startPreview) {
        this.mStartPreview = startPreview;
    }

    public boolean isSurfaceCreated() {
        return mSurfaceCreated;
    }

    public void setSurfaceCreated(boolean surfaceCreated) {
        mSurfaceCreated = surfaceCreated;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public void setCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    public BaseCamera.CameraType getCameraType() {
        return mCameraType;
    }

    public void setCameraType(BaseCamera.CameraType cameraType) {
        mCameraType = cameraType;
    }
}

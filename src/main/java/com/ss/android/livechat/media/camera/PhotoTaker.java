/*
 * Still-photo camera wrapper that works on the camera held by the PreviewManager singleton rather
 * than one of its own. handleOrientation sets the display orientation through CameraHelper and
 * records the preview size, which the preview getters report afterwards. takePicture fires the
 * shutter with a click sound and hands the JPEG data to the caller's callback.
 */
package com.ss.android.livechat.media.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ss.android.livechat.media.CameraHelper;
import com.ss.android.livechat.media.PreviewManager;

public class PhotoTaker extends BaseCamera {
    private Camera.Size mPreViewSize = null;
    protected Activity mActivity = null;
    
    public PhotoTaker(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * Returns the rotation CameraHelper computes for the current camera id and the given
     * orientation; handleOrientation passes -1 here instead.
     */
    public int getExif(int fromOrientation) {
        int cameraId = PreviewManager.getInstance().getCameraId();
        return CameraHelper.determineDisplayOrientation(mActivity, cameraId, fromOrientation);
     }

    /**
     * Both the photo and the video front camera types count as front.
     */
    public boolean isFrontCamera() {
        CameraType type = PreviewManager.getInstance().getCameraType();
        if(type == CameraType.CAPTURE_PHOTO_FRONT ||
            type == CameraType.CAPTURE_VIDEO_FRONT) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Does nothing when no camera is open and passes no raw callback. Any exception from
     * takePicture is ignored, so c may never be called.
     */
    public void takePicture(Camera.PictureCallback c) {
        Camera camera = PreviewManager.getInstance().getCamera();
        if (camera != null) {
            try {
                camera.takePicture(new Shutter(), null, c);
            } catch (Exception e) {
            }
        }
    }
    
    public void lockCamera() {
        Camera camera = PreviewManager.getInstance().getCamera();
        if (camera != null) {
            camera.lock();
        }
    }
    
    public void unlockCamera() {
        Camera camera = PreviewManager.getInstance().getCamera();
        if (camera != null) {
            camera.unlock();
        }
    }
    
    /**
     * Parameters are left as the camera has them.
     */
    @Override
    protected void initCameraParameters(Camera mCamera) {
    }

    @Override
    protected void handleOrientation(Camera c) {
        int cameraId = PreviewManager.getInstance().getCameraId();
        CameraType type = PreviewManager.getInstance().getCameraType();
        int degrees = CameraHelper.determineDisplayOrientation(mActivity, cameraId, -1);
        mPreViewSize = CameraHelper.getPreViewSize(c.getParameters());
        CameraHelper.handleSurfaceChanged(c, mPreViewSize, degrees, type); 
    }

    /**
     * Falls back to 480x640 until handleOrientation has stored a preview size.
     */
    @Override
    public int getPreviewWidth() {
        return mPreViewSize != null ? mPreViewSize.width : 480;
    }
    
    @Override
    public int getPreviewHeight() {
        return mPreViewSize != null ? mPreViewSize.height : 640;
    }

    /**
     * Plays the system camera click file; if MediaPlayer cannot create a player for it, the
     * shutter is silent.
     */
    private class Shutter implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            Uri soundUri = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
            if(soundUri != null){
                MediaPlayer sound = MediaPlayer.create(mActivity.getApplicationContext(), soundUri);
                if(sound != null){
                    sound.start();
                }
            }
        }
        
    }
}

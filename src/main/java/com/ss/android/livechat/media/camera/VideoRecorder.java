/*
 * Records video in parts from camera preview frames and microphone samples, feeding both to the
 * native MediaRecoderHelper and finally joining the parts into one file. The caller sets size,
 * bitrate, frame rate and crop, then calls setVideoDirectory or setVideoObject, since startRecord
 * does nothing without a VideoObject. Each startRecord opens a new part and starts the helper, and
 * stopRecord closes that part. onPreviewFrame and receiveAudioData append data only while
 * mRecording is true. encoding hands every part's file to the helper's finish, and release closes
 * any parts still recording.
 */
package com.ss.android.livechat.media.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.CameraHelper;
import com.ss.android.livechat.media.PreviewManager;
import com.ss.android.livechat.media.model.VideoObject;
import com.ss.android.livechat.media.model.VideoPart;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.mediautils.MediaCompressHelper;
import com.ss.android.mediautils.MediaRecoderHelper;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoRecorder extends BaseCamera implements
    android.hardware.Camera.PreviewCallback, IMediaRecorder {

  public static final int AUDIO_RECORD_ERROR_UNKNOWN = 0;
  public static final int AUDIO_RECORD_ERROR_SAMPLERATE_NOT_SUPPORT = 1;
  public static final int AUDIO_RECORD_ERROR_GET_MIN_BUFFER_SIZE_NOT_SUPPORT = 2;
  public static final int AUDIO_RECORD_ERROR_CREATE_FAILED = 3;

  /**
   * Output size. The preview getters report these values swapped, so the defaults give a 640x480
   * preview.
   */
  private int mVideoWidth = 480;
  private int mVideoHeight = 640;

  // WARNING: Height and width should swap for native video encoding on
  // Android.
  private int mCropType = MediaRecoderHelper.CROP_DEFAULT;
  protected VideoObject mVideoObject; // 当前视频对象
  /**
   * Volatile so that writes from start and stop are seen by the frame and audio callbacks.
   */
  protected volatile boolean mRecording; // 当前是否正在录制
  protected List<Camera.Size> mSupportedPreviewSizes;
  private AudioRecorder mAudioRecorder;

  protected int mVideoBitrate = 2400;
  protected int mFrameRate = 20; // 預期幀率
  protected Camera.Parameters mParameters = null;
  private long mStartRecordTime = 0; // 毫秒
  /**
   * Set by startRecord so that the next preview frame resets mStartRecordTime.
   */
  private boolean mIsStart = false;

  /**
   * Holds audio samples that do not yet form a full 1024-sample frame.
   */
  short[] pending = new short[0];

  private MediaRecoderHelper mMediaRecoderHelper;

  /**
   * Declares UnsatisfiedLinkError, so callers may catch it around construction. Both helper
   * singletons are obtained here, and the recorder helper is initialised once.
   */
  public VideoRecorder(Context context) throws java.lang.UnsatisfiedLinkError {
    MediaCompressHelper.getInstance(context);
    mMediaRecoderHelper = MediaRecoderHelper.getInstance(context);
    mMediaRecoderHelper.init("");
  }

  /**
   * Accepts 600 to 2400 inclusive; anything else, for example 3000 or 500, becomes 2400. The value
   * is multiplied by 1000 when passed to the helper.
   */
  public void setVideoBitRate(int bitrate) {
    if (bitrate >= 600 && bitrate <= 2400)
      mVideoBitrate = bitrate;
    else
      mVideoBitrate = 2400;
  }

  public void setFrameRate(int frameRate) {
    mFrameRate = frameRate;
  }

  public void setVideoSize(int videoWidth, int videoHeight) {

    Logger.v(TAG, "setVideoSize: " + videoWidth + "*" + videoHeight);
    mVideoWidth = videoWidth;
    mVideoHeight = videoHeight;

  }

  /**
   * Values outside CROP_DEFAULT..CROP_MIDDLE inclusive are ignored, and the previous crop type is
   * kept.
   */
  public void setCropType(int cropType) {
    if (cropType <= MediaRecoderHelper.CROP_MIDDLE && cropType >= MediaRecoderHelper.CROP_DEFAULT) {
      mCropType = cropType;
    }
  }

  /**
   * 设置一些与视频输出相关的基本信息
   * 
   * @return 视频输出参数
   * */
  public VideoObject setVideoDirectory(String cacheKey, String dirPath, String outputVideoPath) {
    // The directory is emptied and recreated. A new VideoObject is made only when mkdirs reports
    // success; otherwise the previous object, possibly null, is returned.
    if (!TextUtils.isEmpty(dirPath)) {
      File curDir = new File(dirPath);
      if (curDir != null) {
        FileUtils.deleteFiles(curDir);
        FileUtils.makesureParentExist(curDir);
        if (curDir.mkdirs()) {
          mVideoObject = new VideoObject(cacheKey, dirPath, outputVideoPath, mVideoBitrate);
        }
      }
    }

    return mVideoObject;
  }
  
  public void setVideoObject(VideoObject video) {
    mVideoObject = video;
  }

  /**
   * 开始录制
   * 
   * @return part内容
   * */
  public VideoPart startRecord() {
    VideoPart part = null;

    if (mVideoObject != null) {
      int cameraId = PreviewManager.getInstance().getCameraId();
      // WARNING: Width and Height should swap for native video encoding on Android.
      part = mVideoObject.buildVideoPart(mVideoHeight, mVideoWidth);
      int cameraFacingType;
      if (CameraHelper.isCameraFacingFront(cameraId)) {
        cameraFacingType = MediaRecoderHelper.CAMERA_FACING_FRONT;
      } else {
        cameraFacingType = MediaRecoderHelper.CAMERA_FACING_BACK;
      }
      // Audio is fixed at 44100 Hz and 64000 bit/s, and the bitrate field is scaled by 1000 here.
      mMediaRecoderHelper.start(part.mediaPath,
                                         mVideoWidth,
                                         mVideoHeight,
                                         cameraFacingType,
                                         mFrameRate,
                                         mVideoBitrate * 1000,
                                         44100,// Audio sample rate
                                         64000,//Audio bit rate
                                         mCropType);

      // Only one audio recorder is created and started. Later parts reuse it, and release
      // interrupts and clears it.
      if (mAudioRecorder == null) {
        mAudioRecorder = new AudioRecorder(this);
        mAudioRecorder.start();
      }

      mRecording = true;
      // mIsStart makes the first frame of this part start timing at zero.
      mIsStart = true;
    }

    return part;
  }

  /**
   * 停止錄制当前part
   * */
  public void stopRecord() {
    // Clearing the flag first stops frame and audio appends before the helper stops.
    mRecording = false;
    mMediaRecoderHelper.stop();

    if (mVideoObject != null) {

      VideoPart part = mVideoObject.getCurrentPart();
      if (part != null && part.recording) {
        part.recording = false;
        part.endTime = System.currentTimeMillis();
        // Duration and cut end are in milliseconds; for example, start 1000 and end 4500 give
        // 3500.
        part.duration = (int) (part.endTime - part.startTime);
        part.cutStartTime = 0;
        part.cutEndTime = part.duration;
        File videoFile = new File(part.mediaPath);
        // A missing file also has length 0, so parts with no file or an empty one are removed.
        if (videoFile != null && videoFile.length() < 1) {//文件不存在或文件为0k
          mVideoObject.removePart(part, true);
        }

      }
    }
  }

  /**
   * Unlike stopRecord, this closes every part still marked recording and leaves the helper alone.
   */
  private void stopAllRecord() {
    mRecording = false;
    if (mVideoObject != null && mVideoObject.getPartList() != null) {
      for (VideoPart part : mVideoObject.getPartList()) {
        if (part != null && part.recording) {
          part.recording = false;
          part.endTime = System.currentTimeMillis();
          part.duration = (int) (part.endTime - part.startTime);
          part.cutStartTime = 0;
          part.cutEndTime = part.duration;
          File videoFile = new File(part.mediaPath);
          if (videoFile != null && videoFile.length() < 1) {//文件不存在或文件为0k
            mVideoObject.removePart(part, true);
          }
        }
      }
    }
  }

  /**
   * Callback for Camera API. It involves media encoding.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (mRecording && mVideoObject != null) {
      if (mIsStart) {
        mIsStart = false;
        mStartRecordTime = System.currentTimeMillis();
      }
      // Timestamps are the milliseconds since this part's first frame times 1000, so a frame 40 ms
      // in is passed as 40000.
      long variance = System.currentTimeMillis() - mStartRecordTime;
      mMediaRecoderHelper.appendVideoData(data, data.length, variance * 1000);
    }
  }

  //-----------------------------------------AudioRecorder-------------------------------
  @Override
  public void release() {
    super.release();
    // Runs after the base release, and closes parts before the audio recorder is interrupted.
    stopAllRecord();
    if (mAudioRecorder != null) {
      mAudioRecorder.interrupt();
      mAudioRecorder = null;
    }
  }

  @Override
  public void receiveAudioData(short[] sampleBuffer, int len) {
    // Joins leftover and new samples, sends whole 1024-sample frames and keeps the remainder. For
    // example, 300 pending plus 2048 new gives 2348, so two frames go out and 300 stay pending.
    int oldLen = pending.length;
    short newShortArr[] = new short[oldLen + len];
    System.arraycopy(pending, 0, newShortArr, 0, oldLen);
    System.arraycopy(sampleBuffer, 0, newShortArr, oldLen, len);
    int lenArray = newShortArr.length;
    int myFrameSize = 1024;
    int q = Math.abs(lenArray / myFrameSize);
    int r = lenArray % myFrameSize;
    ShortBuffer sb = ShortBuffer.wrap(newShortArr);
    for (int i = 0; i < q; i++) {
      // Once recording stops, no further frames are appended.
      if (!mRecording) {
        break;
      }
      short[] buff = new short[myFrameSize];
      sb.get(buff);
      mMediaRecoderHelper.appendAudioData(buff, buff.length);
    }

    pending = new short[r];
    sb.get(pending); // copy that partial frame
  }
  //---------------------------------Callback for audio record-------------------------------------

  @Override
  public void onAudioError(int what, String message) {
    // Audio errors are forwarded to the status listener when one is set; nothing happens
    // otherwise.
    if (mOnCameraStatusListener != null) {
      mOnCameraStatusListener.onError(what, message);
    }
  }

  /**
   * 合成所有part
   * 
   * @return 返回错误码
   * */
  public int encoding() {
    int ret = 0;
    if (mVideoObject != null) {
      ArrayList<String> inputFileList = new ArrayList<String>();
      // Parts are joined in list order into the output path. The result is 0 without a
      // VideoObject, otherwise whatever finish returns.
      for (VideoPart part : mVideoObject.getPartList()) {
        inputFileList.add(part.mediaPath);
      }
      ret = mMediaRecoderHelper.finish(inputFileList, 
                                              mVideoObject.getOutputVideoPath(), 
                                              true);
    }
    return ret;
  }

  @Override
  protected void initCameraParameters(Camera mCamera) {
    mParameters = mCamera.getParameters();
    mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
    // Picks the highest supported preview frame rate. The preview size uses the swapped getters
    // and the format is NV21. Registering this object as the preview callback is what drives
    // onPreviewFrame.
    List<Integer> frameRatelist = mParameters.getSupportedPreviewFrameRates();
    if (frameRatelist != null) {
      Integer frameRate = Collections.max(frameRatelist);
      mParameters.setPreviewFrameRate(frameRate);
      Logger.v(TAG, "Preview FrameRate: " + mParameters.getPreviewFrameRate());
    }

    mParameters.setPreviewSize(getPreviewWidth(), getPreviewHeight());
    mParameters.setPreviewFormat(ImageFormat.NV21);

    CameraHelper.setVideoContinuousFocus(mParameters);

    mCamera.setParameters(mParameters);
    mCamera.setPreviewCallback(this);
  }

  @Override
  protected void handleOrientation(Camera c) {
    int cameraId = PreviewManager.getInstance().getCameraId();

    int degrees = CameraHelper.determineDisplayOrientationForVideo(cameraId);
    // Below API 10 the computed angle is ignored and a fixed 90 degrees is used.
    if (Build.VERSION.SDK_INT >= 10)
      c.setDisplayOrientation(degrees);
    else
      c.setDisplayOrientation(90);
  }

  /**
   * Width and height are swapped relative to the output size.
   */
  @Override
  public int getPreviewWidth() {
    return mVideoHeight;
  }
  
  @Override
  public int getPreviewHeight() {
    return mVideoWidth;
  }

}

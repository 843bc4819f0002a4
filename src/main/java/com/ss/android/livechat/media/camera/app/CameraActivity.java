/*
 * Capture screen with two BaseCamera modes sharing one SurfaceView: PhotoTaker for stills, and a
 * VideoRecorder subclass that also saves each part's cover from preview frames. The current mode
 * decides which camera PreviewManager drives; onResume opens it, and onPause ends any recording
 * and releases it. A video is recorded into one VideoObject as a series of parts, which
 * finishVideo joins in the background. Either result leaves through finishWith with RESULT_OK. The
 * mRecording and mEncoding flags gate the toolbar, and updateToolbar has to run after every change
 * to them or to the mode.
 */
package com.ss.android.livechat.media.camera.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.R;
import com.ss.android.livechat.constant.MediaConstants;
import com.ss.android.livechat.media.CameraHelper;
import com.ss.android.livechat.media.MediaIntentParam;
import com.ss.android.livechat.media.PreviewManager;
import com.ss.android.livechat.media.app.BaseMediaActivity;
import com.ss.android.livechat.media.camera.BaseCamera;
import com.ss.android.livechat.media.camera.PhotoTaker;
import com.ss.android.livechat.media.camera.VideoRecorder;
import com.ss.android.livechat.media.camera.widget.MediaToolbar;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.media.model.VideoObject;
import com.ss.android.livechat.media.model.VideoPart;
import com.ss.android.livechat.media.utils.BitmapUtils;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo or records a video in parts, and returns it as a MediaAttachmentList under
 * EXTRA_MEDIA_ATTACHMENT_LIST. The bar: left cancels, middle shoots (or starts and stops a part),
 * right switches between photo and video, or joins the recorded parts once there are any.
 * Extras: default_show_capture_media_type (CHOOSER_MODE_PHOTO or _VIDEO to start with),
 * media_type (which of them may be taken, as bit flags), out_put_uri (the photo's file; videos go
 * to its folder), is_open_back_camera.
 */
public class CameraActivity extends BaseMediaActivity implements MediaToolbar.OnToolbarClickListener,
        BaseCamera.OnCameraStatusListener {

    private static final String TAG = CameraActivity.class.getSimpleName();

    public static final String EXTRA_DEFAULT_MEDIA_TYPE = "default_show_capture_media_type";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_OUTPUT_URI = "out_put_uri";
    public static final String EXTRA_BACK_CAMERA = "is_open_back_camera";

    /**
     * Bit flags of the allowed media; defaults to both photo and video.
     */
    private int mMediaType;
    private boolean mBackCamera;
    private Uri mOutputUri;
    private boolean mVideoMode;
    private boolean mRecording;
    /**
     * The parts are being joined; the bar waits.
     */
    private boolean mEncoding;
    private SurfaceView mSurfaceView;
    private MediaToolbar mToolbar;
    private PhotoTaker mPhotoTaker;
    /**
     * Null where the video encoder cannot be loaded.
     */
    private VideoRecorder mVideoRecorder;
    /**
     * Created on the first recording and kept across parts, so every part of one session goes into
     * it; cancel deletes it.
     */
    private VideoObject mVideoObject;
    /**
     * The last part whose cover was taken.
     */
    private VideoPart mCoveredPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Intent intent = getIntent();
        mMediaType = intent.getIntExtra(EXTRA_MEDIA_TYPE,
                MediaChooserConstants.CHOOSER_MODE_PHOTO | MediaChooserConstants.CHOOSER_MODE_VIDEO);
        mBackCamera = intent.getBooleanExtra(EXTRA_BACK_CAMERA, true);
        mOutputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        if (mOutputUri == null) {
            // Without an output uri a new one is made, and its folder also receives videos.
            mOutputUri = MediaIntentParam.createUri();
        }
        mPhotoTaker = new PhotoTaker(this);
        try {
            // Anonymous subclass so that each preview frame, after the recorder's own handling,
            // can also become a part's cover.
            mVideoRecorder = new VideoRecorder(this) {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    super.onPreviewFrame(data, camera);
                    saveCover(data, camera);
                }
            };
            mVideoRecorder.setOnCameraStatusListener(this);
        } catch (UnsatisfiedLinkError e) {
            Logger.e(TAG, "no video encoder", e);
        }
        // Video mode needs a recorder, and then applies when photos are not allowed or video is
        // asked for as the default. Example: flags PHOTO|VIDEO with no default extra gives photo
        // mode, and flags VIDEO alone gives video mode whatever the default.
        mVideoMode = canRecord() && (!canTakePhoto() || intent.getIntExtra(EXTRA_DEFAULT_MEDIA_TYPE,
                MediaChooserConstants.CHOOSER_MODE_PHOTO) == MediaChooserConstants.CHOOSER_MODE_VIDEO);

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mToolbar = (MediaToolbar) findViewById(R.id.camera_toolbar);
        mToolbar.setOnToolbarClickListener(this);
        // PreviewManager gets the type and camera before the first prepare in onResume.
        PreviewManager.getInstance().setCameraType(getCameraType());
        PreviewManager.getInstance().setSurfaceHolder(mSurfaceView.getHolder(), getCurrentCamera());
        updateToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prepare runs on every resume because onPause releases the camera; if it cannot open, the
        // screen ends.
        if (!getCurrentCamera().prepare()) {
            UiUtils.showToast(this, R.string.camera_open_failed);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRecording) {
            // Recording stops before the camera is released, and the toolbar goes back to the idle
            // record icon.
            stopRecording();
        }
        getCurrentCamera().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoRecorder != null) {
            // ends the microphone thread too
            mVideoRecorder.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while parts are being joined, the same as the toolbar.
        if (!mEncoding) {
            cancel();
        }
    }

    private boolean canTakePhoto() {
        return (mMediaType & MediaChooserConstants.CHOOSER_MODE_PHOTO) != 0;
    }

    private boolean canRecord() {
        // Video needs both the flag and a loaded recorder.
        return (mMediaType & MediaChooserConstants.CHOOSER_MODE_VIDEO) != 0 && mVideoRecorder != null;
    }

    private boolean hasParts() {
        // True once at least one part has been recorded; this turns the right button into Done.
        return mVideoObject != null && !mVideoObject.getPartList().isEmpty();
    }

    private BaseCamera.CameraType getCameraType() {
        if (mVideoMode) {
            return mBackCamera ? BaseCamera.CameraType.CAPTURE_VIDEO_BACK : BaseCamera.CameraType.CAPTURE_VIDEO_FRONT;
        }
        return mBackCamera ? BaseCamera.CameraType.CAPTURE_PHOTO_BACK : BaseCamera.CameraType.CAPTURE_PHOTO_FRONT;
    }

    private BaseCamera getCurrentCamera() {
        return mVideoMode ? mVideoRecorder : mPhotoTaker;
    }

    private void updateToolbar() {
        mToolbar.setText(getString(R.string.camera_cancel), null, MediaToolbar.AlignType.LEFT);
        // Middle icon: shutter in photo mode, stop while recording, record otherwise.
        int icon = !mVideoMode ? R.drawable.camera_shutter
                : mRecording ? R.drawable.chatroom_video_preview_stop : R.drawable.camera_record;
        Drawable drawable = getResources().getDrawable(icon);
        mToolbar.setText("", drawable, MediaToolbar.AlignType.MIDDLE);
        // Right button priority: Done when parts exist, otherwise a switch to the other mode if
        // that mode is allowed. An empty text hides the button.
        String right = "";
        if (hasParts()) {
            right = getString(R.string.camera_done);
        } else if (mVideoMode && canTakePhoto()) {
            right = getString(R.string.camera_mode_photo);
        } else if (!mVideoMode && canRecord()) {
            right = getString(R.string.camera_mode_video);
        }
        mToolbar.setText(right, null, MediaToolbar.AlignType.RIGHT);
    }

    @Override
    public void onToolbarClicked(MediaToolbar.AlignType alignType) {
        // Every click is ignored while encoding, so the parts cannot change under the background
        // join.
        if (mEncoding) {
            return;
        }
        if (alignType == MediaToolbar.AlignType.LEFT) {
            cancel();
        } else if (alignType == MediaToolbar.AlignType.MIDDLE) {
            if (!mVideoMode) {
                takePicture();
            } else if (mRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (hasParts()) {
            finishVideo();
        } else {
            switchMode();
        }
    }

    private void cancel() {
        if (mRecording) {
            stopRecording();
        }
        if (mVideoObject != null) {
            // Recorded parts are removed through VideoObject.delete before RESULT_CANCELED is
            // returned.
            mVideoObject.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void switchMode() {
        // The old mode's preview stops before PreviewManager is pointed at the other camera type
        // and camera, and then the new preview starts.
        getCurrentCamera().stopPreview();
        mVideoMode = !mVideoMode;
        PreviewManager.getInstance().setCameraType(getCameraType());
        PreviewManager.getInstance().setSurfaceHolder(mSurfaceView.getHolder(), getCurrentCamera());
        getCurrentCamera().startPreview();
        updateToolbar();
    }

    private void takePicture() {
        mPhotoTaker.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                savePicture(data);
            }
        });
    }

    /**
     * Writes the JPEG to the output file with its orientation and lists it in the gallery.
     */
    private void savePicture(byte[] data) {
        File file = new File(mOutputUri.getPath());
        try {
            FileUtils.makesureParentExist(file);
            CameraHelper.saveBitmap2File(file, data);
        } catch (Exception e) {
            Logger.e(TAG, "save picture failed", e);
            UiUtils.showToast(this, R.string.camera_save_failed);
            return;
        }
        boolean front = mPhotoTaker.isFrontCamera();
        // The taker's angle and camera side are written into the file's EXIF and passed to the
        // gallery insert.
        int angle = mPhotoTaker.getExif(-1);
        CameraHelper.saveExif(file, angle, front);
        try {
            CameraHelper.insertPicToDB(this, file.getName(), System.currentTimeMillis(), front, angle, file);
        } catch (Exception e) {
            // the picture is still sent; the gallery just does not list it
            Logger.e(TAG, "insert picture failed", e);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the saved photo's width and height without loading its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        ImageAttachment attachment = new ImageAttachment();
        attachment.setOriginImageUri(file.getPath());
        attachment.setWidth(options.outWidth);
        attachment.setHeight(options.outHeight);
        finishWith(attachment);
    }

    private void startRecording() {
        if (mVideoObject == null) {
            // Parts are cached under external storage, while the joined video goes next to the
            // photo output; the session is named by the current time.
            String cacheDir = new File(Environment.getExternalStorageDirectory(), MediaConstants.VIDEO_FILE_PATH).getPath();
            String outputDir = new File(mOutputUri.getPath()).getParent() + File.separator;
            mVideoObject = mVideoRecorder.setVideoDirectory(String.valueOf(System.currentTimeMillis()), cacheDir, outputDir);
            // A null VideoObject means the folders could not be set up, so nothing records.
            if (mVideoObject == null) {
                UiUtils.showToast(this, R.string.camera_save_failed);
                return;
            }
        }
        // mRecording becomes true only when startRecord returns something non-null.
        mRecording = mVideoRecorder.startRecord() != null;
        updateToolbar();
    }

    private void stopRecording() {
        mVideoRecorder.stopRecord();
        mRecording = false;
        updateToolbar();
    }

    /**
     * Joins the parts into the output file off the main thread and returns it with its cover.
     */
    private void finishVideo() {
        // A running part is stopped first; with no parts at all, nothing happens.
        if (mRecording) {
            stopRecording();
        }
        if (!hasParts()) {
            return;
        }
        mEncoding = true;
        new AsyncTask<Void, Void, VideoAttachment>() {
            @Override
            protected VideoAttachment doInBackground(Void... params) {
                // Any non-zero result from encoding counts as failure and yields null, which
                // onPostExecute reports.
                if (mVideoRecorder.encoding() != 0) {
                    return null;
                }
                VideoAttachment attachment = new VideoAttachment();
                String output = mVideoObject.getOutputVideoPath();
                attachment.setVideoPath(output);
                // The whole video's cover is the first part's frame, if that file was written.
                String cover = mVideoObject.getPartList().getFirst().thumbPath;
                if (FileUtils.isFileExist(cover)) {
                    attachment.setCoverPath(cover);
                }
                // The size is the fixed encoder size, not the preview size.
                attachment.setWidth(MediaConstants.VIDEO_WIDTH);
                attachment.setHeight(MediaConstants.VIDEO_HEIGHT);
                attachment.setDuration(mVideoObject.getDuration());
                return attachment;
            }

            @Override
            protected void onPostExecute(VideoAttachment attachment) {
                // Cleared in both outcomes, so after a failure the bar works again and Done can be
                // retried.
                mEncoding = false;
                if (attachment == null) {
                    UiUtils.showToast(CameraActivity.this, R.string.camera_save_failed);
                } else {
                    finishWith(attachment);
                }
            }
        }.execute();
    }

    /**
     * The first frame of each part, turned upright, is the part's cover.
     */
    private void saveCover(byte[] data, Camera camera) {
        VideoPart part = mVideoObject != null ? mVideoObject.getCurrentPart() : null;
        // Runs for every preview frame, but goes on only for a part that is recording and has no
        // cover yet, so each part's first frame is saved once.
        if (part == null || !part.recording || part == mCoveredPart) {
            return;
        }
        // Marked before decoding, so a failed conversion below is not retried on later frames.
        mCoveredPart = part;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = BitmapUtils.createBitmapFromNV21(data, size.width, size.height);
        if (frame == null) {
            return;
        }
        // Preview frames arrive in sensor orientation, and the video display angle picks the turn:
        // 90 rotates right, 180 flips, 270 rotates left, and any other value keeps the frame as
        // is.
        int degrees = CameraHelper.determineDisplayOrientationForVideo(PreviewManager.getInstance().getCameraId());
        Bitmap cover = degrees == 90 ? BitmapUtils.createRightRotatedBitmap(frame, Bitmap.Config.ARGB_8888)
                : degrees == 180 ? BitmapUtils.create180RotatedBitmap(frame, Bitmap.Config.ARGB_8888)
                : degrees == 270 ? BitmapUtils.createLeftRotatedBitmap(frame, Bitmap.Config.ARGB_8888) : frame;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(part.thumbPath);
            // Saved as a JPEG at quality 90 to the part's thumbPath, which finishVideo later
            // checks for.
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, "save cover failed", e);
        } finally {
            FileUtils.closeStream(out);
        }
    }

    private void finishWith(MediaAttachment attachment) {
        // Captures always return a list holding exactly one attachment.
        MediaAttachmentList list = new MediaAttachmentList();
        list.getMediaAttachments().add(attachment);
        Intent data = new Intent();
        data.putExtra(MediaChooserConstants.EXTRA_MEDIA_ATTACHMENT_LIST, list);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The microphone failed; the video goes on without sound.
     */
    @Override
    public void onError(int what, final String message) {
        // The error may arrive off the main thread, so the toast is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(CameraActivity.this, R.string.camera_audio_failed);
            }
        });
    }
}

/*
 * Drives CameraActivity under Robolectric with shadowed cameras. It covers a photo captured into a
 * given output URI, a video recorded in two parts and then joined, and CameraHelper's orientation
 * arithmetic. Before each test two camera infos are registered. start() then launches the activity
 * with an intent naming the output URI and hands the preview surface to the shared PreviewManager,
 * whose camera the tests drive directly. Photos come from the JpegCamera shadow, which returns
 * whatever sJpeg holds, so sJpeg must be set before the shutter is clicked. Outcomes are read from
 * the activity's result intent, from the files written to disk and, for photos, from the media
 * provider the test registers.
 */
package com.ss.android.livechat.media.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.CameraHelper;
import com.ss.android.livechat.media.MediaIntentParam;
import com.ss.android.livechat.media.PreviewManager;
import com.ss.android.livechat.media.album.app.AlbumActivityTest;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.media.model.VideoAttachment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.locks.LockSupport;

/**
 * NATIVE graphics mode makes Bitmap.compress and BitmapFactory.decodeFile work on real pixels,
 * which both the photo JPEG and the cover-size check rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    /**
     * Static because Robolectric creates the shadow and it can reach no test instance. Only the
     * photo test assigns it, before the shutter click.
     */
    static byte[] sJpeg;

    /**
     * A camera whose picture is the test's JPEG.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera instance this shadow belongs to, so the picture callback
         * receives that same object.
         */
        @RealObject
        private Camera mCamera;

        /**
         * Replaces real capture: both callbacks fire synchronously on the calling thread and the
         * raw callback is skipped. shutter is called without a null check, so a caller passing a
         * null shutter callback throws here.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(sJpeg, mCamera);
        }
    }

    @Before
    public void addCameras() {
        // Camera ids equal the facing values, so camera 0 is the back one (CAMERA_FACING_BACK is
        // 0) and camera 1 the front one. Their orientations work out to 90 + 180 * 0 = 90 and 90 +
        // 180 * 1 = 270.
        for (int facing = 0; facing < 2; facing++) { // back at 90, front at 270
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90 + 180 * facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * Returns a controller already through setup(), meaning created, started and resumed, with the
     * back camera requested and output named as the result target. surfaceCreated has to follow
     * setup, because only then does findViewById find the preview view.
     */
    private static ActivityController<CameraActivity> start(Uri output) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("default_show_capture_media_type", 2).putExtra("media_type", 3)
                .putExtra("out_put_uri", output).putExtra("is_open_back_camera", true);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // the device calls this when the preview surface is ready
        PreviewManager.getInstance().surfaceCreated(((SurfaceView) controller.get().findViewById(R.id.camera_preview)).getHolder());
        return controller;
    }

    /**
     * Throws NullPointerException if the activity has set no result intent, so call it only after
     * the activity has finished with a result.
     */
    private static MediaAttachmentList result(Activity activity) {
        return (MediaAttachmentList) shadowOf(activity).getResultIntent().getSerializableExtra("media_attachment_list");
    }

    /**
     * performClick runs the view's click listener synchronously on the test thread, so its effects
     * are visible on the next line.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void takesAPhotoIntoTheOutputUri() throws Exception {
        // Registers the album test's provider under the "media" authority, so the activity's
        // MediaStore insert lands in MediaStoreProvider.IMAGES, which is checked at the end.
        Robolectric.setupContentProvider(AlbumActivityTest.MediaStoreProvider.class, "media");
        // A 64x48 bitmap compressed to JPEG at quality 90 becomes the picture the shadow camera
        // returns.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        sJpeg = jpeg.toByteArray();
        Uri output = MediaIntentParam.createUri();
        ActivityController<CameraActivity> controller = start(output);
        CameraActivity activity = controller.get();
        Camera camera = PreviewManager.getInstance().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        click(activity, R.id.media_toolbar_right); // video -> photo
        assertTrue(shadowOf(camera).isPreviewing());
        // No looper is idled before the asserts, so the capture, the file write and the finish all
        // happen inside this click.
        click(activity, R.id.media_toolbar_middle);

        File file = new File(output.getPath());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ImageAttachment image = result(activity).getImageAttachmentList().getImageAttachments().get(0);
        assertEquals(file.getPath(), image.getOriginImageUri());
        // 64 is the JPEG's stored width. The quarter turn is recorded in EXIF below rather than
        // applied to the pixels, which would have made the width 48.
        assertEquals(64, image.getWidth());
        // the back camera turned a quarter: the file says so and the gallery lists it
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The first inserted row's DATA column must be the very file written to the output path.
        assertEquals(file.getPath(), AlbumActivityTest.MediaStoreProvider.IMAGES.get(0).getAsString(MediaStore.MediaColumns.DATA));
        controller.pause().stop().destroy();
    }

    @Test
    public void recordsPartsAndJoinsThemIntoTheVideo() throws Exception {
        // Every read reports the whole requested size as filled after a 5 ms park, so the recorder
        // keeps getting samples while parts are recording.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(5000000); // the microphone's pace
                return size;
            }
        });
        Uri output = MediaIntentParam.createUri();
        ActivityController<CameraActivity> controller = start(output);
        CameraActivity activity = controller.get();
        Camera camera = PreviewManager.getInstance().getCamera();
        // One 640x480 preview frame at 12 bits per pixel: 640 * 480 * 3 / 2 = 460800 bytes. The
        // same array is fed for every frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];

        // The first part gets two frames 100 ms apart, so audio is recorded between them.
        click(activity, R.id.media_toolbar_middle); // record the first part
        shadowOf(camera).invokePreviewCallback(frame);
        Thread.sleep(100);
        shadowOf(camera).invokePreviewCallback(frame);
        click(activity, R.id.media_toolbar_middle); // pause
        // Once paused, the right toolbar button turns into the one that later joins the parts.
        assertEquals("Done", ((TextView) activity.findViewById(R.id.media_toolbar_right)).getText());
        // The second part gets one frame and then 100 ms of audio before it is stopped.
        click(activity, R.id.media_toolbar_middle); // the second part
        shadowOf(camera).invokePreviewCallback(frame);
        Thread.sleep(100);
        click(activity, R.id.media_toolbar_middle);
        // Parts are written here as index-named files, 0.ts for the first part and 1.ts for the
        // second.
        File cache = new File(Environment.getExternalStorageDirectory(), "news_article/.video_cache");
        // each part holds its frames (13 bytes of record head each) and the microphone's samples
        assertTrue(new File(cache, "0.ts").length() > 36 + 2 * (13 + frame.length));
        // Worked bounds: 0.ts must exceed 36 + 2 * (13 + 460800) = 921662 bytes and 1.ts must
        // exceed 36 + 460813 = 460849. The comparisons are strict because audio bytes come on top.
        assertTrue(new File(cache, "1.ts").length() > 36 + 13 + frame.length);

        // The joined video is expected in the output URI's parent directory, under a name starting
        // with VID_.
        String video = new File(output.getPath()).getParent() + "/VID_";
        click(activity, R.id.media_toolbar_right); // done: join the parts
        // Waits at most 250 * 20 ms = 5 s, idling the main looper each round so work posted there
        // can finish the activity. It stops early once the activity is finishing.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaAttachmentList result = result(activity);
        VideoAttachment attachment = result.getVideoAttachment();
        File joined = new File(attachment.getVideoPath());
        assertTrue(joined.getPath().startsWith(video));
        // The joined file is exactly the two parts' total less 36 bytes. For example, parts of
        // 1000 and 600 bytes would give 1564.
        assertEquals(new File(cache, "0.ts").length() + new File(cache, "1.ts").length() - 36, joined.length());
        assertTrue(attachment.getDuration() > 0);
        // 480 is the height of the 640x480 frames, which becomes the width once the back camera's
        // 90 degree turn is applied.
        assertEquals(480, attachment.getWidth());
        // the cover is the first frame, turned upright
        File cover = new File(cache, "0.jpg");
        // The cover's path must sit at index 0 of the result list.
        assertEquals(0, result.indexOf(cover.getPath()));
        Bitmap coverBitmap = BitmapFactory.decodeFile(cover.getPath());
        // The decoded cover is 480 wide and 640 high, the 640x480 frame turned a quarter.
        assertEquals(480, coverBitmap.getWidth());
        assertEquals(640, coverBitmap.getHeight());
        controller.pause().stop().destroy();
    }

    @Test
    public void orientationFollowsTheSensorAndScreen() {
        // A bare Activity serves as the context; no camera activity is launched in this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // back sensor at 90 on an upright screen: 90; the front one is mirrored
        assertEquals(90, CameraHelper.determineDisplayOrientation(activity, 0, -1));
        // The front sensor at 270 also comes out at 90.
        assertEquals(90, CameraHelper.determineDisplayOrientation(activity, 1, -1));
        // a landscape screen: 0 and 180 trade places
        assertEquals(180, CameraHelper.determineDisplayOrientation(activity, 0, 90));
        assertEquals(270, CameraHelper.determineDisplayOrientation(activity, 0, 180));
        // The video variant takes only the camera id and gives 90 for both cameras, whatever the
        // screen.
        assertEquals(90, CameraHelper.determineDisplayOrientationForVideo(0));
        assertEquals(90, CameraHelper.determineDisplayOrientationForVideo(1));
    }
}

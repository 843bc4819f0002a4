/*
 * Static helpers for the legacy android.hardware.Camera API. They pick 4:3 picture and preview
 * sizes and set preview, picture and focus parameters for each BaseCamera.CameraType. They also
 * compute display rotation from sensor orientation, map a touch point to a focus rectangle, and
 * open a camera by facing. Finally they store a captured JPEG: writing the bytes, its EXIF
 * orientation, and a MediaStore image row inserted through RePlugin's plugin provider.
 * handleSurfaceChanged ties the size and focus helpers together on an open camera. No state is
 * kept; every method works only on its arguments.
 */
package com.ss.android.livechat.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.Surface;

import com.bytedance.common.utility.Logger;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.livechat.media.camera.BaseCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CameraHelper {
    /**
     * Used as the ratio height/width = 4/3, compared against size.width / size.height, so
     * landscape sizes such as 1600x1200 match.
     */
    public static final int PIC_RATIO_WIDTH = 3;
    public static final int PIC_RATIO_HEIGHT = 4;
    /**
     * Preferred preview size for video capture, used as well as the photo preview fallback.
     */
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 480;
    private static final String TAG = CameraHelper.class.getSimpleName();

    /**
     * Returns the largest supported picture size whose width/height is exactly 4/3 as a float, or
     * null when none is. Example: 1600x1200 passes and 1920x1080 (1.78) is dropped.
     */
    private static Camera.Size getDefaultPictureSize(Camera.Parameters parameters) {
        Camera.Size retSize = null;
        List<Camera.Size> mSupportedPictureSizes = parameters.getSupportedPictureSizes();
        List<Camera.Size> resultSize = new ArrayList<Camera.Size>();
        float reqRatio = ((float) PIC_RATIO_HEIGHT) / PIC_RATIO_WIDTH;
        for (Camera.Size size : mSupportedPictureSizes) {
            float curRatio = ((float) size.width) / size.height;
            // The abs() of the difference equals 0 only when the two floats are exactly equal, so
            // near-4:3 sizes are rejected.
            if (Math.abs(reqRatio - curRatio) == 0) {
                resultSize.add(size);
            }
        }
        if (resultSize.size() > 0) {
            // The sort puts the biggest size at index 0.
            Collections.sort(resultSize, new ResolutionComparator());
            retSize = resultSize.get(0);
        }
        return retSize;
    }

    /**
     * Same exact 4:3 filter and largest-first choice as for picture sizes, but over preview sizes.
     * Returns null when none qualifies.
     */
    public static Camera.Size getPreViewSize(Camera.Parameters parameters) {
        Camera.Size retSize = null;
        List<Camera.Size> mSupportedPictureSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> resultSize = new ArrayList<Camera.Size>();
        float reqRatio = ((float) PIC_RATIO_HEIGHT) / PIC_RATIO_WIDTH;
        for (Camera.Size size : mSupportedPictureSizes) {
            float curRatio = ((float) size.width) / size.height;
            if (Math.abs(reqRatio - curRatio) == 0) {
                resultSize.add(size);
            }
        }
        if (resultSize.size() > 0) {
            Collections.sort(resultSize, new ResolutionComparator());
            retSize = resultSize.get(0);
        }
        return retSize;
    }

    /**
     * 按照分辨率从大到小排序
     */

    private static class ResolutionComparator implements Comparator<Camera.Size> {

        /**
         * Orders by height and breaks ties by width, both descending. Example: comparing 1600x1200
         * with 1280x960 gives 960 - 1200 = -240, so 1600x1200 sorts first.
         */
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height != rhs.height)
                return rhs.height - lhs.height;
            else
                return rhs.width - lhs.width;
        }
    }

    /**
     * True only when exactly 640x480 is listed; no other 4:3 size counts.
     */
    private static boolean isSupportedPreview(Camera.Parameters parameters) {
        List<Camera.Size> preViewSize = parameters.getSupportedPreviewSizes();
        for (Camera.Size item : preViewSize) {
            if (item.width == VIDEO_WIDTH && item.height == VIDEO_HEIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param camera      对象
     * @param preViewSize 预览尺寸
     * @param resolution  显示角度
     * @param cameraType  camera类型
     */
    public static void handleSurfaceChanged(Camera camera, Camera.Size preViewSize,
                                            int resolution, BaseCamera.CameraType cameraType) {
        // The picture size is worked out for every type but used only in the photo branches.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size picSize = getDefaultPictureSize(parameters);

        switch (cameraType) {
            case CAPTURE_PHOTO_FRONT:
            case CAPTURE_PHOTO_BACK:
                // Photo: uses the caller's preview size, falling back to 640x480. The picture size
                // is left at the camera default when there is no 4:3 size.
                if (null != preViewSize) {
                    parameters.setPreviewSize(preViewSize.width, preViewSize.height);
                } else {
                    parameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
                }
                if (null != picSize) {
                    parameters.setPictureSize(picSize.width, picSize.height);
                }
                setPhotoContinuousFocus(parameters);
                break;
            case CAPTURE_VIDEO_FRONT:
            case CAPTURE_VIDEO_BACK:
                // Video: prefers 640x480 when the camera lists it, else the caller's size. With
                // neither, the preview size is left as it was.
                if (isSupportedPreview(parameters)) {
                    parameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
                } else if (null != preViewSize) {
                    parameters.setPreviewSize(preViewSize.width, preViewSize.height);
                }
                setVideoContinuousFocus(parameters);
                break;
            default:
                break;
        }

        // Below API 10 the given angle is ignored and a fixed 90 degrees is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            camera.setDisplayOrientation(resolution);
        } else {
            camera.setDisplayOrientation(90);
        }
        // Everything set above lives only in the Parameters copy until this call applies it.
        camera.setParameters(parameters);
    }

    @TargetApi(14)
    public static void setPhotoContinuousFocus(Camera.Parameters parameters) {
        if (Build.VERSION.SDK_INT >= 14) {
            List<String> focus = parameters.getSupportedFocusModes();
            if (focus != null) {
                if (focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
        }
    }

    @TargetApi(14)
    public static void setVideoContinuousFocus(Camera.Parameters parameters) {
        if (Build.VERSION.SDK_INT >= 14) {
            List<String> focus = parameters.getSupportedFocusModes();
            if (focus != null) {
                if (focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
        }
    }


    /**
     * The argument is a camera index passed to Camera.getCameraInfo.
     */
    public static boolean isCameraFacingFront(int which) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(which, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * @param activity 调用方的activity
     * @return display角度
     */
    public static int determineDisplayOrientation(Activity activity, int cameraId, int degrees) {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (-1 == degrees) {
                degrees = getRotationAngle(activity);
            }

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }
        }

        // Swaps 0 and 180 while 90 and 270 pass unchanged. Example: a back sensor at 90 with
        // display rotation 90 gives 0, which is returned as 180.
        if (result == 0) {
            result = 180;
        } else if (result == 180) {
            result = 0;
        }
        return result;
    }

    /**
     * Ignores display rotation and uses only the sensor orientation, mirrored for front cameras. A
     * front sensor at 270 gives 90, then the same 0/180 swap is applied.
     */
    public static int determineDisplayOrientationForVideo(int cameraId) {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            result = cameraInfo.orientation % 360;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - result) % 360;
            }
        }

        if (result == 0) {
            result = 180;
        } else if (result == 180) {
            result = 0;
        }

        return result;
    }

    /**
     * Maps Surface rotation constants to degrees; an unrecognised value gives 0.
     */
    private static int getRotationAngle(Activity activity) {
        int result = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
        }
        return result;
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     * 将屏幕上的触摸点坐标值转换到{@link Camera.Area}坐标，原因是它的取值范围是{-1000, 1000}
     *
     * @param touchX              手指触摸处离屏幕最左面的坐标值
     * @param touchY              手指触摸处离屏幕最上面的坐标值
     * @param coefficient         调节系数
     * @param focusAreaSize       对焦正方形区域的边长
     * @param previewTargetWidth  预览区域像素宽度
     * @param previewTargetHeight 预览区域像素高度
     * @return 坐标
     */
    public static Rect calculateFocusArea(
            float touchX, float touchY, float coefficient, int focusAreaSize, int previewTargetWidth,
            int previewTargetHeight) {
        // The scaled size is truncated toward zero.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        //由于相机的坐标系统左上角是（-1000，-1000），右下角是（1000，1000）
        //现在我们将屏幕的触摸点区域换算到相机的坐标系统里面的坐标，为的是计算我们最终的测光区域
        int centerX = (int) (2000.0F * touchX / previewTargetWidth - 1000.0F);
        int centerY = (int) (2000.0F * touchY / previewTargetHeight - 1000.0F);

        // Keeps the whole square inside ±1000. Example: areaSize 200 limits the center to [-900,
        // 900], so a touch at (0, 0) yields the rect (-1000, -1000, -800, -800).
        centerX = clamp(centerX, areaSize / 2 - 1000, 1000 - areaSize / 2);
        centerY = clamp(centerY, areaSize / 2 - 1000, 1000 - areaSize / 2);

        // Halving uses integer division, so an odd areaSize such as 201 gives a 200-wide square.
        // The RectF-to-Rect rounding keeps these whole values.
        RectF rectF = new RectF(centerX - areaSize / 2, centerY - areaSize / 2,
                centerX + areaSize / 2,
                centerY + areaSize / 2);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(
                rectF.right), Math.round(rectF.bottom));
    }

    /**
     * The upper bound is checked first.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Looks for the flash feature among the features the system reports, and returns false when it
     * is absent.
     */
    public static boolean isSupportFlashLight(Context context) {
        String FLASHLIGHT_FEATURE = "android.hardware.camera.flash";
        boolean ret = false;
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        for (FeatureInfo info : features) {
            if (FLASHLIGHT_FEATURE.equals(info.name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * The argument is compared with CameraInfo.facing, so it takes a facing constant such as the
     * ones getCameraId returns. Opens the first camera with that facing. When none matches, or
     * lookup or open throws, it falls back to Camera.open(), whose own failure is not caught here.
     */
    public static Camera getCamera(int cameraType) {
        Camera cameraObj = null;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int mNumberOfCameras = Camera.getNumberOfCameras();

            for (int i = 0; i < mNumberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == cameraType) {
                    cameraObj = Camera.open(i);
                    return cameraObj;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Camera.open();
    }

    /**
     * Returns a CameraInfo facing constant, not a device index; unknown types map to the back
     * camera.
     */
    public static int getCameraId(BaseCamera.CameraType cameraType) {
        int cameraId;
        switch (cameraType) {
            case CAPTURE_VIDEO_BACK:
            case CAPTURE_PHOTO_BACK:
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                break;
            case CAPTURE_PHOTO_FRONT:
            case CAPTURE_VIDEO_FRONT:
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            default:
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        return cameraId;
    }

    /**
     * Builds a MediaStore image row for the saved JPEG and inserts it through the plugin context's
     * provider client, and any failure propagates. For the front camera, 90 is stored as 270 and
     * 270 as 90, while other angles store no orientation. For the back camera the angle is stored
     * as given. realFile must have a parent directory, which supplies the bucket fields.
     */
    public static void insertPicToDB(Context mContext, String fileName, long mPhotoTime,
                                     boolean isFrontCamera, int angle, File realFile)
            throws Exception {
        ContentValues mImageValues = new ContentValues();
        mImageValues.put(ImageColumns.TITLE, fileName);
        mImageValues.put(ImageColumns.DISPLAY_NAME, fileName);
        // The same value fills the added, taken and modified columns without unit conversion.
        mImageValues.put(ImageColumns.DATE_ADDED, mPhotoTime);
        mImageValues.put(ImageColumns.DATE_TAKEN, mPhotoTime);
        mImageValues.put(ImageColumns.DATE_MODIFIED, mPhotoTime);
        mImageValues.put(ImageColumns.MIME_TYPE, "image/jpeg");
        if (isFrontCamera) {
            if (angle == 90) {
                mImageValues.put(ImageColumns.ORIENTATION, 270);
            }

            if (angle == 270) {
                mImageValues.put(ImageColumns.ORIENTATION, 90);
            }
        } else {
            mImageValues.put(ImageColumns.ORIENTATION, angle);
        }
        mImageValues.put(ImageColumns.DATA, realFile.getAbsolutePath());
        File parentFile = realFile.getParentFile();
        String data = parentFile.toString().toLowerCase(Locale.getDefault());
        String name = parentFile.getName().toLowerCase(Locale.getDefault());
        // The bucket id is the hash of the lowercased parent path, and the bucket name is the
        // lowercased folder name.
        mImageValues.put(ImageColumns.BUCKET_ID, data.hashCode());
        mImageValues.put(ImageColumns.BUCKET_DISPLAY_NAME, name);
        mContext.getContentResolver();
        Uri mImagePluginUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Context mPltCtx = RePlugin.getPluginContext();
        PluginProviderClient.insert(mPltCtx, mImagePluginUri, mImageValues);
    }

    /**
     * Writes one EXIF orientation tag into the JPEG in place, swapping 90 and 270 for the front
     * camera. Angles other than 0/90/180/270 become normal. Errors are logged, not thrown.
     */
    public static void saveExif(File file, int rotation, boolean isFrontCamera) {
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            switch (rotation) {
                case 0:
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                            Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                    break;
                case 90:
                    if (isFrontCamera) {
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                    } else {
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                    }
                    break;
                case 180:
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                            Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                    break;
                case 270:
                    if (isFrontCamera) {
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                    } else {
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                                Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                    }
                    break;
                default:
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                            Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                    break;
            }
            exifInterface.saveAttributes();
        } catch (Exception e) {
            Logger.e(TAG, "catch", e);
        }
    }

    /**
     * Turns decimal degrees into a "d/1,m/1,s/1" rational string, truncating minutes and seconds
     * to whole numbers. Example: 37.5 becomes "37/1,30/1,0/1", and -37.5 becomes "-37/1,30/1,0/1"
     * because only the degree part keeps its sign.
     */
    private static String decimalToDMS(double coord) {
        String output = "";
        double mod = coord % 1;
        int intPart = (int) coord;
        output = String.valueOf(intPart);

        coord = mod * 60;
        mod = coord % 1;
        intPart = (int) coord;
        if (intPart < 0) {
            // Convert number to positive if it's negative.
            intPart *= -1;
        }
        output = output + "/1," + String.valueOf(intPart);

        coord = mod * 60;
        intPart = (int) coord;
        if (intPart < 0) {
            // Convert number to positive if it's negative.
            intPart *= -1;
        }
        output = output + "/1," + String.valueOf(intPart) + "/1";

        return output;
    }

    /**
     * Replaces any existing file contents with all of data; exceptions reach the caller.
     */
    public static void saveBitmap2File(File realFile, byte[] data) throws Exception {
        FileOutputStream fs = new FileOutputStream(realFile);
        fs.write(data);
        fs.flush();
        fs.close();
    }


}

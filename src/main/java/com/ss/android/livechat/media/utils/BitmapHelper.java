/*
 * Decodes image files into bitmaps bounded by a target size. A bounds-only pass reads the image
 * size and picks a sample factor, then safeDecodeBitmapFile decodes the file and retries with a
 * doubled sample size after OutOfMemoryError. The result can be center-cropped to a square no
 * wider than wMax and then turned upright using the EXIF orientation from getImageRotation.
 * Cropping always comes before rotation, and each bitmap that a crop or rotation replaces is
 * recycled. The MediaInfo overload runs the same pipeline and also stores the original pixel size
 * on the info object.
 */
package com.ss.android.livechat.media.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.album.AlbumHelper;
import com.ss.android.livechat.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapHelper {

    private static final String TAG = BitmapHelper.class.getSimpleName();

    /**
     * Returns the raw EXIF orientation value. It returns ORIENTATION_UNDEFINED (0) for an empty
     * path, and also when the file can't be read or the tag is missing or non-numeric, because
     * parseInt throws and the exception is only logged.
     */
    public static int getImageRotation(String imageFilePath) {
        int rotate = ExifInterface.ORIENTATION_UNDEFINED;
        if (imageFilePath == null || imageFilePath.length() == 0) return rotate;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFilePath);
            String tmp = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            rotate = Integer.parseInt(tmp);
        } catch (Exception e) {
            Logger.d(TAG, "", e);
        }
        return rotate;
    }

    /**
     * Returns null for an empty path or a missing file, and can also return null when every decode
     * attempt fails.
     */
    public static Bitmap getBitmapFromFile(String path, int wMax, int hMax, boolean correctPicOrientation,
            boolean doCenterCrop) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bmp;
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the full
        // image is never held in memory for this pass.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        // The larger of the two ratios is rounded to the nearest integer, so the tighter bound
        // decides the sample size. For example, 4000x3000 with bounds 1000x1000 gives scales 4.0
        // and 3.0 and inSampleSize (int)(4.5) = 4, which decodes to about 1000x750; an image
        // inside both bounds keeps the default sample size.
        float wScale = (float) opt.outWidth / wMax;
        float hScale = (float) opt.outHeight / hMax;
        if (wScale > 1.0f || hScale > 1.0f) {
            if (wScale > hScale) {
                // 把图片缩小wScale倍，存在Bitmap里
                opt.inSampleSize = (int) (0.5f + wScale);
            } else {
                // 把图片缩小hScale倍，存在Bitmap里
                opt.inSampleSize = (int) (0.5f + hScale);
            }
        }
        // The same options object is reused for the real decode, so bounds-only mode must be
        // switched off. RGB_565 stores two bytes per pixel and has no alpha channel.
        opt.inJustDecodeBounds = false;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // This can be null; the crop below passes a null bitmap through unchanged.
        bmp = safeDecodeBitmapFile(path, opt);
        if (doCenterCrop) {
            // Only wMax is used as the side of the square, and the uncropped bitmap is recycled
            // once it has been drawn.
            bmp = getBitmapCropCenter(bmp, wMax, true);
        }

        if (bmp != null) {
            if (correctPicOrientation) {
                Bitmap decoded = bmp;
                // Each rotated copy is built from the decoded bitmap before that bitmap is
                // recycled. Any other orientation value, including flips and undefined, leaves the
                // bitmap as it is.
                switch (BitmapHelper.getImageRotation(path)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = BitmapUtils.createRightRotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = BitmapUtils.create180RotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = BitmapUtils.createLeftRotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    default:
                        break;
                }
            }
        }

        return bmp;
    }

    /**
     * Works like the path overload, reading from info.getShowImagePath().
     */
    public static Bitmap getBitmapFromFile(AlbumHelper.MediaInfo info, int wMax, int hMax,
            boolean correctPicOrientation, boolean doCenterCrop) {
        if (info == null || TextUtils.isEmpty(info.getShowImagePath())) {
            return null;
        }
        Bitmap bmp;
        File f = new File(info.getShowImagePath());
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.getShowImagePath(), opt);
        // These are the dimensions of the file itself, taken before any sampling or cropping.
        info.setImageWidth(opt.outWidth);
        info.setImageHeight(opt.outHeight);

        float wScale = (float) opt.outWidth / wMax;
        float hScale = (float) opt.outHeight / hMax;
        if (wScale > 1.0f || hScale > 1.0f) {
            if (wScale > hScale) {
                // 把图片缩小wScale倍，存在Bitmap里
                opt.inSampleSize = (int) (0.5f + wScale);
            } else {
                // 把图片缩小hScale倍，存在Bitmap里
                opt.inSampleSize = (int) (0.5f + hScale);
            }
        }
        opt.inJustDecodeBounds = false;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        bmp = safeDecodeBitmapFile(info.getShowImagePath(), opt);
        if (doCenterCrop) {
            bmp = getBitmapCropCenter(bmp, wMax, true);
        }

        if (bmp != null) {
            if (correctPicOrientation) {
                Bitmap decoded = bmp;
                switch (BitmapHelper.getImageRotation(info.getShowImagePath())) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = BitmapUtils.createRightRotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = BitmapUtils.create180RotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = BitmapUtils.createLeftRotatedBitmap(decoded, Bitmap.Config.RGB_565);
                        BitmapUtils.recycleBitmap(decoded);
                        break;
                    default:
                        break;
                }
            }
        }
        return bmp;
    }

    /**
     * Makes up to five decode attempts. Each OutOfMemoryError doubles inSampleSize, so a starting
     * size of 4 is retried at 8, 16, 32 and 64, and null is returned after the last failure. The
     * caller's options object is changed in place, and a missing file returns null at once.
     */
    public static Bitmap safeDecodeBitmapFile(String filePath, BitmapFactory.Options options) {
        BitmapFactory.Options opt = options;
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
        }
        int attempts = 5;
        for (int i = 0; i < attempts; i++) {
            Bitmap bmp = null;
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                // Updates the file's modification time to now on every attempt, before the stream
                // is opened.
                file.setLastModified(System.currentTimeMillis());
                fis = new FileInputStream(file);
                bmp = BitmapFactory.decodeStream(fis, null, opt);
                return bmp;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // retry with a coarser sample size
                opt.inSampleSize *= 2;
            } catch (FileNotFoundException e) {
                return null;
            } finally {
                // Runs on every attempt, including the one that returns, so each try opens its own
                // fresh stream.
                FileUtils.closeStream(fis);
            }
        }

        return null;
    }

    /**
     * center crop
     */
    public static Bitmap getBitmapCropCenter(Bitmap bitmap, int max, boolean recycleOld) {
        // A null or already recycled bitmap is returned as is. A square bitmap no larger than max
        // is also returned as the same object, not copied and not recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int size = Math.min(width, height);
        if (width == height && size <= max) {
            return bitmap;
        }

        // The output side is the shorter source side, capped at max.
        size = Math.min(max, size);

        // Takes the larger ratio so the shorter source side fills the square and the longer side
        // overflows. For example, 800x600 with max 500 gives size 500, scale max(0.625, 0.833) =
        // 0.833 and a drawn size of 667x500. The translate below shifts it left by 83.5, which
        // keeps the central 500x500 region.
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Bitmap rectBitmap = Bitmap.createBitmap(size, size, getConfig(bitmap));

        int width2 = Math.round(bitmap.getWidth() * scale);
        int height2 = Math.round(bitmap.getHeight() * scale);

        Canvas canvas = new Canvas(rectBitmap);
        canvas.translate((size - width2) / 2f, (size - height2) / 2f);
        canvas.scale(scale, scale);
        // Bitmap filtering smooths pixels when the image is scaled down during drawing.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Recycling must wait until the source has been drawn onto the new canvas.
        if (recycleOld) {
            bitmap.recycle();
        }

        return rectBitmap;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        // A bitmap can report a null config, and createBitmap needs one, so ARGB_8888 is used in
        // that case.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

}

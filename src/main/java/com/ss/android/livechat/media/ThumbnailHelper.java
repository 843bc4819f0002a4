/*
 * Builds square preview bitmaps for picked images and thumbnails for video files. For an image,
 * createThumbnail checks that the source file exists and reads its bounds. It then picks a decode
 * sample size from the shorter side and a 5 MB memory estimate, decodes, and hands the result to
 * transform, which scales the image to cover the target and crops the centre. createExifThumbnail
 * wraps this and rotates the result to match the file's EXIF orientation. Video thumbnails come
 * straight from ThumbnailUtils, optionally centre-cropped to a requested size.
 */
package com.ss.android.livechat.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.media.model.Attachment;
import com.ss.android.livechat.media.model.ImageAttachment;
import com.ss.android.livechat.media.utils.BitmapHelper;
import com.ss.android.livechat.media.utils.BitmapUtils;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.Utils;

import java.io.File;

/**
 * 缩略图创建工具
 */
public class ThumbnailHelper {

    private static final String TAG = ThumbnailHelper.class.getSimpleName();

    /**
     * Returns null for anything but an image attachment, or when no thumbnail could be built.
     */
    public static Bitmap createExifThumbnail(Context context, int measuredWidth, int measuredHeight, Attachment attachment) {
        Bitmap oldBitmap = null;
        int rotator = 0;
        String tmpPath = null;
        if (attachment instanceof ImageAttachment) {
            ImageAttachment picAttachment = (ImageAttachment) attachment;
            oldBitmap = createThumbnail(context, measuredWidth, measuredHeight, picAttachment);
            // The EXIF orientation is read from the file behind the original image URI.
            tmpPath = Utils.getUriFilePath(picAttachment.getOriginImageUri(), context);
        }

        Bitmap tmpThumbnail;
        if (oldBitmap == null) {
            tmpThumbnail = null;
        } else {
            // Only the three plain rotation values are handled; any other orientation, mirrored
            // ones included, leaves rotator at 0 and the bitmap unrotated.
            switch (BitmapHelper.getImageRotation(tmpPath)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotator = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotator = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotator = 270;
                    break;
            }
            // Each rotated copy replaces the decoded bitmap, which is recycled at once; without
            // rotation the decoded bitmap is returned as is.
            switch (rotator) {
                case 90:
                    tmpThumbnail = BitmapUtils.createRightRotatedBitmap(oldBitmap, Bitmap.Config.ARGB_8888);
                    BitmapUtils.recycleBitmap(oldBitmap);
                    break;
                case 180:
                    tmpThumbnail = BitmapUtils.create180RotatedBitmap(oldBitmap, Bitmap.Config.ARGB_8888);
                    BitmapUtils.recycleBitmap(oldBitmap);
                    break;
                case 270:
                    tmpThumbnail = BitmapUtils.createLeftRotatedBitmap(oldBitmap, Bitmap.Config.ARGB_8888);
                    BitmapUtils.recycleBitmap(oldBitmap);
                    break;
                default:
                    tmpThumbnail = oldBitmap;
                    break;
            }
        }
        return tmpThumbnail;
    }

    /**
     * Returns the largest perfect square below the truncated length, or 1 when that length is at
     * most 1. The loop finds the first index whose square reaches the length and steps back one:
     * for 6, the squares 1 and 4 fall short and 9 reaches it, so the result is 4. When the
     * truncated length exceeds 511 squared the loop runs out and the length itself is returned.
     */
    private static int getThumbSampleSize(double length) {
        int sample = 1;
        for (int index = 1; index < 512; index++) {
            int limit = (int) Math.pow(index, 2);
            if (limit < (int) length) {
                continue;
            }
            if (index > 1) {
                sample = (int) Math.pow((index - 1), 2);
            }
            return sample;
        }
        return (int) length;
    }

    /**
     * Names ending in one of the listed video extensions count as having no image; otherwise the
     * result says whether the file behind the original URI exists. Synchronized on the class.
     */
    public static synchronized boolean hasBitmap(Context context, ImageAttachment picAttachment) {
        // 这里不需要发送视频文件缩略图
        String picfileName = picAttachment.getOriginImageUri();
        if (picfileName.endsWith(".avi") || picfileName.endsWith(".rm") || picfileName.endsWith(".mp4")
                || picfileName.endsWith(".rmvb") || picfileName.endsWith(".wmv") || picfileName.endsWith(".flv")) {
            return false;
        }
        File thumbnailFile = Utils.getUriFile(picfileName, context);
        return null != thumbnailFile && FileUtils.doesExisted(thumbnailFile.getAbsoluteFile());
    }

    public static Bitmap createThumbnail(Context context, int measuredWidth, int measuredHeight, ImageAttachment picAttachment) {
        Bitmap thumbnail;
        if (!hasBitmap(context, picAttachment)) {
            thumbnail = null;
        } else {
            String tmpPath = picAttachment.getOutPutPicPath();
            // Side of the square output: the larger of the two measured dimensions.
            final int THUMBNAIL_MAX_SIZE = Math.max(measuredWidth, measuredHeight);
            int orgWidth;
            int orgHeight;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tmpPath, opt);
            orgHeight = opt.outHeight;
            orgWidth = opt.outWidth;
            // Bounds decoding reports -1 sizes when the file cannot be decoded, and then no
            // thumbnail is made.
            if (orgHeight == -1 || orgWidth == -1) {
                thumbnail = null;
            } else {
                // Records the true image size on the attachment as a side effect.
                picAttachment.setWidth(orgWidth);
                picAttachment.setHeight(orgHeight);
                int i;
                double temp;

                int outWidth = THUMBNAIL_MAX_SIZE;
                int outHeight = THUMBNAIL_MAX_SIZE;
                int sample = 1;
                // The sample comes from the shorter side, so that side stays at least the output
                // size; a 4000x3000 image with output 500 gives 3000/500 = 6, and
                // getThumbSampleSize(6) returns 4.
                if (orgHeight >= orgWidth && orgWidth > outWidth) {
                    sample = ThumbnailHelper.getThumbSampleSize((double) orgWidth / outWidth);
                } else if (orgWidth >= orgHeight && orgHeight > outHeight) {
                    sample = ThumbnailHelper.getThumbSampleSize((double) orgHeight / outHeight);
                }

                int MEM_SIZE = 1024 * 1024 * 5; // 5M
                // Estimated ARGB bytes after sampling; for the example 4000x3000x4/16 = 3,000,000,
                // under the limit of 5,242,880, so sample 4 stands.
                temp = (double) orgHeight * (double) orgWidth * 4 * 1 / sample * 1 / sample;
                if (temp > MEM_SIZE) {
                    // Otherwise the sample grows one step at a time until the estimate fits; if
                    // none below 512 does, the earlier sample is kept.
                    for (i = sample; i < 512; i++) {
                        temp = orgHeight * orgWidth * 4 * 1 / i * 1 / i;
                        if (temp <= MEM_SIZE) {
                            sample = i;
                            break;
                        }
                    }
                }

                try {
                    BitmapFactory.Options oriOpts = new BitmapFactory.Options();
                    oriOpts.inJustDecodeBounds = false;
                    // BitmapFactory rounds this down to a power of two, so 9 decodes like 8; with
                    // sample 4 the example decodes to 1000x750.
                    oriOpts.inSampleSize = sample;
                    Bitmap temp_bitmap = BitmapFactory.decodeFile(tmpPath, oriOpts);

                    if (temp_bitmap == null || temp_bitmap.isRecycled()) {
                        return null;
                    }
                    float scale;
                    // Scale that brings the shorter side to the output size, e.g. 500/750 for the
                    // 1000x750 example.
                    if (temp_bitmap.getWidth() < temp_bitmap.getHeight()) {
                        scale = (float) THUMBNAIL_MAX_SIZE / temp_bitmap.getWidth();
                    } else {
                        scale = (float) THUMBNAIL_MAX_SIZE / temp_bitmap.getHeight();
                    }
                    Matrix localMatrix = new Matrix();
                    localMatrix.setScale(scale, scale);
                    // Passes only OPTIONS_SCALE_UP, so transform always takes its scaling path and
                    // never recycles the decoded bitmap.
                    thumbnail = ThumbnailHelper.transform(localMatrix, temp_bitmap, THUMBNAIL_MAX_SIZE, THUMBNAIL_MAX_SIZE, 0x00000001);
                } catch (OutOfMemoryError e) {
                    Logger.e(TAG, "catch", e);
                    thumbnail = null;
                }

            }
        }
        return thumbnail;
    }

    /**
     * 图片截取
     *
     * @param scaler       Matrix对象
     * @param source       位图源
     * @param targetWidth  输出宽度
     * @param targetHeight 输出高度
     * @param options      配置项
     * @return 转换后的Bitmap
     */
    private static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, int options) {
        // Bit 0x1 allows scaling in either direction; bit 0x2 lets the method recycle the source
        // once it is no longer needed.
        boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
        boolean recycle = (options & OPTIONS_RECYCLE_INPUT) != 0;

        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        Bitmap b1;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /*
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target. Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both) black.
             */
            b1 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b1);

            // On an axis where the source is larger, its centre strip is copied; on a smaller axis
            // the whole source is centred in the output with empty margins.
            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            // A 300x200 source into a 400x400 target copies all of it to the rectangle from
            // (50,100) to (350,300).
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            // Detaches the canvas from the output bitmap.
            c.setBitmap(null);
        } else {
            float bitmapWidthF = source.getWidth();
            float bitmapHeightF = source.getHeight();
            float bitmapAspect = bitmapWidthF / bitmapHeightF;
            float viewAspect = (float) targetWidth / targetHeight;

            float scale;
            // A source wider than the target is scaled to the target height, a taller one to the
            // target width, so it covers the target before cropping; scales from 0.9 to 1
            // inclusive skip resampling. For 1000x750 into 500x500, 1.333 > 1, so the scale is
            // 500/750 and the result is about 667x500.
            if (bitmapAspect > viewAspect) {
                scale = targetHeight / bitmapHeightF;
                if (scale < .9F || scale > 1F) {
                    scaler.setScale(scale, scale);
                } else {
                    scaler = null;
                }
            } else {
                scale = targetWidth / bitmapWidthF;
                if (scale < .9F || scale > 1F) {
                    scaler.setScale(scale, scale);
                } else {
                    scaler = null;
                }
            }

            Bitmap b2;
            if (scaler != null) {
                // 缩放时开启过滤
                b2 = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), scaler, true);
            } else {
                b2 = source;
            }

            if (recycle && b2 != source) {
                source.recycle();
            }

            // Crops the centre: for 667x500, deltaX 167 gives a 500x500 cut starting at x 83.
            deltaX = Math.max(0, b2.getWidth() - targetWidth);
            deltaY = Math.max(0, b2.getHeight() - targetHeight);
            b1 = Bitmap.createBitmap(b2, deltaX / 2, deltaY / 2, targetWidth, targetHeight);
            // The scaled intermediate is recycled once the crop has copied it; the source itself
            // only when recycling was requested.
            if (b1 != b2) {
                if (recycle || b2 != source) {
                    b2.recycle();
                }
            }
        }
        return b1;
    }

    /**
     * Option bits for transform; createThumbnail passes the literal 1, which equals
     * OPTIONS_SCALE_UP.
     */
    public static final int OPTIONS_RECYCLE_INPUT = 0x2;
    private static final int OPTIONS_SCALE_UP = 0x1;

    /**
     * 获取视频缩略图
     *
     * @param filePath 文件路径
     * @return 缩略图
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        return getVideoThumbnail(filePath, 0, 0);
    }

    /**
     * 获取指定大小的视频缩略图
     *
     * @param filePath 文件路径
     * @param width    指定输出视频缩略图的宽度
     * @param height   指定输出视频缩略图的高度
     * @return 指定大小的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String filePath, int width, int height) {
        // Grabs a frame at the MINI_KIND thumbnail size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        // With both sizes positive the frame is centre-cropped to them and the full frame
        // recycled; otherwise it is returned unchanged, as the one-argument overload does by
        // passing 0, 0.
        if (width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}

/*
 * Decodes image files in two passes: a bounds-only pass reads the image size, then a power-of-two
 * sample size chosen against the requested bounds drives the real decode, with RGB_565 used when
 * no config is given. The two-argument and boolean overloads feed the four-argument one, and
 * loadBitmap adds an exact downscale to a target width on top of the width-only decode.
 */
package com.bytedance.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files with subsampling, so large images fit the size they are shown at.
 */
public class BitmapUtils {
    /**
     * Passed as maxHeight so that only the width limits subsampling.
     */
    private static final int NO_LIMIT = -1;

    /**
     * Decodes the file subsampled to about maxWidth x maxHeight (never below either bound).
     */
    public static Bitmap getBitmapFromSD(String path, int maxWidth, int maxHeight) {
        return getBitmapFromSD(path, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the file subsampled by width only; supportPng keeps the alpha channel.
     */
    public static Bitmap getBitmapFromSD(String path, int maxWidth, boolean supportPng) {
        // Without supportPng the config is null, which the main overload turns into RGB_565.
        return getBitmapFromSD(path, maxWidth, NO_LIMIT, supportPng ? Bitmap.Config.ARGB_8888 : null);
    }

    /**
     * Decodes the file subsampled to about maxWidth x maxHeight; a bound of 0 or less is no bound.
     * A null config decodes without alpha (RGB_565). Returns null if the file can't be decoded.
     */
    public static Bitmap getBitmapFromSD(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and returns no bitmap, so no pixel
        // memory is spent on it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is missing or isn't an image leaves no positive size, so it yields null
        // here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // For a 4000x3000 image with bounds 1000x1000 this gives 2: halving once leaves 2000x1500,
        // but halving again would bring the height to 750, below its bound.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inPreferredConfig = config != null ? config : Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.w("BitmapUtils", "decode " + path + " out of memory");
            return null;
        }
    }

    /**
     * Decodes the file and scales it down to maxWidth when it is wider.
     */
    public static Bitmap loadBitmap(int maxWidth, String path, boolean supportPng) {
        Bitmap bitmap = getBitmapFromSD(path, maxWidth, supportPng);
        if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Keeps the aspect ratio and is at least 1; the product is taken in long so height times
        // maxWidth can't overflow int, e.g. 1000x600 at maxWidth 400 gives 240.
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        // createScaledBitmap may return the source itself, which must not be recycled while it is
        // being returned.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    // The largest power of two that keeps the decoded size at or above each given bound
    private static int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // The last condition ends the loop when both bounds are off, because fits would then hold
        // forever; with one bound set, integer division eventually drops that side below it.
        while (fits(width / (sample * 2), maxWidth) && fits(height / (sample * 2), maxHeight)
                && (maxWidth > 0 || maxHeight > 0)) {
            sample *= 2;
        }
        return sample;
    }

    private static boolean fits(int size, int bound) {
        // A bound of 0 or less never limits.
        return bound <= 0 || size >= bound;
    }
}

/*
 * Makes rotated copies of bitmaps by drawing them onto a new bitmap through a rotated Canvas, and
 * converts NV21 camera frames to ARGB bitmaps pixel by pixel. A null or recycled source, or frame
 * data that is too short, gives null.
 */
package com.ss.android.livechat.media.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Turns bitmaps by quarter turns and makes them from camera frames (a different class from the
 * utility library's BitmapUtils).
 */
public class BitmapUtils {

    /**
     * A copy turned 90 degrees clockwise.
     */
    public static Bitmap createRightRotatedBitmap(Bitmap source, Bitmap.Config config) {
        return createRotatedBitmap(source, 90, config);
    }

    public static Bitmap create180RotatedBitmap(Bitmap source, Bitmap.Config config) {
        return createRotatedBitmap(source, 180, config);
    }

    /**
     * A copy turned 90 degrees anticlockwise.
     */
    public static Bitmap createLeftRotatedBitmap(Bitmap source, Bitmap.Config config) {
        return createRotatedBitmap(source, 270, config);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The picture of a camera preview frame (NV21: the Y plane, then V and U interleaved at half
     * resolution); null when data is too short for the size.
     */
    public static Bitmap createBitmapFromNV21(byte[] data, int width, int height) {
        int frameSize = width * height;
        // NV21 needs width*height luma bytes plus half that again for chroma; for example, a 4x2
        // frame needs 8 + 4 = 12 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < frameSize * 3 / 2) {
            return null;
        }
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so row j reads chroma row j/2; rows 0 and 1
            // both start at frameSize.
            int uv = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = data[j * width + i] & 0xff;
                // i & ~1 rounds i down to an even number, so each pixel pair shares one V,U pair:
                // pixels 2 and 3 both read offsets 2 (V) and 3 (U).
                int v = (data[uv + (i & ~1)] & 0xff) - 128;
                int u = (data[uv + (i & ~1) + 1] & 0xff) - 128;
                // The sums can fall outside 0..255, so clamp caps each channel before it is packed
                // with full alpha.
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    private static Bitmap createRotatedBitmap(Bitmap source, int degrees, Bitmap.Config config) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // A 90 or 270 degree turn swaps the sides: a 100x50 source gives a 50x100 bitmap.
        boolean quarter = degrees % 180 != 0;
        Bitmap rotated = Bitmap.createBitmap(quarter ? height : width, quarter ? width : height, config);
        Canvas canvas = new Canvas(rotated);
        // turn about the centre of the new bitmap, then put the source's centre there
        canvas.translate(rotated.getWidth() / 2f, rotated.getHeight() / 2f);
        canvas.rotate(degrees);
        // Drawing at minus half the source's size puts the source's centre at the origin, which
        // the translate moved to the new bitmap's centre.
        canvas.drawBitmap(source, -width / 2f, -height / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return rotated;
    }
}

package com.ss.android.livechat.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoder;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Host stand-ins for Fresco's native libraries (libimagepipeline.so, libnative-imagetranscoder.so),
 * which a device loads and the JVM cannot: Robolectric shadows, named in robolectric.properties,
 * that do the same work in Java.
 */
public class FrescoNative {

    /**
     * Native memory that holds fetched image bytes before decoding: each chunk is a byte array at
     * a made-up address, and the native calls read and write it.
     */
    @Implements(NativeMemoryChunk.class)
    public static class MemoryChunk {
        private static final TreeMap<Long, byte[]> sBlocks = new TreeMap<>();
        private static long sNextAddress = 1L << 20;

        @Implementation
        protected static void __staticInitializer__() {
            // the device loads libimagepipeline.so here
        }

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long address = sNextAddress;
            sBlocks.put(address, new byte[size]);
            // Unlike Fresco's native allocator, which returns a real malloc'd address, this hands
            // out made-up addresses spaced size plus 4096 apart, so block() can map any address
            // inside a chunk back to its array and chunks never overlap.
            sNextAddress += size + 4096;
            return address;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            sBlocks.remove(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            Map.Entry<Long, byte[]> src = block(from);
            Map.Entry<Long, byte[]> dst = block(to);
            System.arraycopy(src.getValue(), (int) (from - src.getKey()), dst.getValue(),
                    (int) (to - dst.getKey()), count);
        }

        @Implementation
        protected static byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> block = block(address);
            return block.getValue()[(int) (address - block.getKey())];
        }

        private static synchronized Map.Entry<Long, byte[]> block(long address) {
            return sBlocks.floorEntry(address);
        }
    }

    @Implements(NativeJpegTranscoderSoLoader.class)
    public static class TranscoderLoader {
        @Implementation
        protected static void ensure() {
            // the device loads libnative-imagetranscoder.so here
        }
    }

    /**
     * JPEG resize and rotate: scale is scaleNumerator/8, then the rotation (or the EXIF
     * orientation's turn and flip) is applied.
     */
    @Implements(NativeJpegTranscoder.class)
    public static class JpegTranscoder {
        @Implementation
        protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
                                                  int scaleNumerator, int quality) throws IOException {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            transcode(in, out, matrix, scaleNumerator, quality);
        }

        @Implementation
        protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out,
                int exifOrientation, int scaleNumerator, int quality) throws IOException {
            Matrix matrix = new Matrix();
            // EXIF orientations 2..8: mirrored ones flip first, then all turn
            if (exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7) {
                matrix.postScale(-1, 1);
            }
            int[] turns = {0, 0, 0, 180, 180, 270, 90, 90, 270};
            matrix.postRotate(exifOrientation > 0 && exifOrientation < 9 ? turns[exifOrientation] : 0);
            transcode(in, out, matrix, scaleNumerator, quality);
        }

        private static void transcode(InputStream in, OutputStream out, Matrix matrix, int scaleNumerator,
                                      int quality) throws IOException {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                throw new IOException("not a decodable JPEG");
            }
            matrix.preScale(scaleNumerator / 8f, scaleNumerator / 8f);
            Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            result.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}

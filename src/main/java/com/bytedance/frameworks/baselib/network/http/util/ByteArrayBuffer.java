/*
 * Collects appended byte ranges into one backing array that grows as needed, and copies out
 * exactly the bytes written.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import java.util.Arrays;

/**
 * Growable byte buffer for reading a response body in chunks.
 */
public class ByteArrayBuffer {

    private byte[] mBuffer;
    private int mLength;

    public ByteArrayBuffer(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        mBuffer = new byte[capacity];
    }

    public void append(byte[] b, int off, int len) {
        if (b == null) {
            return;
        }
        // A null array is ignored, but a range outside b throws before anything is copied.
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException("off: " + off + " len: " + len + " b.length: " + b.length);
        }
        int newLength = mLength + len;
        if (newLength > mBuffer.length) {
            // The array doubles or jumps straight to the needed size, e.g. 8 bytes holding 6, plus
            // 5 more, become 16.
            mBuffer = Arrays.copyOf(mBuffer, Math.max(mBuffer.length << 1, newLength));
        }
        System.arraycopy(b, off, mBuffer, mLength, len);
        mLength = newLength;
    }

    public int length() {
        return mLength;
    }

    public byte[] toByteArray() {
        // The copy is exactly length bytes long, and later appends don't change it.
        return Arrays.copyOf(mBuffer, mLength);
    }
}

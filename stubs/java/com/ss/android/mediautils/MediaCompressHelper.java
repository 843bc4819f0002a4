package com.ss.android.mediautils;

import android.content.Context;

/**
 * Stand-in for the native media compressor of libmediautils, which the host app ships and this
 * build cannot have. On a device getInstance loads the shared library (the recorder declares the
 * UnsatisfiedLinkError that may bring); the camera takes the instance for that alone, and here
 * there is nothing to load.
 */
public class MediaCompressHelper {

    private static MediaCompressHelper sInstance;

    private MediaCompressHelper() {
    }

    public static synchronized MediaCompressHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaCompressHelper();
        }
        return sInstance;
    }
}

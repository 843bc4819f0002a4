package com.ss.android.image.loader;

/**
 * When ImageLoader may download an image that is not on disk yet.
 */
public enum LoadImagePolicy {
    /** on any network */
    ALWAYS
}

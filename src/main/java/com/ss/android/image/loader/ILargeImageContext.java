/*
 * Implemented by screens that open a full-screen viewer over a list of ImageInfo.
 */
package com.ss.android.image.loader;

import com.ss.android.image.model.ImageInfo;

import java.util.List;

/**
 * A screen that can show a list of images full screen, starting at index.
 */
public interface ILargeImageContext {
    void showLargeImage(List<ImageInfo> list, int index);
}

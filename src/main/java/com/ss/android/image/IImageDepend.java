/*
 * Interface through which the image code reaches app services; ImageDependAdapter implements it
 * and LargeImageLoader downloads through it.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

/**
 * What the image loaders need from the app: resource ids for night mode, the cache clearing time,
 * and image downloads into the dirs they are given.
 */
public interface IImageDepend {

    /**
     * Returns the id to use in place of id, the night variant when isNight is true.
     */
    int getId(int id, boolean isNight);

    /**
     * Downloads url (or, failing that, each url of the JSON list urlList) into dir/name, or
     * altDir/name when dir cannot be written; progress goes to publisher under name.
     */
    boolean downloadImage(Context context, int maxBytes, String url, String urlList, String dir,
                          String altDir, String name, IDownloadPublisher<String> publisher,
                          TaskInfo task) throws Throwable;

    /**
     * As above, with progress published under publishKey.
     */
    boolean downloadImage(Context context, int maxBytes, String url, String urlList, String dir,
                          String altDir, String name, IDownloadPublisher<String> publisher,
                          String publishKey, TaskInfo task) throws Throwable;

    /**
     * Stored time of the last cache clearing, read and written by this pair of methods.
     */
    long getClearCacheTime(Context context);

    void setClearCacheTime(Context context, long clearCacheTime);

    /**
     * Returns the size of the given manager's cache; ImageDependAdapter gives it in KB.
     */
    int requestCalcCacheSize(BaseImageManager imageManager);

    /**
     * Whether url is an http or https address.
     */
    boolean isHttpUrl(String url);
}

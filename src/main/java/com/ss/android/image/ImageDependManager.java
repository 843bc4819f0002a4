/*
 * A process-wide singleton that forwards each IImageDepend call to the adapter given to
 * setImageDependAdapter. With no adapter set, the getters return 0 or false, setClearCacheTime
 * does nothing, and downloadImage reports false without downloading. Any exception the adapter
 * throws, including from the throwing downloadImage overloads, reaches the caller unchanged.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

public class ImageDependManager implements IImageDepend {
    /**
     * Created eagerly when the class loads, so inst() never returns null.
     */
    private static ImageDependManager mInstance = new ImageDependManager();
    private IImageDepend mImageDependAdapter;

    public static ImageDependManager inst() {
        return mInstance;
    }

    /**
     * Passing null restores the default answers of 0 or false.
     */
    public void setImageDependAdapter(IImageDepend imageDependAdapter) {
        mImageDependAdapter = imageDependAdapter;
    }

    @Override
    public int getId(int id, boolean isNight) {
        return mImageDependAdapter != null ? mImageDependAdapter.getId(id, isNight) : 0;
    }

    @Override
    public boolean downloadImage(Context context, int maxBytes, String url, String url_list, String dir, String alt_dir, String name, IDownloadPublisher<String> publisher, TaskInfo task) throws Throwable {
        return mImageDependAdapter != null ? mImageDependAdapter.downloadImage(context, maxBytes, url, url_list, dir, alt_dir, name, publisher, task) : false;
    }

    @Override
    public boolean downloadImage(Context context, int maxBytes, String url, String url_list, String dir, String alt_dir, String name, IDownloadPublisher<String> publisher, String publishKey, TaskInfo task) throws Throwable {
        return mImageDependAdapter != null ? mImageDependAdapter.downloadImage(context, maxBytes, url, url_list, dir, alt_dir, name, publisher, publishKey, task) : false;
    }

    @Override
    public long getClearCacheTime(Context context) {
        return mImageDependAdapter != null ? mImageDependAdapter.getClearCacheTime(context): 0;
    }

    @Override
    public void setClearCacheTime(Context context, long clearCacheTime) {
        if (mImageDependAdapter != null) {
            mImageDependAdapter.setClearCacheTime(context, clearCacheTime);
        }
    }

    /**
     * Returns 0 when there is no adapter.
     */
    @Override
    public int requestCalcCacheSize(BaseImageManager imageManager) {
        return mImageDependAdapter != null ? mImageDependAdapter.requestCalcCacheSize(imageManager) : 0;
    }

    @Override
    public boolean isHttpUrl(String url) {
        return mImageDependAdapter != null ? mImageDependAdapter.isHttpUrl(url) : false;
    }
}

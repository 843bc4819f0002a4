/*
 * Drives an AsyncLoader with itself as the proxy. loadImage queues a request; doInBackground finds
 * the file by the md5 key of the uri, downloads it when neither cache path holds it, and decodes
 * it; onLoaded then hands the result to the listener. pause, resume and stop pass through to the
 * loader, and stop also marks the shared TaskInfo canceled.
 */
package com.ss.android.image.loader;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.ImageDependManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads full-size images for the large image dialog off the main thread: the file cached under the
 * image manager's paths, else a download through ImageDependManager (progress goes to the
 * publisher under the image's file name). A GIF comes back as a GifDrawable, anything else as a
 * Bitmap about the screen's size, a failure as null; the listener hears on the main thread.
 */
public class LargeImageLoader implements AsyncLoader.LoaderProxy<String, String, String, Void, Object> {
    private static final String TAG = "LargeImageLoader";

    public interface OnImageLoadedListener {
        void onImageLoaded(String uri, Object bitmapOrGifDrawable);
    }

    private final Context mContext;
    /**
     * Shared by every download this loader starts; stop marks it canceled.
     */
    private final TaskInfo mTaskInfo;
    private final BaseImageManager mImageMgr;
    private final IDownloadPublisher<String> mPublisher;
    private final OnImageLoadedListener mListener;
    private final AsyncLoader<String, String, String, Void, Object> mLoader;

    public LargeImageLoader(Context context, TaskInfo taskInfo, BaseImageManager imageMgr,
                            IDownloadPublisher<String> publisher, OnImageLoadedListener listener) {
        mContext = context.getApplicationContext();
        mTaskInfo = taskInfo;
        mImageMgr = imageMgr;
        mPublisher = publisher;
        mListener = listener;
        mLoader = new AsyncLoader<>(16, 2, this);
    }

    public void loadImage(String uri, String urlList) {
        // The uri is both the request key and the data passed on; urlList travels along for the
        // fallback urls.
        mLoader.loadData(uri, uri, urlList, null);
    }

    @Override
    public Object doInBackground(String uri, String data, String urlList) {
        // The same md5 as ImageInfo.mKey, so the file is found under the name the rest of the
        // image code uses for this uri.
        String key = DigestUtils.md5Hex(uri);
        File file = new File(mImageMgr.getImagePath(key));
        File altFile = new File(mImageMgr.getInternalImagePath(key));
        try {
            // Downloads only when neither the external path nor the internal path holds a file.
            if (!file.isFile() && !altFile.isFile()) {
                String name = mImageMgr.getImageName(key);
                // The external cache dir is the target and the internal one the alternative, with
                // the file name as publish key.
                if (!ImageDependManager.inst().downloadImage(mContext, -1, uri, urlList,
                        mImageMgr.getImageDir(key), mImageMgr.getInternalImageDir(key), name,
                        mPublisher, name, mTaskInfo)) {
                    return null;
                }
            }
        } catch (Throwable t) {
            // Any Throwable from the download becomes a null result, which the listener receives.
            Logger.w(TAG, "download " + uri + " failed: " + t);
            return null;
        }
        // Prefers the external copy; the internal one is used only when the external path holds no
        // file.
        if (!file.isFile()) {
            file = altFile;
        }
        if (isGif(file)) {
            try {
                return new GifDrawable(file);
            } catch (Throwable t) {
                // no GIF decoder here: the first frame is shown still
                Logger.w(TAG, "gif " + uri + ": " + t);
            }
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Passes the screen's width and height as the target size for decoding.
        return BitmapUtils.getBitmapFromSD(file.getPath(), metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onLoaded(String uri, String data, String urlList, Void param, Object result) {
        // A null listener is allowed; the result is then dropped.
        if (mListener != null) {
            mListener.onImageLoaded(uri, result);
        }
    }

    private static boolean isGif(File file) {
        byte[] head = new byte[3];
        try {
            InputStream in = new FileInputStream(file);
            try {
                // Fewer than three bytes, or any read error, means the file is not a GIF.
                return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void resume() {
        mLoader.resume();
    }

    public void pause() {
        mLoader.pause();
    }

    /**
     * Drops the waiting loads for good and cancels running downloads.
     */
    public void stop() {
        mLoader.stop();
        // With a null TaskInfo there is nothing to cancel, and running downloads go on.
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }
}

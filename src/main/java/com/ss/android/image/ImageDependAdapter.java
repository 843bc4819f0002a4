/*
 * Implements the image dependencies: getId maps resources to their night variants, and
 * downloadImage tries the main url and then each url of the JSON list until one succeeds. The
 * clear-cache time lives in private preferences, and requestCalcCacheSize walks the cache dirs of
 * a BaseImageManager.
 */
package com.ss.android.image;

import android.content.Context;
import android.content.res.Resources;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's IImageDepend, registered with ImageDependManager at the start: downloads go through
 * NetworkUtils.downloadFile, the cache clearing time is kept in the app's preferences, and night
 * mode ids are the resources named "<name>_night" where one exists.
 */
public class ImageDependAdapter implements IImageDepend {
    private static final String TAG = "ImageDependAdapter";
    private static final String PREFS = "image_depend";
    private static final String KEY_CLEAR_CACHE_TIME = "clear_cache_time";

    private final Context mContext;

    public ImageDependAdapter(Context context) {
        // Only the application context is kept; the Context arguments of the methods are not used.
        mContext = context.getApplicationContext();
    }

    @Override
    public int getId(int id, boolean isNight) {
        // Day mode and id 0 return the id unchanged, with no resource lookup.
        if (!isNight || id == 0) {
            return id;
        }
        Resources res = mContext.getResources();
        try {
            // Example: a drawable entry ic_back looks up ic_back_night of the same type and
            // package; a result of 0 means there is no such resource, so the day id is used.
            int nightId = res.getIdentifier(res.getResourceEntryName(id) + "_night",
                    res.getResourceTypeName(id), res.getResourcePackageName(id));
            return nightId != 0 ? nightId : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }

    @Override
    public boolean downloadImage(Context context, int maxBytes, String url, String urlList, String dir,
                                 String altDir, String name, IDownloadPublisher<String> publisher,
                                 TaskInfo task) throws Throwable {
        // The file name doubles as the publish key.
        return downloadImage(context, maxBytes, url, urlList, dir, altDir, name, publisher, name, task);
    }

    @Override
    public boolean downloadImage(Context context, int maxBytes, String url, String urlList, String dir,
                                 String altDir, String name, IDownloadPublisher<String> publisher,
                                 String publishKey, TaskInfo task) throws Throwable {
        for (String candidate : candidates(url, urlList)) {
            // Checked before each attempt, so a cancel stops the loop between candidates.
            if (task != null && task.isCanceled()) {
                return false;
            }
            try {
                if (NetworkUtils.downloadFile(maxBytes, candidate, dir, altDir, name, publisher,
                        publishKey, task, null, null, null)) {
                    return true;
                }
            } catch (IOException e) {
                Logger.w(TAG, "download " + candidate + " failed: " + e);
            }
        }
        // Also reached when there is no http candidate at all.
        return false;
    }

    // url first, then the list's entries, given as strings or as {"url": ...}; http ones only
    private List<String> candidates(String url, String urlList) {
        List<String> urls = new ArrayList<>();
        if (isHttpUrl(url)) {
            urls.add(url);
        }
        if (!StringUtils.isEmpty(urlList)) {
            try {
                JSONArray array = new JSONArray(urlList);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    String u = item instanceof JSONObject ? ((JSONObject) item).optString("url") : String.valueOf(item);
                    if (isHttpUrl(u) && !urls.contains(u)) {
                        urls.add(u);
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "bad url list " + urlList);
            }
        }
        return urls;
    }

    @Override
    public long getClearCacheTime(Context context) {
        // Returns 0 when no time has been stored yet.
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_CLEAR_CACHE_TIME, 0);
    }

    @Override
    public void setClearCacheTime(Context context, long clearCacheTime) {
        // apply writes to disk asynchronously, while the value can already be read back through
        // getClearCacheTime.
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_CLEAR_CACHE_TIME, clearCacheTime).apply();
    }

    /**
     * The size of the manager's image cache (external and internal), in KB.
     */
    @Override
    public int requestCalcCacheSize(BaseImageManager imageManager) {
        long bytes = sizeOf(new File(imageManager.getImageDir(null)));
        File internal = new File(imageManager.getInternalImageDir(null));
        // Without external storage both dirs are the same path, so the internal one is counted
        // only when it differs.
        if (!internal.equals(new File(imageManager.getImageDir(null)))) {
            bytes += sizeOf(internal);
        }
        // Integer division truncates: 5000 bytes give 4.
        return (int) (bytes / 1024);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, a missing path or an unreadable dir; of these, only
        // a plain file adds its length.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    public boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

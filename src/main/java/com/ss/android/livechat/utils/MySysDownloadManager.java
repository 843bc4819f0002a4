/*
 * Queues a download with Android's system DownloadManager into the public Downloads directory and
 * returns its id, or -1 on any failure. The file name comes from the URL's last path segment,
 * falling back to the title or a default name for APKs; APKs get the .apk suffix and the
 * package-archive MIME type so the system treats them as installable packages.
 */
package com.ss.android.livechat.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.livechat.R;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MySysDownloadManager {

    /**
     * Non-APK, with no title, MIME type or headers, and with the shopping toast shown.
     */
    public static long addDownloadTask(String url, Context context) {
        return addDownloadTask(url, null, false, context, null, null);
    }

    public static long addDownloadTask(String url, String title, boolean isApk,
                                       Context context, String mime,
                                       List<Header> headers) {
        return addDownloadTask(url, title, isApk, context, mime, headers, true);
    }

    public static long addDownloadTask(String url, String title, boolean isApk,
                                       Context context, String mime,
                                       List<Header> headers, boolean showGoShoppingToast) {
        // A missing context or DownloadManager service, or an exception while fetching the
        // service, returns -1 before anything is queued.
        if (context == null) {
            return -1L;
        }
        DownloadManager downloadManager  = null;
        try {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                return -1L;
            }
        } catch (Exception e) {
            return -1L;
        }
        long ref = -1L;
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            if (fileName != null) {
                // File.getName keeps only the part after the last separator, and "." or ".." are
                // discarded, so the name ends up as a single plain path element.
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = null;
                }
            }
            // Example: a URL with no path and no title becomes "default.apk" when isApk is set,
            // and otherwise the method returns -1.
            if (StringUtils.isEmpty(fileName)) {
                if (!StringUtils.isEmpty(title)) {
                    fileName = title;
                } else if (isApk) {
                    fileName = "default.apk";
                } else {
                    return -1L;
                }
            }
            if (StringUtils.isEmpty(title))
                title = fileName;
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (headers != null) {
                for (Header header : headers) {
                    request.addRequestHeader(header.getName(), header.getValue());
                }
            }

            //Keep the download notification visible, also after completion
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RequestVisibleNotify.addVisibleNotify(request);
            }

            //Make sure the filename has the right apk extension, if it downloads
            //and android will launch it with package install interface
            if (isApk && !fileName.endsWith(".apk")) {
                // Example: isApk with the segment "app" gives "app.apk"; a non-APK URL whose name
                // already ends in .apk still gets the APK MIME type below.
                fileName += ".apk";
            }
            //set mime type if download a apk
            if (isApk || fileName.endsWith(".apk")) {
                mime = "application/vnd.android.package-archive";
            }
            if (!StringUtils.isEmpty(mime))
                request.setMimeType(mime);
            request.setTitle(title);
            //We should put the file into a public place and make sure the external download
            //directory are accessible
            File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // A null directory skips the check; a directory that cannot be created returns -1
            // before enqueueing.
            if (downloadFile != null) {
                if (!downloadFile.exists()) {
                    if (!downloadFile.mkdirs()) {
                        return -1L;
                    }
                }
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    fileName);
            request.setAllowedOverRoaming(false);
            // The id returned by enqueue is the method's result.
            ref = downloadManager.enqueue(request);
            if (showGoShoppingToast) {
                UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage, R.string.toast_download_app);
            }
        } catch (Throwable e) {
            // Any Throwable, such as the NullPointerException Uri.parse raises for a null url, is
            // logged at debug level and turns into -1.
            Logger.d("MyDownloadManager", "add download task error:"+e);
            return -1L;
        }
        return ref;
    }

    /**
     * Keeps the Honeycomb-only setNotificationVisibility call in its own class, reached only after
     * the SDK version check above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class RequestVisibleNotify {
        public static void addVisibleNotify(DownloadManager.Request request) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
    }
    
}

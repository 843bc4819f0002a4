/*
 * Singleton download manager that records each download as a row through the content resolver and
 * runs at most two transfers at once on a fixed thread pool. It keeps one TaskInfo per running
 * download so that pause and remove can cancel it. Every change of status or byte count goes
 * through update, which writes the row and then calls notifyChange to reload all rows and pass
 * them to DownloadNotifier. translateStatus maps the table's detailed statuses to the five public
 * STATUS_ values callers see.
 */
package com.ss.android.common.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.R;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.download.DownloadInfo;
import com.ss.android.download.DownloadNotifier;
import com.ss.android.download.util.Downloads;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own download manager. Each task downloads over HTTP into the download folder, keeps
 * its status and bytes in DownloadProvider's table and hands every change to DownloadNotifier,
 * which updates the notifications and the listeners registered for the download.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static DownloadManager sInstance;

    /**
     * Two worker threads: a third download started meanwhile waits in the executor queue while its
     * row already says pending.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /** The cancel flags of the tasks now running, by download id. */
    private final Map<Long, TaskInfo> mRunning = new ConcurrentHashMap<>();

    public static synchronized DownloadManager inst() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * The public status (STATUS_ values) of a status of the download table.
     */
    public static int translateStatus(int status) {
        // Example: STATUS_WAITING_FOR_NETWORK maps to STATUS_PAUSED, and any table status not
        // listed here, error codes included, maps to STATUS_FAILED.
        switch (status) {
            case Downloads.Impl.STATUS_PENDING:
                return STATUS_PENDING;
            case Downloads.Impl.STATUS_RUNNING:
                return STATUS_RUNNING;
            case Downloads.Impl.STATUS_PAUSED_BY_APP:
            case Downloads.Impl.STATUS_WAITING_TO_RETRY:
            case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
            case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
                return STATUS_PAUSED;
            case Downloads.Impl.STATUS_SUCCESS:
                return STATUS_SUCCESSFUL;
            default:
                return STATUS_FAILED;
        }
    }

    /**
     * Adds a download of url and starts it; returns its id, or -1 when no file name can be had.
     * The file is named after the url's last segment, else the title, else "default.apk" for an
     * APK. A task that needs Wi-Fi while there is none waits until it is resumed.
     */
    public long addDownloadTask(String url, String title, boolean isApk, Context context, String mime,
                                Map<String, String> headers, boolean showGoShoppingToast, boolean showToast,
                                boolean needWifi) {
        // With no context or an empty url nothing is inserted and -1 comes back.
        if (context == null || StringUtils.isEmpty(url)) {
            return -1L;
        }
        Context appContext = context.getApplicationContext();
        // The query string is not part of the path, so a url whose path ends in /files/app.apk?v=2
        // gives app.apk.
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName != null) {
            // The decoded segment may contain a '/', so only what follows the last one is kept.
            // "." and ".." name no file and are dropped.
            fileName = new File(fileName).getName();
            if (".".equals(fileName) || "..".equals(fileName)) {
                fileName = null;
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            if (!StringUtils.isEmpty(title)) {
                fileName = title;
            } else if (isApk) {
                fileName = "default.apk";
            } else {
                return -1L;
            }
        }
        // Example: isApk with the name "setup" becomes "setup.apk". Any name ending in .apk then
        // forces the APK MIME type over the caller's mime, even when isApk is false.
        if (isApk && !fileName.endsWith(".apk")) {
            fileName += ".apk";
        }
        if (fileName.endsWith(".apk")) {
            mime = APK_MIME;
        }
        // Decided once, here: a task that needs Wi-Fi is stored as queued for Wi-Fi and not
        // started, while a task that finds Wi-Fi already on starts like any other.
        boolean waitForWifi = needWifi && !NetworkUtils.isWifi(appContext);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_URI, url);
        values.put(Downloads.Impl.COLUMN_TITLE, StringUtils.isEmpty(title) ? fileName : title);
        values.put(Downloads.Impl.COLUMN_MIME_TYPE, mime);
        // The intended path in the public download folder is stored up front; download later
        // overwrites it with the path that was actually written.
        values.put(Downloads.Impl._DATA, new File(dir, fileName).getAbsolutePath());
        // Headers are kept as one JSON object so that readHeaders can rebuild them whenever the
        // transfer starts, including after a resume.
        values.put(Downloads.Impl.COLUMN_HEADERS, headers != null ? new JSONObject(headers).toString() : null);
        values.put(Downloads.Impl.COLUMN_STATUS, waitForWifi ? Downloads.Impl.STATUS_QUEUED_FOR_WIFI : Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_VISIBILITY, Downloads.Impl.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        Uri row = appContext.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
        // A failed insert gives no row and -1, and no toast is shown.
        if (row == null) {
            return -1L;
        }
        long id = ContentUris.parseId(row);
        if (showToast || showGoShoppingToast) {
            UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage, R.string.toast_download_app);
        }
        // The insert itself does not go through update, so notifyChange is called here by hand to
        // show the queued task.
        if (waitForWifi) {
            notifyChange(appContext);
        } else {
            start(appContext, id);
        }
        return id;
    }

    /**
     * The latest download of url, or null when there is none.
     */
    public DownloadShortInfo queryDownloadInfo(Context context, String url) {
        // Rows of the same url are sorted by id descending, so the first row is the newest and
        // older duplicates are ignored.
        Cursor cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI, null,
                Downloads.Impl.COLUMN_URI + "=?", new String[]{url}, Downloads.Impl._ID + " DESC");
        try {
            return cursor != null && cursor.moveToFirst() ? toShortInfo(new DownloadInfo(cursor)) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isDownloadSuccessAndFileNotExist(Context context, DownloadShortInfo info) {
        // True only for a finished download whose path is empty or whose file is gone, such as a
        // successful APK the user deleted. A download in any other status always gives false.
        return info != null && info.status == STATUS_SUCCESSFUL
                && (StringUtils.isEmpty(info.fileName) || !new File(info.fileName).exists());
    }

    /**
     * What a tap on a download's button does in its status: pause a running one, resume a paused
     * one, restart a failed one, and open the app of pkg (when installed) or the file of a done one.
     */
    public void handleStatusClick(Context context, int status, long id, String pkg) {
        switch (status) {
            case STATUS_PENDING:
            case STATUS_RUNNING:
                // Pending counts as running: cancelling the TaskInfo stops a transfer in progress,
                // and a task still queued in the executor sees the flag at the start of download
                // and returns.
                TaskInfo task = mRunning.remove(id);
                if (task != null) {
                    task.setCanceled();
                }
                // Paused by app is reported by translateStatus as STATUS_PAUSED, so the next tap
                // resumes the download.
                update(context, id, Downloads.Impl.STATUS_PAUSED_BY_APP);
                break;
            case STATUS_PAUSED:
            case STATUS_FAILED:
                update(context, id, Downloads.Impl.STATUS_PENDING);
                // start makes a fresh TaskInfo, so the cancel flag set by the pause is not carried
                // over.
                start(context.getApplicationContext(), id);
                break;
            case STATUS_SUCCESSFUL:
                // Only an installed pkg with a launch intent is opened. Otherwise the file itself
                // is opened, so an APK not yet installed goes to the installer.
                Intent launch = ToolUtils.isInstalledApp(context, pkg) ? ToolUtils.getLaunchIntentForPackage(context, pkg) : null;
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                } else {
                    openDownload(context, id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the downloaded file in the app that shows its type (the installer for an APK).
     */
    public boolean openDownload(Context context, long id) {
        DownloadInfo info = queryDownload(context, id);
        // Nothing is started when the row is gone, has no file name, or its file no longer exists.
        if (info == null || StringUtils.isEmpty(info.mFileName) || !new File(info.mFileName).exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The row's MIME type picks the app; an APK got the package archive type in
        // addDownloadTask.
        intent.setDataAndType(Uri.fromFile(new File(info.mFileName)), info.mMimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "no app opens " + info.mFileName + ": " + e);
            return false;
        }
    }

    /**
     * Stops the download, deletes its file and its row.
     */
    public void remove(Context context, long id) {
        // The running task, if there is one, is flagged to stop before its file and row are
        // deleted.
        TaskInfo task = mRunning.remove(id);
        if (task != null) {
            task.setCanceled();
        }
        DownloadInfo info = queryDownload(context, id);
        if (info == null) {
            return;
        }
        if (!StringUtils.isEmpty(info.mFileName)) {
            new File(info.mFileName).delete();
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), null, null);
        // The row is already deleted, so the flag is set on the copy read earlier, which is what
        // the notifier gets.
        info.mDeleted = true;
        DownloadNotifier.inst(context).handleDownloadDelete(info);
        notifyChange(context);
    }

    /**
     * Null when no row has this id.
     */
    public DownloadInfo queryDownload(Context context, long id) {
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id),
                null, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? new DownloadInfo(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void registerDownloadListener(Context context, long id, DownloadInfoChangeListener listener,
                                         String extra, int position, String logExtra) {
        DownloadNotifier.inst(context).registerDownloadListener(id, listener, extra, position, logExtra);
    }

    public void unregisterDownloadListener(Context context, long id, DownloadInfoChangeListener listener) {
        DownloadNotifier.inst(context).unregisterDownloadListener(id, listener);
    }

    public String getDownloadExtra(Context context, long id) {
        return DownloadNotifier.inst(context).getDownloadExtra(id);
    }

    private void start(final Context context, final long id) {
        final TaskInfo task = new TaskInfo();
        // Registered before the task is queued, so a pause that comes before the worker runs still
        // finds this flag.
        mRunning.put(id, task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, id, task);
            }
        });
    }

    private void download(final Context context, final long id, TaskInfo task) {
        DownloadInfo info = queryDownload(context, id);
        // A row removed meanwhile, or a task cancelled while queued, ends here without touching
        // the row.
        if (info == null || task.isCanceled()) {
            return;
        }
        update(context, id, Downloads.Impl.STATUS_RUNNING);
        final DownloadNotifier notifier = DownloadNotifier.inst(context);
        // Passed to the downloader as its last argument and read by the publisher as current bytes
        // [0] and total bytes [1].
        final long[] bytes = new long[2];
        final long startTime = SystemClock.elapsedRealtime();
        IDownloadPublisher<String> publisher = new IDownloadPublisher<String>() {
            @Override
            public void publishProgress(int percent, String key) {
                // Average speed since the start in bytes per second: 2,000,000 bytes after 4,000
                // ms gives 500,000. Elapsed is at least 1 ms so nothing divides by zero, and the
                // speed is at least 1 so it never equals the 0 sent when the transfer ends.
                long elapsed = Math.max(1L, SystemClock.elapsedRealtime() - startTime);
                notifier.notifyDownloadSpeed(id, Math.max(1L, bytes[0] * 1000 / elapsed));
                ContentValues values = new ContentValues();
                values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, bytes[0]);
                values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, bytes[1]);
                // Each progress call writes the row and then reloads every row through
                // notifyChange.
                update(context, id, values);
            }
        };
        File file = new File(info.mFileName);
        // The app's own download folder, passed to the downloader as its other folder; outPath
        // then tells which path was actually written.
        File altDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String[] outPath = new String[1];
        ContentValues values = new ContentValues();
        int status;
        try {
            // A false result leaves the row unchanged; the finally block still drops the task and
            // reports zero speed.
            if (!NetworkUtils.downloadFile(-1, info.mUri, file.getParent(), altDir != null ? altDir.getPath() : null,
                    file.getName(), publisher, null, task, readHeaders(context, id), outPath, null, bytes)) {
                // Paused or removed: the row is already as the caller left it.
                return;
            }
            // The size of the written file becomes both total and current bytes, so a finished row
            // shows all bytes done.
            long length = new File(outPath[0]).length();
            values.put(Downloads.Impl._DATA, outPath[0]);
            values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, length);
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, length);
            status = Downloads.Impl.STATUS_SUCCESS;
        } catch (HttpResponseException e) {
            // An HTTP status that the table accepts as an error is stored as it is; any other code
            // becomes STATUS_HTTP_DATA_ERROR.
            status = Downloads.Impl.isStatusError(e.getStatusCode()) ? e.getStatusCode() : Downloads.Impl.STATUS_HTTP_DATA_ERROR;
        } catch (IOException e) {
            Logger.w(TAG, "download " + id + " failed: " + e);
            status = Downloads.Impl.STATUS_HTTP_DATA_ERROR;
        } finally {
            // The two-argument remove drops the entry only if it is still this task, so a restart
            // that stored a new TaskInfo meanwhile keeps its own.
            mRunning.remove(id, task);
            notifier.notifyDownloadSpeed(id, 0L);
        }
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        update(context, id, values);
    }

    private List<Header> readHeaders(Context context, long id) {
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id),
                new String[]{Downloads.Impl.COLUMN_HEADERS}, null, null, null);
        List<Header> headers = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Each key of the stored JSON becomes one header, and optString turns non-string
                // values into text.
                JSONObject json = new JSONObject(cursor.getString(0));
                Iterator<String> names = json.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    headers.add(new BasicHeader(name, json.optString(name)));
                }
            }
        } catch (Exception e) {
            // Bad JSON keeps the headers read so far; the list returned is never null.
            Logger.w(TAG, "bad headers of download " + id);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headers;
    }

    private void update(Context context, long id, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        update(context, id, values);
    }

    private void update(Context context, long id, ContentValues values) {
        // Every write, even a single byte-count update, is followed by a full reload in
        // notifyChange.
        context.getContentResolver().update(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), values, null, null);
        notifyChange(context);
    }

    /**
     * Hands all downloads to DownloadNotifier, which posts their notifications and tells the
     * listeners.
     */
    private void notifyChange(Context context) {
        // All rows are passed, not only the one that changed; a null cursor passes an empty list.
        List<DownloadInfo> downloads = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Downloads.Impl.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    downloads.add(new DownloadInfo(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        DownloadNotifier.inst(context).updateWith(downloads);
    }

    private static DownloadShortInfo toShortInfo(DownloadInfo info) {
        DownloadShortInfo shortInfo = new DownloadShortInfo();
        shortInfo.id = info.mId;
        // Only the status is translated; id, byte counts and file name are copied as they are.
        shortInfo.status = translateStatus(info.mStatus);
        shortInfo.totalBytes = info.mTotalBytes;
        shortInfo.currentBytes = info.mCurrentBytes;
        shortInfo.fileName = info.mFileName;
        return shortInfo;
    }
}

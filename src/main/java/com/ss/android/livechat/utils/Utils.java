/*
 * Stateless helpers for the chat. Density conversion and screen size come from the current display
 * metrics. Network and foreground checks read system services and answer false rather than fail
 * when there is no context. Uri paths are resolved by scheme, with content uris looked up through
 * the content resolver.
 */
package com.ss.android.livechat.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ss.android.common.util.NetworkUtils;

import java.io.File;
import java.util.List;

/**
 * Screen sizes, network and app state, and file paths of media uris for the chat.
 */
public class Utils {

    public static int dipToPX(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5,
        // which becomes 5, while a plain cast would give 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        // Pixels in the current orientation, so width and height swap when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean checkNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Whether this app's process is not in the foreground; false when that cannot be told.
     */
    public static boolean isAppBackground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may give no process list; that case counts as not in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A process matches by this pid or by a name equal to the package name; the first
            // match decides.
            if (info.pid == pid || context.getPackageName().equals(info.processName)) {
                // Any importance other than foreground, such as visible or service, counts as
                // background.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * The file path behind a media uri: a content uri is looked up in its provider, a file uri
     * or a plain path is taken as it is. Null when it cannot be found.
     */
    public static String getUriFilePath(String uri, Context context) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        // A uri without a scheme, such as "/sdcard/a.jpg", is taken as a path and returned
        // unchanged.
        if (scheme == null) {
            return uri;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return parsed.getPath();
        }
        // Any other scheme, such as http, has no local file and gives null; so does a content uri
        // with no context to query it.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, and the first row's value is used.
            cursor = context.getContentResolver().query(parsed,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // a provider without a data column has no file path to give
        } finally {
            // Runs on every path, including the return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static File getUriFile(String uri, Context context) {
        String path = getUriFilePath(uri, context);
        // An empty or unresolved path gives null rather than a File for "".
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}

/*
 * Static lookups on the running app and on installed packages: this process's name, whether a
 * package or an intent handler exists, a launch intent, a provider authority from this app's
 * manifest, and a cache path. Apart from the process check and the cache path, null or empty input
 * and lookup failures come back as false or null rather than an exception.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Process;

import com.bytedance.common.utility.StringUtils;

import java.io.File;
import java.util.List;

public class ToolUtils {
    /**
     * The main process is the one named after the package; other processes carry a ":name" suffix.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurProcessName(context);
        return processName != null && processName.equals(context.getPackageName());
    }

    /**
     * Matches Process.myPid() against the processes ActivityManager lists. It gives null when the
     * service, the list or a matching entry is missing, which makes isMainProcess false.
     */
    private static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details. A missing package throws NameNotFoundException, so
            // this tests only whether the package exists.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether some installed activity answers the intent.
     */
    public static boolean isInstalledApp(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // MATCH_DEFAULT_ONLY counts only activities whose filters accept the default category.
            List<?> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The authority this app's manifest gives the provider class, or null if it declares none.
     */
    public static String getProviderAuthority(Context context, String providerClassName) {
        if (context == null || StringUtils.isEmpty(providerClassName)) {
            return null;
        }
        try {
            // The ComponentName pairs this app's package with the class name, so a provider
            // declared by another package is not found and the lookup's exception comes back as
            // null.
            ProviderInfo info = context.getPackageManager().getProviderInfo(
                    new ComponentName(context, providerClassName), 0);
            return info != null ? info.authority : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's cache directory on external storage when mounted, else the internal one.
     */
    public static String getCacheDirPath(Context context) {
        File dir = null;
        // getExternalCacheDir can still return null while storage is mounted, and that case falls
        // through to the internal directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}

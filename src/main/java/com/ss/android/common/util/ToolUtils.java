package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.bytedance.common.utility.StringUtils;

import java.util.List;

public class ToolUtils {
    /**
     * The main process is the one named after the package; other processes carry a ":name" suffix.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurProcessName(context);
        return processName != null && processName.equals(context.getPackageName());
    }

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
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Static helpers that sample CPU time from /proc, memory from ActivityManager or /proc/meminfo,
 * and per-UID traffic from TrafficStats. The methods that take a Context return -1 when it is
 * null, and the /proc readers return -1 on IOException instead of throwing. The CPU counters are
 * cumulative clock ticks, so a usage ratio needs two samples: the change in app time over the
 * change in total time. getMemMonitorInfo fills a JSON object from the memory getters.
 */
package com.bytedance.article.common.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMonitorUtil {

    /**
     * 发生任何错误时的返回值
     */
    private static final int ERROR_RESULT = -1;

    /**
     * Linux meminfo file.
     */
    public static final String MEMORY_INFO_PATH = "/proc/meminfo";

    /**
     * Read buffer for /proc/meminfo on releases before Jelly Bean.
     */
    public static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Divisor that turns byte counts into KB.
     */
    public static final long KB = 1024;

    /**
     * 获取CPU总时间
     *
     * @return CPU总时间
     */
    public static long getTotalCPUTime() {
        long toatal = ERROR_RESULT;
        try {
            InputStream inputStream = new FileInputStream("/proc/stat");
            BufferedReader bfferedReader = new BufferedReader(new InputStreamReader(
                    inputStream), 1000);
            String cpuLog = bfferedReader.readLine();
            bfferedReader.close();
            // The aggregate line begins with "cpu" followed by two spaces, so index 1 is an empty
            // token and the counters start at index 2.
            String[] cpuInfos = cpuLog.split(" ");
            // Sums user, nice, system, idle, iowait, irq and softirq (indices 2 to 8). Idle is
            // included, so the total covers all elapsed CPU time.
            toatal = Long.parseLong(cpuInfos[2])
                    + Long.parseLong(cpuInfos[3])
                    + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[6])
                    + Long.parseLong(cpuInfos[5])
                    + Long.parseLong(cpuInfos[7])
                    + Long.parseLong(cpuInfos[8]);
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
        return toatal;
    }

    /**
     * 获取App使用CPU时间
     *
     * @param pid 进程ID
     */
    public static long getAppCPUTime(int pid) {
        long appCpuTime = ERROR_RESULT;
        try {
            InputStream inputStream = new FileInputStream("/proc/" + pid + "/stat");
            BufferedReader bfferedReader = new BufferedReader(new InputStreamReader(
                    inputStream), 1000);
            String cpuLog = bfferedReader.readLine();
            bfferedReader.close();
            String[] cpuInfos = cpuLog.split(" ");
            // Indices 13 to 16 are utime, stime, cutime and cstime, so the time of children the
            // process has waited for is counted too.
            appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14])
                    + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
        return appCpuTime;
    }

    /**
     * 获取Idle状态下的时间
     */
    public static long getIdleCPUTime() {
        long idleTime = ERROR_RESULT;
        try {
            InputStream inputStream = new FileInputStream("/proc/stat");
            BufferedReader bfferedReader = new BufferedReader(new InputStreamReader(
                    inputStream), 1000);
            String cpuLog = bfferedReader.readLine();
            bfferedReader.close();
            // Index 5 is the idle counter, the fourth number after the "cpu" label and its empty
            // token.
            idleTime = Long.parseLong(cpuLog.split(" ")[5]);
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_RESULT;
        }
        return idleTime;
    }

    /**
     * 获取app使用内存的最大内存限制
     *
     * @return 应用内存最大限制
     */
    public static int getAPPMemLimit(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Per-app heap limit in megabytes, not KB.
            int limitMemoryMB = am.getMemoryClass();
            return limitMemoryMB;
        }
    }

    /**
     * 获取应用当前使用的java内存
     *
     * @return 应用当前使用内存值（单位：KB）
     */
    public static int getPidMemorySize(int pid, Context context) {

        int value = ERROR_RESULT;
        if (context == null) {
            return ERROR_RESULT;
        }

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int[] myMempid = new int[] {pid};
            android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
            int memorySize = memoryInfo[0].getTotalSharedDirty();
            // The returned value is the Dalvik PSS of the single requested pid, in KB.
            memorySize = memoryInfo[0].dalvikPss;
            value = memorySize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取手机的可用内存
     *
     * @return 可用内存值（单位KB）
     */
    public static long getFreeMemory(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(outInfo);
            // Bytes to KB: for example, 2147483648 available bytes give 2097152.
            return outInfo.availMem / KB;
        }
    }

    /**
     * 获取手机的内存总内存值
     *
     * @return 手机总内存（单位KB）
     */
    public static long getTotalMemory(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(outInfo);
            return outInfo.totalMem / KB;
        } else {
            try {
                FileReader fileReader = new FileReader(MEMORY_INFO_PATH);
                if (null != fileReader) {
                    BufferedReader bufferedReader = new BufferedReader(
                            fileReader, BUFFER_SIZE);
                    if (null != bufferedReader) {
                        String totalMemorySize = "";
                        String readLine = "";
                        while ((readLine = bufferedReader.readLine()) != null) {
                            // A line such as "MemTotal:  1887408 kB" splits at the colon to "
                            // 1887408 kB", and trimming and splitting on spaces then leave
                            // "1887408".
                            if (readLine.contains("MemTotal")) {
                                totalMemorySize = readLine
                                        .split(":")[1];
                                break;
                            }
                        }
                        bufferedReader.close();
                        totalMemorySize = totalMemorySize.trim();
                        String[] array = totalMemorySize.split(" ");
                        return Long.parseLong(array[0].trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException was caught above.
            return ERROR_RESULT;
        }
    }

    /**
     * 获取总共下载流量 单位为B
     */
    public static long getTotalReceiveBytes(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else {
            // Counts bytes received under this app's UID since the device booted.
            return TrafficStats.getUidRxBytes(android.os.Process.myUid());
        }
    }

    /**
     * 获取总共上传流量
     */
    public static long getTotalSendBytes(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else {

            return TrafficStats.getUidTxBytes(android.os.Process.myUid());
        }
    }

    /**
     * 获取总上传、下载流量
     */
    public static long getTotalBytes(Context context) {
        if (context == null) {
            return ERROR_RESULT;
        } else {

            // Receive and send counts are fetched separately, so the sum may mix two slightly
            // different moments.
            return (getTotalReceiveBytes(context) + getTotalSendBytes(context));
        }
    }

    public static void getMemMonitorInfo(JSONObject logObject, Context context, int pid) {
        if (logObject == null || context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int[] myMempid = new int[] {pid};
        android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
        try {
            logObject.put("total_mem", getTotalMemory(context));
            logObject.put("mem_class", getAPPMemLimit(context));
            // dalvikPss and nativePss are in KB, and integer division turns them into MB: for
            // example, 50000 KB becomes 48. total_mem stays in KB, and mem_class is already in MB.
            logObject.put("dalvik_used_mem", memoryInfo[0].dalvikPss/1024);
            logObject.put("native_heap_size", memoryInfo[0].nativePss/1024);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

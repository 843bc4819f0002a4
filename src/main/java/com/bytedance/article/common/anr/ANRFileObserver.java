/*
 * Reacts to close-after-write events in the watched ANR directory: a file whose name contains
 * "trace" is read from its start, and if one of its first lines names this app's package, the
 * captured text is sent through AppLogProxy. For the main process, the main thread's live stack is
 * appended first. The timestamp of the last report throttles sending to once per two minutes, and
 * any failure is printed and swallowed.
 */
package com.bytedance.article.common.anr;

import android.os.FileObserver;
import android.os.Looper;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.proxy.AppLogProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 监控 ANR 日志，每次 onEvent 如果是本应用的 ANR 则上报，两次上报间隔至少 120 秒。
 */
public class ANRFileObserver extends FileObserver {

    /**
     * Process name searched for in trace lines; the constructor argument replaces it unless that
     * argument is null or empty.
     */
    private String mPackageName = "com.ss.android.article.news";
    private final String mDir;

    public ANRFileObserver(String path, int mask, String packageName) {
        super(path, mask);
        mDir = path;
        if (!StringUtils.isEmpty(packageName)) {
            mPackageName = packageName;
        }
    }

    public ANRFileObserver(String path, String packageName) {
        super(path);
        mDir = path;
        if (!StringUtils.isEmpty(packageName)) {
            mPackageName = packageName;
        }
    }

    @Override
    public void startWatching() {
        super.startWatching();
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }

    private static final long ANR_COLLECT_INTERVAL = 1000 * 60 * 2;//同一台机器两次上报的间隔至少是120s
    /**
     * Zero until the first report, so the first matching trace is never throttled; it is set only
     * when a trace names this app.
     */
    private volatile long mLastANRTime;

    @Override
    public void onEvent(int event, String path) {
        if (event != FileObserver.CLOSE_WRITE) {
            return;
        }
        if (StringUtils.isEmpty(path) || !path.contains("trace")) {
            return;
        }
        // Example: a report at 1,000,000 ms drops every event before 1,120,000 ms, whether or not
        // the new trace names this app.
        if (System.currentTimeMillis() - mLastANRTime < ANR_COLLECT_INTERVAL) {
            return;
        }
        boolean isTTANR = false;
        boolean isRemoteProcess = false;
        // The package name must appear within the first 20 lines, or the trace is not reported.
        int limitLineCount = 20;
        int lineCount = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // The event path is relative to the watched directory, so it is resolved against it.
            BufferedReader reader = new BufferedReader(new FileReader(new File(mDir, path)));
            String readLine;
            while ((readLine = reader.readLine()) != null && lineCount < limitLineCount) {
                lineCount += 1;
                if (!isTTANR) {
                    isTTANR = readLine.contains(mPackageName);
                    if (isTTANR) {
                        // A colon on the matching line marks a secondary process named like
                        // package:suffix; its trace is kept up to 80 lines, and the main-thread
                        // stack below is skipped because it would come from this process.
                        if (readLine.contains(":")) {
                            isRemoteProcess = true;
                            limitLineCount = 80;
                        }
                    }
                }
                sb.append(readLine + "\n");
            }
            if (isTTANR) {
                mLastANRTime = System.currentTimeMillis();
                if (!isRemoteProcess) {
                    // Appends this process's main-thread stack as it is when the trace is read,
                    // one frame per line in the form class.method(file:line).
                    Looper mainLooper = Looper.getMainLooper();
                    StackTraceElement[] stackTraceElements = mainLooper.getThread().getStackTrace();
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        String className = stackTraceElement.getClassName();

                        sb.append(className).append(".").append(
                                stackTraceElement.getMethodName()).append("(").append(
                                stackTraceElement.getFileName()).append(":").append(stackTraceElement.getLineNumber()).append(")\n");

                    }
                }

                AppLogProxy.getInstance().sendANRLog(sb.toString());
            }
            reader.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

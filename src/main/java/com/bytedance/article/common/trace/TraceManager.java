/*
 * Stores trace records as lines in rotating files under the app cache directory and uploads them
 * in batches through MonitorLogSender. Writes append type-prefixed JSON lines to the current file
 * and move to the next of ten numbered names once that file is over the size limit. Uploads read a
 * file, group its lines into payloads of up to 200 records sorted by type, send them and delete
 * the file. initTraceLog creates the single shared instance, and getTraceManager returns null
 * until then. mLock keeps file writing, deleting, listing and uploading from interleaving.
 */
package com.bytedance.article.common.trace;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.core.monitor.MonitorLogSender;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceManager {

    private static final String TRACE_LOG_DIR = "ss_monitor_trace_logs";
    private static final String TRACE_LOG_PRE = "ss_monitor_trace-";
    private static final String TRACE_LOG_END = "tt-trace.trace";
    /**
     * This is 604,800,000 ms. checkFileExpireTime deletes files last modified longer ago than
     * this.
     */
    private static final long REMOVE_FILE_INTERVAL = 7 * 24 * 60 * 60 * 1000l; //文件过期时间，超过7天删掉

    private Context mContext;
    /**
     * Size in bytes beyond which writing moves to the next file; the default is 204800.
     */
    private volatile long mLimitedSize = 200 * 1024l;
    private Object mLock = new Object();
    private static volatile TraceManager sInstance;
    /**
     * Name of the file now being written. It stays empty until the first write picks the most
     * recently modified trace file, or trace_file_1.
     */
    private volatile String mCurrentFileName;
    private volatile long mCurrentFileSize;
    /**
     * Set on the first write, so the expiry sweep runs once per instance.
     */
    private volatile boolean mIsChecked;
    /**
     * Common parameters, attached as header to each sent payload when not null.
     */
    private JSONObject mHeaderInfo;
    //监控日志文件过滤规则
    private static final FilenameFilter sMonitorTraceLog = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            // Only names with both the prefix and the suffix count as trace files, so listing, the
            // expiry sweep, removeAllFiles and bulk upload skip other files in the directory.
            return filename != null && filename.startsWith(TRACE_LOG_PRE) && filename.endsWith(TRACE_LOG_END);
        }
    };

    private TraceManager(Context context) {
        mContext = context;
        mLimitedSize = 200 * 1024l;
    }

    /**
     * limit is in KB and is used only when it is above 0 and below 10240. For example, 500 gives
     * 512000 bytes, while 0 or 20000 fall back to 204800.
     */
    private TraceManager(Context context, long limitSize) {
        mContext = context;
        if (limitSize > 0 && limitSize < 10 * 1024l) {
            mLimitedSize = limitSize * 1024l;
        }
        //限制单个文件最大大小10M
        else {
            mLimitedSize = 200 * 1024l;
        }
    }

    public static TraceManager getTraceManager() {
        return sInstance;
    }

    /**
     * 设置公参信息
     */
    public void setHeaderInfo(JSONObject headerInfo) {
        mHeaderInfo = headerInfo;
    }

    /**
     * Creates the instance only when none exists yet; later calls, even with another context, keep
     * the first instance.
     */
    public static void initTraceLog(Context context) {
        if (sInstance == null) {
            synchronized (TraceManager.class) {
                sInstance = new TraceManager(context);
            }

        }
    }


    /**
     * @param limit   trace日志文件最大限制，单位是KB
     */
    public static void initTraceLog(Context context, long limit) {
        if (sInstance == null) {
            synchronized (TraceManager.class) {
                if (sInstance == null) {
                    sInstance = new TraceManager(context, limit);
                }
            }
        }
    }


    /**
     * Adds network_type and timestamp to the given object in place, then stores it as one line of
     * the form type:json. An empty type, or a null or empty object, is ignored.
     */
    public void traceLogToFile(String type, JSONObject log) throws JSONException, IOException {
        if (!TextUtils.isEmpty(type) && log != null && log.length() > 0) {
            //添加网络类型和时间戳
            log.put("network_type", NetworkUtils.getNetworkType(mContext.getApplicationContext()).getValue());
            log.put("timestamp", System.currentTimeMillis());
            writeTraceLogToFile(type + ":" + log.toString());
        }
    }

    private void writeTraceLogToFile(String log) throws IOException {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        // Holding mLock keeps the steps of choosing the file, checking its size and appending from
        // interleaving with uploads or deletes.
        synchronized (mLock) {
            checkFileExpireTime();
            // On the first write, continue with the most recently modified trace file so rotation
            // resumes where it stopped; if there is none, start at trace_file_1.
            if (TextUtils.isEmpty(mCurrentFileName)) {
                mCurrentFileName = getCurrentModifiedFile();
                mCurrentFileSize = getFileSize(mCurrentFileName);
            }
            if (TextUtils.isEmpty(mCurrentFileName)) {
                mCurrentFileName = TRACE_LOG_PRE + "trace_file_1" + TRACE_LOG_END;
                mCurrentFileSize = getFileSize(mCurrentFileName);
            }
            File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File traceLogFile = new File(logDir, mCurrentFileName);
            // The size is checked before writing, so a file can end up one line over the limit. On
            // rollover the name advances from trace_file_1 up to trace_file_10, and 10 or any
            // other name wraps back to 1. For example, trace_file_3 at 210000 bytes with the
            // default 204800 limit moves writing to trace_file_4.
            if (traceLogFile != null && traceLogFile.length() > mLimitedSize) {
                if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_1" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_2" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_2" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_3" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_3" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_4" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_4" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_5" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_5" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_6" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_6" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_7" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_7" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_8" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_8" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_9" + TRACE_LOG_END;
                } else if (mCurrentFileName.equalsIgnoreCase(TRACE_LOG_PRE + "trace_file_9" + TRACE_LOG_END)) {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_10" + TRACE_LOG_END;
                } else {
                    mCurrentFileName = TRACE_LOG_PRE + "trace_file_1" + TRACE_LOG_END;
                }
                mCurrentFileSize = log.length();
                File traceLogFileNew = new File(logDir, mCurrentFileName);
                // The next file may still hold records from an earlier round of rotation, so it is
                // emptied before the first line is appended.
                removeFileContent(traceLogFileNew);
                writeLogToFile(traceLogFileNew, log);
            } else {
                mCurrentFileSize += log.length();
                writeLogToFile(traceLogFile, log);
            }
        }
    }

    /**
     * Sorts files newest first, then walks from the oldest end. It deletes files last modified
     * more than seven days ago and stops at the first newer one, since all the rest are newer
     * still.
     */
    private void checkFileExpireTime() {
        if (mIsChecked) {
            return;
        }
        mIsChecked = true;
        File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
        if (!logDir.exists()) {
            return;
        }
        File[] files = logDir.listFiles(sMonitorTraceLog);
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, new FileComparator());
        long nowTime = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            long lastModifyTime = files[files.length - 1 - i].lastModified();
            if (nowTime - lastModifyTime > REMOVE_FILE_INTERVAL) {
                files[files.length - 1 - i].delete();
            } else {
                break;
            }

        }

    }

    private long getFileSize(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0l;
        }
        File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File traceLogFile = new File(logDir, TRACE_LOG_PRE + fileName);
        return traceLogFile.length();
    }


    /**
     * Opening without append truncates the file. Files that are empty or absent report length 0
     * and are left alone.
     */
    private void removeFileContent(File file) throws IOException {

        if (file == null || file.length() == 0) {
            return;
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write("".getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * Orders files by last modification time, newest first.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() < rhs.lastModified() ? 1 : -1;
        }
    }

    /**
     * Returns the name of the most recently modified trace file, or null when the directory or any
     * trace file is missing.
     */
    private String getCurrentModifiedFile() {
        File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
        if (!logDir.exists()) {
            return null;
        }
        File[] files = logDir.listFiles(sMonitorTraceLog);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, new FileComparator());
        return files[0].getName();
    }

    private void checkFileMatchRequest() {
        File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
        if (!logDir.exists()) {
            return;
        }
        File[] files = logDir.listFiles(sMonitorTraceLog);
        int fileNumbers = files.length;
        if (files.length > 3) {
            Arrays.sort(files, new FileComparator());
            for (int i = fileNumbers; i > 3; i--) {
                files[i - 1].delete();
            }
        }
    }

    /**
     * Deletes every trace file but leaves mCurrentFileName as it is; the next write recreates that
     * file through append mode.
     */
    public void removeAllFiles() {
        synchronized (mLock) {
            File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
            if (!logDir.exists()) {
                return;
            }
            File[] files = logDir.listFiles(sMonitorTraceLog);
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Uploads and deletes files one by one. When the device is not on Wi-Fi, the loop stops after
     * the first file and the rest wait for a later call.
     */
    public void uploadTraceLog() throws IOException {
        synchronized (mLock) {
            File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
            if (!logDir.exists()) {
                return;
            }
            File[] files = logDir.listFiles(sMonitorTraceLog);
            for (File file : files) {
                uploadFile(file);
                if (!NetworkUtils.isWifi(mContext.getApplicationContext())) {
                    break;
                }
            }
        }
    }

    /**
     * @param list 日志列表
     */
    private void packTraceLogs(LinkedList<String> list) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray dataJsonArray = new JSONArray();
            JSONArray countJsonArray = new JSONArray();
            JSONArray timerJsonArray = new JSONArray();
            JSONArray storeJsonArray = new JSONArray();
            while (true) {
                if (list.isEmpty()) break;
                String log = list.poll();
                String type = log.substring(0, log.indexOf(":"));
                String value = log.substring(log.indexOf(":") + 1);
                try {
                    JSONObject logValue = new JSONObject(value);
                    if (type.equals("count")) {
                        countJsonArray.put(logValue);
                    } else if (type.equals("timer")) {
                        timerJsonArray.put(logValue);
                    } else if (type.equals("store")) {
                        storeJsonArray.put(logValue);
                    } else {
                        dataJsonArray.put(logValue);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                jsonObject.put("data", dataJsonArray);
            }
            if (countJsonArray != null && countJsonArray.length() > 0) {
                jsonObject.put("count", countJsonArray);
            }
            if (timerJsonArray != null && timerJsonArray.length() > 0) {
                jsonObject.put("timer", timerJsonArray);
            }
            if (storeJsonArray != null && storeJsonArray.length() > 0) {
                jsonObject.put("store", storeJsonArray);
            }
            // header is added only after the content check, so it never causes an otherwise empty
            // payload to be sent.
            if (jsonObject != null && jsonObject.length() > 0) {
                if (mHeaderInfo != null) {
                    jsonObject.put("header", mHeaderInfo);
                }
                MonitorLogSender.send(jsonObject.toString());
            }
        } catch (Throwable e) {
        }

    }

    /**
     * 上传指定文件
     */
    public void uploadFile(String fileName) throws IOException {
        // fileName is taken relative to the trace directory; a missing file is ignored.
        synchronized (mLock) {
            File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
            if (!logDir.exists()) {
                return;
            }
            File file = new File(logDir, fileName);
            uploadFile(file);
        }
    }

    /**
     * Reads the file line by line and sends it in batches of 200; for example, 450 lines go out as
     * 200, 200 and 50. The file is deleted in finally, so it is removed even when reading throws
     * or a batch fails to send.
     */
    private void uploadFile(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        InputStream instream = null;
        try {
            LinkedList<String> list = new LinkedList<>();
            instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                // When the list already holds 200 lines, it is sent and emptied, and the current
                // line starts the next batch.
                if (list.size() < 200) {
                    list.add(line);
                    continue;
                }
                packTraceLogs(list); //一包数据200条
                list.add(line);
            }
            packTraceLogs(list);//发送最后一包
        } finally {
            if (instream != null) {
                instream.close();
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Appends the line plus a newline in the platform default charset, creating the file if
     * needed. uploadFile relies on this one-record-per-line layout when it reads the file back.
     */
    private void writeLogToFile(File file, String log) throws IOException {
        if (file == null || TextUtils.isEmpty(log)) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write((log + "\n").getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Logs each trace file's name and size at error level, newest first.
     */
    public void printAllFileName() {
        synchronized (mLock) {
            File logDir = new File(ToolUtils.getCacheDirPath(mContext), TRACE_LOG_DIR);
            if (!logDir.exists()) {
                return;
            }
            File[] files = logDir.listFiles(sMonitorTraceLog);
            Arrays.sort(files, new FileComparator());
            for (File file : files) {
                Log.e("tracefileName", file.getName() + "\n" + "FileSize:" + String.valueOf(file.length()));
            }
        }
    }

    /**
     * Sends the single crash record at once as the only element of data, with header when set. It
     * touches neither the trace files nor mLock.
     */
    public void uploadCrashLog(String log_type, JSONObject crashJson) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray dataJsonArray = new JSONArray();
        dataJsonArray.put(crashJson);
        jsonObject.put("data", dataJsonArray);
        if (jsonObject != null && jsonObject.length() > 0) {
            if (mHeaderInfo != null) {
                jsonObject.put("header", mHeaderInfo);
            }
            MonitorLogSender.send(jsonObject.toString());
        }
    }


}

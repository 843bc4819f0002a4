/*
 * Gathers video playback failure diagnostics and sends them to the monitor log. When run, the
 * low-priority background task fetches the failing video URL, records the response headers and the
 * first body bytes as hex, and posts them with the error details, statistics and buffered player
 * log. Static helpers report API and no-response errors directly. pushLog fills a shared buffer of
 * timestamped player lines, and each report empties it through mergeLog. The static helpers and
 * pushLog act only when the app's video diagnosis flag is on, but the task does not check that
 * flag.
 */
package com.ss.android.video.diagnosis;

import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.proxy.BaseAppDataProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VideoDiagnosis extends ApiThread {

    /**
     * Maximum number of response body bytes read for the report.
     */
    private static final int HTTP_REPONSE_LENGTH = 1000;

    private static final String TYPE_VIDEO_DIAGNOSIS = "video_diagnosis";
    public static final String SUBTYPE_ERROR_API = "type_api";
    public static final String SUBTYPE_ERROR_NO_RESPONSE = "type_no_response";
    public static final String SUBTYPE_ERROR_PLAYER = "type_player";
    private static final String SUBTYPE_NAME = "error_type";

    /**
     * Shared buffer of timestamped player log lines; pushLog caps it at 11 entries and mergeLog
     * empties it whenever a report is built.
     */
    public static ArrayList<String> mLogList = new ArrayList<>();

    private String mVideoId;
    private String mVideoUrl;
    private String mErrorTip;
    private String mCallBackOnErrorStr;
    private JSONObject mStatisticsObj;

    private String mResponseHeader;
    private String mResponseDataStr;


    public VideoDiagnosis(String videoId, String videoUrl, String errTip, String callBackOnErrorStr,
                          JSONObject statisticsObj) {
        super(TYPE_VIDEO_DIAGNOSIS, IRequest.Priority.LOW);

        mVideoId = videoId;
        mVideoUrl = videoUrl;
        mErrorTip = errTip;
        mCallBackOnErrorStr = callBackOnErrorStr;
        mStatisticsObj = statisticsObj;
    }

    @Override
    public void run() {
        // Runs the base task's work first, then does the diagnosis fetch on the same thread.
        super.run();
        fetchVideoResponseData();
    }

    private void fetchVideoResponseData() {
        // Without both an id and a URL nothing is fetched, so no player-error report is sent.
        if (TextUtils.isEmpty(mVideoId) || TextUtils.isEmpty(mVideoUrl)) {
            return;
        }

        HttpURLConnection conn = null;
        try {
            // A start position of 0 means no Range header is set; the 50000 ms value applies to
            // both the connect and read timeouts.
            conn = openConnection(mVideoUrl, 0, 1000L, 50000);
            if (conn != null) {
                parseResponseHeaders(conn);
                parseResponseData(conn, HTTP_REPONSE_LENGTH);
                // A report is built only after the connection opened and the headers parsed, so an
                // exception from either ends the task without sending anything.
                sendDiagnosisResult();
            }
        } catch (Throwable tr) {

        } finally {
            if (conn != null) {
                try {
                    // Runs in finally, so the connection is disconnected whether or not reporting
                    // succeeded.
                    conn.disconnect();
                } catch (Throwable e) {
                }
            }
        }
    }

    private void parseResponseHeaders(URLConnection conn) {
        if (conn == null) {
            return;
        }

        StringBuilder headerBuilder = new StringBuilder("");
        Map<String, List<String>> headers = conn.getHeaderFields();
        Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            // Each header becomes one line of the form name:[values], built from the key and the
            // value list's string form.
            headerBuilder.append(entry.getKey() + ":" + entry.getValue() + "\n");
        }
        mResponseHeader = headerBuilder.toString();
    }


    private void parseResponseData(URLConnection conn, int codeLen) {
        try {
            // Preset so the report carries the literal text null when the stream cannot be read or
            // yields no bytes.
            mResponseDataStr = "null";
            byte b[] = new byte[codeLen];
            InputStream is = conn.getInputStream();
            // A single read may return fewer than codeLen bytes, and only those are encoded: if
            // 300 bytes arrive, only b[0..299] are converted.
            int len = is.read(b, 0, codeLen);
            if (len > 0) {
                mResponseDataStr = DigestUtils.toHexString(b, 0, len);
            }
        } catch (Throwable throwable) {
            Logger.e(throwable.getMessage());
        }
    }

    private HttpURLConnection openConnection(String path, long startPos, long endPos, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        if (startPos > 0) {
            conn.setRequestProperty("Range", new StringBuilder(32).append("bytes=").append(startPos).append("-").append(startPos + endPos).toString());
        }
        if (timeout > 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        }
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        // Calling getResponseCode sends the request now, so connection failures throw here as an
        // IOException rather than later during parsing.
        conn.getResponseCode();
        return conn;
    }

    private void sendDiagnosisResult() {
        JSONObject postObj = new JSONObject();
        try {
            // Marks the report as a player error; each optional field below is added only when it
            // is non-empty or non-null.
            postObj.put(SUBTYPE_NAME, SUBTYPE_ERROR_PLAYER);
            // Taking the log here empties the shared buffer, so each buffered line goes out with
            // at most one report.
            String playLog = mergeLog();
            if (!TextUtils.isEmpty(playLog)) {
                postObj.put("playerlog", playLog);
            }

            if (!TextUtils.isEmpty(mVideoId)) {
                postObj.put("videoId", mVideoId);
            }
            if (!TextUtils.isEmpty(mVideoUrl)) {
                postObj.put("videoUrl", mVideoUrl);
            }
            if (!TextUtils.isEmpty(mErrorTip)) {
                postObj.put("errTip", mErrorTip);
            }

            if (!TextUtils.isEmpty(mCallBackOnErrorStr)) {
                postObj.put("callBackErrorStr", mCallBackOnErrorStr);
            }

            if (!TextUtils.isEmpty(mResponseHeader)) {
                postObj.put("header", mResponseHeader);
            }

            if (!TextUtils.isEmpty(mResponseDataStr)) {
                postObj.put("data", mResponseDataStr);
            }

            if (mStatisticsObj != null) {
                postObj.put("statisticsObj", mStatisticsObj);
            }
        } catch (Throwable tr) {
        }
        if (postObj != null) {
            MonitorToutiao.monitorLogSend(TYPE_VIDEO_DIAGNOSIS, postObj);
            Logger.d(postObj.toString());
        }
    }

    /**
     * Reports an API failure with only the error type and the video id.
     */
    public static void sendDiagnosisApiError(String videoId) {
        if (BaseAppDataProxy.getInstance().isVideoDiagnosisEnabled()) {
            JSONObject postObj = new JSONObject();
            try {
                postObj.put(SUBTYPE_NAME, SUBTYPE_ERROR_API);
                postObj.put("videoId", videoId);
            } catch (Throwable tr) {
            }
            if (postObj != null) {
                MonitorToutiao.monitorLogSend(TYPE_VIDEO_DIAGNOSIS, postObj);
                Logger.d(postObj.toString());
            }
        }
    }

    /**
     * Like the player report, but without any network fetch: it sends the id, the statistics and
     * the drained player log.
     */
    public static void sendDiagnosisNoResponseError(String videoId, JSONObject statisticsObj) {
        if (BaseAppDataProxy.getInstance().isVideoDiagnosisEnabled()) {
            JSONObject postObj = new JSONObject();
            try {
                postObj.put(SUBTYPE_NAME, SUBTYPE_ERROR_NO_RESPONSE);
                if (!TextUtils.isEmpty(videoId)) {
                    postObj.put("videoId", videoId);
                }
                if (statisticsObj != null) {
                    postObj.put("statisticsObj", statisticsObj);
                }
                String playLog = mergeLog();
                if (!TextUtils.isEmpty(playLog)) {
                    postObj.put("playerlog", playLog);
                }
            } catch (Throwable tr) {
            }
            if (postObj != null) {
                MonitorToutiao.monitorLogSend(TYPE_VIDEO_DIAGNOSIS, postObj);
                Logger.d(postObj.toString());
            }
        }
    }

    public static void pushLog(String playLog) {
        if (BaseAppDataProxy.getInstance().isVideoDiagnosisEnabled()) {
            if (!TextUtils.isEmpty(playLog)) {
                // The oldest entry is dropped only once more than 10 are stored, so the list peaks
                // at 11: at 11 entries one is removed and then one is added.
                if (mLogList.size() > 10) {
                    mLogList.remove(0);
                }
                // Each line is prefixed with the current epoch milliseconds and a space.
                String sysTime = System.currentTimeMillis() + " ";
                mLogList.add(sysTime + playLog);
            }
        }
    }


    /**
     * Appends a newline after each buffered line, then clears the buffer; when nothing is buffered
     * it returns an empty string, which callers treat as having no player log.
     */
    private static String mergeLog() {
        if (mLogList.size() == 0) {
            return "";
        }
        StringBuffer logbuffer = new StringBuffer();
        for (int i = 0; i < mLogList.size(); i++) {
            logbuffer.append(mLogList.get(i) + "\n");
        }
        mLogList.clear();
        return logbuffer.toString();
    }
}

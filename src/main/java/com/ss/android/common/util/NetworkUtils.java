/*
 * Answers network-state queries from ConnectivityManager and TelephonyManager, and performs
 * blocking GETs, multipart POSTs and file downloads over HttpURLConnection. Every request goes
 * through openConnection, which sets 15 s timeouts and asks for gzip. Every response passes
 * checkStatus and then openBody, which unwraps gzip. readText gathers text under the maxLength cap
 * and decodes it with charsetOf, which reuses parseContentType. Uploads frame a stream in a
 * fixed-length multipart body. Downloads stream into a temp file renamed on success, and setHolder
 * lets another thread disconnect a running request.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.ByteArrayBuffer;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.http.legacy.Header;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Network state through ConnectivityManager, and plain HTTP calls through HttpURLConnection.
 * A maxLength of 0 or less means no limit on the answer's size.
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * Both are in milliseconds. The read timeout bounds each blocking read, not the whole
     * transfer, so a slow but steady download can run longer than 15 s.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    /**
     * The size of each read chunk, and the starting capacity of the text buffer in readText.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    // Identity of the app sent as the common query parameters.
    private static final String COMMON_AID = "36";
    private static final String COMMON_APP = "automobile";

    /**
     * getValue's codes equal the ordinals in the current order; inserting a constant would shift
     * the ordinals but not these codes.
     */
    public enum NetworkType {
        NONE(0),
        MOBILE(1),
        MOBILE_2G(2),
        MOBILE_3G(3),
        WIFI(4),
        MOBILE_4G(5);

        private final int mValue;

        NetworkType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * A null context gives null. Any exception from the system service, such as a missing
     * network-state permission, is logged and also reads as no network, so callers see NONE rather
     * than a crash.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            Logger.w(TAG, "get active network failed: " + e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network can exist while it is still connecting; only a connected one counts.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        int type = info.getType();
        // Ethernet is unmetered like Wi-Fi.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.WIFI;
        }
        // Any other connected transport type is reported as the generic MOBILE rather than NONE.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        // The subtype decides the generation: TYPE_MOBILE with NETWORK_TYPE_HSPAP gives MOBILE_3G,
        // and with NETWORK_TYPE_LTE gives MOBILE_4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                // 5G counts as the fastest mobile type known here.
                return NetworkType.MOBILE_4G;
            // Unknown or unlisted subtypes, NETWORK_TYPE_UNKNOWN included, fall back to MOBILE.
            default:
                return NetworkType.MOBILE;
        }
    }

    /**
     * Short name of the access type for statistics: "wifi", "2g", "3g", "4g", "mobile" or "none".
     */
    public static String getNetworkAccessType(NetworkType type) {
        if (type == null) {
            return "none";
        }
        switch (type) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            // NONE lands here, as would any constant not listed.
            default:
                return "none";
        }
    }

    public static String getNetworkAccessType(Context context) {
        return getNetworkAccessType(getNetworkType(context));
    }

    /**
     * MCC+MNC of the current mobile operator, or "" when unknown.
     */
    public static String getNetworkOperatorCode(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager, a null operator or any exception all give "", so callers never see
            // null.
            String code = tm != null ? tm.getNetworkOperator() : null;
            return code != null ? code : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void setTimeout(HttpURLConnection conn) {
        if (conn != null) {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
        }
    }

    /**
     * Splits "text/html; charset=utf-8" into ("text/html", "utf-8"); the charset is null when
     * absent. Returns null for an empty value.
     */
    public static Pair<String, String> parseContentType(String contentType) {
        if (StringUtils.isEmpty(contentType)) {
            return null;
        }
        // For text/html; Charset="UTF-8" the parts are text/html and Charset="UTF-8". The prefix
        // test ignores case, the value keeps its case and the quotes come off, giving
        // ("text/html", "UTF-8").
        String[] parts = contentType.split(";");
        String mimeType = parts[0].trim();
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            if (param.toLowerCase().startsWith("charset=")) {
                charset = param.substring("charset=".length()).trim();
                // The length check keeps a lone quote, which both starts and ends with a quote,
                // from reaching substring(1, 0), which would throw.
                if (charset.length() >= 2 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                // Only the first charset parameter is used.
                break;
            }
        }
        // An empty value such as a bare "charset=" becomes null, and charsetOf then uses UTF-8.
        return new Pair<String, String>(mimeType, StringUtils.isEmpty(charset) ? null : charset);
    }

    /**
     * Appends the app's common query parameters (aid, app, device_platform); API calls also get
     * the OS version and API level.
     */
    public static String addCommonParams(String url, boolean isApi) {
        if (StringUtils.isEmpty(url)) {
            // A null or empty url comes back unchanged, with no parameters added.
            return url;
        }
        UrlBuilder builder = new UrlBuilder(url);
        builder.addParam("aid", COMMON_AID);
        builder.addParam("app", COMMON_APP);
        builder.addParam("device_platform", "android");
        if (isApi) {
            builder.addParam("os_version", Build.VERSION.RELEASE);
            // os_version is the release string, such as 8.1.0, and os_api is the integer API
            // level.
            builder.addParam("os_api", Build.VERSION.SDK_INT);
        }
        return builder.build();
    }

    /**
     * GETs the url and returns the body as text. Throws HttpResponseException for a non-2xx
     * status and IOException when the body is longer than maxLength.
     */
    public static String executeGet(int maxLength, String url, boolean addCommonParams, boolean isApi)
            throws IOException {
        if (StringUtils.isEmpty(url)) {
            throw new IOException("empty url");
        }
        if (addCommonParams) {
            // Added before the connection opens, so the parameters are part of the request url.
            url = addCommonParams(url, isApi);
        }
        HttpURLConnection conn = openConnection(url);
        try {
            if (isApi) {
                // Set before readText, because its status check sends the request and the request
                // properties cannot change after that.
                conn.setRequestProperty("Accept", "application/json");
            }
            return readText(conn, maxLength);
        } finally {
            // Runs even when readText throws, so the connection is released after a status or size
            // failure too.
            conn.disconnect();
        }
    }

    public static String postFile(int maxLength, String url, String name, String filePath) throws IOException {
        // Sends no extra fields and has no abort slot.
        return postFile(maxLength, url, name, filePath, null, null);
    }

    /**
     * POSTs the file as multipart/form-data under the field name, with params as extra fields.
     * holder[0], when given, can abort the upload.
     */
    public static String postFile(int maxLength, String url, String name, String filePath,
                                  Map<String, String> params, IRequestHolder[] holder) throws IOException {
        if (StringUtils.isEmpty(filePath)) {
            throw new IOException("empty file path");
        }
        File file = new File(filePath);
        // isFile rejects directories and missing paths before any connection is opened.
        if (!file.isFile()) {
            throw new IOException("no such file: " + filePath);
        }
        InputStream in = new FileInputStream(file);
        try {
            // file.length() becomes the file part's declared size, which the fixed-length upload
            // counts against.
            return postMultipart(maxLength, url, name, file.getName(), in, file.length(), params, holder, null);
        } finally {
            // Closed here whatever postMultipart did, since postMultipart never closes the data
            // stream it is given.
            in.close();
        }
    }

    /**
     * POSTs data as a multipart/form-data file field with the given extra request headers.
     */
    public static String postData(int maxLength, String url, String name, byte[] data, String fileName,
                                  Map<String, String> params, IRequestHolder[] holder, Header[] headers)
            throws IOException {
        // Null data sends an empty file part of length 0.
        byte[] body = data != null ? data : new byte[0];
        return postMultipart(maxLength, url, name, fileName, new ByteArrayInputStream(body), body.length,
                params, holder, headers);
    }

    /**
     * Downloads url into dir/name (or altDir/name when dir cannot be created), going through a
     * ".tmp" file. Progress goes to publisher under publishKey; a canceled taskInfo or an aborted
     * holder stops the download and returns false. outPath[0] receives the saved file's path.
     */
    public static boolean downloadFile(int maxLength, String url, String dir, String altDir, String name,
                                       IDownloadPublisher<String> publisher, String publishKey,
                                       TaskInfo taskInfo, List<Header> headers, String[] outPath,
                                       IRequestHolder[] holder) throws IOException {
        // The full form with no byte counters.
        return downloadFile(maxLength, url, dir, altDir, name, publisher, publishKey, taskInfo, headers,
                outPath, holder, null);
    }

    /**
     * As above; before each progress report, bytes[0] receives the bytes written so far and
     * bytes[1] the file's length.
     */
    public static boolean downloadFile(int maxLength, String url, String dir, String altDir, String name,
                                       IDownloadPublisher<String> publisher, String publishKey,
                                       TaskInfo taskInfo, List<Header> headers, String[] outPath,
                                       IRequestHolder[] holder, long[] bytes) throws IOException {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(name)) {
            throw new IOException("empty url or file name");
        }
        // The fallback directory is tried only when dir is empty, cannot be created or is not
        // writable.
        File folder = prepareDir(dir);
        if (folder == null) {
            folder = prepareDir(altDir);
        }
        if (folder == null) {
            throw new IOException("no writable directory: " + dir + ", " + altDir);
        }
        // A task canceled before the start returns false with no network access and no file
        // change.
        if (taskInfo != null && taskInfo.isCanceled()) {
            return false;
        }

        File target = new File(folder, name);
        // Writing goes to name.tmp, so an interrupted download never leaves a partial file under
        // the final name.
        File tmp = new File(folder, name + ".tmp");
        final HttpURLConnection conn = openConnection(url);
        // The abort slot is filled before the request is sent, so the caller can cut off even the
        // connect and the wait for the status.
        setHolder(holder, conn);
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            // Headers must be set before checkStatus, because getResponseCode sends the request.
            addHeaders(conn, headers);
            checkStatus(conn);
            // getContentLength is -1 when the server gives no length; then this early check is
            // skipped and only the running count below enforces maxLength.
            long total = conn.getContentLength();
            if (maxLength > 0 && total > maxLength) {
                throw new IOException("file larger than " + maxLength + " bytes: " + total);
            }
            in = openBody(conn);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[BUFFER_SIZE];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                // Cancellation is checked once per chunk. Returning here leaves complete false, so
                // finally removes the partial .tmp file.
                if (taskInfo != null && taskInfo.isCanceled()) {
                    return false;
                }
                out.write(buf, 0, n);
                done += n;
                if (maxLength > 0 && done > maxLength) {
                    throw new IOException("file larger than " + maxLength + " bytes");
                }
                // With no known length (total -1 or 0), no percentages go out until the final 100.
                if (publisher != null && total > 0) {
                    // Computed in long so that done * 100 cannot overflow on large files; e.g.
                    // 4096 of 10000 bytes gives 40. Reporting only on a change limits the reports
                    // to about 101, whatever the chunk count.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        if (bytes != null) {
                            bytes[0] = done;
                            bytes[1] = total;
                        }
                        publisher.publishProgress(percent, publishKey);
                    }
                }
            }
            // Closed before the rename so every byte is flushed and the handle released; nulling
            // it keeps finally from closing it a second time.
            out.close();
            out = null;
            // File.renameTo may fail when the target exists, so an older file is deleted first and
            // the download replaces it.
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp + " to " + target);
            }
            // Set only after the rename, so finally leaves the files alone on success.
            complete = true;
            if (outPath != null && outPath.length > 0) {
                outPath[0] = target.getAbsolutePath();
            }
            if (publisher != null) {
                publisher.publishProgress(100, publishKey);
            }
            return true;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            // After a failure, a cancel or an exception, the partial temp file is removed.
            if (!complete) {
                tmp.delete();
            }
            conn.disconnect();
        }
    }

    /**
     * Returns a directory that exists and can be written, creating missing parents. It returns
     * null for an empty path or when either step fails.
     */
    private static File prepareDir(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder.canWrite() ? folder : null;
    }

    private static String postMultipart(int maxLength, String url, String name, String fileName,
                                        InputStream data, long dataLength, Map<String, String> params,
                                        IRequestHolder[] holder, Header[] headers) throws IOException {
        if (StringUtils.isEmpty(url)) {
            throw new IOException("empty url");
        }
        // The time-based boundary marks where the parts meet, so it must not occur inside any
        // field value or in the file bytes.
        String boundary = "----LiveChatBoundary" + System.currentTimeMillis();
        Charset utf8 = Charset.forName("UTF-8");

        // Everything before the file bytes is built up front so its exact byte length is known.
        // For params {a=1} it holds a form-data part for a, then the file part's headers and a
        // blank line.
        StringBuilder head = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                // A null value is sent as an empty field.
                head.append(entry.getValue() != null ? entry.getValue() : "").append("\r\n");
            }
        }
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(name != null ? name : "file").append("\"");
        head.append("; filename=\"").append(fileName != null ? fileName : "file").append("\"\r\n");
        head.append("Content-Type: application/octet-stream\r\n\r\n");
        // Lengths come from the UTF-8 bytes, not from the string, because a non-ASCII character
        // takes more than one byte.
        byte[] headBytes = head.toString().getBytes(utf8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(utf8);

        HttpURLConnection conn = openConnection(url);
        setHolder(holder, conn);
        try {
            // Output mode, method and headers must all be set before getOutputStream, which
            // commits the request line and headers.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            addHeaders(conn, headers);
            // Set after the caller's headers, so a caller-supplied Content-Type cannot replace the
            // multipart type and its boundary.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length streaming sends the body without buffering it, but the total must match
            // exactly: head, plus dataLength bytes of data, plus tail, e.g. 120 + 5000 + 40 =
            // 5160.
            conn.setFixedLengthStreamingMode(headBytes.length + dataLength + tailBytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(headBytes);
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                while ((n = data.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.write(tailBytes);
            } finally {
                out.close();
            }
            // The response is read only after the body stream is closed; readText checks the
            // status and applies maxLength.
            return readText(conn, maxLength);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setTimeout(conn);
        // With gzip requested by hand, HttpURLConnection passes the body through still compressed,
        // which is why openBody unwraps it.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        return conn;
    }

    private static void setHolder(IRequestHolder[] holder, final HttpURLConnection conn) {
        if (holder != null && holder.length > 0) {
            // holder[0] is overwritten with an abort that disconnects this connection, callable
            // from another thread while a read or write is blocked.
            holder[0] = new IRequestHolder() {
                @Override
                public void abort() {
                    conn.disconnect();
                }
            };
        }
    }

    private static void addHeaders(HttpURLConnection conn, Iterable<Header> headers) {
        if (headers != null) {
            for (Header h : headers) {
                if (h != null && h.getName() != null) {
                    // setRequestProperty replaces any earlier value, so among duplicate names the
                    // last header wins; null headers and null names are skipped.
                    conn.setRequestProperty(h.getName(), h.getValue());
                }
            }
        }
    }

    private static void addHeaders(HttpURLConnection conn, Header[] headers) {
        if (headers != null) {
            addHeaders(conn, Arrays.asList(headers));
        }
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request if it has not gone yet. Any status outside 200-299
        // fails, including a redirect that HttpURLConnection did not follow.
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new HttpResponseException(status, conn.getResponseMessage());
        }
    }

    private static InputStream openBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        // Content-Encoding is compared without regard to case; any other encoding is returned as
        // it is.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * Checks the status, then reads the body (at most maxLength bytes) and decodes it with the
     * charset of its content type, UTF-8 by default.
     */
    private static String readText(HttpURLConnection conn, int maxLength) throws IOException {
        checkStatus(conn);
        // A declared length of -1 means unknown and skips this check.
        int declared = conn.getContentLength();
        if (maxLength > 0 && declared > maxLength) {
            throw new IOException("response larger than " + maxLength + " bytes: " + declared);
        }
        InputStream in = openBody(conn);
        try {
            ByteArrayBuffer buf = new ByteArrayBuffer(BUFFER_SIZE);
            byte[] tmp = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(tmp)) > 0) {
                buf.append(tmp, 0, n);
                // Checked after each append, so up to maxLength + 8191 bytes can be buffered
                // before it fails; e.g. with maxLength 1024, a 2000-byte body fails after its
                // first chunk.
                if (maxLength > 0 && buf.length() > maxLength) {
                    throw new IOException("response larger than " + maxLength + " bytes");
                }
            }
            // Decoding waits until the whole body is in memory, so a multi-byte character split
            // across two chunks still decodes correctly.
            return new String(buf.toByteArray(), charsetOf(conn.getContentType()));
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Delegates to parseContentType; a missing, illegal or unsupported charset name all give
     * UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        Pair<String, String> type = parseContentType(contentType);
        if (type != null && type.second != null) {
            try {
                return Charset.forName(type.second);
            } catch (Exception e) {
                // unknown charset name, fall back to UTF-8
            }
        }
        return Charset.forName("UTF-8");
    }

    /**
     * Close errors are dropped so that, in a finally block, they never replace an exception
     * already being thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Performs the plug-in's HTTP requests with one shared OkHttp client that has 15-second connect,
 * read and write timeouts. The text methods build a request and hand it to executeForText, which
 * checks the status, decodes the body by the answer's charset and applies the size limit.
 * executeRequestForGetPost returns raw bytes, copies the response headers and lets the caller
 * cancel the call. Every call blocks the calling thread until the answer is read, and it always
 * closes the response.
 */
package com.ss.android.proxy;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.common.http.IRequestHolder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Stands for the host app's network service, which does the plug-in's HTTP requests in the host.
 * Here it is this project's own class and does the requests itself through OkHttp (the JVM's proxy
 * settings apply). A maxLength of 0 or less means no limit on the answer's size; a non-2xx answer
 * throws HttpResponseException.
 */
public class NetworkUtilsProxy {

    private static final int TIMEOUT_SECONDS = 15;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile, so that the double-checked locking in getInstance hands other threads a fully
     * built client.
     */
    private static volatile NetworkUtilsProxy sInstance;

    /**
     * One client for all calls lets OkHttp reuse its connections and threads.
     */
    private final OkHttpClient mClient;

    public static NetworkUtilsProxy getInstance() {
        if (sInstance == null) {
            synchronized (NetworkUtilsProxy.class) {
                if (sInstance == null) {
                    sInstance = new NetworkUtilsProxy();
                }
            }
        }
        return sInstance;
    }

    private NetworkUtilsProxy() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public String executeGet(int maxLength, String url) throws IOException {
        return executeGet(maxLength, url, false, false);
    }

    /**
     * GETs url; addCommonParams appends the app's common query parameters, isApi marks a call to
     * the app's own API (more parameters, JSON expected).
     */
    public String executeGet(int maxLength, String url, boolean addCommonParams, boolean isApi)
            throws IOException {
        if (addCommonParams) {
            // The parameters are added before the request is built, so they are part of the URL
            // that is sent.
            url = NetworkUtils.addCommonParams(url, isApi);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (isApi) {
            builder.header("Accept", "application/json");
        }
        return executeForText(builder.build(), maxLength);
    }

    /**
     * POSTs params as an application/x-www-form-urlencoded form.
     */
    public String executePost(int maxLength, String url, List<BasicNameValuePair> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder(UTF_8);
        if (params != null) {
            for (BasicNameValuePair pair : params) {
                // A null value is sent as an empty field, and a null list posts an empty form.
                form.add(pair.getName(), pair.getValue() != null ? pair.getValue() : "");
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return executeForText(request, maxLength);
    }

    /**
     * GETs url, or POSTs postData when it is not null (typed by a "Content-Type" entry of
     * requestHeaders). The answer's headers are put into responseHeaders when given, and holder[0]
     * can abort the call. Returns the raw body.
     */
    public byte[] executeRequestForGetPost(String url, byte[] postData, Map<String, String> requestHeaders,
                                           Map<String, String> responseHeaders, IRequestHolder[] holder)
            throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = null;
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // Entries with a null key or value are skipped instead of being sent.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
                // header replaces any earlier value of the same name, so a name given twice in
                // different case keeps only one value.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        if (postData != null) {
            // Without a Content-Type entry the body is sent as application/octet-stream; a null
            // postData means a GET even when a Content-Type was given.
            MediaType type = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
            builder.post(RequestBody.create(type, postData));
        }

        final Call call = mClient.newCall(builder.build());
        // The abort handle is in place before execute, so another thread can cancel the call while
        // it blocks; the blocked execute then throws an IOException.
        if (holder != null && holder.length > 0) {
            holder[0] = new IRequestHolder() {
                @Override
                public void abort() {
                    call.cancel();
                }
            };
        }
        Response response = call.execute();
        try {
            checkStatus(response);
            if (responseHeaders != null) {
                for (String name : response.headers().names()) {
                    // A name that the answer repeats keeps only one value here.
                    responseHeaders.put(name, response.header(name));
                }
            }
            // -1 means the raw body has no size limit.
            return readBody(response.body(), -1);
        } finally {
            response.close();
        }
    }

    private String executeForText(Request request, int maxLength) throws IOException {
        Response response = mClient.newCall(request).execute();
        try {
            checkStatus(response);
            ResponseBody body = response.body();
            MediaType type = body != null ? body.contentType() : null;
            // The charset comes from the answer's Content-Type and falls back to UTF-8 when it
            // names none.
            Charset charset = type != null ? type.charset(UTF_8) : UTF_8;
            return new String(readBody(body, maxLength), charset);
        } finally {
            // The finally block closes the response even when checkStatus or the size limit
            // throws, which releases the connection.
            response.close();
        }
    }

    private static void checkStatus(Response response) throws HttpResponseException {
        // Any code outside 200 to 299 throws with its code and message, so callers never get an
        // error page's body as text.
        if (!response.isSuccessful()) {
            throw new HttpResponseException(response.code(), response.message());
        }
    }

    private static byte[] readBody(ResponseBody body, int maxLength) throws IOException {
        if (body == null) {
            // A missing body reads as zero bytes.
            return new byte[0];
        }
        BufferedSource source = body.source();
        // request() buffers up to the given count and tells whether that many bytes exist.
        if (maxLength > 0 && source.request(maxLength + 1L)) {
            // Asking for one byte more than the limit lets a body of exactly maxLength bytes
            // through: with maxLength 1024, 1024 bytes are read and 1025 throw.
            throw new IOException("response larger than " + maxLength + " bytes");
        }
        return source.readByteArray();
    }
}

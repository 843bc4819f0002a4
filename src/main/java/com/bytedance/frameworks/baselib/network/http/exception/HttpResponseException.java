/*
 * IOException that carries an HTTP status for callers to inspect.
 */
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

/**
 * Thrown when a server answers with a status outside 2xx; carries that status.
 */
public class HttpResponseException extends IOException {

    private final int mStatusCode;

    public HttpResponseException(int statusCode, String message) {
        // 404 with "Not Found" reads "HTTP 404 Not Found"; a null message gives just "HTTP 404".
        super("HTTP " + statusCode + (message != null ? " " + message : ""));
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

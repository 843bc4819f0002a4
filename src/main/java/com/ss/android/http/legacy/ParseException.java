/*
 * Unchecked exception, so callers of getElements need not catch it.
 */
package com.ss.android.http.legacy;

/**
 * Thrown when a header value cannot be parsed.
 */
public class ParseException extends RuntimeException {

    public ParseException(String message) {
        super(message);
    }
}

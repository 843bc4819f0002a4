/*
 * Joins name/value pairs into one form-encoded query string, encoding each name and each value
 * with URLEncoder.
 */
package com.ss.android.http.legacy.client.utils;

import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds application/x-www-form-urlencoded strings.
 */
public class URLEncodedUtils {

    /**
     * Returns "a=1&b=x+y" for the given pairs, each name and value encoded in the given charset;
     * a null value gives "name=".
     */
    public static String format(List<? extends BasicNameValuePair> parameters, String encoding) {
        StringBuilder result = new StringBuilder();
        for (BasicNameValuePair parameter : parameters) {
            // Every pair appends at least '=', so after the first pair the builder is never empty
            // and each later pair gets its '&', even when a name is empty.
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(parameter.getName(), encoding));
            result.append('=');
            if (parameter.getValue() != null) {
                result.append(encode(parameter.getValue(), encoding));
            }
        }
        return result.toString();
    }

    private static String encode(String content, String encoding) {
        try {
            // A null encoding means UTF-8; an unknown charset name becomes an
            // IllegalArgumentException wrapping the cause.
            return URLEncoder.encode(content, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

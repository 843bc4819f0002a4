/*
 * Immutable name/value pair read by URLEncodedUtils.format; the name must be non-null, and a null
 * value encodes as "name=".
 */
package com.ss.android.http.legacy.message;

/**
 * A name/value pair, used for query and form parameters.
 */
public class BasicNameValuePair {

    private final String mName;
    private final String mValue;

    public BasicNameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}

/*
 * Name and optional value of one element, as BasicHeader.getElements produces it.
 */
package com.ss.android.http.legacy;

/**
 * One comma-separated element of a header value, such as "gzip" or "max-age=60".
 */
public interface HeaderElement {

    String getName();

    String getValue();
}

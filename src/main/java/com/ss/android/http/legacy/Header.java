/*
 * Declares the header contract that BasicHeader implements; getElements may throw ParseException.
 */
package com.ss.android.http.legacy;

/**
 * An HTTP header: a name, its value, and the value split into elements.
 */
public interface Header {

    String getName();

    String getValue();

    HeaderElement[] getElements() throws ParseException;
}

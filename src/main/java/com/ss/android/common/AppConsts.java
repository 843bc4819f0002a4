package com.ss.android.common;

/**
 * App-wide constants.
 */
public class AppConsts {

    /** Referer sent with web pages the app loads itself. */
    public static final String http_refer = "http://app.host.example/";
}

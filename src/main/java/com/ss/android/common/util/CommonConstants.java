/*
 * Holds the base hosts for four API groups and helpers that prepend a host to a path. It also has
 * three location endpoints built from one of those hosts, plus integer codes for handler messages
 * and for operation errors.
 */
package com.ss.android.common.util;

public class CommonConstants {

    public static final String API_URL_PREFIX_I = "http://ib.host.example";
    public static final String API_URL_PREFIX_SI = "https://security.host.example";
    public static final String API_URL_PREFIX_SRV = "http://ichannel.host.example";
    public static final String API_URL_PREFIX_API = "http://isub.host.example";

    /**
     * The host is a compile-time constant, so these three fields are the full host plus path when
     * the class initializes.
     */
    public static final String LOCATION_UPLOAD_URL = i("/location/suloin/");
    public static final String USER_CITY_UPLOAD_URL = i("/location/suusci/");
    public static final String USER_CITY_CANCEL_URL = i("/location/cancel/");

    /**
     * Plain concatenation inserts no separator, so the path must start with a slash, as the
     * location paths above do.
     */
    public static String i(String baseUrl) {
        return API_URL_PREFIX_I + baseUrl;
    }

    /**
     * si and api are protected, so only subclasses and code in this package can call them.
     */
    protected static String si(String baseUrl) {
        return API_URL_PREFIX_SI + baseUrl;
    }

    protected static String api(String baseUrl) {
        return API_URL_PREFIX_API + baseUrl;
    }

    public static String srv(String baseUrl) {
        return API_URL_PREFIX_SRV + baseUrl;
    }

    /**
     * MSG_OK and MSG_ERROR are generic results; the specific message codes sit in the 10001 to
     * 10012 range, well clear of them.
     */
    public static final int MSG_OK = 10;
    public static final int MSG_ERROR = 11;

    public static final int MSG_POST_FEEDBACK_OK = 10001;
    public static final int MSG_POST_FEEDBACK_ERROR = 10002;
    public static final int MSG_APP_ALERT_OK = 10003;
    public static final int MSG_APP_ALERT_ERROR = 10004;
    public static final int MSG_SEND_SETTING_OK = 10005;
    public static final int MSG_SEND_SETTING_ERROR = 10006;
    public static final int MSG_COMPRESS_OK = 10007;
    public static final int MSG_GET_SETTING_OK = 10008;
    public static final int MSG_GET_SETTING_ERROR = 10009;
    public static final int MSG_SAVE_MESSAGEID_NOW = 10010;
    public static final int MSG_BLOCK_WEBVIEW_NETWORK = 10011;
    public static final int MSG_QUERY_NETWORK = 10012;

    /**
     * The operation error codes run from 12 to 23, continuing right after MSG_OK (10) and
     * MSG_ERROR (11), so the two groups never share a value.
     */
    public static final int OP_ERROR_NO_CONNECTION = 12;
    public static final int OP_ERROR_CONNECT_TIMEOUT = 13;
    public static final int OP_ERROR_NETWORK_TIMEOUT = 14;
    public static final int OP_ERROR_NETWORK_ERROR = 15;
    public static final int OP_ERROR_SERVER_ERROR = 16;
    public static final int OP_ERROR_API_ERROR = 17;
    public static final int OP_ERROR_UNKNOWN = 18;
    public static final int OP_ERROR_SERVICE_UNAVAILABLE = 19;
    public static final int OP_ERROR_RESPONSE_LENGTH_EXCEED = 20;
    public static final int OP_ERROR_SSL = 21;
    public static final int OP_ERROR_INTERUPTED = 22;
    public static final int OP_ERROR_HIJACK_DATA = 23;
}

/*
 * Holds user-data key names, a comment length limit and an app id kept in a static field that
 * setAppId writes and getAppId reads.
 */
package com.ss.android.account.model;

public class SpipeCore {
    static final String TAG = "Spipe";

    public final static String KEY_POST_COUNT = "post_count";
    public final static String KEY_USER_LABEL = "user_label";
    public final static String KEY_USER_DATA = "user_data";
    public final static String LABEL_MORE = "label_more";
    public final static String LABEL_BUTTON = "label_button";

    public final static int MAX_COMMENT_LENGTH = 400;

    /**
     * Null until setAppId runs; each call overwrites the previous value.
     */
    private static String mAppId;

    public static void setAppId(String appId) {
        mAppId = appId;
    }

    public static String getAppId() {
        return mAppId;
    }
}

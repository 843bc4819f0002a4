/*
 * Keeps the signed-in account as an in-memory copy of a private SharedPreferences file. Every
 * getter first calls load, which reads all four fields once and then serves them until invalidate
 * clears the loaded flag. While no application context exists, load leaves the fields as they are
 * and returns false, so isLogin answers false.
 */
package com.ss.android.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.app.AbsApplication;

/**
 * Stands in for the host's session data (the signed-in user). Sign-in is the host's service; here
 * the account that AccountManagerProxy signs in is kept in SharedPreferences and read back from
 * there.
 */
public class SpipeDataProxy {
    /**
     * Package-visible, so other classes in this package can use the same file and keys that load
     * reads.
     */
    static final String PREFS_NAME = "account_proxy";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_USER_NAME = "user_name";
    static final String KEY_AVATAR_URL = "avatar_url";
    static final String KEY_PLATFORMS = "platforms";

    private static final SpipeDataProxy sInstance = new SpipeDataProxy();

    private boolean mLoaded;
    private long mUserId;
    private String mUserName = "";
    private String mAvatarUrl = "";
    private String mPlatforms = "";

    public static SpipeDataProxy getInstance() {
        return sInstance;
    }

    public boolean isLogin() {
        // Signed in only when the preferences could be read and the stored id is positive. An id
        // of 0, the default when user_id was never stored, counts as signed out.
        return load() && mUserId > 0;
    }

    public long getUserId() {
        load();
        return mUserId;
    }

    public String getUserName() {
        load();
        return mUserName;
    }

    public String getAvatarUrl() {
        load();
        return mAvatarUrl;
    }

    /**
     * Comma-separated names of the platforms the account is bound to, e.g. "mobile".
     */
    synchronized String getPlatforms() {
        load();
        return mPlatforms;
    }

    /**
     * Reads the account again from SharedPreferences on the next access.
     */
    synchronized void invalidate() {
        mLoaded = false;
    }

    static SharedPreferences getPrefs() {
        Context context = AbsApplication.getAppContext();
        // Null until the application context is set, and load treats null as nothing read yet.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private synchronized boolean load() {
        if (!mLoaded) {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                // mLoaded stays false, so the next access tries again once a context exists. Until
                // then the getters return whatever the fields hold, which is 0 and empty strings
                // at first.
                return false;
            }
            mUserId = prefs.getLong(KEY_USER_ID, 0);
            mUserName = prefs.getString(KEY_USER_NAME, "");
            mAvatarUrl = prefs.getString(KEY_AVATAR_URL, "");
            mPlatforms = prefs.getString(KEY_PLATFORMS, "");
            // Set only after all four fields are read, so the values stay cached until invalidate.
            mLoaded = true;
        }
        return true;
    }
}

/*
 * Signs a user in locally and answers account questions from the data SpipeDataProxy loads.
 * loginWithMobile writes a new id, a name, an empty avatar and the mobile platform to the shared
 * preferences, then asks SpipeDataProxy to reload. Every query method reads SpipeDataProxy, so its
 * answers change only after that reload.
 */
package com.ss.android.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Arrays;
import java.util.Random;

/**
 * Stands in for the host's account manager (sign-in pages and the user's bound platforms). The
 * host's sign-in is not here: loginWithMobile signs a local account in at once and keeps it in
 * SharedPreferences, where SpipeDataProxy reads it.
 */
public class AccountManagerProxy {
    private static final String TAG = "AccountManagerProxy";
    private static final String PLATFORM_MOBILE = "mobile";
    private static final AccountManagerProxy sInstance = new AccountManagerProxy();

    public static AccountManagerProxy instance() {
        return sInstance;
    }

    /**
     * Signs in a local mobile account unless one is signed in already; extras and requestCode
     * belong to the host's sign-in page and are not used.
     */
    public void loginWithMobile(Context context, Bundle extras, int requestCode) {
        SpipeDataProxy data = SpipeDataProxy.getInstance();
        SharedPreferences prefs = SpipeDataProxy.getPrefs();
        // Returning early when already signed in means a second call keeps the first account.
        // Nothing happens either while the preferences are not available yet.
        if (data.isLogin() || prefs == null) {
            return;
        }
        // a positive id in the range the server uses for users
        long userId = 1000000000L + new Random().nextInt(Integer.MAX_VALUE);
        // With nextInt's range the id lies between 1000000000 and 3147483646, and the name ends in
        // its last four digits: id 1000012345 gives mobile_user_2345.
        String userName = "mobile_user_" + (userId % 10000);
        // commit returns only after the write, so the values are stored before invalidate asks
        // SpipeDataProxy to reload on the next line.
        prefs.edit()
                .putLong(SpipeDataProxy.KEY_USER_ID, userId)
                .putString(SpipeDataProxy.KEY_USER_NAME, userName)
                .putString(SpipeDataProxy.KEY_AVATAR_URL, "")
                .putString(SpipeDataProxy.KEY_PLATFORMS, PLATFORM_MOBILE)
                .commit();
        data.invalidate();
        Logger.i(TAG, "signed in local account " + userId + " (" + userName + ")");
    }

    /**
     * Reloads the account from SharedPreferences.
     */
    public void refreshUserInfo() {
        SpipeDataProxy.getInstance().invalidate();
    }

    public boolean isLogin() {
        return SpipeDataProxy.getInstance().isLogin();
    }

    public long getUserId() {
        return SpipeDataProxy.getInstance().getUserId();
    }

    public boolean hasPlatformBinded() {
        return isLogin() && !StringUtils.isEmpty(SpipeDataProxy.getInstance().getPlatforms());
    }

    public boolean isPlatformBinded(String platform) {
        if (!isLogin() || StringUtils.isEmpty(platform)) {
            return false;
        }
        // The platforms string is split on commas and each part is matched whole, so after
        // loginWithMobile only "mobile" counts as bound.
        return Arrays.asList(SpipeDataProxy.getInstance().getPlatforms().split(",")).contains(platform);
    }
}

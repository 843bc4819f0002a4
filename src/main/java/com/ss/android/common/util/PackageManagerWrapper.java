/*
 * Wraps a PackageManager so that asking for a package's declared content providers gives null
 * instead of an exception when the manager or name is null, the package is missing or the lookup
 * throws. Failures are logged only at debug level.
 */
package com.ss.android.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.bytedance.common.utility.Logger;

/**
 * PackageManager calls that answer null instead of throwing when a package is missing or the
 * package service fails.
 */
public class PackageManagerWrapper {
    private static final String TAG = "PackageManagerWrapper";

    private final PackageManager mPackageManager;

    public PackageManagerWrapper(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /**
     * The content providers the package declares, or null.
     */
    public ProviderInfo[] getProviderInfo(String packageName) {
        if (mPackageManager == null || packageName == null) {
            return null;
        }
        try {
            // GET_PROVIDERS makes the returned PackageInfo fill its providers array; without that
            // flag the array stays null.
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            return info != null ? info.providers : null;
        } catch (Exception e) {
            Logger.d(TAG, "no providers of " + packageName + ": " + e);
            return null;
        }
    }
}

/*
 * Reports the follow architecture number from a private preferences file. It returns 1 when there
 * is no application context yet or no stored value. Nothing in this class writes the value, so it
 * changes only through other writers of that file.
 */
package com.ss.android.proxy;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;

/**
 * Stands in for the host's follow ("concern") configuration. The architecture number is a host
 * setting kept in SharedPreferences.
 */
public class ConcernTypeConfigProxy {
    private static final String PREFS_NAME = "concern_type_config";
    private static final String KEY_ARCHITECTURE = "architecture";
    private static final int DEFAULT_ARCHITECTURE = 1;
    private static final ConcernTypeConfigProxy sInstance = new ConcernTypeConfigProxy();

    public static ConcernTypeConfigProxy getInstance() {
        return sInstance;
    }

    public int getArchitecture() {
        Context context = AbsApplication.getAppContext();
        if (context == null) {
            return DEFAULT_ARCHITECTURE;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_ARCHITECTURE, DEFAULT_ARCHITECTURE);
    }
}

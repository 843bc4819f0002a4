package com.qihoo360.replugin;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;

/**
 * Stand-in for the RePlugin plug-in framework's entry class. The module runs here as a plain app,
 * not as a plug-in inside a host, so its plug-in context is the application itself.
 */
public class RePlugin {

    public static Context getPluginContext() {
        return AbsApplication.getAppContext();
    }
}

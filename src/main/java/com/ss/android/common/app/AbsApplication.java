package com.ss.android.common.app;

import android.app.Application;
import android.content.Context;

/**
 * Base of the host's application class: it makes the running application reachable from code
 * that has no context of its own.
 */
public class AbsApplication extends Application {
    private static AbsApplication sApp;

    public static Context getAppContext() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }
}

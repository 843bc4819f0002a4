/*
 * Application base that stores itself in a static field on create. It then starts tracing, the
 * monitor and ANR watching in that order, and the monitor gets a header of app and device
 * identity.
 */
package com.ss.android.common.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.bytedance.article.common.anr.ANRMonitorManager;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.trace.TraceManager;
import com.ss.android.proxy.AppLogProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the host's application class: it makes the running application reachable from code
 * that has no context of its own, and starts the monitoring the modules report to.
 */
public class AbsApplication extends Application {
    private static AbsApplication sApp;

    public static Context getAppContext() {
        // Null until onCreate has run, since the field is set only there.
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any monitor starts, so code they run can already reach the context through
        // getAppContext.
        sApp = this;
        // The trace log comes first: the monitor hands its header on to it.
        TraceManager.initTraceLog(this);
        MonitorToutiao.init(this, getMonitorHeader());
        ANRMonitorManager.getInstance(this).startWatching();
    }

    /**
     * The app and device identity every monitor report carries.
     */
    private JSONObject getMonitorHeader() {
        JSONObject header = new JSONObject();
        try {
            // The device id is whatever the log proxy holds at this moment, because the header is
            // built once, during onCreate.
            header.put("device_id", AppLogProxy.getInstance().getServerDeviceId());
            header.put("package", getPackageName());
            try {
                // If the lookup of the app's own package fails, app_version and version_code are
                // left out and the rest of the header is still filled.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                header.put("app_version", info.versionName);
                header.put("version_code", info.versionCode);
            } catch (Exception e) {
                // a package that is not installed has no version
            }
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
        } catch (JSONException e) {
            // cannot happen with these values
        }
        return header;
    }
}

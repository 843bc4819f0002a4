package com.ss.android.livechat;

import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Host stand-in: on a device the system fills in where the app's code and native libraries lie,
 * and Fresco's SoLoader reads both. Robolectric leaves them empty, so this sets them to folders
 * under the build directory and then runs the real LiveChatApplication.
 */
public class HostApplication extends LiveChatApplication {
    @Override
    public void onCreate() {
        ApplicationInfo info = getApplicationInfo();
        File libDir = new File("target/host/lib");
        libDir.mkdirs();
        info.nativeLibraryDir = libDir.getAbsolutePath();
        info.sourceDir = new File("target/resources.ap_").getAbsolutePath();
        super.onCreate();
    }
}

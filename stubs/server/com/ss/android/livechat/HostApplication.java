package com.ss.android.livechat;

import android.content.pm.ApplicationInfo;

import com.ss.android.livechat.server.StandInServer;

import java.io.File;
import java.io.IOException;

/**
 * Host stand-in: on a device the system fills in where the app's code and native libraries lie,
 * and Fresco's SoLoader reads both. Robolectric leaves them empty, so this sets them to folders
 * under the build directory. The device's network is the stand-in server, which comes up before
 * the app's start reaches for its servers. Then the real LiveChatApplication runs.
 */
public class HostApplication extends LiveChatApplication {
    @Override
    public void onCreate() {
        ApplicationInfo info = getApplicationInfo();
        File libDir = new File("target/host/lib");
        libDir.mkdirs();
        info.nativeLibraryDir = libDir.getAbsolutePath();
        info.sourceDir = new File("target/resources.ap_").getAbsolutePath();
        try {
            StandInServer.get();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        super.onCreate();
    }
}

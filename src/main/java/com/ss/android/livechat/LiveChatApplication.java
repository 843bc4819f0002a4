/*
 * Application entry point that wires shared modules at process start and passes memory-trim
 * signals on to Fresco. attachBaseContext keeps the base context in a static field for
 * getContext(). onCreate then initializes the basic UI config, the share dialog module, Fresco
 * with the image adapter, AlertDialog's night-mode hook and the adapter debug monitor's upload
 * listener. onTrimMemory acts only in the main process.
 */
package com.ss.android.livechat;

import android.content.Context;

import com.facebook.common.memory.MemoryTrimType;
import com.ss.android.auto.sharedialog.DialogImpl;
import com.ss.android.auto.sharedialog.ShareDialogModule;
import com.ss.android.basicapi.ui.BasicConfig;
import com.ss.android.basicapi.ui.monitor.SimpleAdapterDebugMonitor;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.image.FrescoMemoryTrimmableRegistry;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.ImageDependAdapter;
import com.ss.android.image.ImageDependManager;
import com.ss.android.proxy.ShareProxy;
import com.ss.android.proxy.SimpleAdapterMonitorAutoProxy;
import com.ss.android.theme.ThemeConfig;

import okhttp3.OkHttpClient;

public class LiveChatApplication extends AbsApplication {
    /**
     * Set in attachBaseContext, so it is available before onCreate runs. It holds the base context
     * rather than the Application and stays null until then.
     */
    private static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BasicConfig.init(this);
        // Each DialogImpl callback is a one-line call on ShareProxy.getInstance(). Share
        // reporting, icon preloading and per-channel availability are all answered there.
        ShareDialogModule.init(this, new DialogImpl() {
            @Override
            public void onShareClickReport(int partnerId, String category) {
                ShareProxy.getInstance().onShareClickReport(partnerId, category);
            }

            @Override
            public void downloadImage(String url) {
                ShareProxy.getInstance().preloadShareIcon(url);
            }

            @Override
            public boolean isWXShareAvailable() {
                return ShareProxy.getInstance().isWXShareAvailable();
            }

            @Override
            public boolean supportShareToQQ() {
                return ShareProxy.getInstance().supportShareToQQ();
            }

            @Override
            public boolean supportShareToQzone() {
                return ShareProxy.getInstance().supportShareToQzone();
            }

            @Override
            public boolean supportShareToSinaWeibo() {
                return  ShareProxy.getInstance().supportShareToSinaWeibo();
            }
        });
        new OkHttpClient();
        FrescoUtils.initFrescoLib(this);
        ImageDependManager.inst().setImageDependAdapter(new ImageDependAdapter(this));
        // isToggled() queries ThemeConfig on every call, so a night-mode switch is seen without
        // registering again.
        AlertDialog.setNightMode(new AlertDialog.NightMode() {
            @Override
            public boolean isToggled() {
                return ThemeConfig.isNightModeToggled();
            }
        });
        initSimpleAdapter();
    }

    private void initSimpleAdapter(){
        // Forwards each adapter-monitor message to SimpleAdapterMonitorAutoProxy.
        SimpleAdapterDebugMonitor.setCustomLogUploadListener(new SimpleAdapterDebugMonitor.CustomEventUploadListener() {
            @Override
            public void uploadMsg(String msg) {
                SimpleAdapterMonitorAutoProxy.getInstance().monitorSimpleAdapter(msg);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // In other processes of the app, only the superclass handling runs.
        boolean isMainProcess = ToolUtils.isMainProcess(this);
        if(isMainProcess){
            // Only levels 5, 10 and 40 trigger a trim, each mapped to one Fresco trim type. For
            // example, level 40 trims as low memory with the app in the background, while a level
            // such as 20 does nothing beyond the superclass call.
            if (5 == level) {
                FrescoMemoryTrimmableRegistry.getInstance().trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            } else if(10 == level) {
                FrescoMemoryTrimmableRegistry.getInstance().trimMemory(MemoryTrimType.OnCloseToDalvikHeapLimit);
            }else if(40 == level) {
                FrescoMemoryTrimmableRegistry.getInstance().trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            }
        }
    }

    /**
     * Returns null if called before attachBaseContext.
     */
    public static Context getContext() {
        return mContext;
    }
}

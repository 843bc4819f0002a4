package com.ss.android.proxy;

import android.content.Context;
import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.image.FrescoUtils;

/**
 * The host's share service. The share SDKs belong to the host app; here a platform counts as
 * available when its app is installed, and click reports go to the log.
 */
public class ShareProxy {
    private static final String TAG = "ShareProxy";
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final ShareProxy sInstance = new ShareProxy();

    public static ShareProxy getInstance() {
        return sInstance;
    }

    public void onShareClickReport(int partnerId, String category) {
        Logger.i(TAG, "share click: partner " + partnerId + ", category " + category);
    }

    /**
     * Fetches the icon into Fresco's cache, so the share dialog shows it at once.
     */
    public void preloadShareIcon(String url) {
        if (!StringUtils.isEmpty(url) && FrescoUtils.hasFrescoInit) {
            FrescoUtils.downLoadImage(Uri.parse(url));
        }
    }

    public boolean isWXShareAvailable() {
        return isInstalled(PACKAGE_WEIXIN);
    }

    public boolean supportShareToQQ() {
        return isInstalled(PACKAGE_QQ);
    }

    public boolean supportShareToQzone() {
        return isInstalled(PACKAGE_QQ);
    }

    public boolean supportShareToSinaWeibo() {
        return isInstalled(PACKAGE_WEIBO);
    }

    private static boolean isInstalled(String packageName) {
        Context context = AbsApplication.getAppContext();
        return context != null && ToolUtils.isInstalledApp(context, packageName);
    }
}

/*
 * Shares content through Android's share chooser or the clipboard, and answers whether a
 * platform's app is on the device. share uses the application context, builds one text from the
 * content's text and link, and attaches the media url as the clip. preloadShareIcon fills Fresco's
 * cache ahead of the dialog. The platform checks only look for an installed package, and click
 * reports are logged.
 */
package com.ss.android.proxy;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.android.ClipboardCompat;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostdata.HostShareContentAdapter;
import com.ss.android.auto.sharedialog.DialogConstant;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.image.FrescoUtils;
import com.ss.android.livechat.R;

/**
 * The host's share service. The share SDKs belong to the host app; here a platform counts as
 * available when its app is installed, click reports go to the log, and a share goes out through
 * Android's own share chooser (copy link puts the URL on the clipboard).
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
        // Skipped until Fresco is initialised, so an early call loads nothing.
        if (!StringUtils.isEmpty(url) && FrescoUtils.hasFrescoInit) {
            FrescoUtils.downLoadImage(Uri.parse(url));
        }
    }

    /**
     * Shares the content to the target of the given DialogConstant type.
     */
    public void share(HostShareContentAdapter content, int type) {
        Context context = AbsApplication.getAppContext();
        if (context == null || content == null) {
            return;
        }
        if (type == DialogConstant.TYPE_COPY_LINK) {
            // The title becomes the clip's label and the target url its text, and a toast confirms
            // the copy.
            ClipboardCompat.setText(context, content.getTitle(), content.getTargetUrl());
            Toast.makeText(context, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TITLE, content.getTitle());
        StringBuilder text = new StringBuilder();
        if (!StringUtils.isEmpty(content.getText())) {
            text.append(content.getText());
        }
        if (!StringUtils.isEmpty(content.getTargetUrl())) {
            text.append(text.length() > 0 ? "\n" : "").append(content.getTargetUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The image goes along as the clip, which the chooser shows as the preview.
        if (content.getMedia() != null && !StringUtils.isEmpty(content.getMedia().getUrl())) {
            intent.setClipData(ClipData.newRawUri(content.getTitle(), Uri.parse(content.getMedia().getUrl())));
            // The read grant lets the receiving app open the image uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_chooser_title));
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public boolean isWXShareAvailable() {
        return isInstalled(PACKAGE_WEIXIN);
    }

    public boolean supportShareToQQ() {
        return isInstalled(PACKAGE_QQ);
    }

    public boolean supportShareToQzone() {
        // Checks the same package as supportShareToQQ, so both always give the same answer.
        return isInstalled(PACKAGE_QQ);
    }

    public boolean supportShareToSinaWeibo() {
        return isInstalled(PACKAGE_WEIBO);
    }

    private static boolean isInstalled(String packageName) {
        Context context = AbsApplication.getAppContext();
        // Without an application context every platform counts as unavailable.
        return context != null && ToolUtils.isInstalledApp(context, packageName);
    }
}

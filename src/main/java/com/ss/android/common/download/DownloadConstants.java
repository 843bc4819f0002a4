/*
 * Static access to one shared DownloadConfig and to the inside-download-manager switch, which is
 * read from the app data proxy on every call. The config makes notification builders on a
 * low-importance "download" channel. It also checks whether a downloaded APK's package is
 * installed and forwards the material notification check to TTUtils.
 */
package com.ss.android.common.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bytedance.article.common.utils.TTUtils;
import com.ss.android.common.R;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.proxy.BaseAppDataProxy;

/**
 * The switch of the app's own download manager and the download config DownloadNotifier reads.
 */
public class DownloadConstants {
    private static final String CHANNEL_ID = "download";
    /**
     * Created once with the class. It holds no fields, so every caller uses the same instance.
     */
    private static final DownloadConfig sDownloadConfig = new DownloadConfig();

    public static boolean getAllowInsideDownloadManager() {
        // Not cached: each call asks the proxy, so a changed setting applies to the next decision.
        return BaseAppDataProxy.getInstance().getAllowInsideDownloadManager();
    }

    public static DownloadConfig getDownloadConfig() {
        return sDownloadConfig;
    }

    public static class DownloadConfig {

        /**
         * A builder on the "download" notification channel (created on first use from API 26).
         */
        public INotificationCompatBuilder createNotificationCompatBuilder(Context context) {
            // From API 26 a notification needs a channel. Creating one again with the same id does
            // not add a second one, so doing it for every builder is allowed.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
            // On releases before API 26 the support builder does not pass the channel id to the
            // system.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            // The wrapper passes each call straight to the one support builder, so settings pile
            // up until build reads them.
            return new INotificationCompatBuilder() {
                @Override
                public void setContentIntent(PendingIntent intent) {
                    builder.setContentIntent(intent);
                }

                @Override
                public void setDeleteIntent(PendingIntent intent) {
                    builder.setDeleteIntent(intent);
                }

                @Override
                public void setOngoing(boolean ongoing) {
                    builder.setOngoing(ongoing);
                }

                @Override
                public void setAutoCancel(boolean autoCancel) {
                    builder.setAutoCancel(autoCancel);
                }

                @Override
                public void setWhen(long when) {
                    builder.setWhen(when);
                }

                @Override
                public void setSmallIcon(int icon) {
                    builder.setSmallIcon(icon);
                }

                @Override
                public void setContentTitle(CharSequence title) {
                    builder.setContentTitle(title);
                }

                @Override
                public void setContentText(CharSequence text) {
                    builder.setContentText(text);
                }

                @Override
                public void setContentInfo(CharSequence info) {
                    builder.setContentInfo(info);
                }

                @Override
                public void setProgress(int max, int progress, boolean indeterminate) {
                    builder.setProgress(max, progress, indeterminate);
                }

                @Override
                public Notification build() {
                    return builder.build();
                }
            };
        }

        /**
         * Whether the package in the APK file at fileName is installed.
         */
        public boolean isApkInstalled(Context context, String fileName) {
            try {
                // The package name is read from the archive file itself; a missing or unparsable
                // file gives null and so false.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(fileName, 0);
                return info != null && ToolUtils.isInstalledApp(context, info.packageName);
            } catch (Exception e) {
                // Any exception from the package manager also counts as not installed.
                return false;
            }
        }

        public boolean isMaterialNotification(Context context) {
            // Delegates to TTUtils, so the answer follows its rules rather than anything in this
            // config.
            return TTUtils.isMaterialNotification(context);
        }
    }
}

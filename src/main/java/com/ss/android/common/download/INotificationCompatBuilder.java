/*
 * Describes one notification through separate setters, then build() turns the values set so far
 * into a Notification, so build() comes after the setters.
 */
package com.ss.android.common.download;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * The notification builder DownloadNotifier fills; DownloadConstants hands it on to the support
 * library's NotificationCompat.Builder.
 */
public interface INotificationCompatBuilder {

    void setContentIntent(PendingIntent intent);

    void setDeleteIntent(PendingIntent intent);

    void setOngoing(boolean ongoing);

    void setAutoCancel(boolean autoCancel);

    void setWhen(long when);

    void setSmallIcon(int icon);

    void setContentTitle(CharSequence title);

    void setContentText(CharSequence text);

    void setContentInfo(CharSequence info);

    /**
     * max and progress give the filled share of the bar; indeterminate shows a bar with no fixed
     * fill instead.
     */
    void setProgress(int max, int progress, boolean indeterminate);

    Notification build();
}

/*
 * Builds and refreshes an ongoing progress notification on a 0–100 scale: initProgressNotification
 * sets the icon, ticker, time, ongoing flag and click intent, then hands off to
 * updateProgressNotification, which can be called again on the same builder to show new progress.
 */
package com.ss.android.common.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ss.android.common.R;

public class NotificationBuilder {
    /**
     * largeIcon is accepted but never set on the builder.
     */
    public static android.app.Notification initProgressNotification(Context context, NotificationCompat.Builder builder, int icon, Bitmap largeIcon, String tickerText, String contentTitle, String contentInfo, int progress,
            final PendingIntent pendIntent) {
        builder.setSmallIcon(icon).
             setTicker(tickerText).
             setWhen(System.currentTimeMillis()).
             setOngoing(true).
             setContentIntent(pendIntent);
        return updateProgressNotification(context,builder, contentTitle, contentInfo, progress);
    }
    
    public static android.app.Notification updateProgressNotification(Context context,NotificationCompat.Builder builder, String contentTitle, String contentInfo, int progress) {
        // From Ice Cream Sandwich on, the builder's own progress bar and text are used, e.g.
        // progress 40 shows as 40 of 100 with no indeterminate mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            builder.setContentTitle(contentTitle).setContentInfo(contentInfo).setProgress(100, progress,false);
        }
        
        android.app.Notification nf = builder.build();
        // Older releases get a custom RemoteViews layout with the same bar, info text and title,
        // set on contentView after build, so the builder's own content fields are left unset
        // there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ssl_notification_progress);
            rv.setProgressBar(R.id.progress,100,progress,false);
            rv.setTextViewText(R.id.progress_text, contentInfo);
            rv.setTextViewText(R.id.title, contentTitle);
            nf.contentView = rv;
        }
        return nf;
    }
}

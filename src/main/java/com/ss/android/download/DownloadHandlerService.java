/*
 * A started service that turns a notification intent into one download action. The data uri's
 * trailing id names the download, and the intent action picks the step. Each start is stopped with
 * its own startId right after the work, and START_NOT_STICKY keeps the system from restarting the
 * service with a null intent after it is killed.
 */
package com.ss.android.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.common.download.DownloadManager;

/**
 * Runs what the download notifications send: delete the download, open its file, hide its
 * notification, or the action button's pause/resume/retry/install.
 */
public class DownloadHandlerService extends Service {
    public static final String ACTION_DELETE = "android.ss.intent.action.DOWNLOAD_DELETE";
    public static final String ACTION_OPEN = "android.ss.intent.action.DOWNLOAD_OPEN";
    public static final String ACTION_HIDE = "android.ss.intent.action.DOWNLOAD_HIDE";
    public static final String ACTION_CLICK = "android.ss.intent.action.DOWNLOAD_CLICK";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getData() != null) {
            // parseId reads the uri's last path segment as a number. An intent without data is
            // ignored, but the service is still stopped.
            handle(intent.getAction(), ContentUris.parseId(intent.getData()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(String action, long id) {
        DownloadManager manager = DownloadManager.inst();
        if (ACTION_DELETE.equals(action)) {
            manager.remove(this, id);
        } else if (ACTION_OPEN.equals(action)) {
            manager.openDownload(this, id);
            DownloadNotifier.inst(this).hideNotification(this, id);
        } else if (ACTION_HIDE.equals(action)) {
            DownloadNotifier.inst(this).hideNotification(this, id);
        } else if (ACTION_CLICK.equals(action)) {
            DownloadInfo info = manager.queryDownload(this, id);
            if (info != null) {
                // The stored raw status is translated into a DownloadManager status before the
                // click is handled, and a successful download also has its notification hidden.
                int status = DownloadManager.translateStatus(info.mStatus);
                manager.handleStatusClick(this, status, id, null);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    DownloadNotifier.inst(this).hideNotification(this, id);
                }
            }
        }
    }
}

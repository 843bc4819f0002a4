/*
 * Posts and maintains status-bar notifications for downloads and forwards each download's progress
 * and state to registered listeners. A caller passes the current download list to updateWith,
 * which derives one "type:id" tag per visible download, builds a notification for it and cancels
 * tags absent from the pass. notifyDownloadSpeed supplies speeds that feed the percent and
 * remaining-time text. Listener maps, extra strings and short-info snapshots are keyed by download
 * id. The set of posted tags is written to shared preferences on every change and reloaded when
 * the singleton is created, so cancelAll can reach notifications posted before a restart.
 */
package com.ss.android.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.download.DownloadConstants;
import com.ss.android.common.download.DownloadInfoChangeListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadShortInfo;
import com.ss.android.common.download.INotificationCompatBuilder;
import com.ss.android.download.util.Downloads;
import com.ss.android.download.util.LongSparseLongArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One process-wide instance obtained through inst; a tag string both names a notification and
 * encodes its type, and the type decides icon, intents, text and which listener callback fires.
 */
@SuppressLint("UseSparseArrays")
public class DownloadNotifier {
    /**
     * Leading token of an extra string that marks a download as a bind-app download for isBindApp.
     */
    public static final String BIND_APP_EXTRA = "bind_app";
    /**
     * Separator used both to join and to split extra strings; split treats it as a regex, and "##"
     * contains no regex metacharacters.
     */
    public static final String EXTRA_STRING_SPLITTER = "##";
    /**
     * Duration units used by formatDuration to pick a unit and to round to the nearest whole unit.
     */
    public static final long HOUR_IN_MILLIS = 3600000;
    public static final String KEY_NOTIFS_STRING = "notifs_string";
    public static final long MINUTE_IN_MILLIS = 60000;
    public static final long SECOND_IN_MILLIS = 1000;
    /**
     * Type codes form the prefix of every notification tag; getNotificationTagType parses them
     * back out, so these values and the tag format must stay in step.
     */
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_COMPLETE = 3;
    public static final int TYPE_WAITING = 2;
    /**
     * Created lazily by inst and never replaced afterwards.
     */
    private static DownloadNotifier sDownloadNotifier;
    /**
     * Guards mNotifs, both while posting and cancelling and while it is serialised or filled from
     * preferences.
     */
    private static final Object sLock = new Object();
    private final Context mContext;
    /**
     * Last reported speed in bytes per second per download id; mDownloadTouch holds when that
     * speed was recorded, and both are guarded by locking mDownloadSpeed.
     */
    private final LongSparseLongArray mDownloadSpeed = new LongSparseLongArray();
    private final LongSparseLongArray mDownloadTouch = new LongSparseLongArray();
    private final NotificationManager mNotifManager;
    /**
     * Listeners per download id, held as WeakHashMap keys so a registration does not by itself
     * keep a listener reachable; the Boolean value carries no meaning.
     */
    private Map<Long, WeakHashMap<DownloadInfoChangeListener, Boolean>> mDownloadInfoListenerMap = new ConcurrentHashMap();
    /**
     * Extra string per download id as assembled by registerDownloadListener; read by
     * getDownloadExtra and isBindApp.
     */
    private Map<Long, String> mDownloadExtraMap = new ConcurrentHashMap();
    /**
     * One reusable snapshot per download id; notifyDownloadInfoChange overwrites its fields and
     * passes the same object to every listener.
     */
    private Map<Long, DownloadShortInfo> mDownloadShortInfoMap = new ConcurrentHashMap();
    /**
     * Tags currently posted and persisted; loaded in the constructor and rewritten by saveNotifs
     * whenever a tag is added or removed.
     */
    private final Set<String> mNotifs = new HashSet();
    /**
     * Tag to the wall-clock time it was first shown, so setWhen stays fixed across updates; only
     * touched under its own lock via updateWith.
     */
    private final HashMap<String, Long> mActiveNotifs = new HashMap<>();

    /**
     * Registers a listener and records the extra string for a download id; the per-id map is
     * created on first use.
     */
    public void registerDownloadListener(Long id, DownloadInfoChangeListener downloadInfoChangeListener, String extraString, int position, String logExtra) {
        WeakHashMap<DownloadInfoChangeListener, Boolean> downloadInfoChangeListenerMap = this.mDownloadInfoListenerMap.get(id);
        if (downloadInfoChangeListenerMap == null) {
            downloadInfoChangeListenerMap = new WeakHashMap<>();
            this.mDownloadInfoListenerMap.put(id, downloadInfoChangeListenerMap);
        }
        if (downloadInfoChangeListener != null) {
            // The listener receives its id here, and a fresh empty snapshot replaces any earlier
            // one for this id.
            downloadInfoChangeListener.setDownloadId(id);
            downloadInfoChangeListenerMap.put(downloadInfoChangeListener, true);
            DownloadShortInfo downloadShortInfo = new DownloadShortInfo();
            this.mDownloadShortInfoMap.put(id, downloadShortInfo);
        }
        // An empty extraString stores nothing and leaves any earlier entry for the id in place.
        if (!StringUtils.isEmpty(extraString)) {
            // With extraString "bind_app", position 3 and logExtra "x" the stored value is
            // "bind_app##3##x"; with position -1 only "bind_app" is stored and logExtra is
            // ignored.
            if (position >= 0) {
                String extraStringT = extraString + EXTRA_STRING_SPLITTER + position;
                if (!StringUtils.isEmpty(logExtra)) {
                    extraStringT = extraStringT + EXTRA_STRING_SPLITTER + logExtra;
                }
                this.mDownloadExtraMap.put(id, extraStringT);
                return;
            }
            this.mDownloadExtraMap.put(id, extraString);
        }
    }

    public String getDownloadExtra(long id) {
        if (this.mDownloadExtraMap != null) {
            return this.mDownloadExtraMap.get(Long.valueOf(id));
        }
        return null;
    }

    /**
     * Removes one listener; the snapshot for the id is dropped even if other listeners for it
     * remain, and notifyDownloadInfoChange recreates it on the next update.
     */
    public void unregisterDownloadListener(Long id, DownloadInfoChangeListener downloadInfoChangeListener) {
        WeakHashMap<DownloadInfoChangeListener, Boolean> downloadInfoChangeListenerMap = this.mDownloadInfoListenerMap.get(id);
        if (downloadInfoChangeListenerMap != null) {
            downloadInfoChangeListenerMap.remove(downloadInfoChangeListener);
            this.mDownloadShortInfoMap.remove(id);
        }
        // The whole entry goes once no listeners are left, which also stops
        // notifyDownloadInfoChange from doing any work for this id.
        if (downloadInfoChangeListenerMap == null || downloadInfoChangeListenerMap.isEmpty()) {
            this.mDownloadInfoListenerMap.remove(id);
        }
    }

    /**
     * Returns the singleton, building it on the first call; only the first caller's context is
     * used.
     */
    public static synchronized DownloadNotifier inst(Context context) {
        DownloadNotifier downloadNotifier;
        synchronized (DownloadNotifier.class) {
            if (sDownloadNotifier == null) {
                sDownloadNotifier = new DownloadNotifier(context);
            }
            downloadNotifier = sDownloadNotifier;
        }
        return downloadNotifier;
    }

    /**
     * Cancels every tracked tag (each posted with id 0) and empties the in-memory set; the
     * persisted string is not rewritten here and mActiveNotifs is not cleared.
     */
    public void cancelAll() {
        synchronized (sLock) {
            Iterator<String> it = this.mNotifs.iterator();
            while (it.hasNext()) {
                String tag = it.next();
                this.mNotifManager.cancel(tag, 0);
                it.remove();
            }
        }
    }

    private DownloadNotifier(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining the
        // caller's own context.
        this.mContext = context.getApplicationContext();
        this.mNotifManager = (NotificationManager) this.mContext.getSystemService("notification");
        // Restores tags saved by an earlier process so they can still be cancelled.
        loadNotifs();
    }

    /**
     * A zero speed removes the download from both arrays, which updateWithLocked and dumpSpeeds
     * then no longer see.
     */
    public void notifyDownloadSpeed(long id, long bytesPerSecond) {
        synchronized (this.mDownloadSpeed) {
            if (bytesPerSecond != 0) {
                this.mDownloadSpeed.put(id, bytesPerSecond);
                this.mDownloadTouch.put(id, SystemClock.elapsedRealtime());
            } else {
                this.mDownloadSpeed.delete(id);
                this.mDownloadTouch.delete(id);
            }
        }
    }

    /**
     * Entry point for a full refresh; nothing is posted or cancelled when the inside download
     * manager is disallowed by DownloadConstants.
     */
    public void updateWith(Collection<DownloadInfo> downloads) {
        synchronized (this.mActiveNotifs) {
            if (DownloadConstants.getAllowInsideDownloadManager()) {
                updateWithLocked(downloads);
            }
        }
    }

    /**
     * Works in three stages: map each download to its tag, post or refresh one notification per
     * tag, then cancel tags that no longer appear.
     */
    private void updateWithLocked(Collection<DownloadInfo> downloads) {
        Resources res = this.mContext.getResources();
        Map<String, DownloadInfo> tagMap = new HashMap<>();
        for (DownloadInfo download : downloads) {
            String tag = buildNotificationTag(download);
            if (tag != null) {
                tagMap.put(tag, download);
            } else if (Downloads.Impl.isStatusCompleted(download.mStatus)) {
                notifyDownloadInfoChange(download, TYPE_COMPLETE, 0L);
            }
        }
        for (String tag : tagMap.keySet()) {
            // One tag per download; when a download changes state its tag changes, say from "1:42"
            // to "3:42", so the old tag is cancelled in the final loop.
            int type = getNotificationTagType(tag);
            DownloadInfo info = tagMap.get(tag);
            INotificationCompatBuilder builder = DownloadConstants.getDownloadConfig().createNotificationCompatBuilder(this.mContext);
            // Reusing the stored first-shown time keeps the notification's timestamp and order
            // stable while it is refreshed.
            long firstShown = this.mActiveNotifs.containsKey(tag) ? this.mActiveNotifs.get(tag).longValue() : System.currentTimeMillis();
            this.mActiveNotifs.put(tag, Long.valueOf(firstShown));
            int smallIcon = 0;
            if (type == TYPE_ACTIVE) {
                smallIcon = 17301633;
            } else if (type == TYPE_WAITING) {
                smallIcon = 17301642;
                // Waiting and complete types notify listeners here; the active type does so
                // further down once its speed is known.
                notifyDownloadInfoChange(info, TYPE_WAITING, 0L);
            } else if (type == TYPE_COMPLETE) {
                smallIcon = 17301634;
                notifyDownloadInfoChange(info, TYPE_COMPLETE, 0L);
            }
            if (type == TYPE_ACTIVE || type == TYPE_WAITING) {
                // The per-download data Uri keeps these PendingIntents apart despite the shared
                // request code 0, because extras are not part of intent matching;
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                Uri idUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, info.mId);
                Intent intent = new Intent("android.ss.intent.action.DOWNLOAD_DELETE", idUri, this.mContext, DownloadHandlerService.class);
                builder.setContentIntent(PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                if (type == TYPE_ACTIVE) {
                    // Running notifications cannot be swiped away; waiting ones vanish when
                    // tapped.
                    builder.setOngoing(true);
                } else {
                    builder.setAutoCancel(true);
                }
            } else if (type == TYPE_COMPLETE) {
                Uri idUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, info.mId);
                builder.setAutoCancel(true);
                String action;
                // A successful completion opens the file on tap; an error or a space failure sends
                // the delete action instead, and swiping sends the hide action.
                if (!Downloads.Impl.isStatusError(info.mStatus) && !isSpaceFailedAndVisible(info)) {
                    action = "android.ss.intent.action.DOWNLOAD_OPEN";
                } else {
                    action = "android.ss.intent.action.DOWNLOAD_DELETE";
                }
                Intent intent = new Intent(action, idUri, this.mContext, DownloadHandlerService.class);
                intent.putExtra("extra_click_download_ids", info.mId);
                builder.setContentIntent(PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Intent hideIntent = new Intent("android.ss.intent.action.DOWNLOAD_HIDE", idUri, this.mContext, DownloadHandlerService.class);
                builder.setDeleteIntent(PendingIntent.getService(this.mContext, 0, hideIntent, 0));
            }
            String remainingText = null;
            String percentText = null;
            int percent = 0;
            Uri clickUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, info.mId);
            // This intent drives the custom layout's action button and carries the tag so the
            // handler knows which notification was tapped.
            Intent clickIntent = new Intent("android.ss.intent.action.DOWNLOAD_CLICK", clickUri, this.mContext, DownloadHandlerService.class);
            clickIntent.putExtra("extra_click_download_ids", info.mId);
            clickIntent.putExtra("extra_notification_tag", tag);
            if (type == TYPE_ACTIVE) {
                long current = 0;
                long total = 0;
                long speed = 0;
                synchronized (this.mDownloadSpeed) {
                    // A total of -1 means the size is unknown, so current, total and speed all
                    // stay 0 and the percent stays 0.
                    if (info.mTotalBytes != -1) {
                        current += info.mCurrentBytes;
                        total += info.mTotalBytes;
                        speed += this.mDownloadSpeed.get(info.mId);
                    }
                }
                // With 250 of 1000 bytes done, percent is 25; at 250 bytes per second remaining is
                // (750 * 1000) / 250 = 3000 ms, which formatDuration shows as 3 seconds.
                if (total > 0) {
                    percent = (int) ((100 * current) / total);
                    percentText = res.getString(R.string.download_percent, Integer.valueOf(percent));
                    if (speed > 0) {
                        long remainingMillis = ((total - current) * 1000) / speed;
                        remainingText = res.getString(R.string.download_remaining, formatDuration(res, remainingMillis));
                    }
                } else {
                    percent = 0;
                }
                // Active listeners get the speed that fed the remaining-time text.
                notifyDownloadInfoChange(info, TYPE_ACTIVE, speed);
            }
            builder.setWhen(firstShown);
            builder.setSmallIcon(smallIcon);
            Notification notification;
            // On SDK levels up to 8 only standard builder fields are used; later levels use the
            // custom RemoteViews layout.
            if (Build.VERSION.SDK_INT <= 8) {
                builder.setContentTitle(getDownloadTitle(res, info));
                builder.setContentText(percentText);
                if (type == TYPE_ACTIVE) {
                    // A description set on the download takes the content-info slot in place of
                    // the remaining time.
                    if (!TextUtils.isEmpty(info.mDescription)) {
                        builder.setContentInfo(info.mDescription);
                    } else {
                        builder.setContentInfo(remainingText);
                    }
                    builder.setProgress(100, percent, false);
                } else if (type == TYPE_WAITING) {
                    builder.setContentText(res.getString(R.string.notification_paused_in_background));
                } else if (type == TYPE_COMPLETE) {
                    // Completed statuses that are neither an error, a space failure nor a success
                    // get no content text.
                    if (!Downloads.Impl.isStatusError(info.mStatus) && !isSpaceFailedAndVisible(info)) {
                        if (Downloads.Impl.isStatusSuccess(info.mStatus)) {
                            if (DownloadConstants.getDownloadConfig().isApkInstalled(this.mContext, info.mFileName)) {
                                builder.setContentText(res.getText(R.string.notification_download_complete_open));
                            } else {
                                builder.setContentText(res.getText(R.string.notification_download_complete));
                            }
                        }
                    } else if (isSpaceFailedAndVisible(info)) {
                        builder.setContentText(res.getText(R.string.notification_download_space_failed));
                    } else {
                        builder.setContentText(res.getText(R.string.notification_download_failed));
                    }
                }
                notification = builder.build();
            } else {
                RemoteViews contentView = new RemoteViews(this.mContext.getPackageName(), R.layout.download_notification_layout);
                // Above SDK level 20 the background colour is applied when the config asks for
                // material notifications; any failure leaves the layout's own background.
                if (Build.VERSION.SDK_INT > 20) {
                    try {
                        if (DownloadConstants.getDownloadConfig().isMaterialNotification(this.mContext)) {
                            contentView.setInt(R.id.root, "setBackgroundColor", this.mContext.getResources().getColor(R.color.notification_material_background_color));
                        }
                    } catch (Throwable th) {
                    }
                }
                contentView.setProgressBar(R.id.download_progress, 100, percent, false);
                contentView.setImageViewResource(R.id.icon, smallIcon);
                contentView.setOnClickPendingIntent(R.id.action, PendingIntent.getService(this.mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                contentView.setTextViewText(R.id.desc, getDownloadTitle(res, info));
                // These three strings are written to both the progress and the success text views
                // below, and the visibility calls per type decide which set is on screen.
                String downloadSize = "";
                String downloadStatus = "";
                String downloadAction = "";
                if (type == TYPE_ACTIVE) {
                    downloadSize = StringUtils.bytesToHuman(info.mCurrentBytes) + "/" + StringUtils.bytesToHuman(info.mTotalBytes);
                    downloadStatus = this.mContext.getResources().getString(R.string.notification_downloading);
                    downloadAction = this.mContext.getResources().getString(R.string.notification_download_pause);
                    contentView.setViewVisibility(R.id.download_progress, 0);
                    contentView.setViewVisibility(R.id.download_success, 8);
                    contentView.setViewVisibility(R.id.download_text, 0);
                    // The pause or resume action view is set apart for bind-app downloads and
                    // below SDK level 11.
                    if (Build.VERSION.SDK_INT < 11 || isBindApp(info.mId)) {
                        contentView.setViewVisibility(R.id.action, 8);
                    } else {
                        contentView.setViewVisibility(R.id.action, 0);
                    }
                } else if (type == TYPE_WAITING) {
                    downloadSize = StringUtils.bytesToHuman(info.mCurrentBytes) + "/" + StringUtils.bytesToHuman(info.mTotalBytes);
                    downloadStatus = this.mContext.getResources().getString(R.string.notification_download_pause);
                    downloadAction = this.mContext.getResources().getString(R.string.notification_download_resume);
                    contentView.setViewVisibility(R.id.download_progress, 8);
                    contentView.setViewVisibility(R.id.download_success, 8);
                    contentView.setViewVisibility(R.id.download_text, 0);
                    if (Build.VERSION.SDK_INT < 11 || isBindApp(info.mId)) {
                        contentView.setViewVisibility(R.id.action, 8);
                    } else {
                        contentView.setViewVisibility(R.id.action, 0);
                    }
                } else if (type == TYPE_COMPLETE) {
                    // Failures clear the size and show a restart label; success shows the total
                    // size and an install label; other completed statuses keep empty strings.
                    if (Downloads.Impl.isStatusError(info.mStatus) || isSpaceFailedAndVisible(info)) {
                        downloadSize = "";
                        contentView.setViewVisibility(R.id.download_success_size, 8);
                        if (isSpaceFailedAndVisible(info)) {
                            downloadStatus = this.mContext.getResources().getString(R.string.notification_download_space_failed);
                        } else {
                            downloadStatus = this.mContext.getResources().getString(R.string.notification_download_failed);
                        }
                        downloadAction = this.mContext.getResources().getString(R.string.notification_download_restart);
                    } else if (Downloads.Impl.isStatusSuccess(info.mStatus)) {
                        downloadSize = StringUtils.bytesToHuman(info.mTotalBytes);
                        if (DownloadConstants.getDownloadConfig().isApkInstalled(this.mContext, info.mFileName)) {
                            downloadStatus = this.mContext.getResources().getString(R.string.notification_download_complete_open);
                        } else {
                            downloadStatus = this.mContext.getResources().getString(R.string.notification_download_complete);
                        }
                        downloadAction = this.mContext.getResources().getString(R.string.notification_download_install);
                    }
                    contentView.setViewVisibility(R.id.download_progress, 8);
                    contentView.setViewVisibility(R.id.download_success, 0);
                    contentView.setViewVisibility(R.id.download_text, 8);
                    contentView.setViewVisibility(R.id.action, 8);
                }
                contentView.setTextViewText(R.id.download_size, downloadSize);
                contentView.setTextViewText(R.id.download_status, downloadStatus);
                contentView.setTextViewText(R.id.download_success_size, downloadSize);
                contentView.setTextViewText(R.id.download_success_status, downloadStatus);
                contentView.setTextViewText(R.id.action, downloadAction);
                notification = builder.build();
                notification.contentView = contentView;
            }
            // Tags are persisted only when newly added, so repeated refreshes of the same download
            // do not rewrite preferences.
            synchronized (sLock) {
                if (!this.mNotifs.contains(tag)) {
                    this.mNotifs.add(tag);
                    saveNotifs();
                }
            }
            // A failure from the notification manager is ignored so the remaining tags are still
            // posted.
            try {
                this.mNotifManager.notify(tag, 0, notification);
            } catch (Throwable th) {
            }
        }
        // Removing through the iterator avoids a ConcurrentModificationException while pruning
        // tags not produced in this pass; each is cancelled and dropped from the persisted set
        // too.
        Iterator<String> it = this.mActiveNotifs.keySet().iterator();
        while (it.hasNext()) {
            String tag = it.next();
            if (!tagMap.containsKey(tag)) {
                this.mNotifManager.cancel(tag, 0);
                synchronized (sLock) {
                    if (this.mNotifs.contains(tag)) {
                        this.mNotifs.remove(tag);
                        saveNotifs();
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * Cancels one tag and forgets it in the persisted set; an empty or null tag is ignored.
     */
    public void cancleNotification(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.mNotifManager.cancel(tag, 0);
            synchronized (sLock) {
                if (this.mNotifs.contains(tag)) {
                    this.mNotifs.remove(tag);
                    saveNotifs();
                }
            }
        }
    }

    /**
     * Only a deleted bind-app download is marked with status 490 and reported to listeners as
     * complete.
     */
    public void handleDownloadDelete(DownloadInfo info) {
        if (info.mDeleted && isBindApp(info.mId)) {
            info.mStatus = 490;
            notifyDownloadInfoChange(info, TYPE_COMPLETE, 0L);
        }
    }

    /**
     * True only when the stored extra string's first "##" piece is exactly "bind_app"; a download
     * with no stored extra is not bind-app.
     */
    public boolean isBindApp(long downloadId) {
        String downloadExtra = this.mDownloadExtraMap.get(Long.valueOf(downloadId));
        boolean isBindAppDownload = false;
        if (!StringUtils.isEmpty(downloadExtra)) {
            String[] extras = downloadExtra.split(EXTRA_STRING_SPLITTER);
            if (extras != null && extras.length > 0 && "bind_app".equals(extras[0])) {
                isBindAppDownload = true;
            }
        }
        return isBindAppDownload;
    }

    /**
     * Does nothing unless listeners were registered for the id; the snapshot is created if missing
     * and refreshed from the DownloadInfo before delivery.
     */
    private void notifyDownloadInfoChange(DownloadInfo info, int type, long speed) {
        if (this.mDownloadInfoListenerMap.get(Long.valueOf(info.mId)) != null) {
            Map<DownloadInfoChangeListener, Boolean> downloadInfoChangeListenerMap = this.mDownloadInfoListenerMap.get(Long.valueOf(info.mId));
            DownloadShortInfo downloadShortInfo = this.mDownloadShortInfoMap.get(Long.valueOf(info.mId));
            if (downloadShortInfo == null) {
                downloadShortInfo = new DownloadShortInfo();
                this.mDownloadShortInfoMap.put(Long.valueOf(info.mId), downloadShortInfo);
            }
            downloadShortInfo.id = info.mId;
            // Listeners receive the status as translated by DownloadManager, while the raw totals
            // and the speed are passed as separate arguments.
            downloadShortInfo.status = DownloadManager.translateStatus(info.mStatus);
            downloadShortInfo.totalBytes = info.mTotalBytes;
            downloadShortInfo.currentBytes = info.mCurrentBytes;
            downloadShortInfo.fileName = info.mFileName;
            if (downloadInfoChangeListenerMap != null) {
                // Any exception from a listener is caught here, which also ends the loop for the
                // listeners after it in this call.
                try {
                    if (!downloadInfoChangeListenerMap.isEmpty()) {
                        Set<DownloadInfoChangeListener> downloadInfoChangeListenerSet = downloadInfoChangeListenerMap.keySet();
                        Iterator<DownloadInfoChangeListener> it = downloadInfoChangeListenerSet.iterator();
                        while (it.hasNext()) {
                            DownloadInfoChangeListener listener = it.next();
                            if (listener != null) {
                                listener.downloadInfoChange(downloadShortInfo, type, info.mTotalBytes, info.mCurrentBytes, speed);
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Falls back to a generic title resource when the download has no title.
     */
    private static CharSequence getDownloadTitle(Resources res, DownloadInfo info) {
        return !TextUtils.isEmpty(info.mTitle) ? info.mTitle : res.getString(R.string.download_unknown_title);
    }

    /**
     * Logs each recorded speed and how many milliseconds ago it was reported.
     */
    public void dumpSpeeds() {
        synchronized (this.mDownloadSpeed) {
            for (int i = 0; i < this.mDownloadSpeed.size(); i++) {
                long id = this.mDownloadSpeed.keyAt(i);
                long delta = SystemClock.elapsedRealtime() - this.mDownloadTouch.get(id);
                Log.d("DownloadNotifier", "Download " + id + " speed " + this.mDownloadSpeed.valueAt(i) + "bps, " + delta + "ms ago");
            }
        }
    }

    /**
     * Waiting is checked first, then active, then space-failed or complete; for download 42 while
     * running the tag is "1:42", and null means no notification should exist.
     */
    static String buildNotificationTag(DownloadInfo info) {
        if (isWaitingAndVisible(info)) {
            return TYPE_WAITING + ":" + info.mId;
        }
        if (isActiveAndVisible(info)) {
            return TYPE_ACTIVE + ":" + info.mId;
        }
        if (isSpaceFailedAndVisible(info) || isCompleteAndVisible(info)) {
            return TYPE_COMPLETE + ":" + info.mId;
        }
        return null;
    }

    /**
     * Cancels the completion notification only when status and visibility still qualify as
     * complete and visible.
     */
    void cancleDownloadCompleteNotifition(long id, int status, int visibility) {
        if (isCompleteAndVisible(status, visibility)) {
            String tag = TYPE_COMPLETE + ":" + id;
            cancleNotification(tag);
        }
    }

    static boolean isSpaceFailedAndVisible(DownloadInfo info) {
        return isSpaceFailedAndVisible(info.mStatus, info.mVisibility);
    }

    /**
     * Statuses 199 and 198 count as a space failure, and only with a completion visibility.
     */
    static boolean isSpaceFailedAndVisible(int status, int visibility) {
        return (status == 199 || status == 198) && isCompleteVisibility(visibility);
    }

    static boolean isCompleteAndVisible(int status, int visibility) {
        return Downloads.Impl.isStatusCompleted(status) && isCompleteVisibility(visibility);
    }

    /**
     * Completion tags are only built for visibilities accepted here; isActiveVisibility plays the
     * same role for running and waiting downloads.
     */
    static boolean isCompleteVisibility(int visibility) {
        return visibility == Downloads.Impl.VISIBILITY_VISIBLE_NOTIFY_COMPLETED || visibility == 3;
    }

    static boolean isActiveVisibility(int visibility) {
        return visibility == Downloads.Impl.VISIBILITY_VISIBLE_NOTIFY_COMPLETED || visibility == 0;
    }

    /**
     * Parses the number before the first ':'; tags here all come from buildNotificationTag, so the
     * colon is present and the prefix is a TYPE constant.
     */
    private static int getNotificationTagType(String tag) {
        return Integer.parseInt(tag.substring(0, tag.indexOf(':')));
    }

    private static boolean isActiveAndVisible(DownloadInfo download) {
        return download.mStatus == Downloads.Impl.STATUS_RUNNING && isActiveVisibility(download.mVisibility);
    }

    /**
     * Any of four waiting statuses counts, each with an active visibility.
     */
    private static boolean isWaitingAndVisible(DownloadInfo download) {
        return (download.mStatus == Downloads.Impl.STATUS_QUEUED_FOR_WIFI || download.mStatus == Downloads.Impl.STATUS_PAUSED_BY_APP || download.mStatus == Downloads.Impl.STATUS_WAITING_TO_RETRY || download.mStatus == Downloads.Impl.STATUS_WAITING_FOR_NETWORK) && isActiveVisibility(download.mVisibility);
    }

    private static boolean isCompleteAndVisible(DownloadInfo download) {
        return isCompleteAndVisible(download.mStatus, download.mVisibility);
    }

    /**
     * Rounds to the nearest whole unit: 5,400,000 ms gives (5,400,000 + 1,800,000) / 3,600,000 = 2
     * hours, 90,000 ms gives 2 minutes, and 42,400 ms gives 42 seconds.
     */
    public static CharSequence formatDuration(Resources res, long durationMillis) {
        if (durationMillis >= HOUR_IN_MILLIS) {
            int hours = (int) ((durationMillis + 1800000) / HOUR_IN_MILLIS);
            return res.getString(R.string.duration_hours, Integer.valueOf(hours));
        } else if (durationMillis >= MINUTE_IN_MILLIS) {
            int minutes = (int) ((durationMillis + 30000) / MINUTE_IN_MILLIS);
            return res.getString(R.string.duration_minutes, Integer.valueOf(minutes));
        } else {
            int seconds = (int) ((durationMillis + 500) / SECOND_IN_MILLIS);
            return res.getString(R.string.duration_seconds, Integer.valueOf(seconds));
        }
    }

    /**
     * Writes a new visibility for the download through DownloadProvider, only when it is
     * complete-and-visible or space-failed-and-visible.
     */
    void hideNotification(Context context, long id, int status, int visibility) {
        if (isCompleteAndVisible(status, visibility) || isSpaceFailedAndVisible(status, visibility)) {
            ContentValues values = new ContentValues();
            values.put("visibility", (Integer) 200);
            values.put("visibility", (Integer) 0);
            Uri downloadUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
            DownloadProvider instance = DownloadProvider.getInstance(context);
            instance.update(downloadUri, values, null, null);
        }
    }

    /**
     * Reads the stored status and visibility, then updates the row's visibility and cancels its
     * completion notification.
     */
    public void hideNotification(Context context, long id) {
        Uri downloadUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
        DownloadProvider instance = DownloadProvider.getInstance(context);
        Cursor cursor = instance.query(downloadUri, null, null, null, null);
        int status;
        int visibility;
        try {
            // No row, or any exception while reading including a null cursor, returns before
            // anything is changed; the finally block still closes a non-null cursor.
            if (!cursor.moveToFirst()) {
                Log.w("DownloadNotifier", "Missing details for download " + id);
                return;
            }
            status = getInt(cursor, "status");
            visibility = getInt(cursor, "visibility");
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        hideNotification(context, id, status, visibility);
        cancleDownloadCompleteNotifition(id, status, visibility);
    }

    /**
     * Throws IllegalArgumentException when the column is absent, which the caller above turns into
     * an early return.
     */
    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Joins the tags with "|", for example {"1:42", "3:7"} becomes "1:42|3:7", and hands the
     * string to DownloadNotifySaver; errors are ignored and the in-memory set stays as is.
     */
    private void saveNotifs() {
        if (this.mNotifs != null) {
            try {
                StringBuilder builder = new StringBuilder();
                synchronized (sLock) {
                    int n = 0;
                    Iterator<String> it = this.mNotifs.iterator();
                    while (it.hasNext()) {
                        String notifyTag = it.next();
                        // The counter leaves the separator off the last tag so the string splits
                        // back to exactly the stored tags.
                        if (n != this.mNotifs.size() - 1) {
                            builder.append(notifyTag).append("|");
                        } else {
                            builder.append(notifyTag);
                        }
                        n++;
                    }
                }
                final String notifsString = builder.toString();
                DownloadNotifySaver.saveToMiscConfig(this.mContext, new DownloadNotifySaver.DoSave() {
                    @Override
                    public void save(SharedPreferences.Editor editor) {
                        if (Logger.debug()) {
                            Logger.d("DownloadNotifier saveToMiscConfig", notifsString);
                        }
                        editor.putString(DownloadNotifier.KEY_NOTIFS_STRING, notifsString);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the saved string back into mNotifs; an absent key gives "", whose split yields one
     * empty piece that the emptiness check skips.
     */
    private void loadNotifs() {
        try {
            DownloadNotifySaver.loadFromMiscConfig(this.mContext, new DownloadNotifySaver.DoLoad() {
                @Override
                public void load(SharedPreferences sp) {
                    String notifsString = sp.getString(DownloadNotifier.KEY_NOTIFS_STRING, "");
                    if (Logger.debug()) {
                        Logger.d("DownloadNotifier loadFromMiscConfig", notifsString);
                    }
                    // The pipe is escaped because split takes a regex.
                    String[] notifsStrings = notifsString.split("\\|");
                    if (notifsStrings != null) {
                        synchronized (DownloadNotifier.sLock) {
                            for (int i = 0; i < notifsStrings.length; i++) {
                                if (!TextUtils.isEmpty(notifsStrings[i])) {
                                    DownloadNotifier.this.mNotifs.add(notifsStrings[i]);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}

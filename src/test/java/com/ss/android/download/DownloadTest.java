/*
 * Tests the app's download path. AppUtil.downloadUrlLink and DownloadManager either run the in-app
 * manager or hand the request to the system DownloadManager, depending on a preference flag. The
 * in-app manager fetches from a local HttpServer, writes the file and posts notifications. The
 * server sends game.apk in two halves gated by the mGo and mRest latches, so a test can observe
 * the running state before completion; any other path under /files/ gets 404. A listener records
 * type and status pairs, and waitFor polls these and the shadow notification manager, because the
 * download runs on other threads. Tapping a notification sends its content intent and then runs
 * DownloadHandlerService by hand with the started intent.
 */
package com.ss.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;

import com.ss.android.common.download.DownloadInfoChangeListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadShortInfo;
import com.ss.android.download.util.Downloads;
import com.ss.android.newmedia.util.AppUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 64 KiB, filled in setUp with each index cast to a byte. The pattern repeats every 256 bytes,
     * so a missing or misplaced half fails the byte comparison.
     */
    private static final byte[] BODY = new byte[64 * 1024];
    /**
     * Released by a test once its listener is registered; the handler waits on it before sending
     * headers.
     */
    private final CountDownLatch mGo = new CountDownLatch(1);
    /**
     * Released after the running notification has been seen, which lets the handler send the
     * second half.
     */
    private final CountDownLatch mRest = new CountDownLatch(1);
    /**
     * Written from the listener's thread and read from the test thread, so every access holds this
     * list's lock.
     */
    private final List<int[]> mChanges = new ArrayList<>();
    private final DownloadInfoChangeListener mListener = new DownloadInfoChangeListener() {
        @Override
        public void setDownloadId(long id) {
        }

        @Override
        public void downloadInfoChange(DownloadShortInfo info, int type, long total, long current, long speed) {
            synchronized (mChanges) {
                // Only the change type and the status are kept, for example {1, STATUS_RUNNING},
                // which is all that changed() compares.
                mChanges.add(new int[]{type, info.status});
            }
        }
    };
    private Application mApp;
    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        // The notifier keeps the first application it saw; each test has a new one.
        Field field = DownloadNotifier.class.getDeclaredField("sDownloadNotifier");
        field.setAccessible(true);
        // Clearing the static field makes the next use build a notifier for this test's
        // application.
        field.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only paths ending in game.apk are served. Anything else, such as missing.apk,
                // gets 404 with no body (length -1) and never waits on the latches.
                if (!exchange.getRequestURI().getPath().endsWith("game.apk")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Half the file, then the rest once the test has seen the download running.
                try {
                    // await returns false after 10 seconds instead of throwing, so the handler
                    // still finishes if a test never releases the latch.
                    mGo.await(10, TimeUnit.SECONDS);
                    // The full length is declared before the first half is written, so the client
                    // knows the total while only half has arrived.
                    exchange.sendResponseHeaders(200, BODY.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(BODY, 0, BODY.length / 2);
                    out.flush();
                    mRest.await(10, TimeUnit.SECONDS);
                    out.write(BODY, BODY.length / 2, BODY.length / 2);
                    out.close();
                } catch (InterruptedException e) {
                    exchange.close();
                }
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/";
        for (int i = 0; i < BODY.length; i++) {
            // BODY is read only after mGo is released, which happens after this fill.
            BODY[i] = (byte) i;
        }
    }

    @After
    public void tearDown() {
        // Releasing both latches lets any handler that is still waiting return before the server
        // stops, instead of holding a thread for the full timeout.
        mGo.countDown();
        mRest.countDown();
        mServer.stop(0);
    }

    private void setInsideManager(boolean on) {
        // commit writes synchronously, so the flag is stored before the download call reads it.
        mApp.getSharedPreferences("app_data_proxy", Context.MODE_PRIVATE).edit()
                .putBoolean("allow_inside_download_manager", on).commit();
    }

    private Notification notification(String tag) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by tag with id 0. The tag is a kind prefix plus the download
        // id, for example 1:42 while running and 3:42 when complete or failed.
        return shadowOf(manager).getNotification(tag, 0);
    }

    private boolean changed(int type, int status) {
        synchronized (mChanges) {
            for (int[] change : mChanges) {
                if (change[0] == type && change[1] == status) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void waitFor(String what, Check check) throws Exception {
        // Polls every 20 ms for up to 10 seconds and fails with the given description once the
        // time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the service a notification's content intent starts. */
    private void tap(Notification notification, String action) throws Exception {
        // In the shadow application, sending the PendingIntent only records a started service; it
        // does not run it.
        notification.contentIntent.send();
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Creating the service and calling startCommand with flags 0 and start id 1 runs its
        // handling synchronously on the test thread.
        Robolectric.buildService(DownloadHandlerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void insideManagerDownloadsNotifiesAndOpensOnTap() throws Exception {
        setInsideManager(true);
        final String url = mBase + "game.apk";
        // With the in-app manager on, the call returns a non-negative id and shows one toast,
        // because showToast is true.
        final long id = AppUtil.downloadUrlLink(url, "Game", mApp, true, new JSONObject());
        assertTrue(id >= 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // The listener is registered before mGo is released, so the running change cannot be
        // missed.
        DownloadManager.inst().registerDownloadListener(mApp, id, mListener, "game", -1, null);
        mGo.countDown();

        waitFor("the active notification", new Check() {
            public boolean ok() {
                return changed(1, DownloadManager.STATUS_RUNNING) && notification("1:" + id) != null;
            }
        });
        // The running notification carries the ongoing flag.
        assertTrue((notification("1:" + id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        mRest.countDown();
        waitFor("the complete notification", new Check() {
            public boolean ok() {
                return changed(3, DownloadManager.STATUS_SUCCESSFUL) && notification("3:" + id) != null;
            }
        });
        // Once the complete notification is posted, the running one for the same id is gone.
        assertNull(notification("1:" + id));

        DownloadShortInfo info = DownloadManager.inst().queryDownloadInfo(mApp, url);
        assertEquals(id, info.id);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info.status);
        assertEquals(BODY.length, info.totalBytes);
        // The file on disk must match every byte the server sent across both halves.
        assertArrayEquals(BODY, Files.readAllBytes(new File(info.fileName).toPath()));

        tap(notification("3:" + id), DownloadHandlerService.ACTION_OPEN);
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(info.fileName, open.getData().getPath());
        assertEquals("application/vnd.android.package-archive", open.getType());
        // Opening the file through the tap also removes the complete notification.
        assertNull(notification("3:" + id));
    }

    @Test
    public void systemManagerEnqueuesTheFileNameAndMime() {
        setInsideManager(false);
        // With the flag off, requests go to the system DownloadManager, whose shadow keeps each
        // request under the id it returned.
        android.app.DownloadManager system = (android.app.DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(system);

        long apk = AppUtil.downloadUrlLink("http://cdn.example/files/game.apk", "Game", mApp, false, new JSONObject());
        android.app.DownloadManager.Request request = shadow.getRequest(apk);
        assertEquals("Game", shadowOf(request).getTitle().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/game.apk"));
        // No toast is shown, because showToast was false for this call.
        assertEquals(0, ShadowToast.shownToastCount());

        // showToast asks for the toast; it does not make the file an APK.
        long pdf = AppUtil.downloadUrlLink("http://cdn.example/files/report.pdf", null, mApp, true,
                "application/pdf", null, new JSONObject());
        request = shadow.getRequest(pdf);
        assertEquals("application/pdf", shadowOf(request).getMimeType().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/report.pdf"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Builds a one-row cursor with id 7, so every tag below ends in :7; only status and visibility
     * vary between calls.
     */
    private static DownloadInfo info(int status, int visibility) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "uri", "title", "mimetype", "_data",
                "status", "visibility", "total_bytes", "current_bytes"});
        cursor.addRow(new Object[]{7, "u", "t", null, null, status, visibility, -1, 0});
        cursor.moveToFirst();
        return new DownloadInfo(cursor);
    }

    @Test
    public void statusesTranslateAndPickTheNotificationTag() {
        // Each pair maps a raw status to what translateStatus returns: 192 gives 2, both 193 and
        // 196 give 4, and both 404 and 495 give 16.
        int[][] translations = {{190, 1}, {192, 2}, {193, 4}, {196, 4}, {200, 8}, {404, 16}, {495, 16}};
        for (int[] t : translations) {
            assertEquals("status " + t[0], t[1], DownloadManager.translateStatus(t[0]));
        }
        // The prefix depends on status and visibility: 193 with visibility 1 gives 2, 192 with
        // visibility 0 gives 1, and 200 with 1 or 198 with 3 both give 3.
        assertEquals("2:7", DownloadNotifier.buildNotificationTag(info(193, 1)));
        assertEquals("1:7", DownloadNotifier.buildNotificationTag(info(192, 0)));
        assertEquals("3:7", DownloadNotifier.buildNotificationTag(info(200, 1)));
        assertEquals("3:7", DownloadNotifier.buildNotificationTag(info(198, 3)));
        // Hidden while running, and pending: no notification.
        assertNull(DownloadNotifier.buildNotificationTag(info(192, 2)));
        assertNull(DownloadNotifier.buildNotificationTag(info(190, 1)));
        assertTrue(Downloads.Impl.isStatusCompleted(404) && !Downloads.Impl.isStatusError(198));
    }

    @Test
    public void failedDownloadKeepsTheHttpStatusAndItsTapDeletesIt() throws Exception {
        setInsideManager(true);
        final String url = mBase + "missing.apk";
        // The server answers this path with 404 at once, so no latch is released here.
        final long id = DownloadManager.inst().addDownloadTask(url, null, true, mApp, null, null, false, false, false);
        waitFor("the failure notification", new Check() {
            public boolean ok() {
                return notification("3:" + id) != null;
            }
        });
        DownloadInfo info = DownloadManager.inst().queryDownload(mApp, id);
        // The raw HTTP status 404 is kept in mStatus, while queryDownloadInfo reports the
        // translated STATUS_FAILED.
        assertEquals(404, info.mStatus);
        assertEquals(DownloadManager.STATUS_FAILED, DownloadManager.inst().queryDownloadInfo(mApp, url).status);

        tap(notification("3:" + id), DownloadHandlerService.ACTION_DELETE);
        // The delete action removes the download record, so a query by URL returns null, and it
        // also removes the failure notification.
        assertNull(DownloadManager.inst().queryDownloadInfo(mApp, url));
        assertNull(notification("3:" + id));
    }
}

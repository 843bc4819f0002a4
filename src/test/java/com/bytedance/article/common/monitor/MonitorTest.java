/*
 * Drives the monitoring that application start sets up, with StandInServer as the collect server;
 * it records every journal it receives as a JSONObject. Most tests first wait for the settings to
 * switch log sending on. They then emit reports, counters, timers or trace lines and poll the
 * server or the trace-log cache folder until the expected entries show up. stopMonitoring runs
 * before the class and after each test: it stops the current monitor's sender and clears the
 * singletons through reflection. The ANR test drives ANRFileObserver directly and reads its report
 * from ShadowLog.
 */
package com.bytedance.article.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.FileObserver;

import com.bytedance.article.common.anr.ANRFileObserver;
import com.bytedance.article.common.trace.TraceLogUtils;
import com.bytedance.article.common.trace.TraceManager;
import com.bytedance.frameworks.core.monitor.LogSenderThread;
import com.bytedance.frameworks.core.monitor.MonitorConfigure;
import com.bytedance.frameworks.core.monitor.MonitorLogSender;
import com.bytedance.frameworks.core.monitor.MonitorManager;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.livechat.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitoring as the application's start sets it up, reporting to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    // The monitor is made once per process, but Robolectric makes an application per test: the
    // monitor of an earlier test is stopped, so this test's start makes its own.
    @BeforeClass
    public static void stopEarlierMonitor() throws Exception {
        stopMonitoring();
    }

    @After
    public void tearDown() throws Exception {
        // Stops this test's monitor and clears the singletons, so the next test's application sets
        // up its own.
        stopMonitoring();
    }

    private static void stopMonitoring() throws Exception {
        // Null when no monitor was made in this process yet; then only the static fields are
        // cleared.
        MonitorToutiao monitor = MonitorToutiao.getInstance();
        if (monitor != null) {
            MonitorNetStats stats = (MonitorNetStats) field(MonitorToutiao.class, "mMonitorNetStats").get(monitor);
            // Takes the monitor's net stats off the sender thread's inactive-monitor list, then
            // raises its MonitorManager's stop flag. Both fields are private, so they are reached
            // through field().
            LogSenderThread.unregisterInavtiveMonitor(stats);
            ((AtomicBoolean) field(MonitorManager.class, "mStopFlag").get(stats.getMonitorManager())).set(true);
        }
        // With both singletons null, the next application start cannot reuse this test's monitor
        // or trace manager.
        field(MonitorToutiao.class, "sMonitorToutiao").set(null, null);
        field(TraceManager.class, "sInstance").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class. setAccessible allows
        // reading and writing private and static fields.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, 100 ms apart, which is about 30 seconds. It then asserts the
        // condition once more, so a timeout fails the test.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** Every entry the collect server received under the journal's key, with its value for name. */
    private static List<JSONObject> received(String key, String name, Object value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Each collected journal is one body the server received. Entries are matched by comparing
        // the string form of value with the entry's name field, so a long 42 matches "42".
        for (JSONObject journal : StandInServer.get().collected()) {
            JSONArray entries = journal.optJSONArray(key);
            // optJSONArray gives null for a journal without that key, and such a journal is
            // skipped.
            for (int i = 0; entries != null && i < entries.length(); i++) {
                if (String.valueOf(value).equals(entries.getJSONObject(i).optString(name))) {
                    found.add(entries.getJSONObject(i));
                }
            }
        }
        return found;
    }

    private static void awaitSettings() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the monitor's settings have switched log sending on. Reports made
                // before that are not what these tests check.
                return MonitorToutiao.getLogSendSwitch();
            }
        });
    }

    private static void awaitReceived(final String key, final String name, final Object value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !received(key, name, value).isEmpty();
            }
        });
    }

    @Test
    public void serviceReportReachesTheCollectServer() throws Exception {
        awaitSettings();
        // nanoTime gives a value no other test's journal carries, so received finds only this
        // test's entries.
        long liveId = System.nanoTime();
        // Both reports carry the same live_id. The asserts below expect only the ttlive_info one
        // to reach the server.
        MonitorToutiao.monitorStatusRate("ttlive_not_allowed", 0, new JSONObject().put("live_id", liveId));
        MonitorToutiao.monitorStatusRate("ttlive_info", 0, new JSONObject().put("live_id", liveId));

        awaitReceived("data", "live_id", liveId);
        List<JSONObject> logs = received("data", "live_id", liveId);
        assertEquals(1, logs.size());
        assertEquals("service_monitor", logs.get(0).getString("log_type"));
        assertEquals("ttlive_info", logs.get(0).getString("service"));
        assertEquals(0, logs.get(0).getInt("status"));
        // Every journal holding this live id must carry a header with the app's package name and a
        // non-empty device id.
        for (JSONObject journal : StandInServer.get().collected()) {
            if (journal.toString().contains(String.valueOf(liveId))) {
                JSONObject header = journal.getJSONObject("header");
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), header.getString("package"));
                assertFalse(header.getString("device_id").isEmpty());
            }
        }
    }

    @Test
    public void countersAndTimersAreSummedIntoTheNextPack() throws Exception {
        awaitSettings();
        // The counts 1 and 3 for like must arrive as one entry of 4. The timers 100 and 200 for
        // load must arrive as one entry of 300 over 2 times. The direct timer of 50 arrives as its
        // own entry.
        MonitorToutiao.monitorOnCount("chat_test", "like");
        MonitorToutiao.monitorOnCount("chat_test", "like", 3);
        MonitorToutiao.monitorOnTimer("chat_test", "load", 100);
        MonitorToutiao.monitorOnTimer("chat_test", "load", 200);
        MonitorToutiao.monitorDirectOnTimer("chat_test", "first_frame", 50);

        // The count entry is read only after both timer entries have arrived.
        awaitReceived("timer", "key", "first_frame");
        awaitReceived("timer", "key", "load");
        List<JSONObject> likes = received("count", "key", "like");
        assertEquals(1, likes.size());
        assertEquals(4, likes.get(0).getDouble("value"), 0);
        JSONObject load = received("timer", "key", "load").get(0);
        assertEquals(300, load.getDouble("value"), 0);
        assertEquals(2, load.getInt("times"));
        assertEquals(50, received("timer", "key", "first_frame").get(0).getDouble("value"), 0);
    }

    @Test
    public void traceLogIsUploadedInPacksAndDeleted() throws Exception {
        // 201 lines, one more than the 200 a pack holds, so the upload needs two packs.
        for (int i = 0; i < 201; i++) {
            TraceLogUtils.collectTraceLog("trace_test", new JSONObject().put("n", i));
        }
        // The wait below needs exactly one non-empty file that already holds the last line, n 200.
        // This makes sure all 201 lines are on disk before the upload starts.
        final File dir = new File(ToolUtils.getCacheDirPath(RuntimeEnvironment.getApplication()), "ss_monitor_trace_logs");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File[] files = dir.listFiles();
                return files != null && files.length == 1 && files[0].length() > 0
                        && new String(java.nio.file.Files.readAllBytes(files[0].toPath())).contains("\"n\":200");
            }
        });

        // Uploaded files are deleted, so the folder must end up empty.
        TraceLogUtils.uploadTraceLog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.listFiles().length == 0;
            }
        });
        List<Integer> packs = new ArrayList<>();
        for (JSONObject journal : StandInServer.get().collected()) {
            if (journal.toString().contains("trace_test")) {
                // Counts the data entries of every journal that mentions trace_test.
                packs.add(journal.getJSONArray("data").length());
            }
        }
        // packs of 200 lines, the monitor's own memory samples among them
        assertEquals(2, packs.size());
        // Only the sum of the two packs is checked. Entries tagged trace_test must carry log_type
        // log_exception.
        assertEquals(201, packs.get(0) + packs.get(1));
        assertEquals("log_exception", received("data", "tag", "trace_test").get(0).getString("log_type"));
    }

    @Test
    public void memoryIsSampledIntoTheTraceLog() throws Exception {
        awaitSettings();
        // The net stats object is private to the monitor. It is read through reflection so its
        // periodic event can be fired at once instead of waiting for it.
        MonitorNetStats stats = (MonitorNetStats) field(MonitorToutiao.class, "mMonitorNetStats").get(MonitorToutiao.getInstance());
        // the monitor's half-minute event; memory goes to the trace log while its report is off
        stats.handleEvent();
        final File dir = new File(ToolUtils.getCacheDirPath(RuntimeEnvironment.getApplication()), "ss_monitor_trace_logs");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File[] files = dir.listFiles();
                // (?s) lets .* cross newlines. The value must start with a digit from 1 to 9, so a
                // sampled 0 does not satisfy the wait.
                return files != null && files.length > 0 && new String(java.nio.file.Files.readAllBytes(files[0].toPath()))
                        .matches("(?s).*\"key\":\"dalvik_mem_used_foreground\",\"value\":[1-9].*");
            }
        });
    }

    // The app watches /data/anr/, which this machine lacks, and Robolectric's file observer does
    // not give CLOSE_WRITE; so the observer watches a folder here and gets the event as the
    // system would send it.
    @Test
    public void anrTraceOfTheAppIsReportedOncePerWindow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An anr folder under the cache dir holds both traces: one from another app and one whose
        // Cmd line names this app. Both are written before any event is sent.
        File dir = new File(app.getCacheDir(), "anr");
        dir.mkdirs();
        write(new File(dir, "traces_other.txt"), "----- pid 7 -----\nCmd line: com.other.app\n");
        write(new File(dir, "traces.txt"), "----- pid 9 -----\nCmd line: " + app.getPackageName() + "\n\"main\" Blocked\n");
        // The observer gets the folder, the CLOSE_WRITE mask and this app's package name.
        ANRFileObserver observer = new ANRFileObserver(dir.getPath(), FileObserver.CLOSE_WRITE, app.getPackageName());

        // Of these four events only the third yields a report. MODIFY is not CLOSE_WRITE,
        // traces_other.txt names another app, and the repeated CLOSE_WRITE on traces.txt falls in
        // the same window.
        observer.onEvent(FileObserver.MODIFY, "traces.txt");
        observer.onEvent(FileObserver.CLOSE_WRITE, "traces_other.txt");
        observer.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
        observer.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");

        List<String> reports = new ArrayList<>();
        // The observer's report is logged under the AppLog tag, and ShadowLog keeps those lines
        // for the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            reports.add(item.msg);
        }
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains("Cmd line: " + app.getPackageName()));
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void settingsFallBackToTheirDefaults() throws Exception {
        awaitSettings();
        // Once the settings have arrived, the fetched config is cached in the monitor_config
        // preferences under monitor_net_config.
        String cached = RuntimeEnvironment.getApplication().getSharedPreferences("monitor_config", Context.MODE_PRIVATE)
                .getString("monitor_net_config", "");
        assertTrue(cached.contains("ttlive_info"));

        // A host without a dot is dropped and the valid one kept. The keys this update leaves out
        // take the defaults asserted below; 1800000 ms for stopMoreChannelInterval is 30 minutes.
        MonitorToutiao.updateConfigure(new JSONObject().put("report_host_new",
                new JSONArray().put("nodot").put("collect.example")));
        MonitorConfigure.IMonitorConfigure config = MonitorConfigure.getCommonConfig();
        assertEquals(Arrays.asList("collect.example"), config.reportUrl());
        assertEquals(120, config.reportInterval());
        assertEquals(100, config.reportCount());
        assertEquals(4, config.reportFailRepeatCount());
        assertEquals(15, config.reportFailRepeatBaseTime());
        assertEquals(1800000L, config.stopMoreChannelInterval());
        assertTrue(MonitorToutiao.getLogSendSwitch());
        // With this update the ttlive_info service switch is off, and the image sample rate and
        // fps switch read 0.6 and 0.
        assertFalse(MonitorToutiao.getServiceSwitch("ttlive_info"));
        assertEquals(0.6, MonitorToutiao.getImageSampleRate(), 0);
        assertEquals(0, MonitorToutiao.getFpsSwitch());

        // An update without report_host_new brings the url list back to four entries, and
        // log_sender_switch 0 turns sending off.
        MonitorToutiao.updateConfigure(new JSONObject().put("log_sender_switch", 0));
        assertEquals(4, config.reportUrl().size());
        assertFalse(MonitorToutiao.getLogSendSwitch());
    }

    @Test
    public void blackAndAllowListsDecideWhatIsSent() throws Exception {
        awaitSettings();
        // org.json's parser accepts the unquoted keys and single-quoted strings used here.
        MonitorToutiao.updateConfigure(new JSONObject("{api_black_list:['/blocked/'],"
                + " allow_service_name:{svc_ok:1}, allow_log_type:{type_ok:1}}"));
        assertTrue(MonitorToutiao.getServiceSwitch("svc_ok"));
        assertTrue(MonitorToutiao.getLogTypeSwitch("type_ok"));
        // Each of the next four reports is stopped by one rule in turn. The first uri matches the
        // black list, svc_no is not an allowed service, and type_no is not an allowed log type.
        // The common log's type is allowed but its service is not.
        MonitorToutiao.monitorApiError(5, 1, "http://api.example/blocked/a", null, null, 500, 1, null);
        MonitorToutiao.monitorStatusRate("svc_no", 1, null);
        MonitorToutiao.monitorLogSend("type_no", new JSONObject().put("mark", "type_no"));
        MonitorToutiao.monitorCommonLog("type_ok", "svc_no", new JSONObject().put("mark", "common_no"));
        // the queue is sent in order, so what was let through before this has arrived with it
        MonitorToutiao.monitorApiError(5, 1, "http://api.example/open/a", null, null, 500, 1, null);

        awaitReceived("data", "uri", "http://api.example/open/a");
        assertTrue(received("data", "uri", "http://api.example/blocked/a").isEmpty());
        assertTrue(received("data", "service", "svc_no").isEmpty());
        assertTrue(received("data", "mark", "type_no").isEmpty());
        assertTrue(received("data", "mark", "common_no").isEmpty());
    }

    @Test
    public void failedSendIsRetriedOnTheOtherUrlsThenAfterAWait() throws Exception {
        awaitSettings();
        // max_retry_count 2 gives two rounds over the report urls, and report_fail_base_time 1
        // keeps the wait between the rounds short.
        MonitorToutiao.updateConfigure(new JSONObject().put("max_retry_count", 2).put("report_fail_base_time", 1));
        StandInServer server = StandInServer.get();

        // the four urls fail, then the second round's second url takes it
        server.failNextCollects(5);
        // send returns true as soon as some url accepts the body, here the sixth attempt. The
        // entry must then be on the server exactly once.
        assertTrue(MonitorLogSender.send("{\"data\":[{\"mark\":\"retry_ok\"}]}"));
        assertEquals(1, received("data", "mark", "retry_ok").size());

        // Eight failures cover both rounds over the four urls, so send gives up and returns false,
        // and nothing arrives.
        server.failNextCollects(8);
        assertFalse(MonitorLogSender.send("{\"data\":[{\"mark\":\"retry_lost\"}]}"));
        assertTrue(received("data", "mark", "retry_lost").isEmpty());
    }
}

/*
 * Checks BrowserActivity's page bridge from several angles. These are calls a page queues through
 * the bridge URLs, with answers returned by evaluated JavaScript, and the call permissions by
 * domain, SDK version and config. Also covered are the host URLs that log, download, show images,
 * refresh the account and close, page downloads through DownloadManager, JS config freshness and
 * WebPreloadHelper's cache. setUp resets two static singletons and starts a local HTTP server that
 * serves preload pages and a download held half way until mRest is released; tearDown releases it
 * and stops the server. send and call drive the bridge and match the callback in the WebView's
 * last evaluated script.
 */
package com.ss.android.livechat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.ss.android.common.download.DownloadManager;
import com.ss.android.download.DownloadNotifier;
import com.ss.android.image.LargeImageDialog;
import com.ss.android.livechat.server.StandInServer;
import com.ss.android.livechat.server.WebApi;
import com.ss.android.model.JsConfigItem;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.browser.BrowserTest;
import com.ss.android.proxy.AccountManagerProxy;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * A partner page: on SDK 2 it may call only what a granted config allows.
     */
    private static final String PARTNER_PAGE = "https://games.partner.example/play.html";
    /**
     * Released once to send the download's second half. tearDown also counts it down, so a handler
     * still waiting can finish.
     */
    private final CountDownLatch mRest = new CountDownLatch(1);
    private Application mApp;
    /**
     * Counts every request the server gets; the preload test waits on it, one fetch at a time.
     */
    private final AtomicInteger mHits = new AtomicInteger();
    private HttpServer mFiles;
    /**
     * The server binds port 0, so the real port is read back after start.
     */
    private String mBase;
    private BrowserActivity mActivity;
    private WebView mWv;
    /**
     * Numbers callback ids within one test instance.
     */
    private int mCalls;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // both keep the first application they saw; each test has a new one
        for (Field field : new Field[]{DownloadNotifier.class.getDeclaredField("sDownloadNotifier"),
                JsConfigHelper.class.getDeclaredField("sInstance")}) {
            // Both fields are private statics; nulling them makes the next getInstance build with
            // this test's application.
            field.setAccessible(true);
            field.set(null, null);
        }
        // pages to preload, and a download: half the file, then the rest when the test says
        mFiles = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Runs on the server's thread for every request path.
        mFiles.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mHits.incrementAndGet();
            if (path.startsWith("/pages/")) {
                // Paths containing "missing" get a 404 with a body, which the preload test expects
                // not to be cached.
                StandInServer.reply(exchange, path.contains("missing") ? 404 : 200, "text/html; charset=utf-8",
                        ("<p>" + path + "</p>").getBytes("UTF-8"));
                return;
            }
            // Declares 4096 bytes but sends 2048 and then waits up to 10 s, so a download sits at
            // 50% until mRest counts down.
            exchange.sendResponseHeaders(200, 4096);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[2048]);
            out.flush();
            try {
                mRest.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interrupted: returns without the second half.
                return;
            }
            out.write(new byte[2048]);
            out.close();
        });
        mFiles.start();
        mBase = "http://127.0.0.1:" + mFiles.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Released before stop(0), which does not wait for exchanges in progress.
        mRest.countDown();
        mFiles.stop(0);
    }

    private void openPage(String url) {
        mActivity = BrowserTest.open(url, null).get();
        mWv = BrowserTest.fragment(mActivity).mWebview;
    }

    /**
     * Calls the WebViewClient directly, as if the page had navigated to url; true means the client
     * consumed the URL.
     */
    private boolean bridge(String url) {
        return shadowOf(mWv).getWebViewClient().shouldOverrideUrlLoading(mWv, url);
    }

    private String lastJs() {
        return shadowOf(mWv).getLastEvaluatedJavascript();
    }

    /** The page calls func through its message queue; returns the callback id. */
    private String send(String func, JSONObject params, int sdk) throws Exception {
        // Ids run cb1, cb2, and so on, so call can tell its answer from earlier ones.
        String id = "cb" + (++mCalls);
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("__callback_id", id)
                .put("func", func).put("params", params).put("JSSDK", sdk);
        // The dispatch URL comes first, then the queue URL carrying a one-message JSON array.
        // NO_WRAP keeps line breaks out of that URL.
        assertTrue(bridge("bytedance://dispatch_message/"));
        String queue = Base64.encodeToString(new JSONArray().put(msg).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(bridge("bytedance://private/setresult/SCENE_FETCHQUEUE&" + queue));
        return id;
    }

    /** What the page's callback is given for the call. */
    private JSONObject call(String func, JSONObject params, int sdk) throws Exception {
        final String id = send(func, params, sdk);
        final String prefix = "ToutiaoJSBridge._handleMessageFromToutiao(";
        // The id is matched with its quotes, so waiting for "cb1" cannot be satisfied by an answer
        // for "cb10".
        BrowserTest.waitFor("the answer to " + func,
                () -> lastJs().startsWith(prefix) && lastJs().contains("\"" + id + "\""));
        // Strips the prefix and the final ")" to leave the call's JSON argument.
        JSONObject msg = new JSONObject(lastJs().substring(prefix.length(), lastJs().length() - 1));
        assertEquals("callback", msg.getString("__msg_type"));
        return msg.getJSONObject("__params");
    }

    private SharedPreferences.Editor settings() {
        // Editor for the host settings file; the caller commits.
        return mApp.getSharedPreferences("app_data_proxy", Context.MODE_PRIVATE).edit();
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void bridgeAnswersThePagesCalls() throws Exception {
        // Makes an app for the sslocal scheme installed, so the open call below has an activity to
        // start.
        BrowserTest.installOtherApp("sslocal");
        openPage(PARTNER_PAGE);
        // appInfo answers even before any config.
        assertTrue(call("appInfo", null, 2).getJSONArray("supportList").toString().contains("copyToClipboard"));
        // a partner page on the JS SDK 2 may call only what its config allows
        assertEquals(-1, call("isAppInstalled", json("{pkg_name:'com.other.app'}"), 2).getInt("code"));
        // The config call for a client id granted to this domain answers code 1, after which its
        // list applies.
        assertEquals(1, call("config", json("{client_id:'partner-games'}"), 2).getInt("code"));

        assertEquals(1, call("isAppInstalled", json("{pkg_name:'com.other.app'}"), 2).getInt("installed"));
        assertEquals(1, call("copyToClipboard", json("{content:'code 42'}"), 2).getInt("code"));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, call("open", json("{type:'detail',args:{id:7}}"), 2).getInt("code"));
        assertEquals("sslocal://detail?id=7", shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertEquals(1, call("gallery", json("{images:['http://img.example/1.jpg'],index:0}"), 2).getInt("code"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LargeImageDialog);
        assertEquals(1, call("openThirdApp", json("{pkg_name:'com.other.app'}"), 2).getInt("code"));
        assertEquals("com.other.app", shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
        // close sends no callback, so only the message is queued; idling the looper lets the
        // activity finish.
        send("close", null, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void bytedanceHostsDoTheirWork() throws Exception {
        openPage(PARTNER_PAGE);
        ShadowLog.clear();
        // The extra parameter is percent-encoded and must arrive decoded as {"k":1} in the logged
        // event.
        assertTrue(bridge("bytedance://log_event?category=umeng&tag=web_game&label=start&value=3&extra=%7B%22k%22%3A1%7D"));
        String event = ShadowLog.getLogsForTag("MobClick").get(0).msg;
        assertTrue(event, event.contains("category=umeng tag=web_game label=start value=3") && event.contains("{\"k\":1}"));

        // The download URL is acted on only with storage permission granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String apk = mBase + "/files/game.apk";
        assertTrue(bridge("bytedance://download_app?app_name=Game&download_url=" + apk));
        assertNotNull(DownloadManager.inst().queryDownloadInfo(mApp, apk));

        // The two-image list is deflated and then URL-safe Base64 encoded without wrapping, as the
        // data parameter is read. deflate returns the bytes actually used out of the 1024-byte
        // buffer.
        byte[] list = new JSONArray().put(json("{url:'http://img.example/1.jpg'}"))
                .put(json("{url:'http://img.example/2.jpg'}")).toString().getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(list);
        deflater.finish();
        byte[] zipped = new byte[1024];
        int size = deflater.deflate(zipped);
        assertTrue(bridge("bytedance://view_image_list?index=1&data="
                + Base64.encodeToString(zipped, 0, size, Base64.URL_SAFE | Base64.NO_WRAP)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LargeImageDialog);

        // the host signed a user in, then out: the page has the account read again, at most every 3 s
        SharedPreferences account = mApp.getSharedPreferences("account_proxy", Context.MODE_PRIVATE);
        // Worked: user id 5 makes refresh sign the user in. The second refresh comes within 3 s,
        // so the account is not read again and isLogin stays true despite user id 0.
        account.edit().putLong("user_id", 5).commit();
        assertTrue(bridge("bytedance://refresh_user_info"));
        assertTrue(AccountManagerProxy.instance().isLogin());
        account.edit().putLong("user_id", 0).commit();
        bridge("bytedance://refresh_user_info");
        assertTrue(AccountManagerProxy.instance().isLogin());

        assertTrue(bridge("bytedance://close_current_page"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void pageDownloadGoesToTheDownloadManagerAndThePageHearsIt() throws Exception {
        settings().putString("download_white_list", "127.0.0.1").commit();
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPage("https://games.partner.example/download.html");
        final String apk = mBase + "/files/game.apk";
        // Simulates the page starting a 4096-byte download.
        shadowOf(mWv).getDownloadListener().onDownloadStart(apk, "TestAgent", null,
                "application/vnd.android.package-archive", 4096);
        // The start is announced by loadUrl, while progress and completion come through evaluated
        // JS.
        assertEquals("javascript:onGameStart('" + apk + "')", shadowOf(mWv).getLastLoadedUrl());
        // 50 is 2048 / 4096, the half the server sends before waiting.
        BrowserTest.waitFor("progress", () -> ("onGameProgress('" + apk + "','50')").equals(lastJs()));
        mRest.countDown();
        BrowserTest.waitFor("complete", () -> ("onGameComplete('" + apk + "')").equals(lastJs()));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, DownloadManager.inst().queryDownloadInfo(mApp, apk).status);

        // a file from a host off the white list is downloaded only when the user confirms
        shadowOf(mWv).getDownloadListener().onDownloadStart("http://cdn.example/f.zip", null, null, null, 1);
        // The confirmation dialog is titled with the URL, and nothing is queued yet.
        assertEquals("http://cdn.example/f.zip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(DownloadManager.inst().queryDownloadInfo(mApp, "http://cdn.example/f.zip"));
    }

    @Test
    public void bridgePermissionFollowsTheDomainTheSdkVersionAndTheConfig() throws Exception {
        // portal pages may call everything, without a config
        openPage("https://m.news-portal.example/a.html");
        // getInt throws unless the answer has an "installed" key, so this shows the call ran for a
        // portal page without a config.
        assertEquals(-1, call("isAppInstalled", json("{}"), 2).getInt("installed"));
        // other pages on the JS SDK 1: the legacy list and the public list
        openPage("https://shop.partner.example/a.html");
        // On SDK 1, isAppInstalled runs while copyToClipboard is refused.
        assertEquals(-1, call("isAppInstalled", json("{}"), 1).getInt("installed"));
        assertEquals(-1, call("copyToClipboard", json("{content:'x'}"), 1).getInt("code"));
        // the config lets the page call only its own list
        assertEquals(1, call("config", json("{client_id:'partner-shop'}"), 2).getInt("code"));
        // After config, the page's own list applies: copyToClipboard allowed, isAppInstalled
        // refused.
        assertEquals(1, call("copyToClipboard", json("{content:'x'}"), 2).getInt("code"));
        assertEquals(-1, call("isAppInstalled", json("{}"), 2).getInt("code"));
        // a client id not given to this domain: the config fails and nothing more is allowed
        openPage("https://shop.partner.example/b.html");
        // A client id not granted to this domain makes config answer 0.
        assertEquals(0, call("config", json("{client_id:'partner-games'}"), 2).getInt("code"));
        assertEquals(-1, call("copyToClipboard", json("{content:'x'}"), 2).getInt("code"));
        // the host may force the config check on the JS SDK 1 too
        settings().putBoolean("force_js_permission", true).commit();
        // The flag is written after the page opened, yet it takes effect on the next call.
        assertEquals(-1, call("isAppInstalled", json("{}"), 1).getInt("code"));
    }

    @Test
    public void jsConfigIsFreshTenMinutesOrTwentyOffline() throws Exception {
        // A fresh instance, since setUp nulled the singleton.
        final JsConfigHelper helper = JsConfigHelper.getInstance(mApp);
        final WebApi web = StandInServer.get().web();
        // Baseline count of config requests, since earlier fetches may have been counted.
        final int asked = web.configRequests().size();
        final JsConfigItem[] item = new JsConfigItem[1];
        // Stores each result; null means no config is cached yet while the fetch is in flight.
        Callable<Boolean> loaded = () -> (item[0] = helper.getConfig("m.games.partner.example", "partner-games")) != null;
        BrowserTest.waitFor("the config", loaded);
        assertTrue(item[0].callList.contains("openThirdApp") && item[0].infoList.contains("device_id"));
        JsConfigItem first = item[0];
        // 9 minutes old: still fresh, so the same object comes back.
        first.fetchTime -= 9 * 60 * 1000;
        assertSame(first, helper.getConfig("m.games.partner.example", "partner-games"));

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Network off.
        shadowOf(cm).setActiveNetworkInfo(null);
        // 19 minutes old: past 10 but within the offline limit of 20, so it is kept.
        first.fetchTime -= 10 * 60 * 1000;
        assertSame(first, helper.getConfig("m.games.partner.example", "partner-games"));
        // 21 minutes old: null, and no new request is made offline (asked + 1 counts only the
        // first fetch).
        first.fetchTime -= 2 * 60 * 1000;
        assertNull(helper.getConfig("m.games.partner.example", "partner-games"));
        assertEquals(asked + 1, web.configRequests().size());

        // Back online: the next lookup fetches a new config.
        shadowOf(cm).setActiveNetworkInfo(network);
        BrowserTest.waitFor("the config again", loaded);
        assertNotSame(first, item[0]);
        assertEquals(asked + 2, web.configRequests().size());
    }

    @Test
    public void preloadCacheKeysPagesByPathAndKeepsTheSixteenLastUsed() throws Exception {
        // The context must be set before getInstance.
        WebPreloadHelper.setContext(mApp);
        WebPreloadHelper helper = WebPreloadHelper.getInstance();
        // Worked: p0 to p15 fill 16 slots. Reading p0 at i == 16 makes p1 the least recently used,
        // so p16 evicts it; at i == 17 "missing" gets a 404.
        for (int i = 0; i <= 17; i++) {
            if (i == 16) {
                // p0 used again: p1 is now the one used longest ago, and the 17th page pushes it out
                WebPreloadHelper.queryData(mBase + "/pages/p0.html");
            }
            // The "?v=1" query takes no part in the cache key.
            helper.htmlPreload(mBase + "/pages/" + (i == 17 ? "missing" : "p" + i) + ".html?v=1");
            final int done = i + 1;
            // Waits until this page's request has reached the server.
            BrowserTest.waitFor("page " + i, () -> mHits.get() == done);
            // Lets the fetched page's result, posted to the main looper, be stored before the next
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(WebPreloadHelper.queryData(mBase + "/pages/missing.html"));
        WebView view = new WebView(mApp);
        // Another host and another query still hit p0's entry, since the key is the path alone.
        assertTrue(WebPreloadHelper.loadCachedData(view, "http://other.example/pages/p0.html?v=2"));
        assertEquals("<p>/pages/p0.html</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // p1 was evicted by p16.
        assertNull(WebPreloadHelper.queryData(mBase + "/pages/p1.html"));
    }
}

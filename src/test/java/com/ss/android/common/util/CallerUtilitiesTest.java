/*
 * Exercises utilities a caller outside the room uses, each through its main call. Each test gets a
 * local HTTP server on a free port of 127.0.0.1. The server records every path and the X-Test
 * header, serves a generated PNG and a fixed page, echoes POST bodies and GET queries, and answers
 * /missing with 404. Tests that finish on background threads poll with waitFor, which also idles
 * the main looper so posted callbacks run. GraphicsMode NATIVE gives real bitmaps, so PNG
 * encoding, decoding and pixel reads work.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bytedance.article.common.utils.TimeHashHelper;
import com.bytedance.article.common.utils.WeakReferenceWrapper;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.runtime.decouplingframework.ObserverManager;
import com.bytedance.frameworks.runtime.decouplingframework.ProviderManager;
import com.ss.android.article.base.app.account.AccountClient;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.event.EventPageEnterHelper;
import com.ss.android.event.network.ICommonApi;
import com.ss.android.image.AvatarLoader;
import com.ss.android.image.BaseImageManager;
import com.ss.android.livechat.utils.WebPreloadHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.IntSupplier;

import retrofit2.client.Header;

/**
 * The utilities a caller outside the room uses, each through its main call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerUtilitiesTest {
    private static final String PAGE = "<html><body>preloaded</body></html>";
    /**
     * Synchronized because the server's handler adds paths on its own threads while the test reads
     * the list.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;
    private String mBase;
    private String mLastHeader;
    private byte[] mAvatar;
    private Context mContext;

    @Before
    public void startServer() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        mAvatar = png(128, 128);
        // Port 0 asks the system for a free port, and a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                mRequests.add(path);
                mLastHeader = exchange.getRequestHeaders().getFirst("X-Test");
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads the whole request body before answering, so a POST can be echoed back.
                for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
                    in.write(buf, 0, n);
                }
                // The path decides first and the method second. A POST to any other path gets
                // posted plus its raw body, and any other GET gets got plus its raw query.
                byte[] body = path.equals("/avatar.png") ? mAvatar
                        : path.equals("/page.html") ? PAGE.getBytes("UTF-8")
                        : exchange.getRequestMethod().equals("POST") ? ("posted " + in.toString("UTF-8")).getBytes("UTF-8")
                        : ("got " + exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain");
                // Only /missing gets 404. The body length is sent as the content length.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void accountClientServiceGetsAndPostsThroughTheServer() throws Exception {
        // A full url in a call is used as given, and a path starting with / is resolved against
        // this base.
        ICommonApi api = AccountClient.createOkService(mBase + "/", ICommonApi.class);
        List<Header> headers = Collections.singletonList(new Header("X-Test", "7"));
        String got = api.get(1024, mBase + "/a?q=1", headers, true).execute();
        // With true as the last argument, common parameters follow the caller's own, starting with
        // aid and app. The check stops at os_version because that value depends on the runtime.
        assertTrue(got, got.startsWith("got q=1&aid=36&app=automobile&device_platform=android&os_version="));
        assertEquals("7", mLastHeader);
        // With false, the query arrives exactly as given.
        assertEquals("got q=2", api.get(1024, "/a?q=2", null, false).execute());

        HashMap<String, String> fields = new HashMap<>();
        fields.put("text", "a b&c=d");
        String posted = api.postForm(1024, mBase + "/post", fields, headers, false).execute();
        // The echoed body is url-encoded, so it is decoded first. The space, ampersand and equals
        // sign inside the value must survive the round trip.
        assertEquals("posted text=a b&c=d", URLDecoder.decode(posted, "UTF-8"));

        // a longer answer than allowed, and an error status, throw
        try {
            // The first argument limits the answer's size. got q=3 is 7 bytes, more than 5, so an
            // IOException is thrown.
            api.get(5, "/a?q=3", null, false).execute();
            fail();
        } catch (IOException expected) {
        }
        try {
            api.get(1024, "/missing", null, false).execute();
            fail();
        } catch (HttpResponseException e) {
            // An error status surfaces as HttpResponseException carrying the code.
            assertEquals(404, e.getStatusCode());
        }
        // An empty base url yields no service.
        assertNull(AccountClient.createOkService("", ICommonApi.class));
    }

    @Test
    public void encryptUtilsRoundTripsAesAndHashesMd5() {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        // The 15 bytes of text pad to one 16-byte block, which prints as 32 hex characters.
        String hex = EncryptUtils.AESEncrypt(key, "hello live chat", iv, true, "AES/CBC/PKCS5Padding");
        assertEquals(32, hex.length());
        assertEquals("hello live chat", EncryptUtils.AESDecrypt(key, hex, iv, true, "AES/CBC/PKCS5Padding"));
        // no padding needs whole blocks
        assertEquals("", EncryptUtils.AESEncrypt(key, "hello", iv, true, EncryptUtils.ENCRYPT_MODE_AES_CBC_NOPADDING));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.getMD5("abc"));
    }

    @Test
    public void idCacheKeepsTheNewestIdsAndSavesThem() {
        // Capacity 2, so adding a third id evicts the oldest.
        IdCache cache = new IdCache(2);
        cache.addId(id(cache, 5, 100));
        cache.addId(id(cache, 7, 200));
        cache.addId(id(cache, 9, 300));
        // Saved as id|time pairs joined with @, oldest first.
        assertEquals("7|200@9|300", cache.saveIds());
        assertFalse(cache.isIdExist(id(cache, 5, 100)));

        IdCache loaded = new IdCache(2);
        loaded.loadIds("1|10@2|20@3|30");
        // Loading three ids into a capacity of 2 keeps the last two.
        assertEquals("2|20@3|30", loaded.saveIds());
        assertTrue(loaded.isIdExist(id(loaded, 3, 30)));
    }

    @Test
    public void ttPropertiesReadsTheAppsPropertiesFile() {
        TtProperties properties = TtProperties.inst(mContext);
        // The app's properties file sets this channel key to local, and a missing key returns the
        // default given.
        assertEquals("local", properties.getString(TtProperties.KEY_UMENG_CHANNEL, "none"));
        assertEquals("none", properties.getString("missing_key", "none"));
    }

    @Test
    public void notificationBuilderMakesAnOngoingProgressNotification() {
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "downloads");
        // The notification shows progress 40 of a maximum of 100, takes the file name as its
        // title, and is ongoing with the given intent.
        Notification n = NotificationBuilder.initProgressNotification(mContext, builder,
                android.R.drawable.stat_sys_download, null, "Downloading", "video.mp4", "40%", 40, intent);
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("video.mp4", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertSame(intent, n.contentIntent);
        // The update reuses the same builder and changes only the text and the progress.
        n = NotificationBuilder.updateProgressNotification(mContext, builder, "video.mp4", "90%", 90);
        assertEquals(90, n.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void callbackCenterHandsParamsToTheTypesCallbacks() {
        final List<Object> got = new ArrayList<>();
        SSCallback callback = new SSCallback() {
            @Override
            public Object onCallback(Object... params) {
                Collections.addAll(got, params);
                return null;
            }
        };
        CallbackCenter.TYPE type = new CallbackCenter.TYPE("follow_changed");
        CallbackCenter.addCallback(type, callback);
        // TYPE values are matched by name, not identity. A new TYPE with the same name reaches the
        // callback; one with another name does not.
        CallbackCenter.notifyCallback(new CallbackCenter.TYPE("follow_changed"), 42L, true);
        CallbackCenter.notifyCallback(new CallbackCenter.TYPE("other"), 1L);
        assertEquals(Arrays.<Object>asList(42L, true), got);
        CallbackCenter.removeCallback(type, callback);
        // After removal nothing more is added, so the size stays 2.
        CallbackCenter.notifyCallback(type, 43L);
        assertEquals(2, got.size());
    }

    @Test
    public void providersAreFoundByKeyAndObserversHearTheBroadcast() {
        final int[] runs = new int[1];
        Runnable observer = new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        };
        ProviderManager.register(Runnable.class, observer, 3);
        // A provider registered under key 3 is found only with that key; the lookup without a key
        // finds nothing.
        assertSame(observer, ProviderManager.getProvider(Runnable.class, 3));
        assertNull(ProviderManager.getProvider(Runnable.class));
        ProviderManager.unRegister(observer);
        assertNull(ProviderManager.getProvider(Runnable.class, 3));

        ObserverManager.register(Runnable.class, observer);
        // The broadcast interface calls every registered observer. After unRegister, its run
        // reaches none, so runs stays at 1.
        Runnable broadcast = ObserverManager.getCallBackInterface(Runnable.class);
        broadcast.run();
        ObserverManager.unRegister(observer);
        broadcast.run();
        assertEquals(1, runs[0]);
    }

    @Test
    public void timeHashInterleavesTheTimeWithItsMd5() {
        // The second is read before the call, so the hash must match that second or, if the clock
        // ticks over in between, the next.
        long before = System.currentTimeMillis() / 1000;
        String hash = TimeHashHelper.getTimeHash();
        assertTrue(hash, hash.equals(timeHash(before)) || hash.equals(timeHash(before + 1)));
    }

    /**
     * Builds the expected hash by interleaving the first five characters of the hex seconds with
     * the first five of their MD5. It then adds the rest of the hex time and a fixed q1 suffix.
     */
    private static String timeHash(long seconds) {
        String time = Long.toHexString(seconds);
        String md5 = DigestUtils.md5Hex(time);
        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            hash.append(time.charAt(i)).append(md5.charAt(i));
        }
        return hash + time.substring(5) + "q1";
    }

    @Test
    public void weakWrapperForwardsUntilTheTargetIsGone() {
        IntSupplier target = new IntSupplier() {
            @Override
            public int getAsInt() {
                return 7;
            }
        };
        // Once the target is collected, the wrapper's call returns 0, the int default.
        IntSupplier wrapped = WeakReferenceWrapper.wrap(target);
        assertEquals(7, wrapped.getAsInt());
        WeakReference<Object> ref = new WeakReference<Object>(target);
        target = null;
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
        }
        assertEquals(0, wrapped.getAsInt());
    }

    @Test
    public void avatarLoaderBindsTheDownloadedAvatarAndThenTheCachedOne() throws Exception {
        // 32 is the size the avatar must be decoded to, as the asserts below check.
        AvatarLoader loader = new AvatarLoader(0, new TaskInfo(), new BaseImageManager(mContext), 32, 4);
        final ImageView first = new ImageView(mContext);
        loader.bindAvatar(first, mBase + "/avatar.png");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getDrawable() != null;
            }
        });
        Bitmap avatar = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(32, avatar.getWidth()); // decoded down to the loader's size
        // Alpha 0 at the top-left pixel of an opaque source shows the corner was rounded off.
        assertEquals(0, avatar.getPixel(0, 0) >>> 24); // rounded corner

        ImageView second = new ImageView(mContext);
        loader.bindAvatar(second, mBase + "/avatar.png");
        // The second bind is served from memory during the call. It gets the same bitmap, and the
        // server saw only one request.
        assertSame(avatar, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(Collections.singletonList("/avatar.png"), mRequests);
    }

    @Test
    public void fragmentPageEnterIsReportedWithItsPushOrigin() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("enter_from", "card");
        // This sub tab entry must not appear in the logged event.
        map.put(EventPageEnterHelper.BUNDLE_SUB_TAB_EXT_DURATION, "tab");
        // from_notification must turn into pre_page_position pos_push in the event and be removed
        // from the intent afterwards.
        Intent intent = new Intent(mContext, FragmentActivity.class)
                .putExtra(EventPageEnterHelper.BUNDLE_MAP, map).putExtra("from_notification", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // Clears the logs from the activity's setup, so only the fragment's event is counted.
        ShadowLog.clear();
        // commitNow attaches the fragment during the call, so its page_enter event is logged
        // before the asserts run.
        activity.getSupportFragmentManager().beginTransaction().add(new AbsFragment(), "page").commitNow();

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EventV3");
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("page_enter "));
        for (String part : new String[]{"\"page\":\"FragmentActivity\"", "\"sub_page\":\"AbsFragment\"",
                "\"enter_from\":\"card\"", "\"pre_page_position\":\"pos_push\""}) {
            assertTrue(event, event.contains(part));
        }
        assertFalse(event, event.contains("sub_tab_ext"));
        assertFalse(activity.getIntent().hasExtra("from_notification"));
    }

    @Test
    public void webPreloadCachesThePageAndLoadsItFromTheCache() throws Exception {
        final String url = mBase + "/page.html";
        WebPreloadHelper.setContext(mContext);
        // The preload fetches in the background, and queryData returns null until the page is
        // cached.
        WebPreloadHelper.getInstance().htmlPreload(url);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WebPreloadHelper.queryData(url) != null;
            }
        });
        assertEquals(PAGE, new String(WebPreloadHelper.queryData(url).data, "UTF-8"));

        WebView view = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        // The cached page goes into the WebView through loadDataWithBaseURL with the server's
        // charset. A url that was never cached returns false.
        assertTrue(WebPreloadHelper.loadCachedData(view, url));
        assertEquals(PAGE, shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertEquals("utf-8", shadowOf(view).getLastLoadDataWithBaseURL().encoding);
        assertFalse(WebPreloadHelper.loadCachedData(view, mBase + "/other.html"));
    }

    private static IdCache.Id id(IdCache cache, long id, long time) {
        // Id is an inner class, so it needs an enclosing IdCache instance.
        IdCache.Id item = cache.new Id();
        item.id = id;
        item.time = time;
        return item;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 polls 20 ms apart, about 5 seconds. Each poll idles the main looper so
        // callbacks posted by background work run.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An opaque colour, so any transparent pixel in the loaded avatar comes from rounding.
        bitmap.eraseColor(0xff3a8ee6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

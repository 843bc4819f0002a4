/*
 * Runs the app's image loaders end to end against a loopback HttpServer that startServer creates
 * before each test and stopServer shuts down after it. The handler serves the bytes stored in
 * mImages under the request path, answers 404 with no body for any other path, and records every
 * path in mRequests, so tests can assert which URLs were fetched and in what order. Each test
 * first registers PNGs of chosen sizes, then binds views or dialogs and polls with waitFor.
 * waitFor drains the Robolectric main looper, which lets results posted from background loads
 * reach the views.
 */
package com.ss.android.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.article.common.imagechooser.ImagePagerAdapter;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image loading through the app's own loaders, from a local image server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
    /**
     * Maps a request path to its response body; a concurrent map because the server's thread reads
     * it while the test thread writes.
     */
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();
    /**
     * Appended on the server's thread and read by the test thread, so the list is synchronized.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;
    private Context mContext;

    @Before
    public void startServer() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                mRequests.add(path);
                byte[] body = mImages.get(path);
                // A length of -1 tells HttpExchange there is no body, so an unknown path becomes
                // an empty 404 that the loaders must treat as a failure.
                exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                // The stream is closed on both branches, because closing it is what ends the
                // exchange, even for a 404 with no body.
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        mServer.stop(0);
    }

    @Test
    public void galleryPagesImagesSavesTheCurrentOneAndToastsAFailure() throws Exception {
        final byte[] second = png(60, 20);
        mImages.put("/a.png", png(40, 30));
        mImages.put("/b.png", second);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseImageManager imageMgr = new BaseImageManager(activity);
        final LargeImageDialog dialog = new LargeImageDialog(activity, imageMgr, true);
        dialog.setImageLoader(new LargeImageLoader(activity, new TaskInfo(), imageMgr, dialog, dialog));
        // Index 1 opens the dialog on the second image, so page 0 only loads because a
        // neighbouring page is loaded too.
        dialog.setImageList(Arrays.asList(new ImageInfo(url("/a.png"), null), new ImageInfo(url("/b.png"), null)), 1);
        dialog.show();

        // pageWidth returns -1 until a page shows a decoded bitmap, so this waits until both pages
        // show the sizes served, 40 and 60 pixels wide.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageWidth(dialog, 0) == 40 && pageWidth(dialog, 1) == 60;
            }
        });
        // The page counter is 1-based: current index 1 of 2 images reads "2/2".
        assertEquals("2/2", dialog.mPageNumber.getText().toString());
        assertEquals(1, dialog.mViewPager.getCurrentItem());

        dialog.mDownloadView.performClick();
        // The saved copy is named by the MD5 hex of the image URL plus ".png" and sits in the
        // manager's image directory; the bytes must match what the server sent.
        File saved = new File(imageMgr.mImageDir, DigestUtils.md5Hex(url("/b.png")) + ".png");
        assertArrayEquals(second, Files.readAllBytes(saved.toPath()));
        assertEquals(mContext.getString(R.string.image_save_success), ShadowToast.getTextOfLatestToast());

        dialog.dismiss();
        // The same dialog is reused with one URL the server answers with 404; the failure is only
        // seen as a toast after the async load ends, hence the polling.
        dialog.setImageList(Collections.singletonList(new ImageInfo(url("/gone.png"), null)), 0);
        dialog.show();
        final String failure = mContext.getString(R.string.image_loaded_failure);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With the current image failed, the download button stays disabled.
        assertFalse(dialog.mDownloadView.isEnabled());
    }

    @Test
    public void viewsBindTheFirstUsableUrlAndPagerPagesLoadByUrl() throws Exception {
        mImages.put("/wide.png", png(80, 10));
        mImages.put("/tall.png", png(10, 50));
        final File file = writePng(30, 30);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncImageView view = new AsyncImageView(activity);
        activity.setContentView(view);
        final int[] width = new int[1];
        // Records the width of the final image; the fully qualified type avoids a clash with the
        // app's own ImageInfo imported above.
        BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener =
                new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo info,
                                                android.graphics.drawable.Animatable animatable) {
                        width[0] = info.getWidth();
                    }
                };
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return width[0] != 0;
            }
        };

        // the url list comes first (its first entry fails), then url, then local_uri
        Image image = new Image();
        image.url_list = Arrays.asList(urlItem(url("/gone.png")), urlItem(url("/wide.png")));
        image.url = url("/tall.png");
        view.setImage(image, listener);
        waitFor(loaded);
        // 80 is the width of /wide.png, so the 404 list entry was skipped and the list beat url
        // (/tall.png, 10 wide).
        assertEquals(80, width[0]);

        image.url_list = null;
        image.local_uri = Uri.fromFile(file).toString();
        // Reset to 0 because the loaded check only tests for non-zero; a leftover width would end
        // the wait before the new bind finishes.
        width[0] = 0;
        view.setImage(image, listener);
        waitFor(loaded);
        // With the list gone, url (10 wide) is chosen over the 30-wide local file.
        assertEquals(10, width[0]);

        image.url = null;
        width[0] = 0;
        view.setImage(image, listener);
        waitFor(loaded);
        // Only local_uri remains, so the 30x30 temp file is shown.
        assertEquals(30, width[0]);

        final ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(new ArrayList<>(Arrays.asList(url("/wide.png"))));
        final boolean[] ended = new boolean[1];
        adapter.setOnLoadEndListener(new ImagePagerAdapter.OnLoadEndListener() {
            @Override
            public void onLoadEnd(int position, boolean success) {
                ended[0] = success;
            }
        });
        pager.setAdapter(adapter);
        // ended only turns true on a successful load end, so a failed load makes this wait time
        // out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended[0];
            }
        });
        // The first child's image view must show the 80-wide /wide.png.
        Drawable shown = ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable();
        assertEquals(80, shown.getIntrinsicWidth());
    }

    @Test
    public void imageInfoFromJson() throws Exception {
        // The JSON has both uri and url; the asserts show uri wins, the key is the MD5 hex of it,
        // and url_list is kept as its raw JSON text.
        ImageInfo info = ImageInfo.fromJson(new JSONObject("{\"uri\":\"u1\",\"url\":\"u2\",\"url_list\":[{\"url\":\"u3\"}],"
                + "\"width\":4,\"height\":3,\"is_gif\":true}"), true);
        assertEquals("u1", info.mUri);
        assertEquals(DigestUtils.md5Hex("u1"), info.mKey);
        assertEquals("[{\"url\":\"u3\"}]", info.mUrlList);
        // The true argument is what mNeedAlpha reflects, and the given width and height make the
        // display size fixed.
        assertTrue(info.mIsGif && info.mNeedAlpha && info.isFixedDisplaySize());
        // Without uri, url is taken as the uri.
        assertEquals("u2", ImageInfo.fromJson(new JSONObject("{\"url\":\"u2\"}"), false).mUri);
        // With neither uri nor url, parsing yields null.
        assertNull(ImageInfo.fromJson(new JSONObject("{\"width\":4}"), false));
    }

    @Test
    public void imageManagerCachesUnderTheKeyAndSavesFromEitherCache() throws Exception {
        BaseImageManager imageMgr = new BaseImageManager(mContext);
        // External paths are images/<key> under the external cache dir; internal ones are the same
        // under the internal cache dir.
        assertEquals(new File(mContext.getExternalCacheDir(), "images/k1"), new File(imageMgr.getImagePath("k1")));
        assertEquals(new File(mContext.getCacheDir(), "images/k1"), new File(imageMgr.getInternalImagePath("k1")));

        // only in the internal cache: still saved, named by its type
        byte[] gif = "GIF89a-bytes".getBytes("UTF-8");
        // Files.write does not create parent directories, so the internal image directory is made
        // first.
        new File(imageMgr.getInternalImageDir("k1")).mkdirs();
        Files.write(new File(imageMgr.getInternalImagePath("k1")).toPath(), gif);
        assertTrue(imageMgr.saveCacheToSdcard(mContext, "k1", "http://x/k1"));
        // The saved name is the key plus ".gif", which here can only come from the GIF89a content,
        // since the URL has no extension.
        assertArrayEquals(gif, Files.readAllBytes(new File(imageMgr.mImageDir, "k1.gif").toPath()));

        // k2 is in neither cache, so the save fails and a failure toast is shown.
        assertFalse(imageMgr.saveCacheToSdcard(mContext, "k2", "http://x/k2"));
        assertEquals(mContext.getString(R.string.image_save_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageLoaderDownloadsOnAnyNetworkButNoneAndTriesTheUrlList() throws Exception {
        mImages.put("/c.png", png(50, 50));
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected 3G (UMTS) mobile network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        BaseImageManager imageMgr = new BaseImageManager(mContext);
        ImageLoader loader = new ImageLoader(mContext, new TaskInfo(), 16, 20, 2, imageMgr, 100, 100);

        // 3G, policy ALWAYS: downloaded, from the list once the main url fails
        final ImageView first = new ImageView(mContext);
        loader.bindImage(first, new ImageInfo(url("/gone.png"), "[\"" + url("/c.png") + "\"]"), false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getDrawable() != null;
            }
        });
        // Exactly two requests, in order: the main URL first, then the first url_list entry after
        // the 404.
        assertEquals(Arrays.asList("/gone.png", "/c.png"), mRequests);
        // The downloaded image is cached under the MD5 hex of the main URL, even though its bytes
        // came from the list entry.
        assertTrue(new File(imageMgr.getImagePath(DigestUtils.md5Hex(url("/gone.png")))).isFile());

        // no network: nothing is fetched even when forced, but a cached image still shows
        shadowOf(cm).setActiveNetworkInfo(null);
        mImages.put("/d.png", png(50, 50));
        final ImageView second = new ImageView(mContext);
        final ImageView third = new ImageView(mContext);
        ImageLoader offline = new ImageLoader(mContext, new TaskInfo(), 16, 20, 2, imageMgr, 100, 100);
        // Both binds pass true, yet with no active network neither is fetched.
        offline.bindImage(second, new ImageInfo(url("/d.png"), null), true);
        offline.bindImage(third, new ImageInfo(url("/gone.png"), null), true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return third.getDrawable() != null;
            }
        });
        // /d.png was never cached and is not fetched, while third shows because /gone.png's key
        // was cached above.
        assertNull(second.getDrawable());
        // Still only the two requests from the first block, so nothing went over the network.
        assertEquals(2, mRequests.size());

        // a waiting request pushed out of a full queue is told that it failed
        ImageLoader queued = new ImageLoader(mContext, new TaskInfo(), 16, 1, 1, imageMgr, 100, 100);
        // Paused, so neither request starts and the second bind finds the first still waiting.
        queued.pause();
        ImageView dropped = new ImageView(mContext);
        // A background is set so the level the loader puts on it on failure can be read back.
        dropped.setBackground(new ColorDrawable());
        queued.bindImage(dropped, new ImageInfo(url("/e.png"), null), true);
        queued.bindImage(new ImageView(mContext), new ImageInfo(url("/f.png"), null), true);
        // The drop is reported on the main thread, so the main looper must run before the level is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(ImageLoader.LEVEL_FAILED, dropped.getBackground().getLevel());
    }

    /**
     * Finds the pager child whose ViewHolder holds this item and returns its bitmap width, or -1
     * if that page isn't laid out or doesn't show a BitmapDrawable yet.
     */
    private static int pageWidth(LargeImageDialog dialog, int index) {
        ImageInfo item = dialog.mAdapter.getItem(index);
        for (int i = 0; i < dialog.mViewPager.getChildCount(); i++) {
            LargeImageDialog.ViewHolder holder = (LargeImageDialog.ViewHolder) dialog.mViewPager.getChildAt(i).getTag();
            if (holder.mItem == item && holder.mImageView.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) holder.mImageView.getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), running posted main-thread tasks on each
     * pass, then fails with "timed out" if the condition still doesn't hold.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Builds a solid PNG; PNG is lossless, so the decoded image has exactly the given width and
     * height, which the tests compare.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3a8ee6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes a PNG to a temp file so a test can show it through a file Uri.
     */
    static File writePng(int width, int height) throws IOException {
        File file = File.createTempFile("image", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(width, height));
        out.close();
        return file;
    }

    /**
     * Builds an absolute URL on the loopback server's chosen port, so the same path can be
     * registered in mImages and requested by a loader.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Wraps a URL in an Image.UrlItem for an Image's url_list.
     */
    private static Image.UrlItem urlItem(String url) {
        Image.UrlItem item = new Image.UrlItem();
        item.url = url;
        return item;
    }
}

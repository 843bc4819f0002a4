/*
 * Connects the script of a WebView page to native actions through two paths. Custom-scheme URLs
 * reach reportLocalEvent or checkLogMsg, are posted to a main-looper handler, and are acted on in
 * handleUri. The dispatch host makes the page flush its call queue back as a setresult URL;
 * parseMsgQueue turns each entry into a JsMsg and posts it, and processJsMsg checks permission
 * before running the feature and answering through sendCallbackMsg. A config call that must wait
 * is parked in the pending key and callback, then answered when JsConfigHelper calls the static
 * onJsConfigLoaded, which fans out over every instance registered between the constructor and
 * onDestroy.
 */
package com.ss.android.livechat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.android.ClipboardCompat;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.download.DownloadInfoChangeListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadShortInfo;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.image.loader.ILargeImageContext;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.livechat.LiveChatApplication;
import com.ss.android.livechat.R;
import com.ss.android.model.JsConfigItem;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.app.ISwipeBackContext;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.proxy.AccountManagerProxy;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.theme.ThemeConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that messages posted to mHandler come back through handleMsg
 * on the main looper.
 */
public class BaseTTAndroidObject implements WeakHandler.IHandler {
    private static final String TAG = BaseTTAndroidObject.class.getSimpleName();

    /**
     * Shared by all instances and guarded by synchronizing on the array itself; an inflated image
     * payload must be smaller than 8192 bytes or extractImageList rejects it.
     */
    static final byte[] sDecodeBuf = new byte[8192];
    /**
     * Every live instance, added in the constructor and removed in onDestroy; onJsConfigLoaded
     * walks it to find the one waiting for a config result.
     */
    protected static WeakContainer<BaseTTAndroidObject> sInsts = new WeakContainer<BaseTTAndroidObject>();
    /**
     * Used as a concurrent set, where only the keys matter: canHandleUri accepts a scheme URL only
     * when its host is a key here. disable_overlay and domReady are accepted, but handleUri has no
     * branch for them, so they are posted and then do nothing in this class.
     */
    protected static Map<String, Boolean> HOST_SET = new ConcurrentHashMap<String, Boolean>();

    static {
        HOST_SET.put("log_event", Boolean.TRUE);
        HOST_SET.put("download_app", Boolean.TRUE);
        HOST_SET.put("disable_swipe", Boolean.TRUE);
        HOST_SET.put("disable_overlay", Boolean.TRUE);
        HOST_SET.put("view_image_list", Boolean.TRUE);
        HOST_SET.put("refresh_user_info", Boolean.TRUE);
        HOST_SET.put("close_current_page", Boolean.TRUE);
        HOST_SET.put("private", Boolean.TRUE);
        HOST_SET.put("dispatch_message", Boolean.TRUE);
        HOST_SET.put("domReady", Boolean.TRUE);
    }

    /**
     * Keys that getFeature understands; any other key gets an empty list that is not cached.
     */
    protected static final String F_KEY_PUBLIC = "public";
    protected static final String F_KEY_PROTECTED = "protected";
    protected static final String F_KEY_LEGACY = "legacy";

    /**
     * mFeatureList (public plus protected names) and mLegacyFeatureList are filled once by
     * getAppInfo and sent as supportList: the legacy list for JSSDK version 1 or below, the full
     * list otherwise.
     */
    private final JSONArray mFeatureList = new JSONArray();
    private final JSONArray mLegacyFeatureList = new JSONArray();

    private boolean mFeatureListInited = false;

    /**
     * Per-instance cache of the lists built by the add*Feature methods, keyed by the F_KEY_
     * constants.
     */
    private HashMap<String, List<String>> mFeatureMap = new HashMap<String, List<String>>();

    protected BaseAppDataProxy mAppData = BaseAppDataProxy.getInstance();
    protected WeakReference<Context> mContextRef;
    protected Handler mHandler;
    protected WeakReference<WebView> mWvRef;
    protected WeakReference<Fragment> mFragmentRef;
    protected WeakReference<ILargeImageContext> mLargeImgeCtxRef;

    protected DownloadInfoChangeListener mDownloadInfoChangeListener;

    protected IJsDataProvider mJsDataProvider;
    protected JsConfigHelper mConfigHelper;

    /**
     * Download id to listener, kept so clearDownloadListeners can unregister them; it can be set
     * to null there and is recreated by addDownloadListener.
     */
    protected Map<Long, DownloadInfoListener> webDownloadlisteners = new HashMap<Long, DownloadInfoListener>();


    /**
     * Set by config() when no cached item exists yet; cleared when a new config call arrives or
     * when doOnJsConfigLoaded consumes it, so only the latest config call can receive the delayed
     * answer.
     */
    private String mPendingConfigKey;
    private String mPendingConfigCallback;

    /**
     * Holds the callList and infoList granted to the current page's domain; processJsMsg and
     * getAppInfo read it for pages that are not safe domains.
     */
    private JsConfigItem mLastConfigItem = null;

    /**
     * Time of the last refresh_user_info that actually refreshed, used with MIN_REFRESH_INTERVAL.
     */
    private long mLastRefreshUserTime = 0;

    /**
     * Read and cleared by checkPendingLogin on each onResume; a non-empty callback id means a
     * login answer is owed to the page.
     */
    private String mPendingLoginPlat = null;
    private String mPendingLoginCallbackId = null;

    private int mPendingShareId = 0;

    /**
     * Weak so a closed activity's dialog can be collected; kept so a new prompt or a hide request
     * can dismiss the dialog that is showing.
     */
    protected WeakReference<AlertDialog> mGeoDlg;

    public static final String DATA_LOG_EXTRA = "log_extra";
    public static final String DATA_CID = "cid";
    public static final String DATA_AD_ID = "ad_id";
    public static final String DATA_CREATIVE_ID = "creative_id";

    public static final String KEY_CODE = "code";

    /**
     * What codes of messages posted to mHandler; handleMsg acts on MSG_REPORT_LOCAL_EVENT (obj is
     * a Uri) and MSG_JS_MSG (obj is a JsMsg).
     */
    private static final int MSG_REPORT_LOCAL_EVENT = 10;
    private static final int MSG_JS_MSG = 11;
    private static final int MSG_DO_SHARE = 12;

    /**
     * Milliseconds that must pass between two user-info refreshes requested by the page.
     */
    private static final long MIN_REFRESH_INTERVAL = 3000;

    private static final String SCHEMA_PREFIX = "bytedance://";

    public interface IJsDataProvider {
        /**
         * 数据提供者通过这个方法提供字段的真实数据。
         * <p>outList这个HashMap的key是要查询的数据的键，value是返回的真实数据，由数据提供者返回。如果无法返回数据，可以忽略这个键对应的值</p>
         *
         * @param key        要查询的数据的键
         * @param params     附加参数
         * @param outList    保存返回结果的map
         */
        public void queryContextData(String key, Object[] params, HashMap<String, Object> outList);
    }


    /**
     * The handler is bound to the main looper, so work posted from bridge threads always runs on
     * the UI thread. Without a context no JsConfigHelper is set and config() answers code 0 for
     * every non-safe page.
     */
    public BaseTTAndroidObject(Context context, DownloadInfoChangeListener downloadInfoChangeListener) {
        mContextRef = new WeakReference<Context>(context);
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        mDownloadInfoChangeListener = downloadInfoChangeListener;
        if(context != null) {
            mConfigHelper = JsConfigHelper.getInstance(context);
        }

        sInsts.add(this);
    }

    /**
     * Called for every finished config load; each instance ignores keys that do not match its own
     * pending key.
     */
    static void onJsConfigLoaded(String key, JsConfigItem configItem, String domain) {
        if(Logger.debug()) {
            Logger.d(TAG, "onJsConfigLoaded " + key);
        }
        for (BaseTTAndroidObject jso : sInsts) {
            if(jso == null) {
                continue;
            }
            jso.doOnJsConfigLoaded(key, configItem, domain);
        }
    }

    /*
     * 公共能力
     * 这些能力对外部所有网页开放，权限最低。
     */
    protected void addPublicFeature(List<String> feaList) {
        // getFeature calls this once per instance and caches the result, so a subclass that
        // overrides it to add names must do so here. Names listed here pass the permission check
        // in processJsMsg for any page.
        feaList.add("config");
        feaList.add("appInfo");
        feaList.add("login");
        feaList.add("close");
        feaList.add("shareInfo");

        feaList.add("gallery");
        feaList.add("toggleGalleryBars");
        feaList.add("slideShow");
        feaList.add("relatedShow");
        feaList.add("adImageShow");
        feaList.add("adImageClick");
        feaList.add("adImageLoadFinish");
        feaList.add("toast");
        feaList.add("slideDownload");
        feaList.add("requestChangeOrientation");
        feaList.add("openCommodity");
        feaList.add("adInfo");
    }

    /*
     * 受限能力
     * 只开放给白名单的域名
     */
    protected void addProtectedFeature(List<String> feaList) {
        // These names pass only for safe domains or when the domain's config item lists them in
        // callList, yet getAppInfo still advertises them in supportList for version 2 and up.
        feaList.add("isAppInstalled");
        feaList.add("share");
        feaList.add("open");
        feaList.add("openThirdApp");
        feaList.add("copyToClipboard");
    }

    /*
     * 老能力
     * 未强制校验权限且JSSDK版本低于2时对外部网页开放。
     */
    protected void addLegacyFeature(List<String> feaList) {
        // Used only when permission checking is not forced and the call's JSSDK version is below
        // 2; the public list is still checked as a fallback.
        feaList.add("isAppInstalled");
        feaList.add("appInfo");
        feaList.add("login");
        feaList.add("share");
        feaList.add("open");
        feaList.add("close");
        feaList.add("gallery");
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes later permission checks
     * for this instance. Example: "public" builds and caches the list on the first call and
     * returns the same object afterwards; "foo" returns a new empty list each time.
     */
    protected List<String> getFeature(String key) {
        List<String> out = mFeatureMap.get(key);
        if (out != null) {
            return out;
        } else {
            out = new ArrayList<String>();
            boolean cache = true;
            if (F_KEY_PUBLIC.equals(key)) {
                addPublicFeature(out);
            } else if (F_KEY_PROTECTED.equals(key)) {
                addProtectedFeature(out);
            } else if (F_KEY_LEGACY.equals(key)) {
                addLegacyFeature(out);
            } else {
                cache = false;
            }
            if (cache) {
                mFeatureMap.put(key, out);
            }
            return out;
        }
    }

    /**
     * Held weakly; every method that needs the WebView checks for null and quietly drops its work
     * once the view is gone.
     */
    public void setWebView(WebView wv) {
        mWvRef = new WeakReference<WebView>(wv);
    }

    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            mFragmentRef = new WeakReference<Fragment>(fragment);
        } else {
            mFragmentRef = null;
        }
    }

    public void setJsDataProvider(IJsDataProvider provider) {
        mJsDataProvider = provider;
    }

    /**
     * Passing null clears the reference, and gallery and view_image_list then fall back to the
     * activity if it implements ILargeImageContext.
     */
    public void setLargeImageContext(ILargeImageContext ctx) {
        mLargeImgeCtxRef = null;
        if (ctx != null) {
            mLargeImgeCtxRef = new WeakReference<ILargeImageContext>(ctx);
        }
    }

    /**
     * 注册一个下载监听器来监听web游戏下载状态的变化。
     * 传递一个下载任务id以及下载的url作为参数。
     */
    public void addDownloadListener(Long id, String url) {
        // clearDownloadListeners sets the map to null, so it is rebuilt here before use.
        if (webDownloadlisteners == null) {
            webDownloadlisteners = new HashMap<Long, DownloadInfoListener>();
        }
        // An Activity context is required to register; without one, or without an id or url,
        // nothing is registered.
        if (getActivityCtx() == null || id == null || StringUtils.isEmpty(url)) {
            return;
        }

        DownloadInfoListener downloadInfoListener = new DownloadInfoListener();
        // The listener is kept in the map under its id so it can be unregistered later; a second
        // call with the same id replaces the map entry.
        DownloadManager.inst().registerDownloadListener(getActivityCtx(), id, downloadInfoListener, url, 4, null);
        webDownloadlisteners.put(id, downloadInfoListener);
    }

    public void callWebGameComplete(String url) {
        WebView wv = getWebView();

        if (wv == null) {
            return;
        }
        // Backslashes are doubled before quotes are escaped so that the escape added to a quote is
        // not doubled again; a'b becomes a\'b inside the single-quoted script argument. A null url
        // becomes the text null in the script.
        String encodeUrl = url != null ? url.replace("\\", "\\\\").replace("'", "\\'") : null;
        String downloadStartUrl = "javascript:onGameComplete('" + encodeUrl + "')";
        // download changes come on the download thread; the web view takes calls on its own
        LoadUrlUtils.loadUrl(wv, downloadStartUrl);
    }

    public void callWebGameDownloadProgress(String url, int progress) {
        WebView wv = getWebView();

        if (wv == null || StringUtils.isEmpty(url)) {
            return;
        }

        String encodeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
        String downloadStartUrl = "javascript:onGameProgress('" + encodeUrl + "','" + progress + "')";
        // download changes come on the download thread; the web view takes calls on its own
        LoadUrlUtils.loadUrl(wv, downloadStartUrl);
    }

    public void callWebGameStart(String url) {
        WebView wv = getWebView();

        if (wv == null || StringUtils.isEmpty(url)) {
            return;
        }

        String encodeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
        String downloadStartUrl = "javascript:onGameStart('" + encodeUrl + "')";
        // Unlike the progress and complete variants, this calls WebView.loadUrl directly, so the
        // caller must already be on the WebView's thread.
        wv.loadUrl(downloadStartUrl);
    }
    /**
     * 取消已注册的下载监听器
     */
    public void clearDownloadListeners() {
        // Needs an Activity context to unregister; without one the listeners stay registered and
        // the map is kept.
        if (webDownloadlisteners == null || getActivityCtx() == null) {
            return;
        }
        if (webDownloadlisteners.size() > 0) {
            for (Map.Entry<Long, DownloadInfoListener> entry : webDownloadlisteners.entrySet()) {
                if (entry != null) {
                    DownloadManager.inst().unregisterDownloadListener(getActivityCtx(), entry.getKey(), entry.getValue());
                }
            }
            webDownloadlisteners.clear();
            webDownloadlisteners = null;
        }
    }

    /**
     * Forwards one web-game download's state to the page as onGameProgress or onGameComplete
     * calls, with progress calls spaced out by checkProgress.
     */
    class DownloadInfoListener implements DownloadInfoChangeListener {
        private int lastPercent = 0;
        private final int NOTIFY_GAP = 20;

        @Override
        public void setDownloadId(long downloadId) {

        }

        @Override
        public void downloadInfoChange(DownloadShortInfo downloadShortInfo, int oldStatus, long totalBytes, long currentBytes, long errorCode) {
            if (downloadShortInfo == null || getActivityCtx() == null) {
                return;
            }

            // The download's extra text holds fields joined by ##, and the first field is the page
            // URL passed back to the page.
            String rawExtra = DownloadManager.inst().getDownloadExtra(getActivityCtx(), downloadShortInfo.id);
            if (StringUtils.isEmpty(rawExtra)) {
                return;
            }
            String[] extraArray = rawExtra.split("##");
            if (extraArray == null || extraArray.length <= 0) {
                //没有附加信息，移除listener
                DownloadManager.inst().unregisterDownloadListener(getActivityCtx(), downloadShortInfo.id, this);
                webDownloadlisteners.remove(downloadShortInfo.id);
                return;
            }
            String webUrl = extraArray[0];
            // Completion is reported only on the change from old status 3 to successful, so a
            // repeated successful callback does not send onGameComplete again.
            if (oldStatus == 3 && downloadShortInfo.status == DownloadManager.STATUS_SUCCESSFUL) {
                callWebGameComplete(webUrl);
            } else if (totalBytes > 0) {
                // Multiplies before dividing in long arithmetic so small fractions are not lost;
                // 30 MB done of 120 MB gives 25.
                int percent = (int) (100 * currentBytes / totalBytes);
                if (checkProgress(percent)) {
                    callWebGameDownloadProgress(webUrl, percent);
                }
            }
        }

        private boolean checkProgress(int progress) {
            // The first report needs at least 3 percent, and each later one at least 20 points
            // more than the last. With updates 2, 5, 20, 25, 44, 46, reports go out at 5, 25 and
            // 46. A final step under 20 points is not reported, and completion covers it.
            if (progress - lastPercent >= NOTIFY_GAP || lastPercent == 0 && progress >= 3) {
                lastPercent = progress;
                return true;
            }
            return false;
        }
    }


    /**
     * The scheme must match exactly and the host must be a HOST_SET key. A null host makes
     * ConcurrentHashMap.containsKey throw, which is caught, so the answer is false.
     */
    public boolean canHandleUri(Uri uri) {
        boolean ret = false;
        try {
            if (uri != null) {
                String schema = uri.getScheme();
                if ("bytedance".equals(schema)) {
                    String host = uri.getHost();
                    ret = HOST_SET.containsKey(host);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public void checkLogMsg(String log_str) {
        // Only strings that start with the bridge scheme prefix are handed to reportLocalEvent;
        // anything else is ignored.
        if (log_str != null && log_str.startsWith(SCHEMA_PREFIX)) {
            reportLocalEvent(log_str);
        }
    }

    /**
     * Exposed to page script, and such calls do not arrive on the UI thread, so this only checks
     * the URL and posts it; true means accepted, not handled. It returns false when mAppData is
     * null, the url is empty, or the host is unknown.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        Logger.d(TAG, "reportLocalEvent: " + url);
        boolean ret = false;
        if(mAppData != null) {
            if (!StringUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    if (canHandleUri(uri)) {
                        ret = true;
                        Message msg = mHandler.obtainMessage(MSG_REPORT_LOCAL_EVENT);
                        msg.obj = uri;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REPORT_LOCAL_EVENT: {
                try {
                    Uri uri = null;
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }
                    if (uri != null) {
                        handleUri(uri);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MSG_JS_MSG: {
                if (msg.obj instanceof JsMsg) {
                    try {
                        processJsMsg((JsMsg) msg.obj);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the main looper after reportLocalEvent has checked the host, and picks the action by
     * host; all exceptions end here as a warning.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("log_event".equals(host)) {
                String category = uri.getQueryParameter("category");
                String tag = uri.getQueryParameter("tag");
                String label = uri.getQueryParameter("label");
                long value = 0;
                try {
                    // value and ext_value default to 0 when missing or not a whole number; an
                    // extra that is not valid JSON becomes null instead of failing the event.
                    value = Long.parseLong(uri.getQueryParameter("value"));
                } catch (Exception ex2) {
                }
                long extValue = 0;
                try {
                    extValue = Long.parseLong(uri.getQueryParameter("ext_value"));
                } catch (Exception ex2) {
                }
                String strExtra = uri.getQueryParameter("extra");

                JSONObject extra = null;
                if (!StringUtils.isEmpty(strExtra)) {
                    try {
                        extra = new JSONObject(strExtra);
                    } catch (Exception ex) {
                    }
                }
                MobAdClickCombiner.onAdEvent(mContextRef.get(), category, tag, label, value, extValue, extra,
                        4);

            } else if ("download_app".equals(host)) {
                final String app_name = uri.getQueryParameter("app_name");
                final String download_url = uri.getQueryParameter("download_url");
                // The download is tagged with label jsbridge and an ext_json object that carries
                // the URL and, when the WebView is alive, the page URL as referer_url.
                final JSONObject extra = new JSONObject();
                JSONObject object = new JSONObject();
                try {
                    object.put("url", download_url);
                    if (mWvRef != null && mWvRef.get() != null) {
                        object.put("referer_url", mWvRef.get().getUrl());
                    }
                    extra.put("label", "jsbridge");
                    extra.put("ext_json", object);
                } catch (Exception e) {

                }

                // On Android M and later the download starts only after write-storage permission
                // is granted, and only when the context is an Activity; on denial, or with a
                // non-Activity context, nothing is downloaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mContextRef.get() instanceof Activity) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) mContextRef.get(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                AppUtil.downloadUrlLink(download_url, app_name,
                                        mContextRef.get(), true, extra);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
                    }
                } else {
                    AppUtil.downloadUrlLink(download_url, app_name, mContextRef.get(),
                            true, extra);
                }
            } else if ("disable_swipe".equals(host)) {
                Context c = null;
                if (mContextRef != null) {
                    c = mContextRef.get();
                }
                if (c instanceof ISwipeBackContext) {
                    ((ISwipeBackContext) c).disableSwipeBack();
                }
            } else if ("view_image_list".equals(host)) {
                try {
                    ILargeImageContext ctx = null;
                    if (mLargeImgeCtxRef != null) {
                        ctx = mLargeImgeCtxRef.get();
                    }
                    if (ctx == null) {
                        Context c = null;
                        if (mContextRef != null) {
                            c = mContextRef.get();
                        }
                        if (c instanceof ILargeImageContext) {
                            ctx = (ILargeImageContext) c;
                        }
                    }
                    if (ctx != null) {
                        List<ImageInfo> list = new ArrayList<ImageInfo>();
                        int showIndex = extractImageList(uri, list);
                        if (!list.isEmpty()) {
                            ctx.showLargeImage(list, showIndex);
                        }
                    }
                } catch (Exception ex) {
                }
            } else if ("refresh_user_info".equals(host)) {
                // The time is recorded only when a refresh happens, and it starts at 0 so the
                // first request always passes. Requests at 0, 2000 and 3500 ms after a refresh:
                // the 2000 ms one is skipped and the 3500 ms one refreshes.
                long now = System.currentTimeMillis();
                long gap = now - mLastRefreshUserTime;
                if (mContextRef != null && mContextRef.get() != null) {
                    if (gap > MIN_REFRESH_INTERVAL) {
                        mLastRefreshUserTime = now;
                        AccountManagerProxy.instance().refreshUserInfo();
                    }
                }
            } else if ("close_current_page".equals(host)) {
                // Passes null parameters, so closePageHook must accept null.
                closePage(null);
            } else if ("private".equals(host) || "dispatch_message".equals(host)) {
                // Both hosts carry the message-queue protocol, so the whole URL string goes to
                // checkBridgeSchema for exact prefix matching.
                checkBridgeSchema(uri.toString());
            }
        } catch (Exception e) {
            Logger.w(TAG, "handleUri exception: " + e);
        }
    }

    /**
     * Returns the start index and fills list with the images from the data parameter: URL-safe
     * Base64 wrapping data that a default Inflater expands, then a JSON array of image objects.
     * The index is not range-checked here. A parse error after some items were added returns 0
     * with a partly filled list.
     */
    protected int extractImageList(Uri uri, List<ImageInfo> list) {
        if (list == null) {
            return 0;
        }
        int startIndex = 0;
        try {
            String hexData = uri.getQueryParameter("data");
            if (!StringUtils.isEmpty(hexData)) {
                byte[] gzipBytes = Base64.decode(hexData, Base64.URL_SAFE);
                Inflater inflater = new Inflater();
                inflater.setInput(gzipBytes);
                String str = null;
                synchronized (sDecodeBuf) {
                    // A single inflate call into the shared buffer. A result that fills the whole
                    // buffer may have been cut short, so it is rejected along with an empty result
                    // and the method returns 0.
                    int size = inflater.inflate(sDecodeBuf);
                    inflater.end();
                    if (size > 0 && size < sDecodeBuf.length) {
                        str = new String(sDecodeBuf, 0, size, "UTF-8");
                    } else {
                        return 0;
                    }
                }
                JSONArray jarr = new JSONArray(str);
                int length = jarr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    ImageInfo item = ImageInfo.fromJson(jobj, false);
                    list.add(item);
                }
                String strIndex = uri.getQueryParameter("index");
                if (!StringUtils.isEmpty(strIndex)) {
                    startIndex = Integer.parseInt(strIndex);
                }
            }
        } catch (Exception ex) {
            Logger.w(TAG, "view_image_list exception: " + ex);
        }
        return startIndex;
    }

    /**
     * The host must forward onResume so a login started from the page is answered once the user
     * returns.
     */
    public void onResume() {
        checkPendingLogin();
    }

    public void onPause() {
    }

    /**
     * Leaving the registry stops this instance from receiving config results; the host must call
     * it when the page is torn down.
     */
    public void onDestroy() {
        sInsts.remove(this);
    }

    /**
     * Shows an allow or deny dialog for the page's geolocation request, first dismissing any
     * earlier one. Without an Activity, an origin or a callback nothing is shown and the callback
     * is never invoked.
     */
    public void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissions.Callback callback) {
        if (StringUtils.isEmpty(origin) || callback == null) {
            return;
        }
        final Activity a = getActivityCtx();
        if (a != null) {
            AlertDialog dlg = null;
            if (mGeoDlg != null) {
                dlg = mGeoDlg.get();
            }
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(a);
            builder.setTitle(R.string.geo_dlg_title);
            String strMsg = a.getString(R.string.geo_dlg_message, origin);
            builder.setMessage(strMsg);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Denying does not ask the WebView to remember the choice, while allowing
                        // grants and retains it, so only an allow is kept for the origin.
                        callback.invoke(origin, false, false);
                        dialog.dismiss();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        callback.invoke(origin, true, true);
                        dialog.dismiss();
                    }
                }
            };
            builder.setNegativeButton(R.string.geo_dlg_disallow, listener);
            builder.setPositiveButton(R.string.geo_dlg_allow, listener);
            // Not cancelable, so back or outside taps cannot close it; it closes only through a
            // button or onGeolocationPermissionsHidePrompt.
            builder.setCancelable(false);
            dlg = builder.show();
            mGeoDlg = new WeakReference<AlertDialog>(dlg);
        }
    }

    /**
     * Dismisses the current prompt without invoking its callback.
     */
    public void onGeolocationPermissionsHidePrompt() {
        AlertDialog dlg = null;
        if (mGeoDlg != null) {
            dlg = mGeoDlg.get();
        }
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    protected WebView getWebView() {
        return (mWvRef != null) ? mWvRef.get() : null;
    }

    /**
     * Null when the context has been collected or is not an Activity; most features that need to
     * start activities or show UI rely on this.
     */
    protected Activity getActivityCtx() {
        Context c = (mContextRef != null) ? mContextRef.get() : null;
        return (c instanceof Activity) ? (Activity) c : null;
    }

    /**
     * Returns only the value that the providers stored under the same key, or null when none did.
     */
    protected Object queryContextData(String key, Object... params) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        queryContextData(key, params, dataMap);
        return dataMap.get(key);
    }

    /**
     * Providers are asked in order: the context, then the fragment, then the one set with
     * setJsDataProvider. They all write into the same map, so a later provider overwrites an
     * earlier one's value for the same key.
     */
    protected void queryContextData(String key, Object[] params, HashMap<String, Object> outList) {
        if (outList == null || key == null || key.length() == 0) {
            return;
        }
        Context c = (mContextRef != null) ? mContextRef.get() : null;
        if (c instanceof IJsDataProvider) {
            IJsDataProvider provider = (IJsDataProvider) c;
            provider.queryContextData(key, params, outList);
        }
        Fragment f = (mFragmentRef != null) ? mFragmentRef.get() : null;
        if (f instanceof IJsDataProvider) {
            IJsDataProvider provider = (IJsDataProvider) f;
            provider.queryContextData(key, params, outList);
        }
        if (mJsDataProvider != null) {
            mJsDataProvider.queryContextData(key, params, outList);
        }
    }

    protected boolean isCurrentActivityActivie() {
        Activity c = getActivityCtx();
        return ComponentUtil.isActive(c);
    }

    /**
     * The JSON text is placed as the argument of the page bridge's message handler;
     * JSONObject.toString escapes strings, so the result is a valid script literal. Without a
     * WebView the message is dropped.
     */
    private void sendJsMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        WebView wv = getWebView();
        if (wv != null) {
            String script = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + message.toString() + ")";
            LoadUrlUtils.loadUrl(wv, script);
            if (Logger.debug()) {
                Logger.v(TAG, "js_msg " + script);
            }
        }
    }

    /**
     * The dispatch URL must match exactly, trailing slash included, and asks the page to hand over
     * its queue. The page answers with the setresult prefix, a scene name, & and a Base64 payload:
     * for SCENE_FETCHQUEUE&xyz the scene is SCENE_FETCHQUEUE and the payload is xyz. Other scenes
     * are ignored.
     */
    public void checkBridgeSchema(String url) {
        if (url == null || !url.startsWith("bytedance://")) {
            return;
        }
        String p_dispatch = "bytedance://dispatch_message/";
        String p_result = "bytedance://private/setresult/";

        try {
            if (url.equals(p_dispatch)) {
                WebView wv = getWebView();
                if (wv != null) {
                    String s = "javascript:ToutiaoJSBridge._fetchQueue()";
                    LoadUrlUtils.loadUrl(wv, s);
                }
            } else if (url.startsWith(p_result)) {
                int startIndex = p_result.length();
                int index = url.indexOf('&', startIndex);
                // indexOf returns -1 when there is no &, and any match is past the prefix, so this
                // only tests that a separator exists.
                if (index > 0) {
                    String fetch = url.substring(startIndex, index);
                    String base64msg = url.substring(index + 1);
                    if (fetch.equals("SCENE_FETCHQUEUE") && base64msg.length() > 0) {
                        parseMsgQueue(base64msg);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only messages of type call are handled. config is served before any permission check so a
     * page can gain its rights; the callback goes out only when config returns true, since false
     * means the answer is pending or the page is not http.
     */
    private void processJsMsg(JsMsg message) throws Exception {
        if (!"call".equals(message.type)) {
            return;
        }
        JSONObject res = new JSONObject();
        if ("config".equals(message.func)) {
            // Any earlier config still waiting is dropped so a stale result cannot answer the
            // wrong call.
            mPendingConfigCallback = null;
            mPendingConfigKey = null;
            if (!StringUtils.isEmpty(message.callback_id)) {
                if (config(message.callback_id, message.params, res)) {
                    sendCallbackMsg(message.callback_id, res);
                }
            }
        } else {
            WebView wv = getWebView();
            String url = null;
            if (wv != null) {
                url = wv.getUrl();
            }
            JsConfigItem ci = mLastConfigItem;
            // Safe domains may call anything. Other pages need the config item's callList when
            // checking is forced or the JSSDK version is 2 or more, otherwise the legacy list, and
            // in both cases the public list is a fallback.
            boolean safe = isSafeDomain(url);
            boolean allow_api = false;
            if (safe) {
                allow_api = true;
            } else {
                boolean forceCheck = mAppData.getForceJsPermission();
                if (forceCheck || message.version >= 2) {
                    if (ci != null && ci.callList.contains(message.func)) {
                        allow_api = true;
                    }
                } else {
                    List<String> list = getFeature(F_KEY_LEGACY);
                    if (list != null && list.contains(message.func)) {
                        allow_api = true;
                    }
                }
                if (!allow_api) {
                    List<String> list = getFeature(F_KEY_PUBLIC);
                    if (list != null && list.contains(message.func)) {
                        allow_api = true;
                    }
                }
            }
            // appInfo is answered whatever allow_api says, but getAppInfo limits what it reveals
            // to what safe or ci allow.
            if ("appInfo".equals(message.func)) {
                if (!StringUtils.isEmpty(message.callback_id)) {
                    getAppInfo(res, message.version, ci, safe);
                    sendCallbackMsg(message.callback_id, res);
                }
                return;
            } else {
                if (!allow_api) {
                    // A refused call answers code -1, even when the call had no callback id.
                    res.put(KEY_CODE, -1);
                    sendCallbackMsg(message.callback_id, res);
                } else {
                    // Subclasses override the two-argument processJsMsg to add functions; false
                    // means no callback is sent.
                    boolean invoke_cb = processJsMsg(message, res);
                    if (!StringUtils.isEmpty(message.callback_id) && invoke_cb) {
                        sendCallbackMsg(message.callback_id, res);
                    }
                }
            }
        }
    }

    /**
     * Wraps the result in the envelope the page bridge expects; a null params leaves __params out.
     */
    public void sendCallbackMsg(String callback_id, JSONObject params) {
        try {
            JSONObject o = new JSONObject();
            o.put("__msg_type", "callback");
            o.put("__callback_id", callback_id);
            if (params != null) {
                o.put("__params", params);
            }
            sendJsMessage(o);
        } catch (Exception ex) {
        }
    }

    /**
     * Pushes an event the page did not ask for; an empty event id is ignored.
     */
    public void sendEventMsg(String eventId, JSONObject params) {
        try {
            if(StringUtils.isEmpty(eventId)) {
                return;
            }
            JSONObject o = new JSONObject();
            o.put("__msg_type", "event");
            o.put("__event_id", eventId);
            if(params != null) {
                o.put("__params", params);
            }
            sendJsMessage(o);
        } catch (Exception ex) {
        }
    }


    /**
     * Runs a function that has already passed the permission check and fills res. Returns whether
     * a callback should be sent: close never sends one, and open always answers code 1 even if
     * open() did nothing. Unknown names return false.
     */
    protected boolean processJsMsg(JsMsg message, JSONObject res) throws Exception {
        boolean invoke_cb = false;
        String func = message.func;
        JSONObject params = message.params;
        if ("isAppInstalled".equals(func)) {
            invoke_cb = checkAppInstalled(params, res);
        } else if ("close".equals(func)) {
            closePage(params);
        } else if ("open".equals(func)) {
            open(message.params);
            invoke_cb = true;
            res.put(KEY_CODE, 1);
        } else if ("gallery".equals(func)) {
            boolean valid = showGallery(params, res);
            if (valid) {
                res.put(KEY_CODE, 1);
            } else {
                res.put(KEY_CODE, 0);
            }
            invoke_cb = true;
        } else if ("copyToClipboard".equals(func)) {
            String strContent = null;
            if (params != null) {
                strContent = params.optString("content");
            }
            Context ctx = getActivityCtx();
            // Code 1 only when an Activity exists and the content is non-empty; only then is the
            // clipboard written.
            int code = ctx != null && !StringUtils.isEmpty(strContent) ? 1 : 0;
            if (code > 0) {
                ClipboardCompat.setText(ctx, "", strContent);
            }
            res.put(KEY_CODE, code);
            invoke_cb = true;
        } else if ("openThirdApp".equals(func)) {
            boolean valid = openThirdApp(params);
            if (valid) {
                res.put(KEY_CODE, 1);
            } else {
                res.put(KEY_CODE, 0);
            }
            invoke_cb = true;
        } else {
            return false;
        }
        return invoke_cb;
    }

    /**
     * The payload is NO_WRAP Base64 of a JSON array of calls. Each entry becomes a JsMsg posted on
     * its own, so calls keep their order. A missing __msg_type throws and stops the rest of the
     * batch, though earlier entries are already posted. Entries without func are dropped, and a
     * missing JSSDK gives version 0.
     */
    private void parseMsgQueue(String base64msg) {
        JsMsg jm;
        try {
            String msg = new String(Base64.decode(base64msg, Base64.NO_WRAP));
            if (Logger.debug()) {
                Logger.d(TAG, msg);
            }
            JSONArray jarr = new JSONArray(msg);
            int len = jarr.length();
            for (int i = 0; i < len; i++) {
                JSONObject o = jarr.getJSONObject(i);
                jm = new JsMsg();
                jm.type = o.getString("__msg_type");
                jm.callback_id = o.optString("__callback_id", null);
                jm.func = o.optString("func");
                jm.params = o.optJSONObject("params");
                jm.version = o.optInt("JSSDK");
                if (!StringUtils.isEmpty(jm.type) && !StringUtils.isEmpty(jm.func)) {
                    Message msgObj = mHandler.obtainMessage(MSG_JS_MSG);
                    msgObj.obj = jm;
                    mHandler.sendMessage(msgObj);
                }
            }
        } catch (Exception e) {
            if (Logger.debug()) {
                Logger.w(TAG, "failed to parse jsbridge msg queue " + base64msg);
            } else {
                Logger.w(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * Runs for each instance on each finished config load. The pending state is cleared before the
     * domain check, so if the page has since moved to another host the waiting callback is dropped
     * and never answered. Otherwise it answers 1 and stores the item, or 0 when no item was found.
     */
    private void doOnJsConfigLoaded(String key, JsConfigItem configItem, String domain) {
        if (key == null || !key.equals(mPendingConfigKey) || StringUtils.isEmpty(mPendingConfigCallback)) {
            return;
        }
        String callback = mPendingConfigCallback;
        mPendingConfigKey = null;
        mPendingConfigCallback = null;
        String url = null;
        WebView wv = getWebView();
        if (wv != null) {
            url = wv.getUrl();
        }
        if (StringUtils.isEmpty(url) || !TTUtils.isHttpUrl(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null && host.equals(domain)) {
                JSONObject res = new JSONObject();
                res.put(KEY_CODE, configItem != null ? 1 : 0);
                mLastConfigItem = configItem;
                sendCallbackMsg(callback, res);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads client_id, or clientID when client_id is absent. Returns true when res is ready to
     * send now and false when no callback should be sent yet: either the lookup is pending until
     * doOnJsConfigLoaded, or the URL is not http.
     */
    private boolean config(String callback_id, JSONObject params, JSONObject res) throws Exception {
        String clientID = null;
        if (params != null) {
            if (params.has("client_id")) {
                clientID = params.optString("client_id");
            } else {
                clientID = params.optString("clientID");
            }
        }
        if (StringUtils.isEmpty(clientID) || mConfigHelper == null) {
            res.put(KEY_CODE, 0);
            return true;
        }
        WebView wv = getWebView();
        String url = null;
        if (wv != null) {
            url = wv.getUrl();
        }
        if (StringUtils.isEmpty(url) || wv == null) {
            res.put(KEY_CODE, 0);
            return true;
        }
        String domain = null;
        try {
            Uri uri = Uri.parse(url);
            domain = uri.getHost();
        } catch (Exception e) {
        }
        boolean allow = isSafeDomain(url);
        // Safe domains get code 1 without a lookup, and mLastConfigItem is left as it was.
        if (allow) {
            res.put(KEY_CODE, 1);
        } else if (!TTUtils.isHttpUrl(url)) {
            return false;
        } else {
            JsConfigItem item = mConfigHelper.getConfig(domain, clientID);
            // With no cached item and no network the page is told 0 at once rather than waiting
            // for a load that cannot run.
            if (item == null && !NetworkUtils.isNetworkAvailable(getActivityCtx())) {
                res.put(KEY_CODE, 0);
            } else if (item == null) {
                // The key is built from the domain and clientID, matching what doOnJsConfigLoaded
                // compares against.
                mPendingConfigKey = JsConfigItem.buildKey(domain, clientID);
                mPendingConfigCallback = callback_id;
                return false;
            } else {
                mLastConfigItem = item;
                res.put(KEY_CODE, 1);
            }
        }
        return true;
    }

    /**
     * True only for URLs that TTUtils.isHttpUrl accepts whose host equals a listed base or ends
     * with a dot plus that base. m.news-portal.example passes; mynews-portal.example fails because
     * the dot is required. A parse error gives false.
     */
    public boolean isSafeDomain(String url) {
        if (TTUtils.isHttpUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (host != null) {
                    if (host.equals("sdk-portal.example") || host.endsWith(".sdk-portal.example")
                            || host.equals("news-portal.example") || host.endsWith(".news-portal.example")
                            || host.equals("humor-portal.example") || host.endsWith(".humor-portal.example")
                            || host.equals("fun-portal.example") || host.endsWith(".fun-portal.example")
                            || host.equals("live-portal.example") || host.endsWith(".live-portal.example")
                            || host.equals("video-portal.example") || host.endsWith(".video-portal.example")) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The hook always runs first, even when the page is not closed. The activity is finished only
     * if it is still active and canClosePage allows it.
     */
    private void closePage(JSONObject params) {
        closePageHook(params);
        Context c = (mContextRef != null) ? mContextRef.get() : null;
        if (c != null && c instanceof Activity) {
            final Activity a = (Activity) c;
            if (ComponentUtil.isActive(a) && canClosePage(a)) {
                a.finish();
            }
        }
    }

    protected void closePageHook(JSONObject params) {
    }

    /**
     * Subclasses may widen this; by default only BrowserActivity pages may be closed from script.
     */
    protected boolean canClosePage(Context ctx) {
        return (ctx instanceof BrowserActivity);
    }

    /**
     * Always returns true so a callback is sent. installed is 1 or 0, or -1 when params or the
     * context is missing or neither key was given. The package name is checked first, and open_url
     * is tried only when that did not already find the app.
     */
    private boolean checkAppInstalled(JSONObject params, JSONObject res) throws Exception {
        if (params == null) {
            res.put("installed", -1);
        } else {
            String pkgName = params.optString("pkg_name");
            String openUrl = params.optString("open_url");
            Context ctx = (mContextRef != null) ? mContextRef.get() : null;
            int installed = -1;
            if (ctx != null) {
                if (!StringUtils.isEmpty(pkgName)) {
                    installed = ToolUtils.isInstalledApp(ctx, pkgName) ? 1 : 0;
                }
                if (installed != 1 && !StringUtils.isEmpty(openUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openUrl));
                    installed = ToolUtils.isInstalledApp(ctx, intent) ? 1 : 0;
                }
            }
            res.put("installed", installed);
        }
        return true;
    }

    /**
     * The feature arrays are built once per instance. Name and version prefer the subclass or
     * custom values over the app data. device_id and user_id are added only for safe domains or
     * when the config item's infoList names them, and user_id also needs a logged-in user.
     * callList and infoList are echoed only in debug builds.
     */
    private void getAppInfo(JSONObject res, int version, JsConfigItem ci, boolean safeDomain) throws Exception {
        if (!mFeatureListInited) {
            mFeatureListInited = true;
            try {
                List<String> list = getFeature(F_KEY_PUBLIC);
                for (String item : list) {
                    mFeatureList.put(item);
                }
                list = getFeature(F_KEY_PROTECTED);
                for (String item : list) {
                    mFeatureList.put(item);
                }
                list = getFeature(F_KEY_LEGACY);
                for (String item : list) {
                    mLegacyFeatureList.put(item);
                }
            } catch (Exception e) {
            }
        }
        String appName = getJSAppName();
        if (StringUtils.isEmpty(appName)) {
            appName = mAppData.getAppName();
        }
        res.put("appName", appName);
        res.put("aid", mAppData.getAid());
        String versionName = mAppData.getCustomVersion();
        if (StringUtils.isEmpty(versionName)) {
            versionName = mAppData.getVersion();
        }
        res.put("appVersion", versionName);
        res.put("versionCode", mAppData.getVersionCode());
        res.put("netType", NetworkUtils.getNetworkAccessType(LiveChatApplication.getContext()));
        res.put("supportList", version <= 1 ? mLegacyFeatureList : mFeatureList);

        boolean show_did = false;
        boolean show_uid = false;
        if (safeDomain) {
            show_did = true;
            show_uid = true;
        } else if (ci != null) {
            show_did = ci.infoList.contains("device_id");
            show_uid = ci.infoList.contains("user_id");
        }
        String did = mAppData.getServerDeviceId();
        if (show_did && !StringUtils.isEmpty(did)) {
            res.put("device_id", did);
        }
        if (AccountManagerProxy.instance().isLogin() && show_uid) {
            res.put("user_id", AccountManagerProxy.instance().getUserId());
        }
        if (ci != null && Logger.debug()) {
            JSONArray jarr = new JSONArray();
            for (String item : ci.callList) {
                jarr.put(item);
            }
            res.put("callList", jarr);
            jarr = new JSONArray();
            for (String item : ci.infoList) {
                jarr.put(item);
            }
            res.put("infoList", jarr);
        }
    }

    /**
     * Subclasses may return a name for the page; null or empty falls back to the app data name.
     */
    protected String getJSAppName() {
        return null;
    }

    /**
     * Needs an active Activity and an ILargeImageContext, preferring the one set explicitly. http
     * URLs in images are used first; image_list objects are read only if images gave none. An
     * out-of-range index becomes 0, so 3 images with index 5 open at the first. Null params throws
     * and is caught as false.
     */
    private boolean showGallery(JSONObject params, JSONObject res) throws Exception {
        try {
            Context c = getActivityCtx();
            boolean active = ComponentUtil.isActive(c);
            if (!active) {
                return false;
            }
            ILargeImageContext ctx = null;
            if (mLargeImgeCtxRef != null) {
                ctx = mLargeImgeCtxRef.get();
            }
            if (ctx == null) {
                if (c instanceof ILargeImageContext) {
                    ctx = (ILargeImageContext) c;
                }
            }
            if (ctx == null) {
                return false;
            }

            int index = params.optInt("index", 0);
            List<ImageInfo> list = new ArrayList<ImageInfo>();

            JSONArray jarr = params.optJSONArray("images");
            if (jarr != null && jarr.length() > 0) {
                int length = jarr.length();
                for (int i = 0; i < length; i++) {
                    String u = jarr.getString(i);
                    if (TTUtils.isHttpUrl(u)) {
                        ImageInfo info = new ImageInfo(u, null);
                        list.add(info);
                    }
                }
            }
            if (list.isEmpty()) {
                jarr = params.optJSONArray("image_list");
            } else {
                jarr = null;
            }
            if (jarr != null && jarr.length() > 0) {
                int length = jarr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    ImageInfo item = ImageInfo.fromJson(jobj, false);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
            if (index < 0 || index >= list.size()) {
                index = 0;
            }
            if (!list.isEmpty()) {
                ctx.showLargeImage(list, index);
                return true;
            }
        } catch (Exception ex) {
            if (Logger.debug()) {
                Logger.d(TAG, "call gallery fail: " + ex);
            }
        }
        return false;
    }


    /**
     * With no platform given, success means some platform is bound or the mobile platform is;
     * otherwise the named platform must be bound. The pending state is cleared whether or not a
     * callback was owed.
     */
    private void checkPendingLogin() {
        if (!StringUtils.isEmpty(mPendingLoginCallbackId)) {
            int code = 0;
            if (StringUtils.isEmpty(mPendingLoginPlat)) {
                if (AccountManagerProxy.instance().hasPlatformBinded()) {
                    code = 1;
                } else if (AccountManagerProxy.instance().isPlatformBinded("mobile")) {
                    code = 1;
                }
            } else if (AccountManagerProxy.instance().isPlatformBinded(mPendingLoginPlat)) {
                code = 1;
            }
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                sendCallbackMsg(mPendingLoginCallbackId, res);
            } catch (Exception ex) {
            }
        }
        mPendingLoginCallbackId = null;
        mPendingLoginPlat = null;
    }

    private void open(JSONObject params) {
        try {
            Context c = (mContextRef != null) ? mContextRef.get() : null;
            Activity a = (c instanceof Activity) ? (Activity) c : null;
            if (a == null || !ComponentUtil.isActive(a)) {
                return;
            }
            String p = params.optString("type");
            // A type with a colon is refused, so the page can only choose a path under the sslocal
            // scheme and cannot name a scheme of its own.
            if (StringUtils.isEmpty(p) || p.indexOf(':') >= 0) {
                return;
            }
            UrlBuilder builder = new UrlBuilder("sslocal://" + p);
            JSONObject args = params.optJSONObject("args");
            if (args != null && args.length() > 0) {
                Iterator<String> it = args.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    Object o = args.get(k);
                    // Only integer, long, double and string arguments become query parameters;
                    // booleans, nested objects and arrays are skipped.
                    if (o instanceof Integer) {
                        builder.addParam(k, ((Integer) o).intValue());
                    } else if (o instanceof Long) {
                        builder.addParam(k, ((Long) o).longValue());
                    } else if (o instanceof Double) {
                        builder.addParam(k, ((Double) o).doubleValue());
                    } else if (o instanceof String) {
                        builder.addParam(k, (String) o);
                    }
                }
            }

            String openUrl = builder.build();
            if (Logger.debug()) {
                Logger.v(TAG, "js open: " + openUrl);
            }
            AppUtil.startAdsAppActivity(a, openUrl);
        } catch (Exception ex) {
        }
    }

    /**
     * Filled by parseMsgQueue: version from JSSDK, type from __msg_type, callback_id from
     * __callback_id (null when absent), and func and params from their own keys.
     */
    protected static class JsMsg {
        public int version;
        public String type;
        public String func;
        public JSONObject params;
        public String callback_id;
    }

    /**
     * Tries the explicit component first, but only if it resolves to an installed activity;
     * otherwise it falls back to the package's launch intent. When the component does not resolve
     * and the package is this app, it reports success without starting anything. Start failures
     * give false.
     */
    private boolean openThirdApp(JSONObject param) throws Exception {
        String pkg = null;
        String cls = null;
        if (param != null) {
            pkg = param.optString("pkg_name");
        }
        if (param != null) {
            cls = param.optString("pkg_class");
        }

        Context ctx = getActivityCtx();
        if (ctx == null || StringUtils.isEmpty(pkg)) {
            return false;
        }
        boolean samePkg = pkg.equals(ctx.getPackageName());
        Intent intent = null;
        if (!StringUtils.isEmpty(cls)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(pkg, cls));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!ToolUtils.isInstalledApp(ctx, intent)) {
                intent = null;
            }
        }
        if (intent == null && samePkg) {
            return true;
        }
        if (intent == null) {
            intent = ToolUtils.getLaunchIntentForPackage(ctx, pkg);
        }
        if (intent != null) {
            try {
                ctx.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
